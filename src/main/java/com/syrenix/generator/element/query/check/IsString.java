/*
 * The isString function tests whether a value is a String.
 */
package com.syrenix.generator.element.query.check;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;

// isString(o)
public final class IsString
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		// Only a String counts; another text type such as a StringBuffer gives false.
		f.register("isString",
				new ParamInfo[] { QueryParams.ARG_O },
				null, new IsString());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// True if the value is a string; null is none.
		return (arguments[0].evaluate(ctx) instanceof String) ? Boolean.TRUE : Boolean.FALSE;
	}
}
