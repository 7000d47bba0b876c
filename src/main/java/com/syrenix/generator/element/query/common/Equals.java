package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

// equals(o1, o2)
public final class Equals
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		f.register("equals",
				new ParamInfo[] { QueryParams.ARG_O1, QueryParams.ARG_O2 },
				null, new Equals());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		Object obj1 = arguments[0].evaluate(ctx);
		Object obj2 = arguments[1].evaluate(ctx);

		// Numbers are equal by value, so the Integer 1 equals the Double 1.0; other values by
		// equals. Two nulls are equal.
		if (obj1 instanceof Number && obj2 instanceof Number)
			return (ArrayUtil.compare(obj1, obj2, false) == 0) ? Boolean.TRUE : Boolean.FALSE;

		return ArrayUtil.equal(obj1, obj2) ? Boolean.TRUE : Boolean.FALSE;
	}
}
