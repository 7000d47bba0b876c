/*
 * Registers trim with one string parameter and evaluates it to its argument without surrounding
 * white space.
 */
package com.syrenix.generator.element.query.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.query.QueryParams;

// trim(str)
public final class Trim
	extends StringQuery
{
	public static void register(FunctionRegistry f) {
		// The single parameter is the shared QueryParams.STR, and no category is given, which is
		// null here.
		f.register("trim",
				new ParamInfo[] { QueryParams.STR },
				null, new Trim());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// For example, "  a b  " gives "a b", since inner spaces stay.
		String s = evaluateString(ctx, 0);

		// Leading and trailing white space is removed; null stays null.
		return (s != null) ? s.trim() : null;
	}
}
