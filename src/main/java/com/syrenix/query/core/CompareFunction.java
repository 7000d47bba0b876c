/*
 * Registers compare(o1, o2). Both arguments are evaluated and passed to ArrayUtil.compare with the
 * flag true, and the int result is boxed through ArrayUtil.toInteger.
 */
package com.syrenix.query.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

//compare(o1, o2)
public final class CompareFunction
	extends IntegerQuery
{
	public static void register(FunctionRegistry f) {
		f.register("compare",
				new ParamInfo[] { QueryParams.ARG_O1, QueryParams.ARG_O2 },
				null, new CompareFunction());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// o1 is evaluated before o2, so side effects of the first argument are visible to the
		// second.
		Object obj1 = arguments[0].evaluate(ctx);
		Object obj2 = arguments[1].evaluate(ctx);

		return ArrayUtil.toInteger(ArrayUtil.compare(obj1, obj2, true));
	}
}
