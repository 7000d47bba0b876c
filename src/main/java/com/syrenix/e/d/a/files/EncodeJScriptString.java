package com.syrenix.e.d.a.files;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.generator.element.BaseOutputFormat;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.util.Messages;

/**
 *	@syrenix.desc encodeJScriptString(String str, OutputFormat outputFormat)
 * <br>encodeJScriptString(String str)
 */
public final class EncodeJScriptString extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		ParamInfo strP = new ParamInfo("str", STRING_CLASS);
		registry.register(
			"encodeJScriptString",
			new ParamInfo [][]{
				new ParamInfo []{
					strP
				},
				new ParamInfo []{
					strP,
					new ParamInfo("format", OutputFormat.OUTPUT_FORMAT_CLASS),
				}
			},
			GeneratorConstants.RESULT_DEFAULT,
			new EncodeJScriptString());
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		String str = (String)this.arguments[0].evaluate(ctx);
		BaseOutputFormat out = this.argumentCount > 1
			? (BaseOutputFormat)this.arguments[1].evaluate(ctx)
			: ((GenContext)ctx.getGenContext()).getFactories();
		int len = str.length();
		// The capacity is twice the input length, which is enough when every character takes a
		// two-character escape.
		StringBuffer buf = new StringBuffer(len * 2);
		for (int i = 0; i < len; i++)
		{
			char ch = str.charAt(i);
			switch (ch)
			{
				case '"':
				case '\'':
				case '\\':
					buf.append('\\');
					buf.append(ch);
					break;
				case '\n':
					buf.append('\\');
					buf.append('n');
					break;
				case '\t':
					buf.append('\\');
					buf.append('t');
					break;
				case '\r':
					buf.append('\\');
					buf.append('r');
					break;
				default:
					// other control characters are dropped
					if (ch >= ' ')
					{
						// A null format escapes every non-ASCII character, and a format that
						// cannot encode an accented letter also gets a backslash-u escape for it.
						if (ch < 128 || (out != null && out.canEncode(ch)))
						{
							buf.append(ch);
						}
						else
						{
							buf.append('\\');
							buf.append('u');
							Messages.appendHex(buf, ch);
						}
					}
					break;
			}
		}
		return buf.toString();
	}

}
