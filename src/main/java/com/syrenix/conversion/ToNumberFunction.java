/*
 * Registers "toNumber" as a one-argument number query function whose evaluation returns
 * ArrayUtil.toNumber applied to the evaluated argument.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

/** ArrayUtil.toNumber() */
public final class ToNumberFunction extends NumberQuery {
	public static void register(com.syrenix.api.flexquery.FunctionRegistry operators) {
		operators.register("toNumber", new ParamInfo[] {QueryParams.VALUE}, null, new ToNumberFunction());
	}
	
	@Override
	public Object evaluate(EvalContext env) throws SyreNixException {
		return ArrayUtil.toNumber(arguments[0].evaluate(env));
	}
}
