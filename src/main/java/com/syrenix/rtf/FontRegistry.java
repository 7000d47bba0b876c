package com.syrenix.rtf;

import java.awt.GraphicsEnvironment;
import java.util.HashSet;

/**
 * The font families installed on this system. CharFormat measures text only in fonts found here.
 */
final class FontRegistry
{
    private final HashSet families = new HashSet();

    FontRegistry()
    {
        String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int i = names.length; --i >= 0; )
            families.add(names[i]);
    }

    boolean isAvailable(String fontName)
    {
        return families.contains(fontName);
    }
}
