/*
 * FlexQuery(obj) returns its argument query object itself rather than its value, so any expression
 * can be passed around and run later, for example by execFlexQuery. The result type is
 * QUERY_CLASS. isConstant is true because the same query object is returned on every evaluation.
 */
package com.syrenix.query.subquery;

import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;

// FlexQuery(obj)
public final class FlexQueryFunction
	extends FlexQueryBase
{
	public FlexQueryFunction() {
		super(QUERY_CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		f.register("FlexQuery",
				new ParamInfo[] { new ParamInfo("obj", OBJECT_CLASS, TYPE_FLAG_EIGHT) },
				null, new FlexQueryFunction());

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
