/*
 * repeat(query) keeps evaluating a boolean query until it yields false and returns how many times
 * it yielded true, boxed through ArrayUtil.toInteger. A null query gives 0.
 */
package com.syrenix.query.subquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

//repeat(query)
public final class RepeatFunction
	extends IntegerQuery
{
	public static void register(FunctionRegistry f) {
		f.register("repeat",
				new ParamInfo[] { QueryParams.QUERY },
				null, new RepeatFunction());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {

		FlexQuery query = (FlexQuery)arguments[0].evaluate(ctx);

		int count = 0;
		if (query != null) {
			// The loop ends only when evaluating the query changes state so that it eventually
			// returns false. For example, three true results followed by false give 3.
			while (ctx.evaluateBoolean(query))
				count++;
		}

		return ArrayUtil.toInteger(count);
	}
}
