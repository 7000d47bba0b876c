package com.syrenix.query.subquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunction;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.query.QueryParams;

//execBooleanQuery(query)
public final class ExecBooleanQueryFunction
	extends BooleanFunction
{
	public static void register(FunctionRegistry f) {
		f.addFunction("execBooleanQuery",
				new ParamInfo[] { QueryParams.QUERY },
				null, new ExecBooleanQueryFunction());
	}

	// --------------------------------------------------

	public Object evaluate(QueryContext ctx)
			throws SyreNixException {
		// The query's result is returned as is.
		return ctx.executeQuery((FlexQuery)arguments[0].evaluate(ctx));
	}
}
