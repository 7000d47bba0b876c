package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.category.QueryChecker;
import com.syrenix.query.QueryParams;

// reverse(o)
public final class Reverse
	extends FlexQueryBase
{
	public static void register(FunctionRegistry f) {
		f.register("reverse",
				new ParamInfo[] { QueryParams.ARG_O },
				null, new Reverse());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		Object obj = arguments[0].evaluate(ctx);

		// A string gives the string reversed, anything else an array of its items in reverse
		// order (a new one; the given array stays as it is). Null stays null.
		if (obj == null) return null;
		if (obj instanceof String) return new StringBuffer((String)obj).reverse().toString();

		Object[] items = QueryChecker.toArray(obj);
		int len = items.length;
		Object[] result = new Object[len];
		for (int i = 0; i < len; i++)
			result[i] = items[len - 1 - i];

		return result;
	}
}
