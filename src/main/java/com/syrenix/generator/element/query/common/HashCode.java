/*
 * Query function hashCode evaluates its single argument and returns that value's hashCode()
 * wrapped as an Integer result.
 */
package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

// hashCode(o)
public final class HashCode
	extends IntegerQuery
{
	/**
	 * Registers hashCode with exactly one parameter of any type and a null category.
	 */
	public static void register(FunctionRegistry f) {
		f.register("hashCode",
				new ParamInfo[] { QueryParams.ARG_O },
				null, new HashCode());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// The argument is evaluated again on every call, so the hash always comes from the current
		// value.
		Object obj = arguments[0].evaluate(ctx);

		// The value's own hashCode(); null gives 0.
		return ArrayUtil.toInteger(obj != null ? obj.hashCode() : 0);
	}
}
