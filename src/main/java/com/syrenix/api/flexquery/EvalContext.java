package com.syrenix.api.flexquery;


/**
 * The context a FlexQuery is evaluated in. It is implemented by FlexQueryEvaluator, which the
 * generator (and the other query users) attach their context objects to.
 */
public interface EvalContext {

	/**
	 * The context object of the evaluation: the generator context (a GOMContext) or, when
	 * none is attached, the template parameter context.
	 */
	Object getContext();

	/**
	 * The generator context attached to the evaluation, or null.
	 */
	Object getGenContext();

	/**
	 * The element type registry of the data source the queries are compiled for, or null.
	 */
	Object getTypeRegistry();

	/**
	 * Compiles an expression in the same context (for sub-queries built at run time).
	 */
	FlexQuery compile(String text) throws FlexQueryException;

	/**
	 * Compiles an expression whose result must fit the given type.
	 */
	FlexQuery compile(String text, Class type) throws FlexQueryException;

	/**
	 * Evaluates another query in this context.
	 */
	Object evaluate(FlexQuery query) throws FlexQueryException;

	/**
	 * Evaluates a query that gives a Boolean; a null or non-Boolean result throws.
	 */
	boolean evaluateBoolean(FlexQuery query) throws FlexQueryException;
}
