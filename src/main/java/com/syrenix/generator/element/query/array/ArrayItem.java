package com.syrenix.generator.element.query.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;

// arrayItem(a, index)
public final class ArrayItem
	extends FlexQueryBase
{
	public static void register(FunctionRegistry f) {
		f.register("arrayItem",
				new ParamInfo[] { QueryParams.ARG_A, QueryParams.INDEX },
				null, new ArrayItem());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		Object[] a = (Object[])arguments[0].evaluate(ctx);
		int index = evaluateInt(ctx, 1);

		// The index counts from 0; a null array or an index out of range gives null.
		return (a != null && index >= 0 && index < a.length) ? a[index] : null;
	}
}
