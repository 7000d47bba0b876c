package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;

// choose(index, value0, value1, more_values, ...)
public final class Choose
	extends FlexQueryBase
{
	public static void register(FunctionRegistry f) {
		f.register("choose",
				new ParamInfo[] {
					QueryParams.INDEX,
					new ParamInfo("value0", OBJECT_CLASS),
					new ParamInfo("more_values", OBJECT_CLASS, 4)
				},
				null, new Choose());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// The index counts the values from 0; only the chosen value is evaluated. An index
		// out of range gives null.
		int index = evaluateInt(ctx, 0) + 1;

		return (index > 0 && index < argumentCount) ? arguments[index].evaluate(ctx) : null;
	}
}
