/*
 * Query function isBlank evaluates its one string argument and tests it with Messages.isBlank,
 * returning a shared Boolean constant.
 */
package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;
import com.syrenix.util.Messages;

// isBlank(str)
public final class IsBlank
	extends BooleanQuery
{
	/**
	 * One string parameter, registered with a null category like the other common functions here.
	 */
	public static void register(FunctionRegistry f) {
		f.register("isBlank",
				new ParamInfo[] { QueryParams.STR },
				null, new IsBlank());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// True for null and for a string of white space only.
		return Messages.isBlank(evaluateString(ctx, 0)) ? Boolean.TRUE : Boolean.FALSE;
	}
}
