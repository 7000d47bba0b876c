/*
 * Query function getElementName takes an element from the argument or the context and returns
 * GOMElement.getName as a string result.
 */
package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;

// getElementName(), getElementName(element)
public final class GetElementName
	extends StringQuery
{
	/**
	 * Two forms, no argument or one element, share one instance.
	 */
	public static void register(FunctionRegistry f) {
		f.register("getElementName",
				new ParamInfo[][] { {}, { ElementArgs.ELEMENT } },
				GeneratorConstants.FUNCTION_CATEGORY, new GetElementName());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// A null value from the element argument is not replaced by the context element; it passes
		// through to the null result below.
		GOMElement element = GetContextElement.elementOf(ctx, arguments, argumentCount);

		// The name of the element (of the context element without an argument); null for no
		// element.
		return (element != null) ? element.getName() : null;
	}
}
