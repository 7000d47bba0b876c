/*
 * Registers "toBoolean" as a one-argument boolean query function; evaluation computes the single
 * argument and returns the result of ArrayUtil.toBoolean on it.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

/** ArrayUtil.toBoolean() */
public final class ToBooleanFunction extends BooleanQuery {
	public static void register(com.syrenix.api.flexquery.FunctionRegistry operators) {
		operators.register("toBoolean", new ParamInfo[] {QueryParams.VALUE}, null, new ToBooleanFunction());		
	}
	
	@Override
	public Object evaluate(EvalContext env) throws SyreNixException {
		return ArrayUtil.toBoolean(arguments[0].evaluate(env));
	}

}
