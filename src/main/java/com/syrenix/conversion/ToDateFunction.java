/*
 * Registers a "toDate" query function that evaluates its single argument and converts it with
 * ArrayUtil.toDate, declaring a date result type.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

/** ArrayUtil.toDate() */
public final class ToDateFunction extends FlexQueryBase {
	public ToDateFunction() {
		// Passing DATE_CLASS declares the result type to the engine, since this base class carries
		// no type of its own.
		super(DATE_CLASS);
	}
	
	public static void register(com.syrenix.api.flexquery.FunctionRegistry operators) {
		operators.register("toDate", new ParamInfo[] {QueryParams.VALUE}, null, new ToDateFunction());		
	}
	
	public Object evaluate(EvalContext env) throws SyreNixException {
		// No type check happens here; every evaluated argument, null included, goes straight to
		// ArrayUtil.toDate.
		return ArrayUtil.toDate(arguments[0].evaluate(env));
	}
}
