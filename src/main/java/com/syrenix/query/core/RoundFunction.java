/*
 * round(value) or round(value, precision) converts the number to a double, rounds it with
 * ArrayUtil, and always returns a Double, even for integer input.
 */
package com.syrenix.query.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.util.ArrayUtil;

public final class RoundFunction
	extends NumberQuery
{
	public static void register(FunctionRegistry f) {
		ParamInfo VALUE = new ParamInfo("value", NUMBER_CLASS),
				PRECISION = new ParamInfo("precision", INTEGER_CLASS);

		f.register("round",
				new ParamInfo[][] { {VALUE, PRECISION}, {VALUE} }, 
				null, new RoundFunction());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		Number val = (Number)arguments[0].evaluate(ctx);

		double r = val.doubleValue();

		 // Only the two-argument signature supplies a precision, which is evaluated as an int.
		 // With one argument, the single-argument ArrayUtil.round is used instead.
		 if (argumentCount > 1) {
			 r = ArrayUtil.round(r, evaluateInt(ctx, 1));
		 } else {
			 r = ArrayUtil.round(r);
		 }

		return new Double(r);
	}
}
