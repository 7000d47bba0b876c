/*
 * Writes a single FRAME tag, indented by i tabs. Its src is the frame's source or, when that is
 * empty, the environment's base URL, and a name attribute is added only for a non-empty frameName.
 */
package com.syrenix.html;

import com.syrenix.util.Messages;
import com.syrenix.output.base.BaseWriter;
import com.syrenix.expression.GeneratorContext;

/**
 * Writes a FRAME element.
 */
public final class FrameWriter extends BaseWriter
{
	public FrameWriter( HtmlDocument doc )
	{super(doc);}


	public void write( GeneratorContext context, int i )
	{
		StringBuffer out = new StringBuffer();
		
		out.append(Messages.repeat("\t",i));
		out.append("<FRAME");

		String str = (source.length() > 0) ? source : context.getEnvironment().getBaseUrl();
		Messages.appendFormat(out, " src=\"%1%\"", str);

		if ( frameName.length() > 0 )
			Messages.appendFormat(out, " name=\"%1%\"", frameName);

		out.append('>');
		context.writeRaw( out.toString() );
	}
}
