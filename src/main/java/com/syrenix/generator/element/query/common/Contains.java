package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.category.QueryChecker;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

// contains(o, value)
public final class Contains
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		f.register("contains",
				new ParamInfo[] { QueryParams.ARG_O, QueryParams.VALUE },
				null, new Contains());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		Object obj = arguments[0].evaluate(ctx);
		Object val = arguments[1].evaluate(ctx);

		// A string is searched for the text of the value; an array, Vector or Enumeration for
		// an item equal to it. Null contains nothing.
		if (obj == null) return Boolean.FALSE;
		if (obj instanceof String)
			return (val != null && ((String)obj).indexOf(val.toString()) >= 0) ? Boolean.TRUE : Boolean.FALSE;

		return (ArrayUtil.indexOf(QueryChecker.toArray(obj), val) >= 0) ? Boolean.TRUE : Boolean.FALSE;
	}
}
