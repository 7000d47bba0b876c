/*
 * Registers execBooleanQuery, which evaluates its one argument to get a query object and runs that
 * query through the evaluation context, returning the result unchanged. Unlike execFlexQuery, a
 * null query is passed to the context instead of giving null.
 */
package com.syrenix.query.subquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.query.QueryParams;

//execBooleanQuery(query)
public final class ExecBooleanQueryFunction
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		f.register("execBooleanQuery",
				new ParamInfo[] { QueryParams.QUERY },
				null, new ExecBooleanQueryFunction());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// The query's result is returned as is.
		return ctx.evaluate((FlexQuery)arguments[0].evaluate(ctx));
	}
}
