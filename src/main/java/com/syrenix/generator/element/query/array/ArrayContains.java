/*
 * The arrayContains boolean function tests whether an array holds a given value.
 */
package com.syrenix.generator.element.query.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

// arrayContains(a, o)
public final class ArrayContains
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		// The function takes the shared descriptors ARG_A and ARG_O, in that order.
		f.register("arrayContains",
				new ParamInfo[] { QueryParams.ARG_A, QueryParams.ARG_O },
				null, new ArrayContains());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// Both arguments are evaluated before the test, even when the array turns out to be null.
		Object[] a = (Object[])arguments[0].evaluate(ctx);
		Object obj = arguments[1].evaluate(ctx);

		// Items are compared with equals; a null item matches a null value.
		return (a != null && ArrayUtil.indexOf(a, obj) >= 0) ?
				Boolean.TRUE :
				Boolean.FALSE;
	}
}
