package com.syrenix.api.flexquery;

/**
 * Compiles FlexQuery expression text into FlexQuery objects, resolving the functions and
 * properties registered in its FunctionRegistry for its context classes; it is also the
 * evaluator of the queries it compiles. Made by FunctionRegistry.createCompiler.
 */
public class FlexQueryCompiler extends FlexQueryEvaluator {

	FlexQueryCompiler(FunctionRegistry registry, Class[] contextClasses, Class contextClass) {
		super(registry, contextClasses, contextClass);
	}

	/**
	 * Parses the expression text.
	 * TODO: the expression parser (issue 4) goes here; until it exists every compilation fails
	 * with a syntax error.
	 */
	public FlexQuery compile(String text) throws FlexQueryException {
		throw new FlexQueryException("The FlexQuery expression parser is not available",
				text, null, FlexQueryException.ERROR_SYNTAX);
	}
}
