package com.syrenix.rtf.writer;

import com.syrenix.model.AttributeSet2;
import com.syrenix.section.ElementFlags;

import java.awt.Color;

/**
 * Builds RTF border specifications.
 */
final class BorderWriter {
    /**
     * Shared and reset on each write, so its text must be used before the next write.
     */
    static BorderWriter instance = new BorderWriter();

    private StringBuffer buffer = new StringBuffer();
    private int style;
    private int width;
    int borderWidth;

    void writeBorder(RtfDocumentContext document, int edge, AttributeSet2 node) {
        reset();
        // The style, width index and color come from edge | 1, edge | 2 and edge | 3.
        style = node.getInt(edge | 1);
        appendStyle(document, edge, node);
    }

    void writeBorderWithColor(RtfDocumentContext document, int i, AttributeSet2 node, int width, Color dColor) {
        reset();
        int edge = ElementFlags.BORDER_SIDE_FLAGS[i];
        style = node.getInt(edge | 1);
        // With no style but spacing requested, a color draws a single line, and its width is taken
        // out of the spacing. Without a color, the spacing is dropped.
        if (style == 0 && width > 0) {
            if (dColor != null) {
                style = 1;
                buffer.append(RtfTokens.styleTokens[style]);
                borderWidth = RtfTokens.borderWidths[0];
                buffer.append("\\brdrw").append(String.valueOf(borderWidth));
                this.width += borderWidth;
                width -= borderWidth;
                buffer.append("\\brdrcf").append(document.formatColor(dColor));
            } else {
                width = 0;
            }
        } else {
            appendStyle(document, edge, node);
        }
        if (width > 0) {
            if (width > 620) {
                width = 620; // limit width (31pt)
            }
            buffer.append("\\brsp").append(String.valueOf(width));
            // The reported width includes both line and spacing.
            this.width += width;
        }
    }

    private void appendStyle(RtfDocumentContext document, int edge, AttributeSet2 node) {
        buffer.append(RtfTokens.styleTokens[style]);
        if (style != 0) {
            borderWidth = RtfTokens.borderWidths[node.getInt(edge | 2)];
            buffer.append("\\brdrw").append(String.valueOf(borderWidth));
            width += style == 2? borderWidth * 3: borderWidth; // must multiply the width of double border lines by 3 !!!
            Color color = node.getColor(edge | 3);
            buffer.append("\\brdrcf").append(document.formatColor(color));
        }
    }

    void reset() {
        buffer.setLength(0);
        width = 0;
        borderWidth = 0;
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

	@Override
	public boolean equals(Object obj) {
        // Compares rendered text only, and obj must not be null.
        return buffer.toString().equals(obj.toString());
    }
	
    // check if all writers are {equal} to me
    boolean allEqual(BorderWriter[] brds) {
        int n = brds.length;
        while (--n >= 0) {
            if (!equals(brds[n])) {
                return false;
            }
        }
        return true;
    }

    boolean isEmpty() {
        // Depends on style alone, not on width.
        return style == 0;
    }

    int getWidth() {
        return width;
    }

    String withPrefix(String prefix) {
        return prefix + buffer.toString();
    }

    /**
     * Needs no instance state and follows the same width rule as appendStyle, so sizes computed
     * ahead match the written borders.
     */
    static int computeWidth(int edge, AttributeSet2 node) {
        int style = node.getInt(edge | 1);
        int width;
        if (style != 0) {
            width = RtfTokens.borderWidths[node.getInt(edge | 2)];
            width = style == 2? width * 3: width; // must multiply the width of double border lines by 3 !!!
        } else {
            width = 0;
        }
        return width;
    }

    // reset multiple writers
    static void resetAll(BorderWriter[] writers) {
        if (writers != null) {
            for (int i = writers.length; --i >= 0;) {
                writers[i].reset();
            }
        }
    }
}
