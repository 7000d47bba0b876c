/*
 * Registers concat for two or more string arguments and evaluates it by appending the text of each
 * argument in order.
 */
package com.syrenix.generator.element.query.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.StringQuery;

// concat(s1, s2, more_strings, ...)
public final class Concat
	extends StringQuery
{
	public static void register(FunctionRegistry f) {
		// s1 and s2 are declared as separate parameters ahead of more_strings; no category is
		// given.
		f.register("concat",
				new ParamInfo[] {
					new ParamInfo("s1", STRING_CLASS),
					new ParamInfo("s2", STRING_CLASS),
					new ParamInfo("more_strings", STRING_CLASS, 4)
				},
				null, new Concat());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		StringBuffer buf = new StringBuffer();

		// A null argument adds nothing, so concat(null, null) gives "".
		for (int i = 0; i < argumentCount; i++) {
			Object s = arguments[i].evaluate(ctx);
			// Any non-null value is added through toString().
			if (s != null) buf.append(s.toString());
		}

		// The result is never null, for example concat("a", null, "b") gives "ab".
		return buf.toString();
	}
}
