/*
 * Query function getElementId returns the identifier that GOMElement.getId reports for the given
 * element or for the context element.
 */
package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;

// getElementId(), getElementId(element)
public final class GetElementId
	extends FlexQueryBase
{
	/**
	 * Two forms, no argument or one element, are served by one instance.
	 */
	public static void register(FunctionRegistry f) {
		f.register("getElementId",
				new ParamInfo[][] { {}, { ElementArgs.ELEMENT } },
				GeneratorConstants.FUNCTION_CATEGORY, new GetElementId());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// With argumentCount 0 elementOf returns the context element from the GOMContext; with 1
		// it evaluates arguments[0] and casts it to GOMElement.
		GOMElement element = GetContextElement.elementOf(ctx, arguments, argumentCount);

		// The identifier of the element (of the context element without an argument); null for no
		// element.
		return (element != null) ? element.getId() : null;
	}
}
