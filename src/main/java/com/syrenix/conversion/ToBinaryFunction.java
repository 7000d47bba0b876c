/*
 * Registers "toBinary" as a one-argument query function declared to return BINARY_CLASS.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.util.Binary;
import com.syrenix.query.QueryParams;

/** Returns the object if it is Binary, otherwise null */
public final class ToBinaryFunction extends FlexQueryBase {
	public ToBinaryFunction() {
		super(BINARY_CLASS);
	}

	public static void register(com.syrenix.api.flexquery.FunctionRegistry operators) {
		operators.register("toBinary", new ParamInfo[] {QueryParams.VALUE}, null, new ToBinaryFunction());		
	}
	
	/**
	 * No conversion is attempted: a Binary argument comes back unchanged, and any other value,
	 * including null, gives null.
	 */
	public Object evaluate(EvalContext env) throws SyreNixException {
		Object obj = arguments[0].evaluate(env);
		return obj instanceof Binary ? obj : null;
	}
}
