/*
 * Query function startsWith tests with String.startsWith whether the first string begins with the
 * second.
 */
package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;

// startsWith(str, prefix)
public final class StartsWith
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		f.register("startsWith",
				new ParamInfo[] { QueryParams.STR, new ParamInfo("prefix", STRING_CLASS) },
				null, new StartsWith());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// Both arguments are evaluated before the check. An empty prefix gives true for any
		// non-null string, since every string starts with "".
		String s = evaluateString(ctx, 0);
		String prefix = evaluateString(ctx, 1);

		// A null string or prefix gives false.
		return (s != null && prefix != null && s.startsWith(prefix)) ? Boolean.TRUE : Boolean.FALSE;
	}
}
