package com.syrenix.rtf;

import com.syrenix.element.FormulaControl;
import com.syrenix.generator.element.GenContext;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Handles font property generation.
 */
final class FontTable extends HashMap
{
    /**
     * The default font entry, assigned by initFonts.
     */
    private FontEntry defaultFont    = null;

    /**
     * Searches the font map, returns the specified font entry and adds it if
     * necessary.
     */
    FontEntry findFont(String fontName, int charset)
    {
        // Keyed by the name followed by the charset digits: Arial with charset 0 is "Arial0".
        FontEntry fte = (FontEntry) get( new StringBuffer().append(fontName).append(String.valueOf(charset)).toString() );

        if( fte == null )
            fte = addFont(fontName, charset);

        return fte;
    }

    /**
     * Returns the font entry for the specified font with charset 0, adding
     * it if necessary.
     */
    FontEntry getFont(String fontName)
    {
        return findFont(fontName, 0);
    }

    /**
     * Retrieves the default font entry.
     */
    FontEntry getDefaultFont()
    {
        return this.defaultFont;
    }

    /**
     * Adds the specified font to this font map.
     */
    private FontEntry addFont(String fontName, int charset)
    {
        String generate = new StringBuffer().append(fontName).append(String.valueOf(charset)).toString();
        FontEntry fte = (FontEntry) get(generate);

        if( fte == null )
        {
            // The index is the table size before insertion, so indexes run 0, 1, 2… in the order
            // fonts are first added.
            fte = new FontEntry(fontName, charset, size());
            put(generate, fte);
        }
        return fte;
    }

    /**
     * Initialises the font table with the configured default font and Courier New.
     */
    void initFonts(FormulaControl config)
    {
        // Called on an empty table, this gives the default font index 0. If the configured name is
        // Courier New, the second call returns the same entry.
        this.defaultFont = addFont( config.getString(219152385), 0 );

        addFont("Courier New", 0);
    }

    /**
     * Writes the font table to the specified context.
     */
    void writeFontTable(GenContext context)
    {
        Vector piece = new Vector(values());
        // HashMap values have no order, so sorting by index makes each \f number match its entry's
        // index.
        Collections.sort(piece);
        context.writeRaw("{\\fonttbl");

        for( Enumeration onto = piece.elements(); onto.hasMoreElements();)
        {
            FontEntry font = (FontEntry) onto.nextElement();
            context.writeMessage("{\\f%1%%2%;}", String.valueOf(font.index), font.toString());
        }
        context.writeRaw("}");
    }
}
