package com.syrenix.generator.element.query.util;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.query.QueryParams;
import com.syrenix.util.Messages;

// encodeXmlString(str)
public final class EncodeXmlString
	extends StringQuery
{
	public static void register(FunctionRegistry f) {
		f.register("encodeXmlString",
				new ParamInfo[] { QueryParams.STR },
				null, new EncodeXmlString());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		String s = evaluateString(ctx, 0);
		if (s == null) return null;

		// '<', '>', '&', '"' and '\'' are written as entities, so the result may stand in XML
		// text as well as in attribute values of either quote.
		String escaped = Messages.appendEscaped(new StringBuffer(s.length() + 16), s, true).toString();
		return Messages.replace(escaped, "'", "&apos;");
	}
}
