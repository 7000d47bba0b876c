/*
 * The arrayLength function gives the number of items in an array as an Integer.
 */
package com.syrenix.generator.element.query.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

// arrayLength(a)
public final class ArrayLength
	extends IntegerQuery
{
	public static void register(FunctionRegistry f) {
		f.register("arrayLength",
				new ParamInfo[] { QueryParams.ARG_A },
				null, new ArrayLength());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// For example, an array {a, b, c} gives 3, and a null array gives 0.
		Object[] a = (Object[])arguments[0].evaluate(ctx);

		// A null array has no items.
		return ArrayUtil.toInteger(a != null ? a.length : 0);
	}
}
