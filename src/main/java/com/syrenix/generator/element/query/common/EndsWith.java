/*
 * The endsWith function tests whether a string ends with a given suffix.
 */
package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;

// endsWith(str, suffix)
public final class EndsWith
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		// The first argument uses the shared STR descriptor, and the suffix is declared here.
		f.register("endsWith",
				new ParamInfo[] { QueryParams.STR, new ParamInfo("suffix", STRING_CLASS) },
				null, new EndsWith());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// evaluateString reads each argument as a string.
		String s = evaluateString(ctx, 0);
		// An empty suffix gives true for any string that is not null, as String.endsWith does;
		// "report.xml" with ".xml" also gives true.
		String suffix = evaluateString(ctx, 1);

		// A null string or suffix gives false.
		return (s != null && suffix != null && s.endsWith(suffix)) ? Boolean.TRUE : Boolean.FALSE;
	}
}
