package com.syrenix.gui.components;

import com.syrenix.util.Messages;
import com.syrenix.section.NodeKinds;
import com.syrenix.element.BaseElement;
import com.syrenix.ui.ModelHolder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Utility class providing shared Swing painting and helper operations for the
 * Syrenix GUI.
 *
 * <p>All methods are static.
 */
public class SwingPainter
{
    // --- Line-segment size constants ---
    // Scaled drawing-unit (long arm of a line segment dash)
    private static final int LARGE_SCALE = 4;
    // Scaled gap/short-arm size for line-segment dashes
    private static final int SMALL_SCALE = 2;


    // --- Shared work fields for recursive tick-drawing methods ---
    /** Drawing-unit size (long arm). */
    private static int unit;
    /** Line thickness (cross-axis). */
    private static int thickness;
    /** Gap between drawing-units. */
    private static int gap;
    /** Dot diameter for regular (round) dot patterns. */
    private static int dotSize;
    /** Current x position when drawing vertical tick elements. */
    private static int xPos;
    /** Current y position when drawing horizontal tick elements. */
    private static int yPos;


    /**
     * Recurses through the component tree of {@code cont} and sets
     * minimum sizes on all text fields and panels.
     */
    public static void setMinimumSizes(Container cont)
    {
        // Walks the children last to first. JTextField and JPanel are containers, so their
        // children are visited too. Each minimum is fixed at the preferred size at the time of the
        // call.
        int ix = cont.getComponentCount();
        while (--ix >= 0)
        {
            Component co = cont.getComponent(ix);
            if (co instanceof JTextField || co instanceof JPanel)
            {
                Dimension pref = co.getPreferredSize();
                ((JComponent) co).setMinimumSize(pref);
            }
            if (co instanceof Container)
                setMinimumSizes((Container) co);
        }
    }


    /**
     * Returns true if {@code name} is a valid identifier:
     * non-empty, starts with a letter, and contains only letters and digits.
     */
    public static boolean isIdentifier(String name)
    {
        // A null name throws NullPointerException. Character.isLetter and isDigit accept any
        // Unicode letter or digit, so "x2" passes while "1a" and "a_b" fail. The loop checks index
        // 0 again, which only repeats the test above.
        if (name.length() == 0)
            return false;

        if (!Character.isLetter(name.charAt(0)))
            return false;

        int ix = name.length();
        char nc;
        while (--ix >= 0)
        {
            nc = name.charAt(ix);
            if (!(Character.isLetter(nc) || Character.isDigit(nc)))
                return false;
        }
        return true;
    }


    /**
     * Returns the localized string for {@code key}.
     */
    public static String localize(String key)
    {
        // Returns null, not the key, when no message key is found.
        String msgKey = Messages.lookup(key);
        return (msgKey != null ? Messages.translate(msgKey) : null);
    }


    /**
     * Creates a color-filled 15x15 icon using the given {@code color}.
     */
    public static Icon createColorIcon(Color color)
    {
        Icon icon;
        int h = 15;
        int w = 15;
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = bi.createGraphics();

        g2.setBackground(color); // Set background
        g2.clearRect(0, 0, w, h);

        // Paint rectangle
        g2.setColor(Color.white);
        // The white square covers pixels 1 to 11 and its outline covers 1 to 12. color therefore
        // shows as a 1 px frame on the top and left and a 2 px frame on the right and bottom.
        g2.fillRect(1, 1, w - 4, h - 4);
        g2.setColor(new Color(0x666666));
        g2.drawRect(1, 1, w - 4, h - 4);
        icon = new ImageIcon(bi);
        return icon;
    }


    /**
     * Creates a greyed-out version of the given {@code icon} for use when
     * the corresponding component is disabled.
     */
    public static Icon createDisabledIcon(Icon icon)
    {
        ImageIcon imgIcon = null;
        if (icon != null)
        {
            // Only ImageIcon instances work here; any other Icon raises ClassCastException. A null
            // icon gives null.
            Image image = ((ImageIcon) icon).getImage();
            image = GrayFilter.createDisabledImage(image);
            imgIcon = new ImageIcon(image);
        }
        return imgIcon;
    }


    /**
     * Recursively distributes one or two small filled rectangles as ticks
     * over the horizontal span [x, x+span], at the y-position {@code yPos}
     * saved by {@link #drawHorizontalLine}.
     */
    private static void fillHorizontalTicks(Graphics g, int count,
                                            int x, int span)
    {
        // Reads the static unit, thickness and yPos, which must already be set by
        // drawHorizontalLine. Recursion depth grows with log2 of count.
        int innerCount = count / 2;
        int boxSize;
        int leftSpace, rightSpace;

        // Even count: place a centred pair and leave count / 2 - 1 ticks for each side. Odd count:
        // place one centred tick and leave count / 2 for each side. Either way the recursion draws
        // exactly count ticks. With unit 4, span 20 and count 2: extra 14, space 14 / 3 = 4, box
        // 12, left 4, right 4, so ticks start at x + 4 and x + 12.
        if (count == innerCount + innerCount)
        {
            // Even count: pair of bars
            int extra = span - (unit * count) + count;
            int space = extra / (count + 1);
            boxSize = unit + space + unit;
            leftSpace = (span - boxSize) / 2;
            rightSpace = span - boxSize - leftSpace;
            g.fillRect(x + leftSpace, yPos, unit, thickness);
            g.fillRect(x + leftSpace + unit + space, yPos,
                       unit, thickness);
            --innerCount;
        }
        else
        {
            // Odd count: single centred bar
            boxSize = unit;
            leftSpace = (span - boxSize) / 2;
            rightSpace = span - boxSize - leftSpace;
            g.fillRect(x + leftSpace, yPos, unit, thickness);
        }
        if (innerCount > 0)
        {
            fillHorizontalTicks(g, innerCount, x, leftSpace);
            fillHorizontalTicks(g, innerCount, x + leftSpace + boxSize,
                                rightSpace);
        }
    }


    /**
     * Vertical counterpart of {@link #fillHorizontalTicks}; draws tick
     * rectangles along a vertical axis at x-position {@code xPos}.
     */
    private static void fillVerticalTicks(Graphics g, int count,
                                          int y, int span)
    {
        // Mirror of fillHorizontalTicks with the axes swapped; any change to one needs the same
        // change in the other.
        int innerCount = count / 2;
        int boxSize;
        int leftSpace, rightSpace;

        if (count == innerCount + innerCount)
        {
            int extra = span - (unit * count) + count;
            int space = extra / (count + 1);
            boxSize = unit + space + unit;
            leftSpace = (span - boxSize) / 2;
            rightSpace = span - boxSize - leftSpace;
            g.fillRect(xPos, y + leftSpace, thickness, unit);
            g.fillRect(xPos, y + leftSpace + unit + space,
                       thickness, unit);
            --innerCount;
        }
        else
        {
            boxSize = unit;
            leftSpace = (span - boxSize) / 2;
            rightSpace = span - boxSize - leftSpace;
            g.fillRect(xPos, y + leftSpace, thickness, unit);
        }
        if (innerCount > 0)
        {
            fillVerticalTicks(g, innerCount, y, leftSpace);
            fillVerticalTicks(g, innerCount, y + leftSpace + boxSize,
                              rightSpace);
        }
    }


    /**
     * Draws a horizontal line from ({@code x},{@code y}) to ({@code x+len},{@code y})
     * using the current {@code unit} and {@code gap}/{@code thickness} settings.
     *
     * <p>Endpoints are drawn as solid segments; eligible interior tick
     * rectangles are placed by recursive subdivision via
     * {@link #fillHorizontalTicks}.
     */
    private static void drawHorizontalLine(Graphics g, int x, int y, int len)
    {
        // Private drawing function, assumes all parameters are correct
        yPos = y;  // Save location

        // span is the interior between the two unit-long arms, and ticks are placed only inside
        // it, starting at x + unit. yPos is stored first because the tick helper reads it.
        int span = len - unit - unit;  // Left/right arms
        int edge = unit;
        // The line is too short for a gap between two full arms. Each arm becomes the larger of
        // (len - gap) / 2 and len / 3 rounded up, so both arms stay visible. With lint 1 (unit 4,
        // gap 2) and len 9: span 1, edge max(3, 3) = 3, leaving a 3 px gap. With len 3: (3 - 2) /
        // 2 is 0, so the len / 3 floor gives 1.
        if (span < gap)
        {
            edge = (len - gap) / 2;
            int larger = (len + 2) / 3;
            if (edge < larger)
                edge = larger;
        }

        // Draw left and right 'arm'
        g.fillRect(x, y, edge, thickness);
        g.fillRect(x + len - edge, y, edge, thickness);

        // Fits as many unit + gap steps as the interior holds after one extra gap. A zero or
        // negative result draws no ticks, which covers every short line from above. With lint 1
        // and len 40: span 32, count 30 / 6 = 5.
        int count = (span - gap) / (unit + gap);
        if (count > 0)
            fillHorizontalTicks(g, count, x + unit, span);
    }


    /**
     * Vertical counterpart of {@link #drawHorizontalLine}; draws from
     * ({@code x},{@code y}) to ({@code x},{@code y+len}).
     */
    private static void drawVerticalLine(Graphics g, int x, int y, int len)
    {
        // Private drawing function, assumes all parameters are correct
        xPos = x; // Save location

        // Mirror of drawHorizontalLine with the axes swapped.
        int span = len - unit - unit; // Top/bottom arms
        int edge = unit;
        if (span < gap)
        {
            edge = (len - gap) / 2;
            int larger = (len + 2) / 3;
            if (edge < larger)
                edge = larger;
        }

        // Draw top and bottom 'arm'
        g.fillRect(x, y, thickness, edge);
        g.fillRect(x, y + len - edge, thickness, edge);

        int count = (span - gap) / (unit + gap);
        if (count > 0)
            fillVerticalTicks(g, count, y + unit, span);
    }


    /**
     * Paints a horizontal dash-line segment starting at ({@code x},{@code y})
     * with width {@code len} and line-width {@code lint}.
     */
    public static void paintHorizontal(Graphics g, int x, int y, int len,
                                       int lint)
    {
        // Set 'constant' working variables
        thickness = lint;
        // The private helpers read these static fields instead of parameters. Two paint calls
        // running at the same time, such as on different threads, would overwrite each other's
        // settings. lint 2 gives unit 8, gap 4 and thickness 2.
        unit = LARGE_SCALE * lint;
        gap = SMALL_SCALE * lint;

        // Draw horizontal line
        drawHorizontalLine(g, x, y, len);
    }


    /**
     * Paints a vertical dash-line segment starting at ({@code x},{@code y})
     * with height {@code len} and line-width {@code lint}.
     */
    public static void paintVertical(Graphics g, int x, int y, int len,
                                     int lint)
    {
        // Set 'constant' working variables
        thickness = lint;
        unit = LARGE_SCALE * lint;
        gap = SMALL_SCALE * lint;

        // Draw vertical line
        drawVerticalLine(g, x, y, len);
    }


    /**
     * Paints a complete dash-line rectangle with corner at ({@code x},{@code y})
     * with width {@code wid}, height {@code hgt}, and line-width {@code lint}.
     */
    public static void paintBorder(Graphics g, int x, int y, int wid, int hgt,
                                   int lint)
    {
        // Set 'constant' working variables
        thickness = lint;
        unit = LARGE_SCALE * lint;
        gap = SMALL_SCALE * lint;

        // Draw the four sides of a border
        drawHorizontalLine(g, x, y, wid);
        // The bottom and right sides are offset by lint so the whole border stays inside the wid x
        // hgt box.
        drawHorizontalLine(g, x, y + hgt - lint, wid);
        drawVerticalLine(g, x, y, hgt);
        drawVerticalLine(g, x + wid - lint, y, hgt);
    }


    /**
     * Fills a series of evenly-spaced dash rectangles along a horizontal
     * axis, used for dashed-style rendering.
     */
    private static void fillHorizontalDashes(Graphics g, int x, int y, int span)
    {
        int ix = 0;  // index
        int len;
        int chunk = unit + gap + thickness;

        // A zero or negative span draws nothing.
        while (ix < span)
        {
            len = span - ix;
            // Any remainder no longer than unit + gap + thickness is drawn as one final dash, so
            // the line always ends flush with span. With lint 1 (chunk 7) and span 19: dashes at
            // 0-4 and 6-10, then 12-19 as a 7 px last dash. With span 20 the dashes are 0-4, 6-10,
            // 12-16 and 18-20.
            if (len > chunk)
                len = unit;
            g.fillRect(x + ix, y, len, thickness);
            ix += len + gap;
        }
    }


    /**
     * Vertical counterpart of {@link #fillHorizontalDashes}; fills dash
     * rectangles along a vertical axis.
     */
    private static void fillVerticalDashes(Graphics g, int x, int y, int span)
    {
        // Mirror of fillHorizontalDashes with the axes swapped.
        int ix = 0;  // index
        int len;
        int chunk = unit + gap + thickness;

        while (ix < span)
        {
            len = span - ix;
            if (len > chunk)
                len = unit;
            g.fillRect(x, y + ix, thickness, len);
            ix += len + gap;
        }
    }


    /**
     * Paints a horizontal dashed line (all dashes equal length).
     */
    public static void paintHorizontalDashes(Graphics g, int x, int y, 
                                             int len, int lint)
    {
        // Set 'constant' working variables
        thickness = lint;
        unit = LARGE_SCALE * lint;
        gap = SMALL_SCALE * lint;

        // Draw horizontal dashes
        fillHorizontalDashes(g, x, y, len);
    }


    /**
     * Paints a vertical dashed line (all dashes equal length).
     */
    public static void paintVerticalDashes(Graphics g, int x, int y, int len, 
                                           int lint)
    {
        // Set 'constant' working variables
        thickness = lint;
        unit = LARGE_SCALE * lint;
        gap = SMALL_SCALE * lint;

        // Draw vertical dashes
        fillVerticalDashes(g, x, y, len);
    }


    /**
     * Fills solid squares at the four corners of a rectangle, used by
     * {@link #paintDashedBorder} to give corners extra weight.
     */
    private static void drawCorners(Graphics g, int x, int y, int wid, int hgt)
    {
        // Squares of side lint, the same width as the sides, so they sit exactly on each corner.
        int boxSize = thickness; // box size is border thickness!
        g.fillRect(x, y, boxSize, boxSize); // nw
        g.fillRect(x + wid - boxSize, y, boxSize, boxSize); // ne
        g.fillRect(x, y + hgt - boxSize, boxSize, boxSize);// sw
        g.fillRect(x + wid - boxSize, y + hgt - boxSize, boxSize, boxSize); // se
    }


    /**
     * Paints a rectangular dashed border with solid corner marks.
     */
    public static void paintDashedBorder(Graphics g, int x, int y, int wid, 
                                         int hgt, int lint)
    {
        // Set 'constant' working variables
        thickness = lint;
        unit = LARGE_SCALE * lint;
        gap = SMALL_SCALE * lint;

        // Draw the four sides of a dashed border
        fillHorizontalDashes(g, x, y, wid);
        fillHorizontalDashes(g, x, y + hgt - lint, wid);
        fillVerticalDashes(g, x, y, hgt);
        fillVerticalDashes(g, x + wid - lint, y, hgt);

        // Draw solid corners for more weight
        drawCorners(g, x, y, wid, hgt);
    }


    /**
     * Recursively distributes oval dots evenly across a horizontal dotted-line
     * segment.
     */
    private static void fillHorizontalDots(Graphics g, int count,
                                           int x, int span)
    {
        int innerCount = count / 2;
        int boxSize;
        int leftSpace, rightSpace;

        if (count == innerCount + innerCount)
        {
            // Even total, centre two dots
            int extra = span - (dotSize * count) + count;
            int space = extra / (count + 1);
            boxSize = dotSize + space + dotSize;
            leftSpace = (span - boxSize) / 2;
            rightSpace = span - boxSize - leftSpace;
            g.fillOval(x + leftSpace, yPos, dotSize, dotSize);
            g.fillOval(x + leftSpace + dotSize + space, yPos,
                       dotSize, dotSize);
            --innerCount; // remove paired dots
        }
        else
        {
            // Odd total, centre one dot
            boxSize = dotSize;
            leftSpace = (span - boxSize) / 2;
            rightSpace = span - boxSize - leftSpace;
            g.fillOval(x + leftSpace, yPos, dotSize, dotSize);
        }
        if (innerCount > 0)
        {
            // Recurse to left/right
            fillHorizontalDots(g, innerCount, x, leftSpace);
            fillHorizontalDots(g, innerCount, x + leftSpace + boxSize,
                               rightSpace);
        }
    }


    /**
     * Vertical counterpart of {@link #fillHorizontalDots}.
     */
    private static void fillVerticalDots(Graphics g, int count,
                                         int y, int span)
    {
        int innerCount = count / 2;
        int boxSize;
        int leftSpace, rightSpace;

        if (count == innerCount + innerCount)
        {
            // Even total, centre two dots
            int extra = span - (dotSize * count) + count;
            int space = extra / (count + 1);
            boxSize = dotSize + space + dotSize;
            leftSpace = (span - boxSize) / 2;
            rightSpace = span - boxSize - leftSpace;
            g.fillOval(xPos, y + leftSpace, dotSize, dotSize);
            g.fillOval(xPos, y + leftSpace + dotSize + space,
                       dotSize, dotSize);
            --innerCount; // remove paired dots
        }
        else
        {
            // Odd total, centre one dot
            boxSize = dotSize;
            leftSpace = (span - boxSize) / 2;
            rightSpace = span - boxSize - leftSpace;
            g.fillOval(xPos, y + leftSpace, dotSize, dotSize);
        }
        if (innerCount > 0)
        {
            // Recurse to left/right
            fillVerticalDots(g, innerCount, y, leftSpace);
            fillVerticalDots(g, innerCount, y + leftSpace + boxSize, rightSpace);
        }
    }


    /**
     * Paints a horizontal row of round dots from ({@code x},{@code y})
     * with width {@code len} and dot
     * diameter {@code dotSize}.
     */
    private static void paintHorizontalDots(Graphics g, int x, int y, int len)
    {
        // Private drawing function, assumes all parameters are correct
        int innerCount;
        // This local gap shadows the static field, so the dotted path never changes the static
        // gap. It is half a dot diameter, but at least 1.
        int gap = dotSize / 2;
        if (gap == 0) // handle very small size
            gap = 1;

        yPos = y; // set position
        int span = len - dotSize - dotSize; // Left/right dots
        // There is room for two end dots but not for a gap between them. Draw one centred dot, or
        // nothing when len is below the diameter.
        if (span < gap)
        {
            // Draw single centre dot
            if (len >= dotSize)
                fillHorizontalDots(g, 1, x, len);
        }
        else
        {
            // Draw left/right dot
            g.fillOval(x, yPos, dotSize, dotSize);
            // x + dotSize + span equals x + len - dotSize, so the last dot ends exactly at the
            // line end.
            g.fillOval(x + dotSize + span, yPos, dotSize, dotSize);
            // With dotSize 4 (gap 2) and len 40: span 32 and innerCount 30 / 6 = 5 dots, spread
            // over the 32 px between the end dots.
            innerCount = (span - gap) / (dotSize + gap);
            if (innerCount > 0)
                fillHorizontalDots(g, innerCount, x + dotSize, span);
        }
    }


    /**
     * Paints a vertical column of round dots starting at
     * ({@code x},{@code y}) with height {@code len} and dot diameter
     * {@code dotSize}.
     */
    private static void paintVerticalDots(Graphics g, int x, int y, int len)
    {
        // Private drawing function, assumes all parameters are correct
        int innerCount;
        // Mirror of paintHorizontalDots with the axes swapped.
        int gap = dotSize / 2;
        if (gap == 0) // handle very small size
            gap = 1;

        xPos = x; // set position
        int span = len - dotSize - dotSize; // Top/bottom dots
        if (span < gap)
        {
            // Draw single centre dot
            if (len >= dotSize)
                fillVerticalDots(g, 1, y, len);
        }
        else
        {
            // Draw top/bottom dot
            g.fillOval(xPos, y, dotSize, dotSize);
            g.fillOval(xPos, y + dotSize + span, dotSize, dotSize);
            innerCount = (span - gap) / (dotSize + gap);
            if (innerCount > 0)
                fillVerticalDots(g, innerCount, y + dotSize, span);
        }
    }


    /**
     * Paints a horizontal dotted line.
     */
    public static void paintHorizontalStyled(Graphics g, int x, int y, 
                                             int len, int lint)
    {
        // Thin lines go through the tick path with unit, gap and thickness all equal to lint,
        // which gives lint x lint squares spread along the line. Only wider lines use round dots.
        // With lint 1 and len 20: span 18, count 17 / 2 = 8 inner squares between the end squares.
        if (lint <= 2)
        {
            thickness = lint; // so that dots are 'thick'
            unit = lint;
            gap = lint;
            drawHorizontalLine(g, x, y, len);
        }
        else
        {
            // The dot diameter equals lint, so dots fill the same band as a solid line of that
            // width. unit, gap and thickness are left as they were.
            dotSize = lint;
            paintHorizontalDots(g, x, y, len);
        }
    }


    /**
     * Paints a vertical dotted line.
     */
    public static void paintVerticalStyled(Graphics g, int x, int y, int len,
                                           int lint)
    {
        if (lint <= 2)
        {
            thickness = lint; // so that dots are 'thick'
            unit = lint;
            gap = lint;
            drawVerticalLine(g, x, y, len);
        }
        else
        {
            dotSize = lint;
            paintVerticalDots(g, x, y, len);
        }
    }


    /**
     * Paints a dotted rectangle border.
     */
    public static void paintStyledBorder(Graphics g, int x, int y, int wid,
                                         int hgt, int lint)
    {
        if (lint <= 2)
        {
            thickness = lint; // so that dots are 'thick'
            unit = lint;
            gap = lint;
            drawHorizontalLine(g, x, y, wid);
            // Same lint offset as paintBorder keeps all four sides inside the box.
            drawHorizontalLine(g, x, y + hgt - lint, wid);
            drawVerticalLine(g, x, y, hgt);
            drawVerticalLine(g, x + wid - lint, y, hgt);
        }
        else
        {
            dotSize = lint;
            paintHorizontalDots(g, x, y, wid);
            paintHorizontalDots(g, x, y + hgt - lint, wid);
            paintVerticalDots(g, x, y, hgt);
            paintVerticalDots(g, x + wid - lint, y, hgt);
        }
    }


    /**
     * Paints the border (outline) of a rectangle.
     */
    public static void paintOutline(Graphics g, int x, int y,
                                    int boxWid, int boxHgt, int lint)
    {
        // Corners are filled by both a horizontal and a vertical side.
        g.fillRect(x, y, boxWid, lint);
        g.fillRect(x, y + boxHgt - lint, boxWid, lint);
        g.fillRect(x, y, lint, boxHgt);
        g.fillRect(x + boxWid - lint, y, lint, boxHgt);
    }


    /**
     * Paints a hatching of lines in the southwest+northeast direction
     * (like diagonal striping).
     */
    public static void paintDiagonalHatch(Graphics g, int x, int y, int boxWid, 
                                          int boxHgt)
    {
        // Each line joins the points whose offsets from (x, y) sum to ix, clipped to the box. ix
        // runs up to wid + hgt - 2, the sum at the bottom-right pixel, in steps of 5. In a 10 x 10
        // box ix takes 0, 5, 10 and 15, and ix 0 is just the top-left pixel.
        int diag = boxWid + boxHgt - 1;

        for (int ix = 0; ix < diag; ix += 5)
        {
            int startx, starty;
            // Start on the left edge while ix is within the height, otherwise on the bottom row at
            // x + ix - (hgt - 1).
            if (ix < boxHgt)
            {
                // Draw diagonal from left side
                startx = x;
                starty = y + ix;
            }
            else
            {
                // Draw diagonal from bottom
                startx = x + ix - boxHgt + 1;
                starty = y + boxHgt - 1;
            }

            int endx, endy;
            // End on the top edge while ix is within the width, otherwise on the right column at y
            // + ix - (wid - 1).
            if (ix < boxWid)
            {
                // Draw diagonal to top side
                endx = x + ix;
                endy = y;
            }
            else
            {
                // Draw diagonal to right side
                endx = x + boxWid - 1;
                endy = y + ix - boxWid + 1;
            }
            g.drawLine(startx, starty, endx, endy);
        }
    }


    /**
     * Walks up the parent chain starting at {@code dies} and returns the
     * first {@link ModelHolder} whose document's format kind or kind matches
     * the kind wanted for the starting document. A document of format kind
     * 18 switches the wanted kind to 6 and the walk goes on.
     *
     * @return matching holder, or null if none is found
     */
    public static ModelHolder findEnclosingNode(ModelHolder dies)
    {
        // Determine the model class we're looking for
        int wantKind = NodeKinds.formatKinds[dies.getDocument().getFormatKind()];

        // The starting holder is checked too, so it is returned when it already matches. Its
        // format kind must be a valid index into NodeKinds.formatKinds. A format kind of 18 never
        // matches; it only switches the target to 6 for the holders above it. Returns null once
        // the parent chain ends without a match.
        do
        {
            BaseElement doc = dies.getDocument();
            int dieKind = doc.getFormatKind();
            if (dieKind == 18)
            {
                // Special case
                wantKind = 6;
            }
            else if (dieKind == wantKind)
                break;
            else if (doc.getKind() == wantKind)
                break;
            dies = dies.getParentHolder();
        }
        while (dies != null);
        return dies;
    }


    /**
     * Sends a message to the nearest enclosing
     * {@link SettingsPanel} or {@link BaseDialog} in the component
     * hierarchy.
     */
    public static void dispatchMessage(Component comp, String msg)
    {
        Component owner = comp;
gotit:
        while (owner != null)
        {
            // comp itself is checked first, and a SettingsPanel is found before any enclosing
            // BaseDialog. A panel gets showInfo while a dialog gets showError. With neither in the
            // parent chain the message is dropped.
            if (owner instanceof SettingsPanel)
            {
                // Tell owning panel
                ((SettingsPanel) owner).showInfo(comp, msg);
                break gotit;
            }
            if (owner instanceof BaseDialog)
            {
                ((BaseDialog) owner).showError(comp, msg);
                break gotit;
            }
            owner = owner.getParent();
        }
    }


    /**
     * Forwards a confirmation query up the component hierarchy to the
     * nearest enclosing {@link SettingsPanel} or {@link BaseDialog}, and
     * returns its response.
     *
     * @return user response; false if no parent found
     */
    public static boolean dispatchQuery(Component comp, String query)
    {
        Component owner = comp;
        while (owner != null)
        {
            // Answers false when no SettingsPanel or BaseDialog encloses comp, so an unasked query
            // counts as a refusal.
            if (owner instanceof SettingsPanel)
                return ((SettingsPanel) owner).confirm(comp, query);
            if (owner instanceof BaseDialog)
                return ((BaseDialog) owner).confirm(comp, query);
            owner = owner.getParent();
        }
        return false;
    }


    /**
     * Forwards an exception to the nearest enclosing {@link SettingsPanel}
     * or {@link BaseDialog} in the component hierarchy for display.
     */
    public static void dispatchError(Component comp, Throwable trouble)
    {
        Component owner = comp;
gotit:
        while (owner != null)
        {
            // Same lookup order as dispatchMessage. With no owner the throwable is not shown.
            if (owner instanceof SettingsPanel)
            {
                ((SettingsPanel) owner).showError(comp, trouble);
                break gotit;
            }
            if (owner instanceof BaseDialog)
            {
                ((BaseDialog) owner).showException(comp, trouble);
                break gotit;
            }
            owner = owner.getParent();
        }
    }
}
