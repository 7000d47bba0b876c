/*
 * Registers a "format" query function that takes a number and an optional pattern, formats the
 * number with java.text.DecimalFormat, and reports a rejected pattern as a SyreNixException.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.util.Messages;

import java.text.DecimalFormat;

/** Formats a number using pattern */
public final class FormatFunction extends StringQuery {
	public static void register(com.syrenix.api.flexquery.FunctionRegistry operators) {
		ParamInfo value = new ParamInfo("value", NUMBER_CLASS);
		// One instance serves two signatures, value alone or value with pattern; evaluate reads
		// argumentCount to tell them apart.
		operators.register("format", new ParamInfo[][] {
			new ParamInfo[] {value},
			new ParamInfo[] {value, new ParamInfo("pattern", STRING_CLASS) }
		}, null, new FormatFunction());		
	}
	
	@Override
	public Object evaluate(EvalContext env) throws SyreNixException {
		Number num = (Number) arguments[0].evaluate(env);
		String pattern = argumentCount > 1 ? evaluateString(env, 1) : Messages.EMPTY;
		// A missing or empty pattern falls back to grouping with two decimals, e.g. 1234.5 gives
		// "1,234.50" in an English locale.
		if(Messages.isEmpty(pattern)) pattern = "#,##0.00";
		try {
			return new DecimalFormat(pattern).format(num);
		}
		catch(IllegalArgumentException iae) {
			// A malformed pattern makes DecimalFormat throw; the message quotes the pattern and
			// appends the library's explanation.
			throw new SyreNixException(Messages.format("Invalid pattern \"%1%\"\n%2%", pattern, iae.getMessage()));
		}
	}
}
