/*
 * Registered as both execFlexQuery and execSubquery, it takes a string expression, compiles it
 * through the context on every evaluation, and runs the compiled query in that same context.
 * Compile errors are relabelled, and a null compile result is rejected before evaluation.
 */
package com.syrenix.query.subquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.query.QueryParams;

// execFlexQuery(expr), execSubquery(expr)
public final class ExecSubqueryFunction
	extends FlexQueryBase
{
	public static void register(FunctionRegistry f) {
		f.register(new String[] { "execFlexQuery", "execSubquery" },
				new ParamInfo[] { QueryParams.EXPRESSION },
				new int[] { 2, 3 },
				null, new ExecSubqueryFunction());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		String subquery = (String)arguments[0].evaluate(ctx);

		FlexQuery sq = null;

		try {
			sq = ctx.compile(subquery);
		} catch (FlexQueryException e) {
			// The same exception is rethrown after its context is set, so the report identifies
			// the failing text as a subquery.
			e.context = "Invalid subquery expression";
			throw e;
		}

		// A null result from compile is reported as an empty subquery expression.
		if (sq == null)
			throw new SyreNixException("Empty subquery expression !");

		return ctx.evaluate(sq);
	}
}
