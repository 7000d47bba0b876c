/*
 * Walks the descendants of an element in pre-order, keeping only nodes whose type matches the
 * filter types, or every descendant when the filter list is empty. init picks the parent's child
 * sequence and advance reads from it. Each returned element's children go to a chained
 * ChainIterator, which is drained before the next sibling is read; the chain goes one level deeper
 * per nesting depth. hasMore looks one node ahead into pending, which nextNode then consumes.
 * Instances come from GeneratorEngine.flagCache, and reset returns them there together with the
 * chained one.
 */
package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.data.ElementType;
import com.syrenix.util.StateStore;

import java.util.NoSuchElementException;
import java.util.Vector;

final class ChainIterator extends NodeSequence
{
	private Vector			 matches	= new Vector();

	private StateStore		 scratch	= new StateStore();

	private ElementType[]	 bases;

	private NodeSequence	 current	= null;

	private ChainIterator	 chained	= null;

	private ElementNode		 pending	= null;

	private ChainIterator()
	{
	}

	static ChainIterator obtain(ElementNode parent, ElementType[] filters)
			throws DSMException
	{
		ChainIterator ct = (ChainIterator) GeneratorEngine.flagCache.take();

		if (ct == null)
		{
			ct = new ChainIterator();
		}

		ct.init(parent, filters);
		return ct;
	}

	public void reset()
	{
		// release resources
		matches.clear();
		scratch.clear();

		if (current != null)
		{
			current.reset();
			current = null;
		}

		if (chained != null)
		{
			chained.reset();
			chained = null;
		}

		if (pending != null)
		{
			pending.release();
			pending = null;
		}

		// return this iterator to the cache
		GeneratorEngine.flagCache.put(this);
	}

	private void init(ElementNode parent, ElementType[] filters)
			throws DSMException
	{
		bases = filters;

		if (bases.length == 0)
		{
			// unfiltered - use all children
			current = parent.selectAll();
		}
		else
		{
			ElementType fromType = parent.getType();

			if (fromType.allowsAny())
			{
				// use all children
				current = parent.selectAll();
			}
			else
			{
				// A size of 0 leaves current null, so advance reports no nodes at all.
				int size = fromType.collectMatching(filters, matches, scratch);

				switch (size)
				{
				case 0:

					break;

				case 1:
				{
					ElementType type = (ElementType) matches.firstElement();
					current = parent.selectNodes(type);
				}
					break;

				default:
				{
					ElementType[] types = (ElementType[]) matches.toArray(new ElementType[size]);
					current = parent.selectNodes(types);
				}
					break;
				}
			}
		}
	}

	/**
	 * advance calls this only after the chained iterator reports no more nodes. So one chained
	 * instance per level is reused, with only its source sequence swapped, and it shares the bases
	 * array.
	 */
	private void chainTo(NodeSequence iter)
	{
		if (chained == null)
		{
			chained = (ChainIterator) GeneratorEngine.flagCache.take();

			if (chained == null)
			{
				chained = new ChainIterator();
			}

			chained.bases = bases;
		}

		chained.current = iter;
	}

	/**
	 * Example with no filters: parent A has children B and C, and B has child D. The first call
	 * returns B and chains B's children. The next call finds the chained iterator non-empty and
	 * yields D. Once that iterator is drained its current is cleared and the loop reads C, giving
	 * B, D, C.
	 */
	private ElementNode advance() throws DSMException
	{
		if (current == null)
		{
			return null;
		}

		if (chained != null && chained.hasMore())
		{
			return chained.nextNode();
		}

		ElementNode element;

		while (current.hasMore())
		{
			element = current.nextNode();

			if (bases.length == 0)
			{
				// unfiltered - use all children

				NodeSequence iter = element.selectAll();

				if (iter.hasMore())
					chainTo(iter);
				else
					iter.reset();

				return element;
			}

			ElementType fromType = element.getType();

			NodeSequence iter;

			if (fromType.allowsAny())
			{
				// use all children
				iter = element.selectAll();
			}
			else
			{
				// collect the matching types
				matches.clear();
				int size = fromType.collectMatching(bases, matches, scratch);

				switch (size)
				{
				case 0:
				{
					// None of the element's child types can match, so only the element itself is
					// tested and its subtree is skipped.
					if (element.matchesAny(bases))
						return element;

					// release the element
					element.release();
					continue;
				}

				case 1:
				{
					ElementType type = (ElementType) matches.firstElement();
					iter = element.selectNodes(type);
				}
					break;

				default:
				{
					ElementType[] types = (ElementType[]) matches.toArray(new ElementType[size]);
					iter = element.selectNodes(types);
				}
					break;
				}
			}

			if (iter.hasMore())
			{
				// switch to the chained iterator
				// to search inside the element
				chainTo(iter);

				if (element.matchesAny(bases))
				{
					return element;
				}

				// continue with the chained elements
				if (chained.hasMore())
				{
					// release the element
					element.release();
					// A non-matching element is released here and its first matching descendant is
					// returned in its place.
					return chained.nextNode();
				}
			}
			else
			{
				iter.reset();

				if (element.matchesAny(bases))
				{
					return element;
				}
			}

			// release the element
			element.release();
		}

		// release the current iterator
		current.reset();
		current = null;

		return null;
	}

	public boolean hasMore() throws DSMException
	{
		// The lookahead is stored so that a following nextNode returns the same node instead of
		// advancing again.
		return (pending != null) || (pending = advance()) != null;
	}

	public ElementNode nextNode() throws DSMException
	{
		ElementNode element;

		if (pending != null)
		{
			element = pending;
			pending = null;
		}
		else
		{
			element = advance();

			if (element == null)
				throw new NoSuchElementException();
		}

		return element;
	}
}
