package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.util.ArrayUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Base class for sequences of element nodes, which are walked by
 * repeatedly invoking {@link #hasMore} and {@link #nextNode}.
 * The default implementation is an empty sequence.
 */
public class NodeSequence
{
	/* Empty sequence */
	static final NodeSequence INSTANCE = new NodeSequence();

	/**@return true if this sequence has more entries; false otherwise.*/
	public boolean hasMore() throws DSMException
	{
		return false;
	}

	/**
	 * Retrieves and removes the next entry of the sequence.
	 * Must not be called when hasMore() returns false.
	 */
	public ElementNode nextNode() throws DSMException
	{
		return null;
	}

	/** Does nothing by default. */
	public void reset()
	{
	}

	/**
	 * @return set of all matching element nodes (all nodes if there
	 * is no filtering); upon return, the current resultant queue will
	 * be empty.
	 */
	final public Enumeration collectMatches(GenContext ingress, FlexQuery filter)
		throws FlexQueryException, DSMException
	{
		// An empty sequence returns the shared empty enumeration without allocating a vector or
		// entering a scope.
		if (!hasMore())
			return ArrayUtil.EMPTY_ENUMERATION;
		final Vector matchingElements = new Vector();
		if (filter != null) {
			// Each node is made the current element while the filter runs, so the scope is saved
			// first and restored by leaveScope after the last node.
			ingress.enterScopeAndSave();
			try {
				final FlexQueryEvaluator flexQueryEval = ingress.flexQueryEvaluator;
				// A do-while is enough because hasMore() was already checked above.
				do {
					ElementNode node = nextNode();
					ingress.setCurrentElement(node);
					// Matching nodes go to the caller unreleased; only rejected nodes are released
					// here.
					if (flexQueryEval.evaluateBoolean(filter))
						matchingElements.add(node);
					else
						node.release();
				} while (hasMore());
			} catch (FlexQueryException e) {
				// Tags the error with its place in the template before rethrowing.
				e.context = "at Filter Expression";
				for (int i = 0; i < matchingElements.size(); i++)
					((ElementNode)matchingElements.get(i)).release();
				ingress.leaveScope();
				throw e;
			}
			ingress.leaveScope();
		} else {
			do {
				matchingElements.add(nextNode());
			} while (hasMore());
		}
		return matchingElements.elements();
	}

	/**
	 * @return the number of element nodes matching the filter;
	 * upon return, the current resultant queue will be empty
	 */
	public final int countMatches(GenContext ingress, FlexQuery filter)
		throws FlexQueryException, DSMException
	{
		int count = 0;
		if (filter != null) {
			ingress.enterScopeAndSave();
			try {
				final FlexQueryEvaluator eval = ingress.flexQueryEvaluator;
				while (hasMore()) {
					ElementNode node = nextNode();
					ingress.setCurrentElement(node);
					if (eval.evaluateBoolean(filter))
						count++;
					// Every node is released, matching or not, because only the count is returned.
					node.release();
				}
			} catch (FlexQueryException e) {
				e.context = "at Filter Expression";
				ingress.leaveScope();
				throw e;
			}
			ingress.leaveScope();
		} else {
			while (hasMore()) {
				nextNode().release();
				count++;
			}
		}
		return count;
	}

	/**
	 * @return first matching element; upon return, the current resultant
	 * queue may be non-empty
	 */
	public ElementNode findFirst(GenContext ingress, FlexQuery filter)
		throws FlexQueryException, DSMException
	{
		ElementNode first = null;
		if (filter != null) {
			ingress.enterScopeAndSave();
			try {
				final FlexQueryEvaluator eval = ingress.flexQueryEvaluator;
				while (hasMore()) {
					ElementNode node = nextNode();
					ingress.setCurrentElement(node);
					if (eval.evaluateBoolean(filter)) {
						// The matching node is returned unreleased, and the nodes after it stay in
						// the queue.
						first = node;
						break;
					} else {
						node.release();
					}
				}
			} catch (FlexQueryException e) {
				e.context = "at Filter Expression";
				ingress.leaveScope();
				throw e;
			}
			ingress.leaveScope();
		} else {
			if (hasMore())
				first = nextNode();
		}
		return first;
	}

	/**
	 * @return true if at least one element matches the filter
	 * (returns true if filter is null and the queue is non-empty);
	 * upon return, the current resultant queue may be non-empty
	 */
	public boolean exists(GenContext ingress, FlexQuery filter)
		throws FlexQueryException, DSMException
	{
		if (filter != null) {
			ingress.enterScopeAndSave();
			try {
				final FlexQueryEvaluator eval = ingress.flexQueryEvaluator;
				while (hasMore()) {
					ElementNode node = nextNode();
					ingress.setCurrentElement(node);
					if (eval.evaluateBoolean(filter)) {
						// The early return skips the leaveScope below, so the scope is left here
						// too.
						node.release();
						ingress.leaveScope();
						return true;
					} else {
						node.release();
					}
				}
			} catch (FlexQueryException e) {
				e.context = "at Filter Expression";
				ingress.leaveScope();
				throw e;
			}
			ingress.leaveScope();
			return false;
		} else {
			// Without a filter any remaining entry counts as a match, and no node is consumed.
			return hasMore();
		}
	}
}
