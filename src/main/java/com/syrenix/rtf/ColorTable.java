package com.syrenix.rtf;

import com.syrenix.generator.element.GenContext;
import com.syrenix.util.Messages;

import java.awt.Color;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Represents the region of the RTF document's header that defines the document's
 * colors.
 */
final class ColorTable extends HashMap
{
    /**
     * Creates a new color table, reserving the first index for "no color"
     * and adding the 16 standard colors.
     */
    ColorTable()
    {
        // The null entry takes index 0 with the key ";", so the standard colors get indexes 1 to
        // 16.
        addColor( null );
        for( int i = 0; i < 16; i++ )
        {
            final int[] cs = RtfConstants.standardColors[i];
            addColor( new Color( cs[0], cs[1], cs[2] ) );
        }
    }

    /**
     * Searches the color table and returns the specified color entry, adding
     * it if it is not present.
     */
    ColorEntry getColorIndex(Color color)
    {
        // Found only if ColorEntry.toString yields the same string as colorKey, since entries are
        // stored under toString.
        ColorEntry entry = (ColorEntry) get(colorKey(color));
        if( entry == null )
            entry = addColor(color);
        return entry;
    }

    /**
     * Adds the specified color to this table.
     */
    private ColorEntry addColor(Color color)
    {
        // No duplicate check here, so callers must look up first. The index is the size before
        // insertion.
        ColorEntry entry = new ColorEntry(color, size());
        put(entry.toString(), entry);
        return entry;
    }

    /**
     * Generates a string that uniquely identifies the color
     * by its RGB values.
     */
    static String colorKey(Color c)
    {
        // Pure red gives "\red255\green0\blue0;".
        return c != null ? Messages.format("\\red%1%\\green%2%\\blue%3%;", String.valueOf(c.getRed()), String.valueOf(c.getGreen()),
                String.valueOf(c.getBlue())) : ";";
    }

    /**
     * Writes the color table to the specified context.
     */
    void writeColorTable(GenContext context)
    {
        final Vector vec = new Vector( values() );
        // Sorting restores index order, which color references in the document depend on.
        Collections.sort( vec );
        context.writeRaw( "{\\colortbl" );
        for( final Enumeration e = vec.elements(); e.hasMoreElements(); )
            context.writeString( ((ColorEntry) e.nextElement()).toString() );
        context.writeRaw( "}" );
    }
}
