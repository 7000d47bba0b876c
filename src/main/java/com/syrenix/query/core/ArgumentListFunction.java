/*
 * Registers "ArgumentList", whose single "args" parameter carries TYPE_FLAG_FOUR. It reports
 * ARGUMENT_LIST_CLASS as its result type. Evaluation runs every argument query and wraps both the
 * queries and their values in an ArgumentList, where values[i] belongs to arguments[i].
 */
package com.syrenix.query.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentList;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;

public final class ArgumentListFunction
	extends FlexQueryBase
{
	public ArgumentListFunction() {
		super(ARGUMENT_LIST_CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		f.register("ArgumentList",
				new ParamInfo[] { new ParamInfo("args", OBJECT_CLASS, TYPE_FLAG_FOUR) }, 2,
				null, new ArgumentListFunction());
	}

	// --------------------------------------------------

	public FlexQuery[] getArguments() {
		return arguments;
	}

	public boolean isConstant(EvalContext ctx)
			throws FlexQueryException {
		// The list is constant only if every argument is constant. With zero arguments the loop
		// does not run and the result is true.
		int i = argumentCount;
		while (--i >=0)
			if (!arguments[i].isConstant(ctx))
				return false;

		return true;
	}

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		Object[] values = new Object[argumentCount];

		// Arguments are evaluated left to right, so any side effects happen in source order.
		for (int i = 0; i < argumentCount; i++)
			values[i] = arguments[i].evaluate(ctx);

		return new ArgumentList(arguments, values);
	}
}
