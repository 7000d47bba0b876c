package com.syrenix.generator.element.query.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.query.QueryParams;
import com.syrenix.util.Messages;

// replace(str, search, replacement)
public final class Replace
	extends StringQuery
{
	public static void register(FunctionRegistry f) {
		f.register("replace",
				new ParamInfo[] {
					QueryParams.STR, QueryParams.SEARCH,
					new ParamInfo("replacement", STRING_CLASS)
				},
				null, new Replace());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		String s = evaluateString(ctx, 0);
		String search = evaluateString(ctx, 1);
		String replacement = evaluateString(ctx, 2);

		// Every occurrence is replaced, literally (no patterns). A null or empty search leaves
		// the string as it is; a null replacement removes the occurrences.
		if (s == null || search == null) return s;
		return Messages.replace(s, search, Messages.nullToEmpty(replacement));
	}
}
