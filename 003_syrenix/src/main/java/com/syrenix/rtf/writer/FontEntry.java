/*
 * Holds one font for an RTF font table and formats its entry. The family control word comes from
 * the first RtfConstants name list with an entry contained in the lowercased name, or \fnil if
 * none matches, and is followed by the charset and the font name.
 */
package com.syrenix.rtf.writer;

import com.syrenix.util.Messages;

final class FontEntry implements Comparable
{
	String fontName;
	int charset;
	int order;

	FontEntry( String name, int charset, int order )
	{
		this.fontName = name;
		this.charset = charset;
		this.order = order;
	}

	public int compareTo( Object an )
	{
		// Sorts entries in ascending order of the order field.
		return order - ((FontEntry)an).order;
	}

	private boolean containsAny( String s, String[] ss )
	{
		int i = ss.length;
		while ( --i >= 0 ) {
			if ( s.indexOf(ss[i]) >= 0 )
				return true;
		}
		return false;
	}

	@Override
	public String toString()
	{
		String pattern;
		String text = fontName.toLowerCase();

		// Only the modern family gets \fprq1, the RTF fixed-pitch request; the other families
		// request variable pitch with \fprq2.
		if ( containsAny(text, RtfConstants.SWISS_NAMES) )
			pattern = "\\fswiss\\fcharset%1%\\fprq2 %2%";
		else if ( containsAny(text, RtfConstants.MODERN_NAMES) )
			pattern = "\\fmodern\\fcharset%1%\\fprq1 %2%";
		else if ( containsAny(text, RtfConstants.ROMAN_NAMES) )
			pattern = "\\froman\\fcharset%1%\\fprq2 %2%";
		else if ( containsAny(text, RtfConstants.TECH_NAMES) )
			pattern = "\\ftech\\fcharset%1%\\fprq2 %2%";
		else
			pattern = "\\fnil\\fcharset%1%\\fprq2 %2%";

		return Messages.format(pattern, String.valueOf(charset), fontName);
	}
}
