package com.syrenix.html.table;

import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.expression.JavadocGenerator;
import com.syrenix.section.StyleIndex;
import com.syrenix.element.NamedStyle;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * HtmlBuilder is an Html parser that passes the Html streamed
 * through it on to a tree of handler nodes.
 */
public final class HtmlBuilder extends HtmlStreamer
{
    private ContentNode elementHandler;   // The root content handler.
    private TableNode currentHandler;     // The handler receiving the parser callbacks.

    /**
     * Only reset here; nothing in this class sets it.
     */
    boolean active;                             // Reset to false on each start.

    /**
     * Cleared to null at the end of each session, because the host, and with it the template
     * chain, may differ next time.
     */
    private Object[] cache;               // Resolved styles by index; this instance marks a missing style.


    // Default constructor.
    public HtmlBuilder()
    {
        // Valid indexes for findStyle() are 0 to StyleIndex.ids.length - 1.
        cache = new Object[StyleIndex.ids.length];
    }


    protected void onStart()
    {
        active = false;
        elementHandler = new ContentNode(this);
        elementHandler.begin(false);

        // The span is handed to the root handler once and then cleared on the host, so it is not
        // applied a second time.
        int span = host.getSpan();
        if (span > 0)
        {
            // Pass the pending span on to the handler and clear it.
            elementHandler.setWidth(span);
            host.setSpan(0);
        }
    }


    protected void onEnd()
    {
        // The end span is read before the handler is finished and released.
        host.setSpan(elementHandler.getEndSpan());
        elementHandler.finish(false);
        elementHandler = null;
        currentHandler = null;
        Arrays.fill(cache, null);
    }


    // Sets the current handler to be used for processing parser callbacks.
    void setHandler(TableNode handler)
    {
        currentHandler = handler;
    }


    // Resolves a style given its index, caching the result.
    NamedStyle findStyle(int index)
    {
        // Use the cache if possible.
        Object style = cache[index];
        // The sentinel means the lookup already failed, so the template chain is not walked again.
        if (style == this) return null;

        if (style == null)
        {
            // Find and cache the resolved style.
            int id = StyleIndex.ids[index];
            JavadocGenerator container = host.getLayout();

            // Walks from the host's layout up through parent generators until one defines the
            // style or the chain ends.
            do
            {
                style = container.getTemplateInstance().lookupStyle(id);

                // If no luck, try the parent template.
                if (style == null) container = container.getParentGenerator();
            }
            while (style == null && container != null);

            // null cannot mark a failure here, because null already means "not yet resolved".
            cache[index] = (style == null ? this : style);
        }

        return (NamedStyle)style;
    }


    //------------------------------------------------------------------------------------
    //
    //  ParserCallback implementations.
    //
    //------------------------------------------------------------------------------------


    public void handleText(char[] data, int pos)
    {
        // Runs on the parser thread; currentHandler must be set before the first callback arrives.
        currentHandler.appendText(data);
    }


    public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos)
    {
        currentHandler.startTag(tag, attributes);
    }


    public void handleEndTag(HTML.Tag tag, int pos)
    {
        currentHandler.endTag(tag);
    }


    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos)
    {
        currentHandler.emptyTag(tag, attributes);
    }


    //------------------------------------------------------------------------------------
    //
    //  Utility methods.
    //
    //------------------------------------------------------------------------------------


    private static final String[] namedColors =
    {
        "Black",   "#000000",
        "Silver",  "#C0C0C0",
        "Gray",    "#808080",
        "White",   "#FFFFFF",
        "Maroon",  "#800000",
        "Red",     "#FF0000",
        "Purple",  "#800080",
        "Fuchsia", "#FF00FF",
        "Green",   "#008000",
        "Lime",    "#00FF00",
        "Olive",   "#808000",
        "Yellow",  "#FFFF00",
        "Navy",    "#000080",
        "Blue",    "#0000FF",
        "Teal",    "#008080",
        "Aqua",    "#00FFFF"
    };


    /**
     * Parses a named HTML color or an <tt>#RRGGBB</tt> color.
     *
     * @param name a named HTML color or an <tt>#RRGGBB</tt> color.
     * @return the color, or null if the name is blank or cannot be parsed.
     */
    public static Color parseColor(final String name)
    {
        // Null or blank input returns null. Otherwise the trimmed name is non-empty, so charAt(0)
        // cannot fail.
        if (Messages.hasText(name))
        {
            String sName = name.trim();

            try
            {
                // Check if sName is #RRGGBB.
                if (sName.charAt(0) == '#')
                    return SwingUtils.toColor(sName);

                // Check if sName is a predefined named color.
                for (int i = 0; i < namedColors.length; i += 2)
                    if (sName.equalsIgnoreCase(namedColors[i]))
                        return SwingUtils.toColor(namedColors[i + 1]);

                // Otherwise let SwingUtils parse the name.
                return SwingUtils.toColor(sName);
            }
            catch (Exception x) {}
        }

        return null;
    }


    /**
     * @return the horizontal alignment represented by the given string
     *         (0 left, 1 center, 2 right), and -1 otherwise.
     */
    public static int parseHAlign(String align)
    {
        int a = -1;

        // Matching ignores case and surrounding blanks; null or unknown values give -1.
        if (align != null)
        {
            align = align.trim();
            if (align.equalsIgnoreCase("left"))
                a = 0;
            else if (align.equalsIgnoreCase("center"))
                a = 1;
            else if (align.equalsIgnoreCase("right"))
                a = 2;
        }

        return a;
    }


    /**
     * @return the vertical alignment represented by the given string
     *         (0 top, 1 middle, 2 bottom), and -1 otherwise.
     */
    public static int parseVAlign(String align)
    {
        int a = -1;

        if (align != null)
        {
            align = align.trim();
            if (align.equalsIgnoreCase("top"))
                a = 0;
            else if (align.equalsIgnoreCase("middle"))
                a = 1;
            else if (align.equalsIgnoreCase("bottom"))
                a = 2;
        }

        return a;
    }
}
