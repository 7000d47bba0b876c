/*
 * execFlexQuery(query) evaluates its argument to get a query object and runs it in the same
 * evaluation context, returning that query's result. A null query yields null.
 * ExecSubqueryFunction also registers "execFlexQuery", but with a string expression parameter.
 */
package com.syrenix.query.subquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;

// execFlexQuery(query)
public final class ExecFlexQueryFunction
	extends FlexQueryBase
{
	public static void register(FunctionRegistry f) {
		f.register("execFlexQuery",
				new ParamInfo[] { new ParamInfo("query", QUERY_CLASS) },
				null, new ExecFlexQueryFunction());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {

		FlexQuery sq = (FlexQuery)arguments[0].evaluate(ctx);

		// Running through ctx.evaluate lets the sub-query see the same variables as the caller.
		return sq != null ? 
				ctx.evaluate(sq) : 
				null;
	}
}
