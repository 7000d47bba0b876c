/*
 * Assigns each distinct color an index in the RTF color table and writes that table. Slot 0 is the
 * auto entry and the 16 standard colors follow it, so when those are distinct a new color found by
 * getColor gets index 17. Entries are keyed by their string form and written in their sorted
 * order.
 */
package com.syrenix.rtf.writer;

import com.syrenix.util.Messages;
import com.syrenix.expression.GeneratorContext;

import java.awt.Color;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

final class ColorTable extends HashMap
	{
	ColorTable()
		{
		addColor( null);	// For auto color index 0
		
		for (int i = 0; i < 16; i++)
			{
			int[]	c = RtfConstants.STANDARD_COLORS[i];
			
			addColor( new Color( c[0], c[1], c[2]));
			}
		}

	ColorEntry	getColor( Color color)
		{
		ColorEntry	colorDef = (ColorEntry)get( formatColor( color));
		
		if (colorDef == null)
			colorDef = addColor( color);
			
		return colorDef;
		}
		
	private ColorEntry	addColor( Color color)
		{
		// The index is the entry count before insertion, so indexes grow in the order colors are
		// added.
		ColorEntry	entry = new ColorEntry( color, size());
		put( entry.toString(), entry);
		return entry;
		}

	static String	formatColor( Color m)
		{
		// A null color yields a bare ";", which is the auto entry.
		return (m != null)
			? Messages.format( "\\red%1%\\green%2%\\blue%3%;", 
				String.valueOf( m.getRed()), String.valueOf( m.getGreen()), 
				String.valueOf( m.getBlue()))
			: ";";
		}
		
	void	write( GeneratorContext g)
		{
		Vector	colors = new Vector( values());
		
		Collections.sort( colors);
		g.writeRaw( "{\\colortbl");
		
		for (Enumeration e = colors.elements(); e.hasMoreElements(); )
			g.writeString( ((ColorEntry)e.nextElement()).toString());
			
		g.writeRaw( "}");
		}
	}
