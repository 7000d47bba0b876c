/*
 * Query function matches tests the first string against the second as a java.util.regex pattern
 * and reports the outcome as a Boolean.
 */
package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;
import com.syrenix.util.Messages;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

// matches(str, pattern)
public final class Matches
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		f.register("matches",
				new ParamInfo[] { QueryParams.STR, QueryParams.PATTERN },
				null, new Matches());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// Both arguments are evaluated before the null check, so both are always computed.
		String s = evaluateString(ctx, 0);
		String pattern = evaluateString(ctx, 1);

		// The whole string must match the regular expression; a null string or pattern gives
		// false.
		if (s == null || pattern == null) return Boolean.FALSE;
		// Pattern.matches compiles the pattern on each call and needs the whole input to match,
		// e.g. matches("abc", "b") is false while matches("abc", ".*b.*") is true.
		try {
			return Pattern.matches(pattern, s) ? Boolean.TRUE : Boolean.FALSE;
		}
		catch (PatternSyntaxException e) {
			// A bad pattern is reported as a SyreNixException carrying the pattern and the regex
			// parser's message instead of a PatternSyntaxException.
			throw new SyreNixException(Messages.format("Invalid pattern \"%1%\"\n%2%", pattern, e.getMessage()));
		}
	}
}
