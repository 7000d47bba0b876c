/*
 * Writes a FRAMESET element for the included child frames, indenting each line by i tabs and
 * sizing each child in percent by its weight. Children whose isIncluded is false are dropped
 * before sizing, so they get neither a size nor any output. Children are written one level deeper
 * through their own write. A single included child below the top level is written in place of a
 * frameset.
 */
package com.syrenix.html;

import com.syrenix.util.Messages;
import com.syrenix.output.base.ContainerWriter;
import com.syrenix.expression.GeneratorContext;
import com.syrenix.output.base.FrameChild;

import java.util.Enumeration;
import java.util.Vector;

public final class FrameSetWriter extends ContainerWriter
{
	public FrameSetWriter( HtmlDocument doc )
	{super(doc);}

	public void write( GeneratorContext context, int i )
	{
		Vector included = new Vector();
		FrameChild render;
		Enumeration allRows;
		// Sum of the included children's weights, used as the divisor for every percentage below.
		int weights = 0;

		for ( allRows = getChildren(); allRows.hasMoreElements(); ) {
			render = (FrameChild) allRows.nextElement();
			if ( !render.isIncluded() )
				continue;

			included.add(render);
			weights += render.getWeight();
		}

		// At level 0 a FRAMESET is written even for one child. With no included children the else
		// branch writes a FRAMESET with an empty size list.
		if ( included.size() == 1 && i > 0 ) {
			render = (FrameChild) included.firstElement();
			render.write(context, i);
		}
		else {
			StringBuffer out = new StringBuffer();
			String before = Messages.repeat("\t",i);
			out.append(before).append("<FRAMESET ");

			out.append(mode == 0 ? "cols" : "rows");
			out.append("=\"");

			int sizeLeft = 100;
			int value;
			boolean firstDef = true;
		
			// sizes in percent proportional to the weights; the last frame takes the rest
			for ( allRows = included.elements(); allRows.hasMoreElements(); ) {
				render = (FrameChild) allRows.nextElement();
				if ( !firstDef ) out.append(',');
				firstDef = false;

				if ( weights > 0 ) {
					// The last frame gets what is left, clamped at 0 when the rounded earlier
					// shares used up more than 100.
					if ( allRows.hasMoreElements() ) {
						// Rounds to the nearest percent: weights 1,1,1 give (100+1)/3 = 33 for
						// each of the first two frames, and the last gets 100-66 = 34.
						value = (render.getWeight() * 100 + (weights / 2)) / weights;
						sizeLeft -= value;
					}
					else
						value = (sizeLeft > 0) ? sizeLeft : 0;
				}
				else
					value = 0;

				out.append(String.valueOf(value)).append('%');
			}

			out.append('"');

			if ( onloadScript.length() > 0 )
				Messages.appendFormat(out, " onload=\"%1%\"", onloadScript);

			out.append('>');
			
			context.writeRaw( out.toString() );

			for ( allRows = included.elements(); allRows.hasMoreElements(); ) {
				render = (FrameChild) allRows.nextElement();
				render.write(context, i + 1);
			}

			context.writeRaw(before + "</FRAMESET>");
		}
	}
}
