/*
 * The isBoolean function tests whether a value is a Boolean.
 */
package com.syrenix.generator.element.query.check;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;

// isBoolean(o)
public final class IsBoolean
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		// It is registered with no category, like isNumber and isString, and takes the single
		// shared ARG_O descriptor.
		f.register("isBoolean",
				new ParamInfo[] { QueryParams.ARG_O },
				null, new IsBoolean());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// True if the value is a Boolean; null is none.
		return (arguments[0].evaluate(ctx) instanceof Boolean) ? Boolean.TRUE : Boolean.FALSE;
	}
}
