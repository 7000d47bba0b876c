package com.syrenix.ui;

import com.syrenix.editor.NodeOwner;
import com.syrenix.element.BaseElement;
import com.syrenix.element.Constants;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Static Swing utilities for line drawing, frame and bar rendering, name
 * validation, parent-chain dispatch, icon generation, component scrolling,
 * list sorting, and tree expansion helpers.
 */
public class SwingUtils {

	/**
	 * The segment length is QUAD_FACTOR times the line thickness, and the gap length is
	 * DOUBLE_FACTOR times it. A thickness of 3 gives 12 px dashes and 6 px gaps.
	 */
	private static final int QUAD_FACTOR = 4;
	private static final int DOUBLE_FACTOR = 2;

	/**
	 * These drawing parameters are shared by all painting calls. Every public paint method assigns
	 * the ones it needs before calling the private helpers, which read these fields instead of
	 * taking parameters. A helper reached without that setup uses whatever the previous paint left
	 * here.
	 */
	private static int segmentLength, lineThickness, gapLength, dotDiameter;
	/**
	 * This is the fixed cross-axis position for the recursive dash and dot helpers. The bar and
	 * dot-line methods set it before they recurse.
	 */
	private static int fixedX, fixedY;


	////////////////////////////////////////////////////////////////////////////
	//
	// Length adjustment
	//
	////////////////////////////////////////////////////////////////////////////


	/**
	 * Walks the component tree under <code>container</code> and sets the
	 * minimum size of every <code>JTextField</code> and <code>JPanel</code>
	 * to its preferred size, preventing the layout manager from compressing
	 * them below their content's natural width.
	 *
	 * 	container	the root container to traverse recursively
	 */
	public static void applyMinimumSizes(Container container) {
		// Components are visited from last to first. The order does not matter, because each one
		// is handled on its own.
		int index = container.getComponentCount();
		while (--index >= 0) {
			Component component = container.getComponent(index);
			if (component instanceof JTextField
			|| component instanceof JPanel) {
				// The minimum is a snapshot of the preferred size at this moment. Content that
				// grows later does not raise it.
				Dimension preferredSize = component.getPreferredSize();
				((JComponent)component).setMinimumSize(preferredSize);
			}
			// Every Swing component is a Container, so this also descends into text fields and
			// panels. Leaves end the recursion, since their component count is zero.
			if (component instanceof Container)
				applyMinimumSizes((Container)component);
		}
	}


	////////////////////////////////////////////////////////////////////////////
	//
	// Name validation
	//
	////////////////////////////////////////////////////////////////////////////


	/**
	 * Checks that a name consists of only letters and digits and starts with
	 * a letter.
	 *
	 * 	name	the name string to validate
	 * 	return	<code>true</code> if the name is non-empty, starts
	 * 	        with a letter, and contains only letters and digits
	 */
	public static boolean isAlphanumericName(String name) {
		// An empty name is rejected. A null name throws NullPointerException here.
		if (name.length() == 0)
			return false;
		// Character.isLetter and Character.isDigit accept any Unicode letter or digit, not only
		// ASCII.
		if (!Character.isLetter(name.charAt(0)))
			return false;
		int index = name.length();
		// The loop checks the first character again. The result is unchanged, because a letter
		// also passes the letter-or-digit test.
		while (--index >= 0) {
			char ch = name.charAt(index);
			if (!Character.isLetter(ch) && !Character.isDigit(ch))
				return false;
		}
		return true;
	}


	////////////////////////////////////////////////////////////////////////////
	//
	// Display text
	//
	////////////////////////////////////////////////////////////////////////////


	/**
	 * Looks up the text for <code>key</code> and formats it for display.
	 *
	 * 	key		the key to convert
	 * 	return	the formatted text, or <code>null</code> if the lookup
	 * 	        yields none
	 */
	public static String toDisplayText(String key) {
		String result = Messages.lookup(key);
		return (result != null) ? Messages.format(result) : null;
	}


	////////////////////////////////////////////////////////////////////////////
	//
	// Icon utilities
	//
	////////////////////////////////////////////////////////////////////////////


	/**
	 * Creates a 15 * 15 pixel swatch icon with the specified background
	 * color, a white inner square and a gray outline.
	 *
	 * 	color	the background color of the swatch
	 * 	return	the swatch icon; never <code>null</code>
	 */
	public static Icon createSwatchIcon(Color color) {
		int width = 15;
		int height = 15;
		// TYPE_INT_RGB has no alpha, so every pixel of the swatch is opaque.
		BufferedImage image = new BufferedImage(width, height,
			BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setBackground(color);
		// clearRect fills the whole 15 * 15 image with the background color. That color stays
		// visible wherever the later calls do not paint.
		g.clearRect(0, 0, width, height);
		g.setColor(Color.white);
		// fillRect covers pixels 1..11 on each axis, while drawRect outlines 1..12 because it
		// spans width + 1 pixels. The background color therefore shows as a one-pixel band at the
		// top and left, and a two-pixel band (13 and 14) at the bottom and right.
		g.fillRect(1, 1, width - 4, height - 4);
		g.setColor(new Color(0x666666));
		g.drawRect(1, 1, width - 4, height - 4);
		return new ImageIcon(image);
	}


	/**
	 * Creates a grayed-out version of the given icon using
	 * <code>GrayFilter</code>. Returns <code>null</code> if the argument is
	 * <code>null</code>, allowing callers to pass through optional icons
	 * without null-checking them.
	 *
	 * 	icon	the source icon to convert, or <code>null</code>
	 * 	return	a disabled (grayed-out) icon, or <code>null</code> if
	 * 	        <code>icon</code> was <code>null</code>
	 */
	public static Icon createDisabledIcon(Icon icon) {
		ImageIcon result = null;
		if (icon != null) {
			// The icon must be an ImageIcon. Any other Icon implementation fails this cast with
			// ClassCastException.
			Image image = GrayFilter.createDisabledImage(
								((ImageIcon)icon).getImage());
			result = new ImageIcon(image);
		}
		return result;
	}


	////////////////////////////////////////////////////////////////////////////
	//
	// Line drawing
	//
	////////////////////////////////////////////////////////////////////////////


	/**
	 * Recursively draws <code>width</code> evenly spaced horizontal
	 * dashed segments of length <code>segmentLength</code> into the region
	 * starting at <code>x</code> and spanning <code>span</code> pixels,
	 * at the fixed vertical position <code>fixedY</code>.
	 *
	 * 	g		graphics context to draw into
	 * 	width	number of dashes to place in this region
	 * 	x		left edge of the region
	 * 	span	horizontal pixel span of the region
	 */
	private static void drawHorizontalDashes(Graphics g,
									int width, int x, int span) {
		// An even count places a centered pair of dashes and gives each side (count - 2) / 2
		// dashes. An odd count places one centered dash and gives each side (count - 1) / 2. Each
		// side region is laid out again on its own, so spacing may differ by a pixel between
		// regions.
		int half = (width / DOUBLE_FACTOR);
		int width1, x1, x2;
		if (width == (half + half)) {
			// The gap is the free space divided by count + 1 gaps, rounded up: (free + n) / (n +
			// 1). Example: span 40, segment 8, two dashes gives (40 - 16 + 2) / 3 = 8, so the row
			// is gap 8, dash, gap 8, dash, gap 8.
			int gap = (span - (segmentLength * width) + width)
						/ (width + 1);
			width1 = (segmentLength + gap + segmentLength);
			x2 = (span - width1) / DOUBLE_FACTOR;
			// The right-hand region takes the extra pixel when the leftover space is odd.
			x1 = (span - width1 - x2);
			g.fillRect(x + x2, fixedY, segmentLength, lineThickness);
			g.fillRect(x + x2 + segmentLength + gap, fixedY,
							 segmentLength, lineThickness);
			// The pair has already used two dashes, so each side gets one fewer than half.
			half--;
		}
		else {
			x1 = segmentLength;
			// Odd count example: span 56, segment 8, three dashes. The middle dash starts at 24,
			// and each side region is 24 px wide with one dash starting 8 px into it.
			x2 = (span - x1) / DOUBLE_FACTOR;
			x1 = (span - x1 - x2);
			width1 = segmentLength;
			g.fillRect(x + x2, fixedY, segmentLength, lineThickness);
		}
		if (half > 0) {
			drawHorizontalDashes(g, half, x, x2);
			drawHorizontalDashes(g, half, x + x2 + width1, x1);
		}
	}


	/**
	 * Recursively draws <code>height</code> evenly spaced vertical dashed
	 * segments of length <code>segmentLength</code> into the region
	 * starting at <code>y</code> and spanning <code>span</code> pixels,
	 * at the fixed horizontal position <code>fixedX</code>.
	 *
	 * 	g		graphics context to draw into
	 * 	height	number of dashes to place in this region
	 * 	y		top edge of the region
	 * 	span	vertical pixel span of the region
	 */
	private static void drawVerticalDashes(Graphics g,
									int height, int y, int span) {
		// This uses the same splitting as drawHorizontalDashes along the y axis, with fixedX as
		// the column.
		int half = (height / DOUBLE_FACTOR);
		int height1, y1, y2;
		if (height == (half + half)) {
			int gap = (span - (segmentLength * height) + height)
						/ (height + 1);
			height1 = (segmentLength + gap + segmentLength);
			y2 = (span - height1) / DOUBLE_FACTOR;
			y1 = (span - height1 - y2);
			g.fillRect(fixedX, y + y2, lineThickness, segmentLength);
			g.fillRect(fixedX, y + y2 + segmentLength + gap,
						lineThickness, segmentLength);
			half--;
		}
		else {
			y1 = segmentLength;
			y2 = (span - y1) / DOUBLE_FACTOR;
			y1 = (span - y1 - y2);
			height1 = segmentLength;
			g.fillRect(fixedX, y + y2, lineThickness, segmentLength);
		}
		if (half > 0) {
			drawVerticalDashes(g, half, y, y2);
			drawVerticalDashes(g, half, y + y2 + height1, y1);
		}
	}


	/**
	 * Draws a horizontal bar along the top or bottom edge of a frame. The
	 * end caps are one <code>segmentLength</code> long; if the span between
	 * them is shorter than one gap, the caps are widened to meet, each at
	 * least a third of the width. When room permits, the interior is
	 * filled with evenly spaced dashes via
	 * <code>drawHorizontalDashes</code>.
	 *
	 * 	g		graphics context to draw into
	 * 	x		left edge of the bar
	 * 	y		top edge of the bar
	 * 	width	total width of the bar
	 */
	private static void drawHorizontalBar(Graphics g, int x, int y,
														 int width) {
		// The recursive dash helpers read the row from fixedY.
		fixedY = y;
		// This is the space between the two end caps. Example: thickness 1 gives segment 4 and gap
		// 2, so a 40 px bar leaves 32 px inside.
		int length = (width - segmentLength - segmentLength);
		int width1 = segmentLength;
		// When the bar is too short for the caps plus one gap, the caps grow to (width - gap) / 2,
		// but no less than (width + 2) / 3, which is width / 3 rounded up. With segment 4 and gap
		// 2: a 9 px bar gets two 3 px caps and a 3 px gap; a 5 px bar gets 2 px caps and a 1 px
		// gap; a 2 px bar gets two 1 px caps that fill it.
		if (length < gapLength) {
			width1 = (width - gapLength) / 2;
			int sixth = (width + 2) / 3;
			if (width1 < sixth)
				width1 = sixth;
		}
		g.fillRect(x, y, width1, lineThickness);
		g.fillRect(x + width - width1, y, width1, lineThickness);
		// Each interior dash needs a segment plus a gap, and one extra gap closes the row. In the
		// 32 px example, (32 - 2) / 6 = 5 dashes. The width parameter is reused for this count;
		// when the caps were widened it is zero or negative and nothing more is drawn.
		width = (length - gapLength) / (segmentLength + gapLength);
		if (width > 0)
			drawHorizontalDashes(g, width, x + segmentLength, length);
	}


	/**
	 * Draws a vertical bar along the left or right edge of a frame. The
	 * end caps are one <code>segmentLength</code> long; if the span between
	 * them is shorter than one gap, the caps are widened to meet, each at
	 * least a third of the height. When room permits, the interior is
	 * filled with evenly spaced dashes via
	 * <code>drawVerticalDashes</code>.
	 *
	 * 	g		graphics context to draw into
	 * 	x		left edge of the bar
	 * 	y		top edge of the bar
	 * 	height	total height of the bar
	 */
	private static void drawVerticalBar(Graphics g, int x, int y,
														 int height) {
		// This is the vertical counterpart of drawHorizontalBar, with the same cap and dash
		// arithmetic along the y axis.
		fixedX = x;
		int length = (height - segmentLength - segmentLength);
		int height1 = segmentLength;
		if (length < gapLength) {
			height1 = (height - gapLength) / DOUBLE_FACTOR;
			int sixth = (height + 2) / 3;
			if (height1 < sixth)
				height1 = sixth;
		}
		g.fillRect(x, y, lineThickness, height1);
		g.fillRect(x, y + height - height1, lineThickness, height1);
		height = (length - gapLength) / (segmentLength + gapLength);
		if (height > 0)
			drawVerticalDashes(g, height, y + segmentLength, length);
	}


	/**
	 * Draws a horizontal bar using the specified line thickness, setting up
	 * the module-level segment and gap lengths before delegating to the
	 * internal drawing method.
	 *
	 * 	g		graphics context to draw into
	 * 	x		left edge of the bar
	 * 	y		top edge of the bar
	 * 	width	total width of the bar
	 * 	size	line thickness to use
	 */
	public static void paintHorizontalBar(Graphics g, int x, int y,
											int width, int size) {
		lineThickness = size;
		// These must be assigned before drawing, because the private helpers read the fields.
		// Thickness 2 gives 8 px dashes and 4 px gaps.
		segmentLength = (QUAD_FACTOR * size);
		gapLength = (DOUBLE_FACTOR * size);
		drawHorizontalBar(g, x, y, width);
	}


	/**
	 * Draws a vertical bar using the specified line thickness, setting up
	 * the module-level segment and gap lengths before delegating to the
	 * internal drawing method.
	 *
	 * 	g		graphics context to draw into
	 * 	x		left edge of the bar
	 * 	y		top edge of the bar
	 * 	height	total height of the bar
	 * 	size	line thickness to use
	 */
	public static void paintVerticalBar(Graphics g, int x, int y,
											int height, int size) {
		lineThickness = size;
		segmentLength = (QUAD_FACTOR * size);
		gapLength = (DOUBLE_FACTOR * size);
		drawVerticalBar(g, x, y, height);
	}


	/**
	 * Draws a complete bar-style frame consisting of four bars: two
	 * horizontal bars along the top and bottom edges and two vertical bars
	 * along the left and right edges, all at the specified line thickness.
	 *
	 * 	g		graphics context to draw into
	 * 	x		left edge of the frame
	 * 	y		top edge of the frame
	 * 	width	total frame width
	 * 	height	total frame height
	 * 	size	line thickness for all four bars
	 */
	public static void paintBarFrame(Graphics g, int x, int y,
							int width, int height, int size) {
		lineThickness = size;
		segmentLength = (QUAD_FACTOR * size);
		gapLength = (DOUBLE_FACTOR * size);
		drawHorizontalBar(g, x, y, width);
		// The bottom and right bars are offset by the thickness, so the frame stays within x..x +
		// width - 1 and y..y + height - 1. Each corner is painted by both a horizontal and a
		// vertical bar.
		drawHorizontalBar(g, x, y + height - size, width);
		drawVerticalBar(g, x, y, height);
		drawVerticalBar(g, x + width - size, y, height);
	}


	/**
	 * Paints a plain solid filled rectangle frame by drawing four filled
	 * rectangles along the top, bottom, and left and right edges at the
	 * specified thickness.
	 *
	 * 	g		graphics context to draw into
	 * 	x		left edge of the frame
	 * 	y		top edge of the frame
	 * 	width	total frame width
	 * 	height	total frame height
	 * 	size	edge thickness
	 */
	public static void paintSolidFrame(Graphics g, int x, int y,
								int width, int height, int size) {
		// Corner squares are filled twice. When twice the thickness exceeds the width or height,
		// the edge rectangles overlap.
		g.fillRect(x, y, width, size);
		g.fillRect(x, y + height - size, width, size);
		g.fillRect(x, y, size, height);
		g.fillRect(x + width - size, y, size, height);
	}


	/**
	 * Draws a horizontal dashed line of <code>width</code> pixels starting
	 * at <code>x</code>, repeating the dash+gap pattern along the
	 * horizontal axis. The last dash takes up the remaining length.
	 *
	 * 	g		graphics context to draw into
	 * 	x		left end of the line
	 * 	y		vertical position of the line
	 * 	width	total length of the line
	 */
	private static void drawHorizontalDashedLine(Graphics g, int x, int y,
														   int width) {
		// Each step draws one dash plus its trailing gap. Once no more than one dash, one gap and
		// one thickness remain, the rest becomes a single final dash, so the line always ends on
		// paint. With thickness 1 (unit 7), width 19 gives dashes at 0..3 and 6..9, then a final 7
		// px dash at 12..18. Width 20 gives 0..3, 6..9, 12..15 and a final 2 px dash at 18..19. A
		// width of zero or less draws nothing.
		int unit = (segmentLength + gapLength + lineThickness);
		int size = 0;
		while (size < width) {
			int length = (width - size > unit) ? segmentLength : (width - size);
			g.fillRect(x + size, y, length, lineThickness);
			size += length + gapLength;
		}
	}


	/**
	 * Draws a vertical dashed line of <code>height</code> pixels starting
	 * at <code>y</code>, repeating the dash+gap pattern along the vertical
	 * axis. The last dash takes up the remaining length.
	 *
	 * 	g		graphics context to draw into
	 * 	x		horizontal position of the line
	 * 	y		top end of the line
	 * 	height	total length of the line
	 */
	private static void drawVerticalDashedLine(Graphics g, int x, int y,
														  int height) {
		// This is the vertical counterpart of drawHorizontalDashedLine.
		int unit = (segmentLength + gapLength + lineThickness);
		int size = 0;
		while (size < height) {
			int length = (height - size > unit) ? segmentLength : (height - size);
			g.fillRect(x, y + size, lineThickness, length);
			size += length + gapLength;
		}
	}


	/**
	 * Draws a horizontal dashed line using the specified line thickness,
	 * setting up the module-level segment and gap lengths before
	 * delegating to the internal drawing method.
	 *
	 * 	g		graphics context to draw into
	 * 	x		left end of the line
	 * 	y		vertical position of the line
	 * 	width	total length of the line
	 * 	size	line thickness to use
	 */
	public static void paintHorizontalDashedLine(Graphics g, int x, int y,
										int width, int size) {
		lineThickness = size;
		segmentLength = (QUAD_FACTOR * size);
		gapLength = (DOUBLE_FACTOR * size);
		drawHorizontalDashedLine(g, x, y, width);
	}


	/**
	 * Draws a vertical dashed line using the specified line thickness,
	 * setting up the module-level segment and gap lengths before
	 * delegating to the internal drawing method.
	 *
	 * 	g		graphics context to draw into
	 * 	x		horizontal position of the line
	 * 	y		top end of the line
	 * 	height	total length of the line
	 * 	size	line thickness to use
	 */
	public static void paintVerticalDashedLine(Graphics g, int x, int y,
										int height, int size) {
		lineThickness = size;
		segmentLength = (QUAD_FACTOR * size);
		gapLength = (DOUBLE_FACTOR * size);
		drawVerticalDashedLine(g, x, y, height);
	}


	/**
	 * Draws solid filled squares at the four corners of a frame, using
	 * <code>lineThickness</code> as the side length of each corner square.
	 *
	 * 	g		graphics context to draw into
	 * 	x		left edge of the frame
	 * 	y		top edge of the frame
	 * 	width	total frame width
	 * 	height	total frame height
	 */
	private static void drawCorners(Graphics g, int x, int y,
										int width, int height) {
		// The final dash of an edge can be as short as one pixel, less than the thickness. The
		// corners are filled here so they are always full squares.
		int size = lineThickness;
		g.fillRect(x, y, size, size);
		g.fillRect(x + width - size, y, size, size);
		g.fillRect(x, y + height - size, size, size);
		g.fillRect(x + width - size, y + height - size, size, size);
	}


	/**
	 * Draws a complete dashed-frame rectangle using dashed lines for the
	 * four edges and solid squares at the four corners.
	 *
	 * 	g		graphics context to draw into
	 * 	x		left edge of the frame
	 * 	y		top edge of the frame
	 * 	width	total frame width
	 * 	height	total frame height
	 * 	size	line thickness for edges and corner squares
	 */
	public static void paintDashedFrame(Graphics g, int x, int y,
								int width, int height, int size) {
		lineThickness = size;
		segmentLength = (QUAD_FACTOR * size);
		gapLength = (DOUBLE_FACTOR * size);
		drawHorizontalDashedLine(g, x, y, width);
		drawHorizontalDashedLine(g, x, y + height - size, width);
		drawVerticalDashedLine(g, x, y, height);
		drawVerticalDashedLine(g, x + width - size, y, height);
		drawCorners(g, x, y, width, height);
	}


	/**
	 * Recursively draws <code>width</code> evenly spaced horizontal dot
	 * ovals of diameter <code>dotDiameter</code> into the region starting at
	 * <code>x</code> and spanning <code>span</code> pixels, at the fixed
	 * vertical position <code>fixedY</code>.
	 *
	 * 	g		graphics context to draw into
	 * 	width	number of dots to place in this region
	 * 	x		left edge of the region
	 * 	span	horizontal pixel span of the region
	 */
	private static void drawHorizontalDots(Graphics g,
									int width, int x, int span) {
		// This uses the same splitting as drawHorizontalDashes, with dotDiameter as both the
		// length and the height of each piece.
		int half = (width / DOUBLE_FACTOR);
		int width1, x1, x2;
		if (width == (half + half)) {
			int gap = (span - (dotDiameter * width) + width)
						/ (width + 1);
			width1 = (dotDiameter + gap + dotDiameter);
			x2 = (span - width1) / DOUBLE_FACTOR;
			x1 = (span - width1 - x2);
			g.fillOval(x + x2, fixedY, dotDiameter, dotDiameter);
			g.fillOval(x + x2 + dotDiameter + gap, fixedY,
						dotDiameter, dotDiameter);
			half--;
		}
		else {
			x1 = dotDiameter;
			x2 = (span - x1) / DOUBLE_FACTOR;
			x1 = (span - x1 - x2);
			width1 = dotDiameter;
			g.fillOval(x + x2, fixedY, dotDiameter, dotDiameter);
		}
		if (half > 0) {
			drawHorizontalDots(g, half, x, x2);
			drawHorizontalDots(g, half, x + x2 + width1, x1);
		}
	}


	/**
	 * Recursively draws <code>height</code> evenly spaced vertical dot
	 * ovals of diameter <code>dotDiameter</code> into the region starting
	 * at <code>y</code> and spanning <code>span</code> pixels, at the fixed
	 * horizontal position <code>fixedX</code>.
	 *
	 * 	g		graphics context to draw into
	 * 	height	number of dots to place in this region
	 * 	y		top edge of the region
	 * 	span	vertical pixel span of the region
	 */
	private static void drawVerticalDots(Graphics g,
									int height, int y, int span) {
		// This uses the same splitting as drawVerticalDashes, with dotDiameter as the piece
		// length.
		int half = (height / DOUBLE_FACTOR);
		int height1, y1, y2;
		if (height == (half + half)) {
			int gap = (span - (dotDiameter * height) + height)
						/ (height + 1);
			height1 = (dotDiameter + gap + dotDiameter);
			y2 = (span - height1) / DOUBLE_FACTOR;
			y1 = (span - height1 - y2);
			g.fillOval(fixedX, y + y2, dotDiameter, dotDiameter);
			g.fillOval(fixedX, y + y2 + dotDiameter + gap,
						dotDiameter, dotDiameter);
			half--;
		}
		else {
			y1 = dotDiameter;
			y2 = (span - y1) / DOUBLE_FACTOR;
			y1 = (span - y1 - y2);
			height1 = dotDiameter;
			g.fillOval(fixedX, y + y2, dotDiameter, dotDiameter);
		}
		if (half > 0) {
			drawVerticalDots(g, half, y, y2);
			drawVerticalDots(g, half, y + y2 + height1, y1);
		}
	}


	/**
	 * Draws a horizontal line of dot ovals of diameter
	 * <code>dotDiameter</code> spanning <code>width</code> pixels starting
	 * at <code>x</code>. The end caps are one <code>dotDiameter</code>
	 * wide; interior dots are spaced at least half a diameter apart and
	 * distributed via <code>drawHorizontalDots</code>.
	 *
	 * 	g		graphics context to draw into
	 * 	x		left end of the line
	 * 	y		vertical position of the line
	 * 	width	total length of the line
	 */
	private static void drawHorizontalDotLine(Graphics g, int x, int y,
														 int width) {
		fixedY = y;
		// The minimum spacing between dots is half a diameter, and at least 1 pixel. The public
		// callers only reach here with a diameter above 2, so from them the radius is already at
		// least 1.
		int radius = dotDiameter / DOUBLE_FACTOR;
		if (radius == 0)
			radius = 1;
		int length = (width - dotDiameter - dotDiameter);
		// When the line is too short for two end dots with spacing between them, one dot is
		// centered if it fits; otherwise nothing is drawn. Example: diameter 4 and width 9 leave
		// length 1, below radius 2, so one dot is drawn at x + 2.
		if (length < radius) {
			if (width >= dotDiameter)
				drawHorizontalDots(g, 1, x, width);
		}
		else {
			g.fillOval(x, y, dotDiameter, dotDiameter);
			// The far end dot starts at x + width - dotDiameter.
			g.fillOval(x + dotDiameter + length, y,
							dotDiameter, dotDiameter);
			// Each interior dot takes a diameter plus a radius, plus one closing radius. Diameter
			// 4 and width 40 give length 32, so (32 - 2) / 6 = 5 dots. The width parameter is
			// reused for this count.
			width = (length - radius) / (dotDiameter + radius);
			if (width > 0)
				drawHorizontalDots(g, width, x + dotDiameter, length);
		}
	}


	/**
	 * Draws a vertical line of dot ovals of diameter
	 * <code>dotDiameter</code> spanning <code>height</code> pixels starting
	 * at <code>y</code>. The end caps are one <code>dotDiameter</code>
	 * tall; interior dots are spaced at least half a diameter apart and
	 * distributed via <code>drawVerticalDots</code>.
	 *
	 * 	g		graphics context to draw into
	 * 	x		horizontal position of the line
	 * 	y		top end of the line
	 * 	height	total length of the line
	 */
	private static void drawVerticalDotLine(Graphics g, int x, int y,
														   int height) {
		// This is the vertical counterpart of drawHorizontalDotLine, with the same arithmetic
		// along the y axis.
		fixedX = x;
		int radius = dotDiameter / DOUBLE_FACTOR;
		if (radius == 0)
			radius = 1;
		int length = (height - dotDiameter - dotDiameter);
		if (length < radius) {
			if (height >= dotDiameter)
				drawVerticalDots(g, 1, y, height);
		}
		else {
			g.fillOval(x, y, dotDiameter, dotDiameter);
			g.fillOval(x, y + dotDiameter + length,
						dotDiameter, dotDiameter);
			height = (length - radius) / (dotDiameter + radius);
			if (height > 0)
				drawVerticalDots(g, height, y + dotDiameter, length);
		}
	}


	/**
	 * Draws a horizontal dotted line using the specified diameter. Lines
	 * with a diameter of 2 or less are drawn as a bar whose thickness,
	 * segment and gap lengths all equal the diameter; larger diameters use
	 * oval dots via the internal drawing method.
	 *
	 * 	g		graphics context to draw into
	 * 	x		left end of the line
	 * 	y		vertical position of the line
	 * 	width	total length of the line
	 * 	size	dot diameter to use
	 */
	public static void paintHorizontalDotLine(Graphics g, int x, int y,
											int width, int size) {
		// Diameters of 2 or less, including zero or negative, take the bar path with dash, gap and
		// thickness all equal. This alternates squares and gaps of the same size. dotDiameter is
		// left unchanged on this path.
		if (size <= 2) {
			lineThickness = segmentLength = gapLength = size;
			drawHorizontalBar(g, x, y, width);
		}
		else {
			dotDiameter = size;
			drawHorizontalDotLine(g, x, y, width);
		}
	}


	/**
	 * Draws a vertical dotted line using the specified diameter. Lines
	 * with a diameter of 2 or less are drawn as a bar whose thickness,
	 * segment and gap lengths all equal the diameter; larger diameters use
	 * oval dots via the internal drawing method.
	 *
	 * 	g		graphics context to draw into
	 * 	x		horizontal position of the line
	 * 	y		top end of the line
	 * 	height	total length of the line
	 * 	size	dot diameter to use
	 */
	public static void paintVerticalDotLine(Graphics g, int x, int y,
											int height, int size) {
		if (size <= 2) {
			lineThickness = segmentLength = gapLength = size;
			drawVerticalBar(g, x, y, height);
		}
		else {
			dotDiameter = size;
			drawVerticalDotLine(g, x, y, height);
		}
	}


	/**
	 * Draws a complete dot-frame rectangle with all four edges rendered as
	 * dot lines at the specified diameter. Diameters of 2 or less use dash
	 * bars instead of oval dots.
	 *
	 * 	g		graphics context to draw into
	 * 	x		left edge of the frame
	 * 	y		top edge of the frame
	 * 	width	total frame width
	 * 	height	total frame height
	 * 	size	dot diameter to use for all four edges
	 */
	public static void paintDottedFrame(Graphics g, int x, int y,
										int width, int height, int size) {
		// This is the same split as paintHorizontalDotLine. The bottom and right edges are offset
		// by size so the frame stays within its bounds.
		if (size <= 2) {
			lineThickness = segmentLength = gapLength = size;
			drawHorizontalBar(g, x, y, width);
			drawHorizontalBar(g, x, y + height - size, width);
			drawVerticalBar(g, x, y, height);
			drawVerticalBar(g, x + width - size, y, height);
		}
		else {
			dotDiameter = size;
			drawHorizontalDotLine(g, x, y, width);
			drawHorizontalDotLine(g, x, y + height - size, width);
			drawVerticalDotLine(g, x, y, height);
			drawVerticalDotLine(g, x + width - size, y, height);
		}
	}


	////////////////////////////////////////////////////////////////////////////
	//
	// Hatching
	//
	////////////////////////////////////////////////////////////////////////////


	/**
	 * Draws diagonal hatching lines across a rectangular region by
	 * iterating down the combined width and height, drawing a diagonal line
	 * segment for every <code>5</code> pixels of travel.
	 *
	 * 	g		graphics context to draw into
	 * 	x		left edge of the hatched region
	 * 	y		top edge of the hatched region
	 * 	width	width of the hatched region
	 * 	height	height of the hatched region
	 */
	public static void paintHatching(Graphics g, int x, int y,
									 int width, int height) {
		// Each line joins two edge points whose coordinates sum to x + y + i, so it runs at 45
		// degrees from lower left to upper right and stays inside the rectangle. There are width +
		// height - 1 such diagonals, and every fifth one is drawn. Example, width 10 and height 4:
		// i = 0 is the single top-left pixel; i = 5 runs from (x + 2, y + 3) to (x + 5, y); i = 10
		// runs from (x + 7, y + 3) to (x + 9, y + 1).
		int maxi = (width + height - 1);
		for (int i = 0; i < maxi; i += 5) {
			int x1, x2, y1, y2;
			// The start point moves down the left edge while i is within the height, then along
			// the bottom edge.
			if (i < height) {
				x1 = x;
				y1 = y + i;
			}
			else {
				x1 = x + i - height + 1;
				y1 = y + height - 1;
			}
			// The end point moves along the top edge while i is within the width, then down the
			// right edge.
			if (i < width) {
				x2 = x + i;
				y2 = y;
			}
			else {
				x2 = x + width - 1;
				y2 = y + i - width + 1;
			}
			g.drawLine(x1, y1, x2, y2);
		}
	}


	////////////////////////////////////////////////////////////////////////////
	//
	// Ancestor node lookup
	//
	////////////////////////////////////////////////////////////////////////////


	/**
	 * Walks up the node hierarchy from <code>node</code> until a node is
	 * found whose format type or base type matches the target type looked
	 * up in <code>Constants.targetTypes</code> for the starting node. Nodes
	 * of format type 18 switch the target type to 6.
	 *
	 * 	node	the starting node to search from
	 * 	return	the matching node, or <code>null</code> if no such
	 * 	        node exists in the hierarchy
	 */
	public static NodeOwner findAncestorNode(NodeOwner node) {
		// The starting node's format type indexes Constants.targetTypes, so it must be within that
		// array's bounds.
		int kind = Constants.targetTypes[node.getProperty().getFormatType()];
		// The starting node itself is tested first. A node with format type 18 never matches: it
		// switches the target to 6, and the walk continues with its owner. Any other node matches
		// on either its format type or its base type.
		do {
			BaseElement element = node.getProperty();
			int formatType = element.getFormatType();
			if (formatType == 18)
				kind = 6;
			else if (formatType == kind)
				break;
			else if (element.getKind() == kind)
				break;
		}
		while ((node = node.getOwner()) != null);
		// This is null when the walk passed the top node without a match.
		return node;
	}


	////////////////////////////////////////////////////////////////////////////
	//
	// Parent chain dispatch
	//
	////////////////////////////////////////////////////////////////////////////


	/**
	 * Walks up the container hierarchy from <code>component</code> and
	 * forwards a message to the first <code>SettingsPanel</code> or
	 * <code>BaseDialog</code> ancestor found, calling its
	 * <code>showMessage</code> or <code>showError</code> method
	 * respectively.
	 *
	 * 	component	the component that originated the event
	 * 	message		the message to forward
	 */
	public static void forwardAction(Component component, String message) {
		// The search starts at the component itself, so a SettingsPanel or BaseDialog passed in
		// handles its own message. The nearest match wins, so a SettingsPanel inside a BaseDialog
		// takes precedence. The original component, not the ancestor, is passed as the source.
		// With no match the message is dropped.
		Component ancestor = component;
		while (ancestor != null) {
			if (ancestor instanceof SettingsPanel) {
				((SettingsPanel)ancestor).showMessage(
								component, message);
				break;
			}
			else if (ancestor instanceof BaseDialog) {
				((BaseDialog)ancestor).showError(
								component, message);
				break;
			}
			ancestor = ancestor.getParent();
		}
	}


	/**
	 * Walks up the container hierarchy from <code>component</code> and
	 * dispatches a confirm query to the first <code>SettingsPanel</code>
	 * or <code>BaseDialog</code> ancestor found, calling its
	 * <code>confirm</code> method and returning its result. Returns
	 * <code>false</code> if no matching ancestor is found.
	 *
	 * 	component	the component that originated the confirm query
	 * 	message		the message to present to the user for confirmation
	 * 	return		the ancestor's answer, or <code>false</code> if
	 * 	        	there is no such ancestor
	 */
	public static boolean queryAncestor(Component component,
												   String message) {
		// This uses the same ancestor search as forwardAction; the nearest SettingsPanel or
		// BaseDialog answers.
		Component ancestor = component;
		while (ancestor != null) {
			if (ancestor instanceof SettingsPanel)
				return ((SettingsPanel)ancestor)
									.confirm(component, message);
			else if (ancestor instanceof BaseDialog)
				return ((BaseDialog)ancestor)
									.confirm(component, message);
			ancestor = ancestor.getParent();
		}
		return false;
	}


	/**
	 * Walks up the container hierarchy from <code>component</code> and
	 * forwards an exception report to the first <code>SettingsPanel</code>
	 * or <code>BaseDialog</code> ancestor found, calling its
	 * <code>showException</code> or <code>reportError</code> method
	 * respectively.
	 *
	 * 	component	the component that originated the event
	 * 	error	the error or exception to display
	 */
	public static void forwardError(Component component, Throwable error) {
		// This uses the same ancestor search as forwardAction. With no match the error is not
		// reported.
		Component ancestor = component;
		while (ancestor != null) {
			if (ancestor instanceof SettingsPanel) {
				((SettingsPanel)ancestor).showException(
								component, error);
				break;
			}
			else if (ancestor instanceof BaseDialog) {
				((BaseDialog)ancestor).reportError(component, error);
				break;
			}
			ancestor = ancestor.getParent();
		}
	}


	////////////////////////////////////////////////////////////////////////////
	//
	// Component scroll
	//
	////////////////////////////////////////////////////////////////////////////


	/**
	 * Schedules a deferred call to <code>scrollRectToVisible</code> on
	 * <code>component</code>, so that the rectangle is brought into view
	 * after the Swing event queue has processed pending events.
	 *
	 * 	component	the component to scroll
	 * 	rect	the rectangle to bring into view
	 */
	public static void scrollRectIntoView(JComponent component,
													 Rectangle rect) {
		// invokeLater runs the task on the event dispatch thread after the events already queued,
		// so this can be called from any thread. The same Rectangle object is read when the task
		// runs, so changes the caller makes to it before then take effect.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				component.scrollRectToVisible(rect);
			}
		});
	}


	/**
	 * Scrolls the viewport of <code>table</code> so that the cell at the
	 * specified row becomes visible. The scroll is deferred via
	 * <code>EventQueue.invokeLater</code> so it executes after any pending
	 * layout changes.
	 *
	 * 	table	the table whose viewport should scroll
	 * 	row		index of the row to make visible
	 */
	public static void scrollRowIntoView(JTable table,
											   int row) {
		// The cell rectangle for column 0, spacing included, is computed now on the calling
		// thread. Only the scroll is deferred.
		Rectangle rect = table.getCellRect(row, 0, true);
		scrollRectIntoView(table, rect);
	}


	/**
	 * Scrolls <code>tree</code> so that the node at <code>treePath</code>
	 * becomes visible. The scroll is deferred via
	 * <code>EventQueue.invokeLater</code> so it executes after any pending
	 * layout changes.
	 *
	 * 	tree		the tree component to scroll
	 * 	treePath	path of the node to display
	 */
	public static void scrollPathIntoView(JTree tree,
									final TreePath treePath) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				tree.scrollPathToVisible(treePath);
			}
		});
	}


	/**
	 * Scrolls <code>list</code> so that the item at
	 * <code>index</code> becomes visible. The scroll is deferred via
	 * <code>EventQueue.invokeLater</code> so it executes after any pending
	 * layout changes.
	 *
	 * 	list	the list component to scroll
	 * 	index	index of the item to display
	 */
	public static void scrollIndexIntoView(JList list,
											final int index) {
		// The index is fixed at call time. If the list changes before the task runs, it may refer
		// to another item.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				list.ensureIndexIsVisible(index);
			}
		});
	}


	/**
	 * Scrolls <code>list</code> to bring the currently selected item into
	 * view. If
	 * no item is selected, this method does nothing.
	 *
	 * 	list	the list component to scroll
	 */
	public static void scrollSelectedIntoView(JList list) {
		// getSelectedIndex returns -1 when nothing is selected. With several items selected, it
		// returns the smallest index.
		int index = list.getSelectedIndex();
		if (index >= 0)
			scrollIndexIntoView(list, index);
	}


	/**
	 * Requests focus on <code>component</code> via
	 * <code>EventQueue.invokeLater</code>, deferring the call until after
	 * the current event-processing cycle.
	 *
	 * 	component	the component to focus
	 */
	public static void requestFocusLater(final JComponent component) {
		// The call is deferred so the focus request comes after the current event is processed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				component.requestFocus();
			}
		});
	}


	////////////////////////////////////////////////////////////////////////////
	//
	// List utilities
	//
	////////////////////////////////////////////////////////////////////////////


	/**
	 * Sorts the elements in the backing model of <code>list</code>
	 * in natural order using <code>Collections.sort</code>, then re-selects
	 * the previously selected element and scrolls it into view.
	 *
	 * 	list	the list component whose model should be sorted
	 */
	public static void sortListModel(JList list) {
		// The selection is read before the model is cleared, because clearing drops the selection.
		Object selected = list.getSelectedValue();
		// The model must be a DefaultListModel; otherwise this cast throws ClassCastException.
		DefaultListModel model = (DefaultListModel)list.getModel();
		Vector vector = ArrayUtil.toVector(
												model.elements());
		// Elements must be mutually Comparable, otherwise ClassCastException is thrown.
		// Collections.sort is stable, so equal elements keep their relative order.
		Collections.sort(vector);
		model.clear();
		Enumeration elements = vector.elements();
		while (elements.hasMoreElements())
			model.addElement(elements.nextElement());
		// setSelectedValue selects the first element equal to the old selection and scrolls to it.
		// If nothing was selected before, nothing is selected after.
		list.setSelectedValue(selected, true);
	}


	////////////////////////////////////////////////////////////////////////////
	//
	// Tree utilities
	//
	////////////////////////////////////////////////////////////////////////////


	/**
	 * Recursively expands <code>node</code> and all its descendants in
	 * <code>tree</code>, ensuring every subtree with children is fully
	 * visible without requiring manual interaction.
	 *
	 * 	tree	the tree component owning the node
	 * 	node	the tree node to expand
	 */
	public static void expandSubtree(JTree tree,
													 DefaultMutableTreeNode node) {
		// Leaves are skipped, and a parent is expanded before its children. Recursion depth equals
		// the depth of the subtree.
		if (node.getChildCount() > 0) {
			tree.expandPath(new TreePath(
										node.getPath()));
			Enumeration children = node.children();
			while (children.hasMoreElements())
				expandSubtree(tree, (DefaultMutableTreeNode)
											children.nextElement());
		}
	}


}
