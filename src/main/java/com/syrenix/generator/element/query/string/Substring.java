package com.syrenix.generator.element.query.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.query.QueryParams;

// substring(str, fromIndex), substring(str, fromIndex, toIndex)
public final class Substring
	extends StringQuery
{
	public static void register(FunctionRegistry f) {
		f.register("substring",
				new ParamInfo[][] {
					{ QueryParams.STR, QueryParams.FROM_INDEX },
					{ QueryParams.STR, QueryParams.FROM_INDEX, QueryParams.TO_INDEX }
				},
				null, new Substring());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		String s = evaluateString(ctx, 0);
		if (s == null) return null;

		int len = s.length();
		// The indexes are kept within the string, so substring("abc", 1, 10) gives "bc" and a
		// start past the end gives "".
		int from = Math.min(Math.max(evaluateInt(ctx, 1), 0), len);
		int to = argumentCount > 2 ? Math.min(Math.max(evaluateInt(ctx, 2), from), len) : len;

		return s.substring(from, to);
	}
}
