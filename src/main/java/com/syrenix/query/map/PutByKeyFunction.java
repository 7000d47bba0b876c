/*
 * putByKey(m, key, value) stores a value in a Map and returns the result of Map.put, which is the
 * previous value for that key or null.
 */
package com.syrenix.query.map;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.query.QueryParams;

import java.util.Map;

// putByKey(m, key, value)
public final class PutByKeyFunction
	extends FlexQueryBase
{
	public static void register(FunctionRegistry f) {
		f.register("putByKey",
				new ParamInfo[] { QueryParams.ARG_M, QueryParams.KEY, QueryParams.VALUE },
				null, new PutByKeyFunction());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		Map m = (Map)arguments[0].evaluate(ctx);

		// The map is checked before the key and value are evaluated, so a null map stops
		// evaluation before those arguments run.
		if (m == null)
			throw new SyreNixException("Null Map object !");

		// The key is evaluated before the value.
		return m.put(arguments[1].evaluate(ctx), arguments[2].evaluate(ctx));
	}
}
