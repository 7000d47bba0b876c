/*
 * Query function join turns its first argument into an item array with QueryChecker.toArray and
 * joins the items with the delimiter through Messages.join.
 */
package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.category.QueryChecker;
import com.syrenix.query.QueryParams;
import com.syrenix.util.Messages;

// join(o, delimiter)
public final class Join
	extends StringQuery
{
	/**
	 * Two parameters and one form, so both the items and the delimiter must be given.
	 */
	public static void register(FunctionRegistry f) {
		f.register("join",
				new ParamInfo[] { QueryParams.ARG_O, QueryParams.DELIMITER },
				null, new Join());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		Object[] items = QueryChecker.toArray(arguments[0].evaluate(ctx));
		// A null delimiter is turned into an empty string before joining, so join(o, null) puts
		// nothing between the items.
		String delimiter = evaluateString(ctx, 1);

		// The items of an array, Vector or Enumeration are joined by their text; null gives "".
		return Messages.join(items, Messages.nullToEmpty(delimiter));
	}
}
