/*
 * Registers getRootElement, a function with no parameters, and evaluates it by reading the root
 * element from the generator context.
 */
package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.generator.element.GeneratorConstants;

// getRootElement()
public final class GetRootElement
	extends GeneratorFunction
{
	public static void register(FunctionRegistry f) {
		// A plain ParamInfo array describes one signature, here with no arguments, unlike the
		// array-of-arrays form used for overloads.
		f.register("getRootElement",
				new ParamInfo[0],
				GeneratorConstants.FUNCTION_CATEGORY, new GetRootElement());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// The element the generation (or the current template call) started from.
		return ((GOMContext)ctx.getGenContext()).getRootElement();
	}
}
