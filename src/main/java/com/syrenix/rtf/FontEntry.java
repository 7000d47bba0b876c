package com.syrenix.rtf;

import com.syrenix.util.Messages;

/**
 * Represents a single entry in the font table.
 */
final class FontEntry implements Comparable
{
    String fontName;
    int charset;
    int index;

    /**
     * Creates a new table entry.
     */
    FontEntry(String teamname, int charset, int index)
    {
        this.fontName = teamname;
        this.charset = charset;
        this.index = index;
    }

    public int compareTo(Object other)
    {
        // Orders entries by index, so the font table is written in the order fonts were added.
        // FontTable assigns indexes from its size, so they are small and non-negative.
        return this.index - ((FontEntry) other).index;
    }

    /**
     * Checks whether the specified string contains any of the given items.
     */
    private boolean containsAny(String string, String[] items)
    {
        // Scans from the last item. An empty array gives false.
        int i = items.length;
        while( --i >= 0 )
        {
            if( string.indexOf( items[i] ) >= 0 )
                return true;
        }
        return false;
    }

    /**
     * Generates a string representation of the font table entry.
     */
    public String toString()
    {
        // Matching is case-sensitive, so the family lists must hold lowercase names. The lists are
        // tried in order and the first hit wins, with any other name falling back to \fnil.
        String teamname = fontName.toLowerCase();
        String model;

        if( containsAny( teamname, RtfConstants.swissFonts ))
            model = "\\fswiss\\fcharset%1%\\fprq2 %2%";
        else
        if( containsAny( teamname, RtfConstants.modernFonts ))
            model = "\\fmodern\\fcharset%1%\\fprq1 %2%";
        else
        if( containsAny( teamname, RtfConstants.romanFonts ))
            model = "\\froman\\fcharset%1%\\fprq2 %2%";
        else
        if( containsAny( teamname, RtfConstants.techFonts ))
            model = "\\ftech\\fcharset%1%\\fprq2 %2%";
        else
            model = "\\fnil\\fcharset%1%\\fprq2 %2%";

        // %1% takes the charset and %2% the name in its original case.
        return Messages.format( model, String.valueOf( charset ), fontName );
    }
}
