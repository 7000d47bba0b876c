/*
 * The coalesce function gives the first argument that is not null.
 */
package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;

// coalesce(o1, o2, more_objects, ...)
public final class Coalesce
	extends FlexQueryBase
{
	public static void register(FunctionRegistry f) {
		// Two named values come first, then more_objects with the flag 4 for the further ones.
		f.register("coalesce",
				new ParamInfo[] {
					QueryParams.ARG_O1, QueryParams.ARG_O2,
					new ParamInfo("more_objects", OBJECT_CLASS, 4)
				},
				null, new Coalesce());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// The arguments are evaluated in order until one is not null; the rest are skipped.
		for (int i = 0; i < argumentCount; i++) {
			Object val = arguments[i].evaluate(ctx);
			// For example, coalesce(null, 0, 5) gives 0, because only null is skipped, not zero or
			// an empty string.
			if (val != null) return val;
		}
		// When every argument is null, the result is null.
		return null;
	}
}
