/*
 * Walks the DSM elements under a context node type by type and yields an ElementNode for each
 * element whose type matches. obtain primes a pooled cursor. hasMore and nextNode pull results
 * through findNext, which drains the current element enumeration, then the remaining referrer
 * keys, then moves on to the next type. reset must be called when done: it drops the context hold,
 * releases any look-ahead node and returns the cursor to the pool.
 */
package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.data.ElementType;
import com.syrenix.data.ElementPathNode.ParamKey;
import com.syrenix.util.ArrayUtil;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class ElementCursor extends NodeSequence
{
	private ElementNode context;
	private ElementType node;
	private DsmContext factory;
	private ElementType[] nodes;
	/**
	 * Position in nodes; -1 means no type has been visited yet, so the first advanceNode starts at
	 * nodes[0].
	 */
	private int index = -1;
	private ElementType current;
	private Enumeration pendingMatches;
	private Enumeration elements;
	/**
	 * Node fetched ahead by hasMore and handed out by the next nextNode call; the cursor holds its
	 * reference until then.
	 */
	private ElementNode nextFound = null;

	private ElementCursor()
	{
	}

	static ElementCursor obtain(ElementNode context, ElementType[] types)
			throws DSMException
	{
		// take a pooled cursor if one is available
		ElementCursor cursor = (ElementCursor)GeneratorEngine.numberCache.acquire();
		if (cursor == null)
		{
			cursor = new ElementCursor();
		}
		// Records the cursor's hold on the context, which reset undoes with context.release().
		context.refCount++;
		cursor.context = context;
		cursor.node = context.getType();
		cursor.factory = context.getDsmContext();
		// An empty type list means every subtype of the context's type is searched.
		cursor.nodes = (types.length > 0) ? types : cursor.node.getSubtypes();
		// Empty enumerations make the first findNext fall straight through to advanceNode.
		cursor.pendingMatches = ArrayUtil.EMPTY_ENUMERATION;
		cursor.elements = ArrayUtil.EMPTY_ENUMERATION;
		return cursor;
	}

	@Override
	public void reset()
	{
		context.release();
		context = null;
		node = null;
		factory = null;
		nodes = null;
		index = -1;
		current = null;
		pendingMatches = null;
		elements = null;
		if (nextFound != null)
		{
			nextFound.release();
		}
		nextFound = null;
		// hand the cursor back to the pool
		GeneratorEngine.numberCache.release(this);
	}

	private boolean advanceNode() throws DSMException
	{
		// A type with no referrer key is skipped unless the context type is root-extendable, in
		// which case its elements are searched with null key values.
		while (index + 1 < nodes.length)
		{
			current = nodes[++index];
			pendingMatches = node.getReferrers(current);
			if (pendingMatches.hasMoreElements())
			{
				ParamKey entry = (ParamKey)pendingMatches.nextElement();
				elements = context.getDSMElement().findElements(entry.values, current);
				return true;
			}
			if (node.isRootExtendable())
			{
				elements = context.getDSMElement().findElements(null, current);
				pendingMatches = ArrayUtil.EMPTY_ENUMERATION;
				return true;
			}
		}
		return false;
	}

	private ElementNode findNext() throws DSMException
	{
		while (true)
		{
			if (elements.hasMoreElements())
			{
				DSMElement element = (DSMElement)elements.nextElement();
				ElementNode candidate = ElementNode.create(factory, element, context);
				if (candidate.matchesType(current))
				{
					return candidate;
				}
				// A non-matching candidate is never handed out, so it is released here.
				candidate.release();
			}
			else if (pendingMatches.hasMoreElements())
			{
				ParamKey entry = (ParamKey)pendingMatches.nextElement();
				elements = context.getDSMElement().findElements(entry.values, current);
			}
			else
			{
				if (!advanceNode())
				{
					return null;
				}
			}
		}
	}

	public boolean hasMore() throws DSMException
	{
		if (nextFound == null)
		{
			nextFound = findNext();
		}
		return nextFound != null;
	}

	public ElementNode nextNode() throws DSMException
	{
		ElementNode found = (nextFound != null) ? nextFound : findNext();
		nextFound = null;
		if (found == null)
			throw new NoSuchElementException();
		return found;
	}

}
