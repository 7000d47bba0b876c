/*
 * The abs function gives the absolute value of a number and keeps an Integer as an Integer.
 */
package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.api.flexquery.ParamInfo;

// abs(value)
public final class Abs
	extends NumberQuery
{
	public static void register(FunctionRegistry f) {
		f.register("abs",
				new ParamInfo[] { new ParamInfo("value", NUMBER_CLASS) },
				null, new Abs());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// The cast relies on the NUMBER_CLASS parameter type declared in register.
		Number val = (Number)arguments[0].evaluate(ctx);

		// An Integer stays an Integer; any other number gives a Double. Null stays null.
		if (val == null) return null;
		// For example, -5 gives the Integer 5; Math.abs of Integer.MIN_VALUE overflows and stays
		// negative.
		if (val instanceof Integer) return Integer.valueOf(Math.abs(val.intValue()));
		// A Long or a Float is widened, so a Long -3 gives the Double 3.0.
		return new Double(Math.abs(val.doubleValue()));
	}
}
