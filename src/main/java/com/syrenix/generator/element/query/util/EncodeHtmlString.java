package com.syrenix.generator.element.query.util;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.query.QueryParams;
import com.syrenix.util.Messages;

// encodeHtmlString(str)
public final class EncodeHtmlString
	extends StringQuery
{
	public static void register(FunctionRegistry f) {
		f.register("encodeHtmlString",
				new ParamInfo[] { QueryParams.STR },
				null, new EncodeHtmlString());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		String s = evaluateString(ctx, 0);
		if (s == null) return null;

		// '<', '>', '&' and '"' are written as entities and line breaks as <br>, so plain text
		// shows as it is in HTML.
		return Messages.toHtml(Messages.appendEscaped(new StringBuffer(s.length() + 16), s, true).toString());
	}
}
