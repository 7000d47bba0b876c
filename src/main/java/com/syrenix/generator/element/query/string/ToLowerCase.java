/*
 * Registers toLowerCase with one string parameter and evaluates it to the lower-case form of its
 * argument.
 */
package com.syrenix.generator.element.query.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.query.QueryParams;

// toLowerCase(str)
public final class ToLowerCase
	extends StringQuery
{
	public static void register(FunctionRegistry f) {
		// The single parameter is the shared QueryParams.STR, and no category is given, which is
		// null here.
		f.register("toLowerCase",
				new ParamInfo[] { QueryParams.STR },
				null, new ToLowerCase());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// For example, "AbC" gives "abc".
		String s = evaluateString(ctx, 0);

		// The default locale's rules apply; null stays null.
		return (s != null) ? s.toLowerCase() : null;
	}
}
