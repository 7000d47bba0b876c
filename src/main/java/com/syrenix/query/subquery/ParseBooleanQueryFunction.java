/*
 * parseBooleanQuery(expr) compiles a string into a query whose result must be boolean and returns
 * the compiled query without running it, unlike execSubquery. The result type is
 * BOOLEAN_QUERY_CLASS, so the value can feed parameters such as QUERY in repeat. Compile failures
 * are rethrown with their context set.
 */
package com.syrenix.query.subquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.query.QueryParams;

// parseBooleanQuery(expr)
public final class ParseBooleanQueryFunction
	extends FlexQueryBase
{
	public ParseBooleanQueryFunction() {
		super(BOOLEAN_QUERY_CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		f.register("parseBooleanQuery",
				new ParamInfo[] { QueryParams.EXPRESSION },
				null, new ParseBooleanQueryFunction());

	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		String subquery = (String)arguments[0].evaluate(ctx);

		try {
			// BOOLEAN_CLASS is passed as the expected result type, which makes compile check that
			// the expression produces a boolean.
			return ctx.compile(subquery, BOOLEAN_CLASS);
		} catch (FlexQueryException e) {
			e.context = "Invalid subquery expression";
			throw e;
		}
	}
}
