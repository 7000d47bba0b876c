/*
 * The isNumber function tests whether a value is a Number.
 */
package com.syrenix.generator.element.query.check;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;

// isNumber(o)
public final class IsNumber
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		// Any Number subclass counts, for example an Integer, a Long or a Double.
		f.register("isNumber",
				new ParamInfo[] { QueryParams.ARG_O },
				null, new IsNumber());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// True if the value is a number; null is none.
		return (arguments[0].evaluate(ctx) instanceof Number) ? Boolean.TRUE : Boolean.FALSE;
	}
}
