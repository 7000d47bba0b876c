/*
 * Receives the parser callbacks and forwards each text run and tag to the BlockRenderer currently
 * installed through setHandler, starting from a top-level HtmlFlowHandler built in onStart. The
 * document's saved style carries space between runs. Space left over from the previous run is
 * reserved at the top of the new one, and onFinish stores the new renderer's need for the next.
 * Style lookups are cached per run, and static helpers parse HTML color and alignment attribute
 * values.
 */
package com.syrenix.html2;

import com.syrenix.element.AttributeIds;
import com.syrenix.element.NamedStyle;
import com.syrenix.generator.element.XmlGeneratorBase;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class HtmlTagHandler extends AsyncHtmlWriter {
    private HtmlFlowHandler renderer;
    private BlockRenderer handler;
    /**
     * One slot per entry of AttributeIds.ids. Null means not yet looked up, and this object marks
     * a lookup that found nothing.
     */
    private Object[] cache = new Object[AttributeIds.ids.length];

    protected void onStart()
    {
        renderer = new HtmlFlowHandler(this);
        renderer.beginBlock(false);

        int gap = document.getSavedStyle();

        if(gap>0)
        {
            renderer.reserveTopSpace(gap);
            document.setSavedStyle(0);
        }
    }

    protected void onFinish() {
        document.setSavedStyle(renderer.spaceNeeded());
        renderer.endBlock(false);
        renderer = null;
        handler = null;
        Arrays.fill(cache, null);
    }

    void setHandler(BlockRenderer tagHandler)
    {
        this.handler = tagHandler;
    }

    /**
     * Searches the document's engine template, then each parent's, and keeps the first hit. A hit
     * or a miss is cached, so an index with no value anywhere walks the chain once and returns
     * null at once afterwards.
     */
    NamedStyle lookup(int index)
    {
        Object res = cache[index];
        if(res==this)
            return null;

        if(res==null)
        {
            int id = AttributeIds.ids[index];
            XmlGeneratorBase eng = document.getEngine();
            do {
                res = eng.getTemplateObject().getValueById(id);
                if(res!=null)
                    break;
                eng = eng.getParent();
            } while(eng!=null);
            cache[index] = res!=null ? res : this;
        }
        return (NamedStyle) res;
    }

    public void handleText(char[] text, int pos)
    {
        handler.addText(text);
    }

    public void handleStartTag(HTML.Tag tag, MutableAttributeSet attrSet, int pos)
    {
        handler.addStartTag(tag, attrSet);
    }

    public void handleEndTag(HTML.Tag tag, int pos)
    {
        handler.addEndTag(tag);
    }

    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attrSet, int pos)
    {
        handler.addEmptyTag(tag, attrSet);
    }

    private static final String[] NAMED_COLORS = {
            "Black", "#000000", "Silver", "#C0C0C0", "Gray", "#808080", "White", "#FFFFFF",
            "Maroon", "#800000", "Red", "#FF0000", "Purple", "#800080", "Fuchsia", "#FF00FF",
            "Green", "#008000", "Lime", "#00FF00", "Olive", "#808000", "Yellow", "#FFFF00",
            "Navy", "#000080", "Blue", "#0000FF", "Teal", "#008080", "Aqua", "#00FFFF",
    };

    /**
     * Blank input gives null, and '#' values go straight to SwingUtils.toColor. Names in the table
     * match ignoring case, so "navy" uses the value paired with "Navy". Anything else goes to
     * toColor, and any exception there yields null.
     */
    public static Color parseColor(String str)
    {
        Color color;
        if(!Messages.hasText(str))
            return null;
        str = str.trim();

        try {
            if(str.charAt(0)=='#')
                color = SwingUtils.toColor(str);
            else
            {
                for(int i=0; i<NAMED_COLORS.length; i+=2)
                {
                    if(str.equalsIgnoreCase(NAMED_COLORS[i]))
                        return SwingUtils.toColor(NAMED_COLORS[i+1]);
                }
                color = SwingUtils.toColor(str);
            }
        } catch(Exception e)
        {
            color = null;
        }

        return color;
    }

    /**
     * The value is trimmed and matched ignoring case, giving 0, 1 or 2. Null or unknown input
     * returns -1.
     */
    public static int parseAlign(String s)
    {
        int align = -1;
        if (s != null) {
            s = s.trim();
            if (s.equalsIgnoreCase("left"))
                align = 0;
            else if (s.equalsIgnoreCase("center"))
                align = 1;
            else if (s.equalsIgnoreCase("right"))
                align = 2;
        }
        return align;
    }

    /**
     * Same scheme as parseAlign for top, middle and bottom.
     */
    public static int parseVAlign(String s)
    {
        int align = -1;
        if (s != null) {
            s = s.trim();
            if (s.equalsIgnoreCase("top"))
                align = 0;
            else if (s.equalsIgnoreCase("middle"))
                align = 1;
            else if (s.equalsIgnoreCase("bottom"))
                align = 2;
        }
        return align;
    }
}
