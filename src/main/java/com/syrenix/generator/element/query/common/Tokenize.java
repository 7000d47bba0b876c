/*
 * Query function tokenize splits a string with java.util.StringTokenizer into a String array,
 * using default white space or the given delimiter characters.
 */
package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;
import com.syrenix.util.Messages;

import java.util.StringTokenizer;

// tokenize(str), tokenize(str, delimiters)
public final class Tokenize
	extends FlexQueryBase
{
	public Tokenize() {
		super(OBJECT_ARRAY_CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		ParamInfo DELIMITERS = new ParamInfo("delimiters", STRING_CLASS);

		// Both forms share one instance; argumentCount shows whether delimiters were passed.
		f.register("tokenize",
				new ParamInfo[][] { { QueryParams.STR }, { QueryParams.STR, DELIMITERS } },
				null, new Tokenize());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		String s = evaluateString(ctx, 0);
		// A delimiters argument that evaluates to null falls back to white space, the same as
		// leaving it out.
		String delimiters = argumentCount > 1 ? evaluateString(ctx, 1) : null;

		// Every character of the delimiters separates tokens (white space when none are given);
		// empty tokens are skipped. A null string gives an empty array.
		if (s == null) return Messages.EMPTY_ARRAY;
		// Delimiters are single characters, not a sequence: with ", ;" the string "a, b;c" gives
		// the tokens a, b and c.
		StringTokenizer st = (delimiters != null) ? new StringTokenizer(s, delimiters) : new StringTokenizer(s);

		// countTokens sizes the array up front, and the same tokenizer then yields exactly that
		// many tokens.
		String[] tokens = new String[st.countTokens()];
		for (int i = 0; i < tokens.length; i++)
			tokens[i] = st.nextToken();

		return tokens;
	}
}
