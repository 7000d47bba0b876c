/*
 * Holds the indentation state shared by the plain text renderers and writes to a GenContext. The
 * indent is made of a fractional width divided by TAB_WIDTH plus a count of extra columns, and
 * both parts are kept at or above zero. pendingIndent holds the largest space requested before the
 * next block, and flushPendingIndent emits it as line breaks. indentWritten lets ensureIndent
 * write the indent once per line, and it makes endIndentLine break a line only after something has
 * begun it.
 */
package com.syrenix.generator.txt;

import com.syrenix.generator.element.ElementImageBuilder;
import com.syrenix.generator.element.GenContext;
import com.syrenix.util.Messages;

/**
 * Tracks the indentation and writes the plain text output.
 */
public final class TextFormatter extends ElementImageBuilder
{
    /**
     * Initialised after the superclass constructor returns; when true, escape passes the text
     * through unchanged.
     */
    private boolean plainText = outputFormat.isUnicode();

    float pendingIndent;
    private float indentFraction;
    private int indentColumns;
    private boolean indentWritten;

    public TextFormatter(TextGroupRenderer owner) {
        super(owner);
    }

    /**
     * Clears all indent state so that a reused formatter starts at column zero with no pending
     * space.
     */
    protected void reset() {
        super.reset();
        pendingIndent = 0f;
        indentFraction = 0f;
        indentColumns = 0;
        indentWritten = false;
    }

    /**
     * Converts some special characters into plain text equivalents,
     * unless the output is Unicode.
     *
     * @param text the text to convert
     *
     * @return the converted text
     */
    String escape(String text) {
        if (plainText) {
            return text;
        }
        int length = text.length();
        StringBuffer b = new StringBuffer(length+10);
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            switch (c) {
            case '\u00A0':
                b.append(' ');
                break;
            case '\u0085': //ellipsis
            case '\u2026':
                b.append("...");
                break;
            case '\u0091': //single open quote
            case '\u0092': //single closing quote
            case '\u2018': //single open quote
            case '\u2019': //single closing quote
            case '\u201A': //single low quote
            case '\u0082':
                b.append('\'');
                break;
            case '\u0093': //double open quote
            case '\u0094': //double closing quote
            case '\u201E': //double low quote
            case '\u0084': //double low quote
            case '\u201C': //double open quote
            case '\u201D': //double closing quote
                b.append('"');
                break;
            case '\u0095': //bullet
            case '\u2022':
                b.append('*');
                break;
            case '\u00A9': //copyright
                b.append("(C)");
                break;
            case '\u00AE': //registered
                b.append("(R)");
                break;
            case '\u0099': //trade mark
            case '\u2122':
                b.append("(TM)");
                break;
            default:
                b.append(c);
                break;
            }
        }
        return b.toString();                   
    }

    void updateMaxIndent(float pending_indent) {
        // Only ever raises the value, so of several requests made before a flush the largest wins;
        // for example, 20 then 10 leaves 20.
        if (pendingIndent < pending_indent) {
            pendingIndent = pending_indent;
        }
    }

    void flushPendingIndent(GenContext session) {
        if (pendingIndent > 0) {
            // Example: a pendingIndent of 25 gives 25/10 = 2, so the loop writes two line breaks;
            // a value under 10 writes none but is still cleared.
            int spcs = (int) (pendingIndent / TextGenerator.SPACE_WIDTH_FACTOR);
            --spcs;
            while (spcs >= 0) {
                session.writeBoolean(true);
                --spcs;
            }
        }
        pendingIndent = 0f;
    }

    void addFraction(float index_fraction) {
        indentFraction += index_fraction;
        // Clamped at zero, so removing more than was added loses the excess: at 3, adding -5 gives
        // 0, and adding 5 back gives 5, not 3.
        if (indentFraction < 0.0f) {
            indentFraction = 0.0f;
        }
    }

    void addColumns(int index_delta) {
        indentColumns += index_delta;
        if (indentColumns < 0) {
            indentColumns = 0;
        }
    }

    private int computeColumns() {
        // Example: a fraction of 20 with 2 extra columns gives 20/8 = 2, plus 2, so the indent is
        // 4 spaces.
        return
            (int) (indentFraction / TextGenerator.TAB_WIDTH) +
            indentColumns;
    }

    private String buildIndentString() {
        int n = computeColumns();
        StringBuffer b = new StringBuffer(n);
        for (--n; n >= 0; --n) {
            b.append(' ');
        }
        return b.toString();
    }
    
    void writeIndent(GenContext session) {
        session.writeString(buildIndentString());
        indentWritten = true;
    }

    void ensureIndent(GenContext session) {
        if (!indentWritten) {
            writeIndent(session);
        }
    }
    
    void endIndentLine(GenContext session) {
        if (indentWritten) {
            session.writeBoolean(true);
            indentWritten = false;
        }
    }

    void writeMultiline(GenContext session, String s) {
        String indent = null;
        int i = 0, j;
        // After each newline the indent is written again; it is built once, at the first newline,
        // and reused, so "a", newline, "b" yields a, a line break, the indent, then b.
        for (; (j = s.indexOf('\n', i)) >= 0; i = j+1) {
            session.writeString(s.substring(i, j));
            session.writeBoolean(true);
            if (indent == null) {
                indent = buildIndentString();
            }
            session.writeString(indent);
        }
        session.writeString(s.substring(i));
    }

    /**
     * Writes a dashed rule up to the line width, or only a line break
     * when the indent already reaches it.
     */
    void writeRule(GenContext session) {
        int columns = computeColumns();
        // Example: at 4 columns the rule is 4 spaces followed by 76 dashes, filling the 80-column
        // line.
        if (columns < TextGenerator.LINE_WIDTH) {
            StringBuffer b = new StringBuffer(TextGenerator.LINE_WIDTH);
            b.append(buildIndentString());
            b.append(
                Messages.repeat(
                    '-', TextGenerator.LINE_WIDTH - columns));
            session.writeRaw(b.toString());
        }
        else {
            session.writeBoolean(true);
        }
    }
}
