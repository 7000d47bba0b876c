package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.DateFunction;
import com.syrenix.api.flexquery.Environment;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

/** ArrayUtil.toDate() */
public final class ToDateFunction extends DateFunction {
	
	public static void register(com.syrenix.api.flexquery.FunctionRegistry operators) {
		operators.register("toDate", new ParamInfo[] {QueryParams.VALUE}, null, new ToDateFunction());		
	}
	
	public Object evaluate(Environment env) throws SyreNixException {
		// No type check happens here; every evaluated argument, null included, goes straight to
		// ArrayUtil.toDate.
		return ArrayUtil.toDate(arguments[0].evaluate(env));
	}
}
