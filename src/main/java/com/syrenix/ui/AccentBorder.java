package com.syrenix.ui;

import com.syrenix.model.TypedValueScope;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A border whose four sides (left, right, top, bottom) each have their own
 * style, line width and colour, with optional padding between the border
 * and the content area.
 * Where adjacent sides meet, the length of each side is adjusted according
 * to the style of the other one.
**/
public class AccentBorder extends AbstractBorder
{
    /**
     * Maps the width code read for a side to a line width in pixels: code 0 gives 1, code 1 gives
     * 2 and code 2 gives 4. Any other code is outside the array and throws.
     */
    private static final int[] STYLE_BITS = {1, 2, 4};

    /**
     * All four arrays are indexed by side: 0 left, 1 right, 2 top, 3 bottom.
     */
    private int[] styles = new int[4];
    private int[] widths = new int[4];
    /**
     * A width is the size of one line, while a thickness is the whole space the side takes and is
     * what the insets use.
     */
    private int[] thicknesses = new int[4];
    private Color[] colors = new Color[4];
    private int padding = 0;

    public AccentBorder()
    {}
    public AccentBorder(int gap)
    {
        padding = gap;
    }

    /** Sets the left, right, top and bottom borders */
    public void update(TypedValueScope reader, int[] keys)
    {
        // keys must hold at least four entries, in the order left, right, top, bottom.
        for (int i = 0; i < 4; i++) {
            setSide(i, keys[i], reader);
        }
    }

    /**
     * Sets all four borders to the same style, colour and width.
     */
    public void setColor(TypedValueScope reader, int key)
    {
        setSide(0, key, reader);
        for (int i = 1; i < 4; i++) {
            styles[i] = styles[0];
            widths[i] = widths[0];
            thicknesses[i] = thicknesses[0];
            colors[i] = colors[0];
        }
    }

    private void setSide(int i, int key, TypedValueScope reader)
    {
        // The attributes of a side are read at key|1 (style), key|2 (width code) and key|3
        // (colour). Style 0 means no border, so the width and colour are not read.
        int type = reader.getInt(key | 1);
        styles[i] = type;
        if (type != 0) {
            int width = STYLE_BITS[reader.getInt(key | 2)];
            widths[i] = width;
            // A double line is a line, a gap of one width and a second line. For example, width 2
            // gives thickness 6.
            thicknesses[i] = (type == 2 ? width * 3 : width);
            colors[i] = reader.getColor(key | 3);
        }
        else {
            widths[i] = 0;
            thicknesses[i] = 0;
            colors[i] = null;
        }
    }

    /** Resets all sides to none */
    public void clear()
    {
        for (int i = 0; i < 4; i++) {
            styles[i] = 0;
            widths[i] = 0;
            thicknesses[i] = 0;
            colors[i] = null;
        }
    }

    public int getSideWidth(int side)
    {
        return widths[side];
    }

    /** Insets are the side thicknesses, plus padding on each side that has a border */
    public Insets getBorderInsets(Component m)
    {
        // The Insets constructor takes top, left, bottom, right, so the sides are passed in the
        // order 2, 0, 3, 1.
        Insets insets = new Insets(thicknesses[2], thicknesses[0],
            thicknesses[3], thicknesses[1]);
        // Padding is added only where a side is drawn, so a side without a border leaves no gap.
        if (insets.left > 0) {
            insets.left += padding;
        }
        if (insets.right > 0) {
            insets.right += padding;
        }
        if (insets.top > 0) {
            insets.top += padding;
        }
        if (insets.bottom > 0) {
            insets.bottom += padding;
        }
        return insets;
    }

    public Insets getBorderInsets(Component m, Insets insets)
    {
        Insets x = getBorderInsets(m);
        insets.top = x.top;
        insets.left = x.left;
        insets.right = x.right;
        insets.bottom = x.bottom;
        return insets;
    }

    public void paintBorder(Component m, Graphics g, int x, int y, int w, int h)
    {
        paintVerticalSide(0, g, x, y, h); // left
        // The right and bottom sides are drawn inside the given bounds, pulled in by their own
        // thickness.
        paintVerticalSide(1, g, x + w - thicknesses[1], y, h); // right
        paintHorizontalSide(2, g, x, y, w); // top
        paintHorizontalSide(3, g, x, y + h - thicknesses[3], w); // bottom
    }

    private void paintHorizontalSide(int side, Graphics g, int x, int y, int w)
    {
        // The side is shortened at each end where the adjacent side takes the corner (see
        // joinLength).
        int dx0 = joinLength(side, 0);
        int dx1 = joinLength(side, 1);
        int sx = x + dx0;
        int sw = w - dx0 - dx1;
        int dy = widths[side];
        g.setColor(colors[side]);
        int styleType = styles[side];
        switch (styleType) {
        case 1: // solid border
            g.fillRect(sx, y, sw, dy);
            break;
        case 2: // double-line border
            // the second line is shortened by the edge lengths of the left and right sides
            int ex0 = edgeLength(0);
            int ex1 = edgeLength(1);
            int ex = x + ex0;
            int ew = w - ex0 - ex1;
            switch (side) {
            case 2: // top
                g.fillRect(sx, y, sw, dy);
                // The inner line starts two widths below the outer one, which leaves a one-width
                // gap. For the top, the inner line is the lower one.
                g.fillRect(ex, y + dy + dy, ew, dy);
                break;
            case 3: // bottom
                // For the bottom, the inner line is the upper one, so the two rows are swapped
                // compared with the top.
                g.fillRect(ex, y, ew, dy);
                g.fillRect(sx, y + dy + dy, sw, dy);
                break;
            }
            break;
        case 3:
            SwingUtils.paintHorizontalBar(g, sx, y, sw, dy);
            break;
        case 4:
            SwingUtils.paintHorizontalDotLine(g, sx, y, sw, dy);
            break;
        }
    }

    private void paintVerticalSide(int side, Graphics g, int x, int y, int h)
    {
        int dy0 = joinLength(side, 2);
        int dy1 = joinLength(side, 3);
        int sy = y + dy0;
        int sh = h - dy0 - dy1;
        int dx = widths[side];
        g.setColor(colors[side]);
        switch (styles[side]) {
        case 1: // solid border
            g.fillRect(x, sy, dx, sh);
            break;
        case 2: // double-line border
            // the second line is shortened by the edge lengths of the top and bottom sides
            int ey0 = edgeLength(2);
            int ey1 = edgeLength(3);
            int ey = y + ey0;
            int eh = h - ey0 - ey1;
            switch (side) {
            case 0: // left
                g.fillRect(x, sy, dx, sh);
                g.fillRect(x + dx + dx, ey, dx, eh);
                break;
            case 1: // right
                g.fillRect(x, ey, dx, eh);
                g.fillRect(x + dx + dx, sy, dx, sh);
                break;
            }
            break;
        case 3:
            SwingUtils.paintVerticalBar(g, x, sy, sh, dx);
            break;
        case 4:
            SwingUtils.paintVerticalDotLine(g, x, sy, sh, dx);
            break;
        }
    }

    /**
     * Calculates how far a side is shortened at its corner with another side.
    **/
    private int joinLength(int side, int other)
    {
        // A solid side gives up the corner to styles 3 and 4. A double side gives it up to styles
        // 1, 3 and 4. Styles 3 and 4 are never shortened. Two double sides, or a side next to a
        // side with no border, keep their full length.
        int length = 0;
        switch (styles[side]) {
        case 1:
            switch (styles[other]) {
            case 3:
            case 4:
                length = thicknesses[other];
                break;
            }
            break;
        case 2:
            switch (styles[other]) {
            case 1:
            case 3:
            case 4:
                length = thicknesses[other];
                break;
            }
            break;
        }
        return length;
    }


    /**
     * Length by which the inner line of a double-line side is shortened
     * at its corner with the given side.
    **/
    private int edgeLength(int side)
    {
        // For a double side the result is the outer line plus the gap (two widths), so an inner
        // line meets the inner line of the adjacent side. For example, width 2 gives 4. Style 0
        // gives 0.
        int length = 0;
        switch (styles[side]) {
        case 1:
        case 3:
        case 4:
            length = thicknesses[side];
            break;
        case 2:
            length = widths[side] * 2;
            break;
        }
        return length;
    }
}
