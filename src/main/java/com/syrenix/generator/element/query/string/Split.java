package com.syrenix.generator.element.query.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;
import com.syrenix.util.Messages;

// split(str, delimiter), split(str, delimiter, trim)
public final class Split
	extends FlexQueryBase
{
	public Split() {
		super(OBJECT_ARRAY_CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		f.register("split",
				new ParamInfo[][] {
					{ QueryParams.STR, QueryParams.DELIMITER },
					{ QueryParams.STR, QueryParams.DELIMITER, QueryParams.TRIM }
				},
				null, new Split());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		String s = evaluateString(ctx, 0);
		String delimiter = evaluateString(ctx, 1);
		boolean trim = argumentCount > 2 && evaluateBoolean(ctx, 2);

		// The delimiter is a whole string, not a set of characters (see tokenize). A null or
		// empty string gives an empty array, an empty delimiter the whole string.
		if (Messages.isEmpty(delimiter))
			return Messages.isEmpty(s) ? Messages.EMPTY_ARRAY : new String[] { trim ? s.trim() : s };
		return Messages.split(s, delimiter, trim);
	}
}
