/*
 * Turns the SIZE and COLOR attributes of a tag into a size percent and a color, then scales font
 * values by that percent. The constructor parses both at once; scale prefers the absolute percent,
 * then the relative one, and otherwise returns the caller's base value.
 */
package com.syrenix.html2;

import com.syrenix.util.Messages;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

final class FontState
{
    Color color = null;
    // percents for absolute font sizes 0..7
    private static final int[] headingPercents =
        new int[] {70,70,90,100,120,160,200,300};

    // percents for relative font sizes -2..+4
    private static final int[] fontSizePercents =
        new int[] {70,90,100,120,160,200,300};

    private int absoluteSize = 0;
    private int relativeSize = 0;

    FontState(MutableAttributeSet attributes)
    {
        parseSize(attributes);
        color = HtmlTagHandler.parseColor((String)attributes.getAttribute(HTML.Attribute.COLOR));
    }

    private void parseSize(MutableAttributeSet attributes)
    {
        String value = (String) attributes.getAttribute(HTML.Attribute.SIZE);
        if(Messages.hasText(value))
        {
            String val = value.trim();
            // A size that is not a number leaves both sizes at 0, so scale returns the base font.
            try
            {
                int size;
                switch(val.charAt(0))
                {
                case '+' :
                    size = Integer.parseInt(val.substring(1));
                    // "+1" gives index 3, so 120 percent, and anything above +4 uses 300 percent.
                    // A negative number after the plus sign leaves relativeSize at 0.
                    if(size >= 0) relativeSize = fontSizePercents[size > 4? 6: 2+size];
                    break;

                case '-' :
                    size = Integer.parseInt(val);
                    // The sign stays in the parsed number: "-1" gives index 1, so 90 percent, and
                    // values below -2 use 70.
                    relativeSize = fontSizePercents[size < -2? 0: size + 2];
                    break;

                default :
                    size = Integer.parseInt(val);
                    absoluteSize = headingPercents[size > 7? 7: size];
                } 
            }
            catch(NumberFormatException nfe){ }
        }
    }


    // scales value by the size percent; without a size, baseFont is returned
    int scale(int baseFont, int value)
    {
        int result;
        if(absoluteSize > 0)
        {
            // Rounds to the nearest integer: value 12 at 120 percent gives (1440+50)/100 = 14. A
            // result of 0, as for value 0, falls back to value.
            result = (value * absoluteSize + 50)/100;
            if(result <= 0) result = value;
        }
        else if(relativeSize > 0)
        {
            result = (value * relativeSize + 50)/100;
            if(result <= 0) result = value;
        }
        else result = baseFont;

        return result;
    }

}
