package com.syrenix.rtf;

import com.syrenix.model.TypedValueScope;

import java.awt.Color;

/**
 * Builds RTF border specifications.
 */
final class NodeState {
    /**
     * Shared and reset on each write, so its text must be used before the next write.
     */
    static NodeState SHARED = new NodeState();

    private StringBuffer buffer = new StringBuffer();
    private int style;
    private int width;
    int kind;

    void init(RtfGenerator document, TypedValueScope node, int edge) {
        reset();
        // The style, width index and color come from edge | 1, edge | 2 and edge | 3.
        style = node.getInt(edge | 1);
        appendStyle(document, edge, node);
    }

    void init(RtfGenerator document, TypedValueScope node, int edge, int width, Color dColor) {
        reset();
        style = node.getInt(edge | 1);
        // With no style but spacing requested, a color draws a single line, and its width is taken
        // out of the spacing. Without a color, the spacing is dropped.
        if (style == 0 && width > 0) {
            if (dColor != null) {
                style = 1;
                buffer.append(RtfConstants.BORDER_STYLES[style]);
                kind = RtfConstants.borderWidths[0];
                buffer.append("\\brdrw").append(String.valueOf(kind));
                this.width += kind;
                width -= kind;
                buffer.append("\\brdrcf").append(document.getColorIndex(dColor));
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

    private void appendStyle(RtfGenerator document, int edge, TypedValueScope node) {
        buffer.append(RtfConstants.BORDER_STYLES[style]);
        if (style != 0) {
            kind = RtfConstants.borderWidths[node.getInt(edge | 2)];
            buffer.append("\\brdrw").append(String.valueOf(kind));
            width += style == 2? kind * 3: kind; // must multiply the width of double border lines by 3 !!!
            Color color = node.getColor(edge | 3);
            buffer.append("\\brdrcf").append(document.getColorIndex(color));
        }
    }

    void reset() {
        buffer.setLength(0);
        width = 0;
        kind = 0;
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
    boolean allSame(NodeState[] brds) {
        int n = brds.length;
        while (--n >= 0) {
            if (!equals(brds[n])) {
                return false;
            }
        }
        return true;
    }

    boolean isNone() {
        // Depends on style alone, not on width.
        return style == 0;
    }

    int getPadding() {
        return width;
    }

    String toRtf(String prefix) {
        return prefix + buffer.toString();
    }

    /**
     * Needs no instance state and follows the same width rule as appendStyle, so sizes computed
     * ahead match the written borders.
     */
    static int getWidth(int edge, TypedValueScope node) {
        int style = node.getInt(edge | 1);
        int width;
        if (style != 0) {
            width = RtfConstants.borderWidths[node.getInt(edge | 2)];
            width = style == 2? width * 3: width; // must multiply the width of double border lines by 3 !!!
        } else {
            width = 0;
        }
        return width;
    }

    // reset multiple writers
    static void resetAll(NodeState[] writers) {
        if (writers != null) {
            for (int i = writers.length; --i >= 0;) {
                writers[i].reset();
            }
        }
    }
}
