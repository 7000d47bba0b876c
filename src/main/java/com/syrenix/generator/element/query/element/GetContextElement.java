package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.generator.element.GeneratorConstants;

// getContextElement()
public final class GetContextElement
	extends GeneratorFunction
{
	public static void register(FunctionRegistry f) {
		f.register("getContextElement",
				new ParamInfo[0],
				GeneratorConstants.FUNCTION_CATEGORY, new GetContextElement());
	}

	/**
	 * The element given as the first argument, or the context element when no argument is
	 * given (the element functions take an optional element first).
	 */
	static GOMElement elementOf(EvalContext ctx, FlexQuery[] args, int count)
			throws SyreNixException {
		return count > 0 ?
				(GOMElement)args[0].evaluate(ctx) :
				((GOMContext)ctx.getGenContext()).getContextElement();
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		return ((GOMContext)ctx.getGenContext()).getContextElement();
	}
}
