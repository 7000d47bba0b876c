package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;

/**
 * A compiled FlexQuery expression (or a function called in it).
 */
public interface FlexQuery {

	/**
	 * Computes the value of the query in the given context.
	 */
	Object evaluate(EvalContext context) throws SyreNixException;

	/**
	 * True if the query gives the same value during the whole evaluation process.
	 */
	boolean isConstant(EvalContext context) throws FlexQueryException;

	/**
	 * Replaces the query with a simpler one before evaluation; never null.
	 */
	FlexQuery simplify(EvalContext context) throws FlexQueryException;

	/**
	 * The type of the values this query gives.
	 */
	Class getResultClass();

	/**
	 * The location of the expression in its source text, or null if unknown.
	 */
	com.syrenix.api.util.SourceLocation getLocation();
}
