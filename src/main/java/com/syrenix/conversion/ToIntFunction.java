/*
 * Registers "toInt" as a one-argument integer query function whose evaluation returns
 * ArrayUtil.toInt applied to the evaluated argument.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

/** ArrayUtil.toInt() */
public final class ToIntFunction extends IntegerQuery {
	
	public static void register(com.syrenix.api.flexquery.FunctionRegistry operators) {
		operators.register("toInt", new ParamInfo[] {QueryParams.VALUE}, null, new ToIntFunction());
	}
	
	public Object evaluate(EvalContext env) throws SyreNixException {
		return ArrayUtil.toInt(arguments[0].evaluate(env));
	}
}
