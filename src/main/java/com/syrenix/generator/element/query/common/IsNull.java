/*
 * Query function isNull returns true only when its one argument evaluates to a Java null.
 */
package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;

// isNull(o)
public final class IsNull
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		f.register("isNull",
				new ParamInfo[] { QueryParams.ARG_O },
				null, new IsNull());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// An empty string or an empty array is not null and gives false here; isEmpty treats those
		// as empty.
		return (arguments[0].evaluate(ctx) == null) ? Boolean.TRUE : Boolean.FALSE;
	}
}
