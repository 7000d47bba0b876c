/*
 * BooleanQuery(b) returns its argument query object itself rather than its value, so a boolean
 * expression can be passed around and run later. The result type is BOOLEAN_QUERY_CLASS.
 * isConstant is true because the returned query object is the same on every evaluation.
 */
package com.syrenix.query.subquery;

import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;

// BooleanQuery(b)
public final class BooleanQueryFunction
	extends FlexQueryBase
{
	public BooleanQueryFunction() {
		super(BOOLEAN_QUERY_CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		f.register("BooleanQuery",
				new ParamInfo[] { new ParamInfo("b", BOOLEAN_CLASS, TYPE_FLAG_EIGHT) },
				null, new BooleanQueryFunction());

	}

	// --------------------------------------------------

	public boolean isConstant(EvalContext ctx)	{
		return true;
	}

	public Object evaluate(EvalContext ctx) {
		// Returns the argument query unevaluated.
		return arguments[0];
	}
}
