package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.category.QueryChecker;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

// count(o)
public final class Count
	extends IntegerQuery
{
	public static void register(FunctionRegistry f) {
		f.register("count",
				new ParamInfo[] { QueryParams.ARG_O },
				null, new Count());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// The items of an array, Vector or Enumeration (which is used up); null counts 0 and
		// any other value 1.
		return ArrayUtil.toInteger(QueryChecker.toArray(arguments[0].evaluate(ctx)).length);
	}
}
