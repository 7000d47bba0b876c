package com.syrenix.api.flexquery;

import com.syrenix.a.QueryParser;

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
	 * Parses the expression text; null if the text is blank.
	 */
	public FlexQuery compile(String text) throws FlexQueryException {
		return new QueryParser(this, registry, contextClasses, contextClass, text).parse();
	}
}
