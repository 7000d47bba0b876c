/*
 * Query function length counts the characters of a string and the items of any other value,
 * returning the count as an Integer.
 */
package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.category.QueryChecker;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

// length(o)
public final class Length
	extends IntegerQuery
{
	public static void register(FunctionRegistry f) {
		f.register("length",
				new ParamInfo[] { QueryParams.ARG_O },
				null, new Length());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// The String test comes first, so "abc" gives 3 characters; every other value, null
		// included, is counted through QueryChecker.toArray.
		Object obj = arguments[0].evaluate(ctx);

		// The characters of a string, the items of an array, Vector or Enumeration; null is 0.
		return ArrayUtil.toInteger((obj instanceof String) ?
				((String)obj).length() :
				QueryChecker.toArray(obj).length);
	}
}
