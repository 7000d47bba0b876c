/*
 * Tracks the inline formatting in force while HTML text is added and answers attribute lookups
 * from it. It keeps nesting counts for the style tags, a bit stack for SUB and SUP, a FONT stack,
 * and heading and preformatted flags. Text, breaks and spaces come in through the append methods.
 * Each of these wraps its renderer calls in enter and leave, so this object is the renderer's
 * context only for that call. Outside preformatted text, whitespace is deferred: a trailing space
 * or a line break is held in a flag and is written only when a later appendSpace or appendBreak
 * arrives.
 */
package com.syrenix.html2;

import com.syrenix.element.DelimiterConstants;
import com.syrenix.element.HeadingStyles;
import com.syrenix.element.NamedStyle;
import com.syrenix.generator.element.AbstractBlockRenderer;
import com.syrenix.generator.element.Hyperlink;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.model.ContextHolder;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class InlineTextState extends ContextHolder
{
    private static final String MONOSPACE_FAMILY = "Courier New";

    // font size percentages for heading levels 1..6
    private static final int[] FONT_SCALE_PERCENTS =
    {
        200, 160, 120, 100, 90, 80
    };

    private HtmlTagHandler converter;

    /**
     * Each depth counter goes up on an open tag and down on its close tag, and never drops below
     * zero. Any depth above zero switches its formatting on, so nested or repeated tags stay
     * balanced.
     */
    private int boldDepth = 0;
    private int strongDepth = 0;
    private int italicDepth = 0;
    private int emDepth = 0;
    private int codeDepth = 0;
    private int ttDepth = 0;
    private int underlineDepth = 0;
    private int sTagDepth = 0;
    private int strikeDepth = 0;
    private int scriptDepth = 0;
    // one bit per nested SUB/SUP: 1 = superscript, 0 = subscript
    private int scriptBits = 0;
    /**
     * Text inside preformatted content is split into lines, not whitespace-trimmed; the last line
     * is held in pendingText until the next chunk arrives.
     */
    boolean inPre = false;
    String pendingText = null;
    // Set when a line break came before pendingText in the source.
    private boolean pendingAfterBreak = false;
    int headingLevel = 0;
    boolean preserveSpace = false;
    /**
     * FontState entries from outermost to innermost FONT; it is created on the first FONT tag.
     */
    private Vector fontStack = null;
    private Color currentColor = null;
    boolean endsWithSpace;
    private boolean pendingLineBreak;
    private boolean skipLeadingSpace;

    InlineTextState(HtmlTagHandler converter)
    {
        this.converter = converter;
        this.context = converter.document;
    }

    /**
     * Clears the deferred-whitespace flags, for example before a new block so that spacing from
     * the previous block does not carry over.
     */
    void reset()
    {
        endsWithSpace = false;
        pendingLineBreak = false;
        skipLeadingSpace = false;
    }

    /**
     * Saves the document's current context in this.context, so lookups this object cannot answer
     * fall through to it, and makes this object the renderer's context. It must be paired with
     * leave.
     */
    void enter(AbstractBlockRenderer renderer)
    {
        context = converter.document.getContext();
        renderer.setContext(this);
    }

    /**
     * Puts the saved context back on the document and points this object at the document again.
     */
    void leave()
    {
        converter.document.setContext(context);
        context = converter.document;
    }

    /**
     * Flags returned by the renderer calls are ORed into converter.tagCount, so the converter
     * keeps the union of everything added.
     */
    void appendText(AbstractBlockRenderer renderer, char[] chars)
    {
        enter(renderer);
        if (inPre) {
            String text = Messages.removeChar(new String(chars), '\r');
            if (text.length() > 0) {
                // The line held back from the previous chunk is written first, preceded by
                // addTextFlags if a newline came before it.
                int flags = 0;
                if (pendingText != null) {
                    if (pendingAfterBreak)
                        flags |= renderer.addTextFlags();
                    flags |= renderer.addTextInternal(pendingText, 2);
                }
                // Example: "a\nb" gives ["a","b"]. Here "b" becomes pending with pendingAfterBreak
                // true, and only "a" is written now. A following chunk "c" then writes
                // addTextFlags, then "b", then "c" on the same line as "b".
                Vector lines = Messages.splitList(text, '\n', false);
                int count = lines.size();
                pendingText = (String)lines.lastElement();
                pendingAfterBreak = lines.size() > 1;
                // A blank last piece is not held back and stays in the count, so the loop writes
                // it.
                if (Messages.isBlank(pendingText))
                    pendingText = null;
                else
                    count--;
                for (int i = 0; i < count; i++) {
                    if (i > 0)
                        flags |= renderer.addTextFlags();
                    flags |= renderer.addTextInternal((String)lines.get(i), 2);
                }
                converter.tagCount |= flags;
            }
        }
        else {
            int offset = 0;
            int length = chars.length;
            // Drops one leading whitespace character only when a space was just written by
            // appendSpace, so the gap is not doubled.
            if (skipLeadingSpace && Character.isWhitespace(chars[0])) {
                offset++;
                length--;
            }
            // One trailing whitespace character is removed and remembered in endsWithSpace;
            // appendSpace writes it later as a single " ".
            if (length > 0 && Character.isWhitespace(chars[offset + length - 1])) {
                length--;
                endsWithSpace = true;
            }
            if (length > 0) {
                String text = new String(chars, offset, length);
                converter.tagCount |= renderer.addTextInternal(text,
                        preserveSpace ? 2 : 0);
                skipLeadingSpace = false;
            }
        }
        leave();
    }

    /**
     * The first break is only recorded. A second break in a row is written at once and the flag
     * stays set, so two breaks followed by appendSpace give two line breaks.
     */
    void appendBreak(AbstractBlockRenderer renderer)
    {
        if (pendingLineBreak) {
            enter(renderer);
            converter.tagCount |= renderer.addTextFlags();
            leave();
        }
        else
            pendingLineBreak = true;
        endsWithSpace = false;
    }

    /**
     * Writes nothing unless something is deferred. A pending line break takes priority over the
     * deferred space and replaces it.
     */
    void appendSpace(AbstractBlockRenderer renderer)
    {
        if (endsWithSpace || pendingLineBreak) {
            enter(renderer);
            if (pendingLineBreak) {
                converter.tagCount |= renderer.addTextFlags();
                pendingLineBreak = false;
            }
            else {
                converter.tagCount |= renderer.addTextInternal(" ",
                        preserveSpace ? 2 : 0);
            }
            endsWithSpace = false;
            skipLeadingSpace = true;
            leave();
        }
    }

    void appendElements(AbstractBlockRenderer renderer, Hyperlink[] elements)
    {
        enter(renderer);
        renderer.applyRegions(elements, false);
        leave();
    }

    /**
     * Returns true when the tag is one of the inline tags this state tracks, so the caller knows
     * the tag was taken.
     */
    boolean openInlineTag(HTML.Tag tag, MutableAttributeSet attributes)
    {
        if (tag == HTML.Tag.B) {
            boldDepth++;
            return true;
        }
        if (tag == HTML.Tag.STRONG) {
            strongDepth++;
            return true;
        }
        if (tag == HTML.Tag.I) {
            italicDepth++;
            return true;
        }
        if (tag == HTML.Tag.EM) {
            emDepth++;
            return true;
        }
        if (tag == HTML.Tag.CODE) {
            codeDepth++;
            return true;
        }
        if (tag == HTML.Tag.TT) {
            ttDepth++;
            return true;
        }
        if (tag == HTML.Tag.U) {
            underlineDepth++;
            return true;
        }
        if (tag == HTML.Tag.S) {
            sTagDepth++;
            return true;
        }
        if (tag == HTML.Tag.STRIKE) {
            strikeDepth++;
            return true;
        }
        // Bits shift only up to a depth of 32, the width of an int; deeper tags are counted in
        // scriptDepth but leave the bits alone.
        if (tag == HTML.Tag.SUB) {
            if (++scriptDepth <= 32)
                scriptBits <<= 1;
            return true;
        }
        if (tag == HTML.Tag.SUP) {
            if (++scriptDepth <= 32)
                scriptBits = (scriptBits << 1) | 1;
            return true;
        }
        // A FONT without a color keeps the color of the enclosing FONT.
        if (tag == HTML.Tag.FONT) {
            if (fontStack == null)
                fontStack = new Vector();
            FontState state = new FontState(attributes);
            fontStack.add(state);
            if (state.color != null)
                currentColor = state.color;
            return true;
        }
        return false;
    }

    /**
     * Returns true for every tracked tag, even without a matching open tag, in which case the
     * state is unchanged.
     */
    boolean closeInlineTag(HTML.Tag tag)
    {
        if (tag == HTML.Tag.B) {
            if (boldDepth > 0)
                boldDepth--;
            return true;
        }
        if (tag == HTML.Tag.STRONG) {
            if (strongDepth > 0)
                strongDepth--;
            return true;
        }
        if (tag == HTML.Tag.I) {
            if (italicDepth > 0)
                italicDepth--;
            return true;
        }
        if (tag == HTML.Tag.EM) {
            if (emDepth > 0)
                emDepth--;
            return true;
        }
        if (tag == HTML.Tag.CODE) {
            if (codeDepth > 0)
                codeDepth--;
            return true;
        }
        if (tag == HTML.Tag.TT) {
            if (ttDepth > 0)
                ttDepth--;
            return true;
        }
        if (tag == HTML.Tag.U) {
            if (underlineDepth > 0)
                underlineDepth--;
            return true;
        }
        if (tag == HTML.Tag.S) {
            if (sTagDepth > 0)
                sTagDepth--;
            return true;
        }
        if (tag == HTML.Tag.STRIKE) {
            if (strikeDepth > 0)
                strikeDepth--;
            return true;
        }
        if (tag == HTML.Tag.SUB || tag == HTML.Tag.SUP) {
            if (scriptDepth > 0) {
                // Shifts back only for levels that shifted when opened, so the bits stay in step
                // past a depth of 32. Example: SUB then SUP gives bits 01; closing SUP leaves 0,
                // so the innermost is a subscript again.
                if (scriptDepth <= 32)
                    scriptBits >>= 1;
                scriptDepth--;
            }
            return true;
        }
        // After popping, the color is searched from the new innermost entry outward, and ends null
        // if no remaining FONT has a color.
        if (tag == HTML.Tag.FONT) {
            if (fontStack != null && !fontStack.isEmpty()) {
                int size = fontStack.size() - 1;
                fontStack.setSize(size);
                currentColor = null;
                // restore the color of the nearest enclosing FONT that has one
                while (--size >= 0) {
                    currentColor = ((FontState)fontStack.get(size)).color;
                    if (currentColor != null)
                        break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Precedence is heading level, then preformatted, then CODE or TT; otherwise null and lookups
     * use only the counters and the parent.
     */
    private NamedStyle chooseFont()
    {
        NamedStyle style = null;
        if (headingLevel > 0)
            style = converter.lookup(HeadingStyles.IDS[headingLevel - 1]);
        else if (inPre)
            style = converter.lookup(1);
        else if (codeDepth > 0 || ttDepth > 0)
            style = converter.lookup(0);
        return style;
    }

    public Object getValueById(int id)
    {
        NamedStyle style = chooseFont();
        Object value;
        int base;
        int n;
        // The top bits of the id select a group. The first group asks for the style object itself;
        // the second holds the individual values this state can override.
        switch (id & 0x7f000000) {
        case 16777216:
            if (style != null && style.isCharacter())
                return style;
            return super.getValueById(id);
        case 33554432:
            switch (id) {
            case 34603009:
                if (style != null && style.isVisibleWithParent(id))
                    return style.getValueById(id);
                if (codeDepth > 0 || ttDepth > 0 || inPre)
                    return MONOSPACE_FAMILY;
                return super.getValueById(id);
            // The style's value wins if it has one. Otherwise a base (10 if the parent has none)
            // is scaled for headings. Example: base 10 at level 1 gives (10*200+50)/100 = 20; at
            // level 3 it gives 12, and 11 inside CODE. Outside headings, monospace or preformatted
            // text takes one off unless the value is 1 or less.
            case 34668545:
                if (style != null && style.isVisibleWithParent(id))
                    return style.getValueById(id);
                value = super.getValueById(34668545);
                base = (value != null) ? ((Number)value).intValue() : 10;
                n = base;
                if (headingLevel > 0) {
                    n = (base * FONT_SCALE_PERCENTS[headingLevel - 1] + 50) / 100;
                    if (n <= 0)
                        n = base;
                    if (codeDepth > 0 || ttDepth > 0) {
                        if (--n <= 0)
                            n = base;
                    }
                }
                else if (codeDepth > 0 || ttDepth > 0 || inPre) {
                    if (n > 1)
                        n--;
                }
                // Each FONT on the stack rescales the result in turn from outermost to innermost,
                // with an absolute base read from the parent (10 if absent).
                if (fontStack != null && !fontStack.isEmpty()) {
                    Object sizeValue = super.getValueById(219152386);
                    int absSize = (sizeValue != null) ? ((Number)sizeValue).intValue() : 10;
                    int size = fontStack.size();
                    for (int i = 0; i < size; i++)
                        n = ((FontState)fontStack.get(i)).scale(n, absSize);
                }
                return ArrayUtil.toInteger(n);
            case 34734081:
                // Bold tags win over the heading style, and a heading with no style value is bold.
                if (boldDepth > 0 || strongDepth > 0)
                    return Boolean.TRUE;
                if (headingLevel > 0) {
                    if (style != null && style.isVisibleWithParent(id))
                        return style.getValueById(id);
                    return Boolean.TRUE;
                }
                break;
            case 34734082:
                if (italicDepth > 0 || emDepth > 0)
                    return Boolean.TRUE;
                break;
            case 36700161:
                if (style != null && style.isVisibleWithParent(id))
                    return style.getValueById(id);
                if (currentColor != null)
                    return currentColor;
                break;
            case 35651585:
                if (underlineDepth > 0)
                    return Boolean.TRUE;
                break;
            case 35651586:
                if (sTagDepth > 0 || strikeDepth > 0)
                    return Boolean.TRUE;
                break;
            case 35651587:
                // The lowest bit picks the innermost SUB or SUP: index 2 for SUP, 1 for SUB.
                if (scriptDepth > 0)
                    return ArrayUtil.toInteger(
                            DelimiterConstants.SCRIPT_SIZES[(scriptBits & 1) + 1]);
                break;
            case 39845890:
                if (inPre)
                    return Boolean.TRUE;
                break;
            }
        }
        // Ids not answered above go to the chosen style first, then to the saved context.
        if (style != null && style.isVisibleWithParent(id))
            return style.getValueById(id);
        return super.getValueById(id);
    }

    /**
     * Mirrors getValueById: returns true exactly where the current state overrides the value, so
     * callers know to ask this object instead of the parent.
     */
    public boolean isVisibleWithParent(int id)
    {
        NamedStyle style = chooseFont();
        switch (id & 0x7f000000) {
        case 16777216:
            return style != null && style.isCharacter() || super.isVisibleWithParent(id);
        case 33554432:
            switch (id) {
            case 34603009:
                if (codeDepth > 0 || ttDepth > 0 || inPre)
                    return true;
                break;
            case 34668545:
                if (codeDepth > 0 || ttDepth > 0 || inPre)
                    return true;
                if (headingLevel > 0)
                    return true;
                if (fontStack != null && !fontStack.isEmpty())
                    return true;
                break;
            case 34734081:
                if (boldDepth > 0 || strongDepth > 0)
                    return true;
                if (headingLevel > 0)
                    return true;
                break;
            case 34734082:
                if (italicDepth > 0 || emDepth > 0)
                    return true;
                break;
            case 36700161:
                if (currentColor != null)
                    return true;
                break;
            case 35651585:
                if (underlineDepth > 0)
                    return true;
                break;
            case 35651586:
                if (sTagDepth > 0 || strikeDepth > 0)
                    return true;
                break;
            case 35651587:
                if (scriptDepth > 0)
                    return true;
                break;
            case 39845890:
                if (inPre)
                    return true;
                break;
            }
            break;
        }
        if (style != null && style.isVisibleWithParent(id))
            return true;
        return super.isVisibleWithParent(id);
    }
}
