/*
 * Registers fonts under a key made of name plus family, so "Arial" with family 0 becomes "Arial0".
 * Each font is numbered by the entry count at the time it is added, and the fonts are written as
 * the RTF font table in their sorted order. init sets up the default font and Courier New, and
 * generation adds other fonts on demand.
 */
package com.syrenix.rtf.writer;

import com.syrenix.expression.GeneratorContext;
import com.syrenix.element.FormulaControl;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

final class FontTable extends HashMap
	{
	private FontEntry defaultFont = null;

	FontEntry	getOrCreateFont( String name, int family)
		{
		FontEntry	font = (FontEntry)get( name + String.valueOf( family));
		
		if (font == null)
			font = addFont( name, family);
			
		return font;
		}
		
	FontEntry	getFont( String name)
		{
		return getOrCreateFont( name, 0);
		}
			
	FontEntry	getDefaultFont()	{ return defaultFont; }
	
	private FontEntry	addFont( String name, int family)
		{
		String	key = name + String.valueOf( family);
		// The repeated lookup makes addFont do nothing for a key already present, as when init
		// names the same font twice.
		FontEntry	font = (FontEntry)get( key);
		
		if (font == null)
			{
			font = new FontEntry( name, family, size());
			put( key, font);
			}
			
		return font;
		}

/**
	Registers the default font taken from the attributes and Courier New.
	During generation more fonts are added using {@linkplain
	#getOrCreateFont} or {@linkplain #getFont}.
*/
	void	init( FormulaControl atts)
		{
		// On an empty table the default font gets number 0 and Courier New gets 1, unless both
		// names match.
		defaultFont = addFont( atts.getString( 219152385), 0);
		addFont( "Courier New", 0);
		}
		
	void	write( GeneratorContext g)
		{
		Vector	fonts = new Vector( values());

		Collections.sort( fonts);
			
		g.writeRaw( "{\\fonttbl");
		
		for (Enumeration e = fonts.elements(); e.hasMoreElements(); )
			{
			FontEntry	font = (FontEntry)e.nextElement();
			
			g.writeRawMessage3( "{\\f%1%%2%;}", 
				String.valueOf( font.order), font.toString());
			}
			
		g.writeRaw( "}");
		}
	}
