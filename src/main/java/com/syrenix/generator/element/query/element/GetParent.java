package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;

// getParent(), getParent(element)
public final class GetParent
	extends GeneratorFunction
{
	public static void register(FunctionRegistry f) {
		f.register("getParent",
				new ParamInfo[][] { {}, { ElementArgs.ELEMENT } },
				GeneratorConstants.FUNCTION_CATEGORY, new GetParent());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		GOMElement element = GetContextElement.elementOf(ctx, arguments, argumentCount);

		// The parent of the element (of the context element without an argument); null for the root
		// or no element.
		return (element != null) ? element.getParent() : null;
	}
}
