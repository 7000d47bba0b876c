/*
 * parseFlexQuery(expr) compiles a string into a query of any result type and returns it without
 * running it. A caller can later run it with execFlexQuery. Compile failures are rethrown with
 * their context marked as an invalid subquery expression.
 */
package com.syrenix.query.subquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.query.QueryParams;

// parseFlexQuery(expr)
public final class ParseFlexQueryFunction
	extends FlexQueryBase
{
	public ParseFlexQueryFunction() {
		super(QUERY_CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		f.register("parseFlexQuery",
				new ParamInfo[] { QueryParams.EXPRESSION },
				null, new ParseFlexQueryFunction());

	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		String subquery = (String)arguments[0].evaluate(ctx);

		try {
			// Unlike execSubquery, a null compile result is returned as is rather than rejected.
			return ctx.compile(subquery);
		} catch (FlexQueryException e) {
			e.context = "Invalid subquery expression";
			throw e;
		}
	}
}
