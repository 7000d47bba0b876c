/*
 * Registers "toArray" as a one-argument query function whose declared result class is
 * OBJECT_ARRAY_CLASS; evaluation computes the single argument and returns whatever
 * QueryChecker.toArray makes of it.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.category.QueryChecker;
import com.syrenix.query.QueryParams;

/** QueryChecker.toArray() */
public final class ToArrayFunction extends FlexQueryBase {
	public ToArrayFunction() {
		super(OBJECT_ARRAY_CLASS);
	}

	public static void register(com.syrenix.api.flexquery.FunctionRegistry operators) {
		operators.register("toArray", new ParamInfo[] {QueryParams.VALUE}, null, new ToArrayFunction());
	}
	
	public Object evaluate(EvalContext env) throws SyreNixException {
		return QueryChecker.toArray(arguments[0].evaluate(env));
	}
}
