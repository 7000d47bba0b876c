/*
 * Registers a two-argument min function. It evaluates both arguments and returns whichever value
 * ranks lower under ArrayUtil.compare.
 */
package com.syrenix.query.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

//min(o1, o2)
public final class MinFunction
	extends FlexQueryBase
{
	public static void register(FunctionRegistry f) {
		f.register("min",
				new ParamInfo[] { QueryParams.ARG_O1, QueryParams.ARG_O2 },
				null, new MinFunction());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		Object obj1 = arguments[0].evaluate(ctx);
		Object obj2 = arguments[1].evaluate(ctx);

		// A comparison result of zero or less picks obj1, so equal values return the first
		// argument, the same tie rule as max.
		return ArrayUtil.compare(obj1, obj2, true) <= 0 ?
				obj1 :
				obj2;
	}
}
