/*
 * Lets the user resize a selected RenderableNode by dragging one of its edges or corners. On each
 * mouse move, createHandles lays out twelve hit rectangles around the node's margin box, and the
 * handle under the pointer sets the cursor and the status text. The first drag event with a handle
 * chosen calls beginDrag, which fixes an anchor point, clamps the drag bounds and installs this
 * object as the Outline's overlay. Later drags and auto-scroll timer ticks go through updateDrag
 * and updateFeedback, which keep adjustedPoint inside the bounds and the visible area. Mouse
 * release calls endDrag, which hands the size from getDragSize to the owner.
 */
package com.syrenix.editor;

import com.syrenix.ui.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 *  Handle resizing of a {@link RenderableNode} by 8 handles placed on 
 * it's boundary. The handles allow to drag the left, top, bottom or 
 * right edge or any of the four corners.
 */
final class ResizeDragHandler extends MouseAdapter
    implements MouseMotionListener, ActionListener
{
	/**
	 * Node being resized; it supplies the geometry, the per-handle limits and the enabled state,
	 * and it receives the final size.
	 */
	private RenderableNode owner;

	/**
	 * Handle codes 0 to 7 index handleCursors, so the order of the constants and of that array
	 * must stay in step.
	 */
	static final int NONE = -1;
	static final int NORTH = 0;
	static final int SOUTH = 1;
	static final int EAST = 2;
	static final int WEST = 3;
	static final int NORTH_EAST = 4;
	static final int NORTH_WEST = 5;
	static final int SOUTH_EAST = 6;
	static final int SOUTH_WEST = 7;

	/**
	 * Handle under the pointer from the last mouseMoved, or NONE; beginDrag, updateFeedback and
	 * endDrag all read it, so it must not change during a drag.
	 */
	private int handle = NONE;
	static final int[] handleCursors = {
		Cursor.N_RESIZE_CURSOR,
		Cursor.S_RESIZE_CURSOR,
		Cursor.E_RESIZE_CURSOR,
		Cursor.W_RESIZE_CURSOR, 
		Cursor.NE_RESIZE_CURSOR,
		Cursor.NW_RESIZE_CURSOR,
		Cursor.SE_RESIZE_CURSOR,
		Cursor.SW_RESIZE_CURSOR
	};

	private static final int END_EDGE = 2;
	private static final int START_EDGE = 1;

	/**
	 * True between beginDrag and endDrag; while set, mouseDragged only updates the drag and
	 * mouseExited leaves the cursor alone.
	 */
	private boolean dragging = false;
	private Outline scrollArea;

	/**
	 * Owner's inner location at drag start; toComponentPoint adds it to node-relative offsets, so
	 * it must be set before any such call.
	 */
	private Point dragOrigin;
	/**
	 * Fixed point on the side opposite the dragged handle, in Outline coordinates.
	 */
	private Point anchorPoint;
	/**
	 * Last clamped pointer position; getDragSize measures from anchorPoint to this point.
	 */
	private Point adjustedPoint = new Point();

	/**
	 * direction is EAST or WEST and orientation is NORTH or SOUTH, naming the side of the anchor
	 * on which the moving edge lies.
	 */
	private int direction, orientation;
	/**
	 * Inclusive limits for adjustedPoint in Outline coordinates, clipped to the Outline's size.
	 */
	private Point minBound = new Point();
	private Point maxBound = new Point();

	/**
	 * mousePoint is the pointer in Outline coordinates; grabOffset is the distance from it to the
	 * grabbed edge at drag start, so the edge keeps that offset while it moves.
	 */
	private Point mousePoint, grabOffset;
	private Rectangle feedbackRect = new Rectangle();
	/**
	 * Feedback rectangle from the previous update, repainted together with the new one so that the
	 * old frame is erased.
	 */
	private Rectangle previousRect = new Rectangle();
	private Color feedbackColor = Color.red;

	/**
	 * Line mode shows a single bar of lineLength pixels starting at lineOrigin instead of a frame;
	 * the owner's isExpandableAt chooses it per handle.
	 */
	private boolean lineMode;
	private Point lineOrigin;
	private int lineLength;

	/*--------------------------------------------------
	 * auto scrolling
	 --------------------------------------------------*/

	private static final int TIMER_DELAY = 40;
	/**
	 * Calls actionPerformed every TIMER_DELAY milliseconds while updateDrag finds scrolling
	 * pending.
	 */
	private Timer autoScrollTimer = new Timer(TIMER_DELAY, this);
	/**
	 * Pixels by which the feedback span lies outside the visible rectangle; negative values scroll
	 * left or up.
	 */
	private int scrollDx, scrollDy;


	/*--------------------------------------------------
	 * init
	 --------------------------------------------------*/

	ResizeDragHandler(RenderableNode owner) {
		this.owner = owner;
	}


	private MainWindow getEditor()
	{
		return owner.getContext();
	}

	private boolean isResizable()
	{
		// Handles react only while the owner is selected in its editor.
		return owner.getEditor().isSelected(owner);
	}


	private void updateStatus(Dimension size)
	{
		// Status text describes the given size for the current handle; nothing is shown when no
		// handle is active.
		if (handle != NONE) {
			String status = owner.getTextFor(handle, size);
			getEditor().getStatusBar().setLeftText(status, this);
		}
	}


	static boolean isSideHandle(int i)
	{
		switch (i) {
		case EAST:
		case WEST:
			return true;
		default:
			return false;
		}
	}


	static boolean isTopBottomHandle(int i)
	{
		switch (i) {
		case NORTH:
		case SOUTH:
			return true;
		default:
			return false;
		}
	}


	static boolean isEdgeHandle(int i)
	{
		switch (i) {
		case NORTH:
		case SOUTH:
		case EAST:
		case WEST:
			return true;
		default:
			return false;
		}
	}


	private Cursor getHandleCursor()
	{
		// Yields null when no handle is active, and callers pass that straight to setCursor.
		return (handle != NONE)
		    ? Cursor.getPredefinedCursor(handleCursors[handle])
		    : null;
	}

	/*--------------------------------------------------
	 * mouseOver events
	 --------------------------------------------------*/

	public void mouseExited(MouseEvent ev)
	{
		// reset the cursor
		if (!dragging && isResizable() && !owner.getOwnerComponent().getScrollPane().hasFocus()) {
			// The cursor is kept while dragging or while the scroll pane has focus.
			getEditor().setCursor(null);
		}
	}

	public void mouseMoved(MouseEvent ev)
	{
		if (isResizable()) {
			// determine the handle
			handle = NONE;
			// Handles are rebuilt from the current margin, padding and size on every move rather
			// than cached.
			ResizeHandle[] handles = createHandles();
			Point pt = ev.getPoint();

			// The scan runs from the last handle down, so the left and right column rectangles win
			// over the overlapping corners of the top and bottom rows. A rectangle whose primary
			// and alternate types are both disabled is skipped, and the scan goes on to lower
			// indices.
			for (int i=handles.length; --i >= 0;) {
				ResizeHandle h = handles[i];
				if (h.contains(pt)) {
					// A corner falls back to its side handle when the owner disables the corner;
					// for example, the top rectangle of the left column yields WEST when
					// NORTH_WEST is off.
					if (owner.isEnabledAt(h.handleType)) {
						handle = h.handleType;
						break;
					} else if (
					    h.altHandleType != NONE
						&& owner.isEnabledAt(h.altHandleType)
					) {
						handle = h.altHandleType;
						break;
					}
				}
			}
			getEditor().setCursor(getHandleCursor());
			updateStatus(owner.getInnerSize());

		} else if (owner.getOwnerComponent().getOverlay() == null) {
			getEditor().setCursor(null);
		}
	}


	/**
	 * Clears the handle so that a later drag without a preceding mouse move starts no resize.
	 */
	void resetHandle()
	{
		handle = NONE;
	}

	/*--------------------------------------------------
	 * dragging
	 --------------------------------------------------*/

	private ResizeHandle[] createHandles()
	{
		// Corner zones are at least this many pixels wide or tall even when the padding is
		// thinner.
		final int HANDLE_MIN_SIZE = 4;

		Insets margin = owner.getMargin();
		// Handle bands cover the margin plus the padding.
		Insets padding = com.syrenix.util.SwingUtils.addInsets(margin, owner.getPadding());
		Point pt = owner.getInnerLocation();
		// RenderableNode's location doesn't include the margin
		pt.translate(-margin.left, -margin.top);

		Dimension size = new Dimension(owner.getInnerSize());
		// include the margin
		size.width += margin.left + margin.right;
		size.height += margin.top + margin.bottom;

		int px = ((padding.left > HANDLE_MIN_SIZE) ? padding.left : HANDLE_MIN_SIZE);
		int pr = ((padding.right > HANDLE_MIN_SIZE) ? padding.right : HANDLE_MIN_SIZE);
		// If the two corner zones together exceed the width, the width is split between them:
		// width 6 with left and right padding 2 gives px = pr = 4, whose sum of 8 is too wide, so
		// px becomes 3 and pr becomes 3.
		if (px + pr > size.width) {
			px = size.width / 2;
			pr =  size.width - px;
		}
		int py = ((padding.top > HANDLE_MIN_SIZE) ? padding.top : HANDLE_MIN_SIZE);
		int pb = ((padding.bottom > HANDLE_MIN_SIZE) ? padding.bottom : HANDLE_MIN_SIZE);
		if (py + pb > size.height) {
			py = size.height / 2;
			pb =  size.height - py;
		}

		// Length of the middle edge handle; it is zero when the corners take all the space.
		int width = size.width - px - pr;
		if (width < 0) {
			width = 0;
		}
		int height = size.height - py - pb;
		if (height < 0) {
			height = 0;
		}

		// There are three rectangles per side, so each corner appears twice. In the top or bottom
		// row its alternate is the vertical side; in the left or right column its alternate is the
		// horizontal side.
		ResizeHandle[] handles = new ResizeHandle[12];

		// top-level handles
		int x, y;
		x = pt.x; y = pt.y;
		handles[0] = new ResizeHandle(NORTH_WEST, NORTH, x, y, px,padding.top);
		handles[1] = new ResizeHandle(NORTH, x+px, y, width, padding.top);
		handles[2] = new ResizeHandle(NORTH_EAST, NORTH, x+px+width, y, pr,padding.top);

		// bottom level handles
		x = pt.x;
		y = pt.y + size.height - padding.bottom;
		handles[3] = new ResizeHandle(SOUTH_WEST, SOUTH, x, y, px,padding.bottom);
		handles[4] = new ResizeHandle(SOUTH, x+px, y, width, padding.bottom);
		handles[5] = new ResizeHandle(SOUTH_EAST, SOUTH, x+px+width, y, pr,padding.bottom);

		// left-level handles
		x = pt.x;
		y = pt.y;
		handles[6] = new ResizeHandle(NORTH_WEST, WEST, x, y, padding.left, py);
		handles[7] = new ResizeHandle(WEST, x, y+py, padding.left, height);
		handles[8] = new ResizeHandle(SOUTH_WEST, WEST, x, y+py+height, padding.left, pb);

		// right-level handles
		x = pt.x + size.width - padding.right;
		y = pt.y;
		handles[9] = new ResizeHandle(NORTH_EAST, EAST, x, y, padding.right, py);
		handles[10] = new ResizeHandle(EAST, x, y+py, padding.right, height);
		handles[11] = new ResizeHandle(SOUTH_EAST, EAST, x, y+py+height, padding.right, pb);

		return handles;
	}


	/**
	 * Maps an offset relative to the owner's inner location into Outline coordinates.
	 */
	private Point toComponentPoint(int x, int y)
	{
		return SwingUtilities.convertPoint(
		    (Component) owner, x+dragOrigin.x, y+dragOrigin.y, (Component) scrollArea
		);
	}


	private void beginDrag(MouseEvent ev)
	{
		dragging = true;
		scrollArea = owner.getOwnerComponent();
		// A non-null overlay tells mouseMoved to leave the cursor alone for unselected nodes.
		scrollArea.setOverlay(this);

		// lineOrigin and lineLength are computed only in line mode and keep their old values
		// otherwise.
		lineMode = owner.isExpandableAt(handle);
		if (lineMode) {
			lineOrigin = SwingUtilities.convertPoint(
			    (Component) owner, owner.getLocationAt(handle), (Component) scrollArea
			);
			lineLength = owner.getIndentAt(handle);
		}

		getEditor().setCursor(getHandleCursor());
		getEditor().getStatusBar().setOwner(this);

		// The bounds below take the smallest size from getSizeAt and the largest from
		// getPreferredSizeAt.
		Dimension spaneSize = scrollArea.getSize();
		Dimension rowSize = owner.getInnerSize();
		Dimension rowDragSize = owner.getSizeAt(handle);
		Dimension rowMaxSize = owner.getPreferredSizeAt(handle);

		int anchorE, handleS, minBoundS, maxBoundS;

		// adjust horizontal bounds
		switch (handle) {
		
		// East handles keep the left edge fixed. With width 100, a getSizeAt width of 20 and a
		// getPreferredSizeAt width of 300, the anchor is 0, the handle is 99 and the bounds are 18
		// and 299.
		case NORTH_EAST:
		case EAST:
		case SOUTH_EAST:
			direction = EAST;
			anchorE = 0;
			handleS  = rowSize.width - 1;
			minBoundS = rowDragSize.width - 2;
			maxBoundS = rowMaxSize.width - 1;
			break;

		// West handles keep the right edge at width - 1. With the same sizes, the bounds run from
		// -200 to 81 relative to the inner location.
		case NORTH_WEST:
		case WEST:
		case SOUTH_WEST:
			direction = WEST;
			anchorE  = rowSize.width - 1;
			handleS  = 0;
			minBoundS = rowSize.width - rowMaxSize.width;
			maxBoundS = rowSize.width - rowDragSize.width + 1;
			break;

		// North and south handles lock x at the right edge by making both bounds equal.
		default:
			direction = EAST;
			anchorE  = 0;
			handleS = minBoundS = maxBoundS = rowSize.width - 1;
			break;
		}

		int anchorS, handleN, minBoundN, maxBoundN;

		// adjust vertical bounds
		switch (handle) {

		// North handles fix the bottom edge; the bounds mirror the west case vertically.
		case NORTH_WEST:
		case NORTH:
		case NORTH_EAST:
			orientation = NORTH;
			anchorS = rowSize.height - 1;
			handleN = 0;
			minBoundN = rowSize.height - rowMaxSize.height;
			maxBoundN = rowSize.height - rowDragSize.height + 1;
			break;

		case SOUTH_WEST:
		case SOUTH:
		case SOUTH_EAST:
			orientation = SOUTH;
			anchorS = 0;
			handleN = rowSize.height - 1;
			minBoundN = rowDragSize.height - 2;
			maxBoundN = rowMaxSize.height - 1;
			break;

		// East and west handles lock y in the same way.
		default:
			orientation = SOUTH;
			anchorS = 0;
			handleN = minBoundN = maxBoundN = rowSize.height - 1;
			break;
		}

		// This must be set before the toComponentPoint calls below.
		dragOrigin = owner.getInnerLocation();

		anchorPoint = toComponentPoint(anchorE, anchorS);
		Point upper = toComponentPoint(minBoundS, minBoundN);
		// Bounds are clipped to the Outline, so the drag never passes its first or last pixel.
		minBound.setLocation(Math.max(upper.x, 0), Math.max(upper.y, 0));
		Point lower = toComponentPoint(maxBoundS, maxBoundN);
		maxBound.setLocation(
		    Math.min(lower.x, spaneSize.width - 1),
		    Math.min(lower.y, spaneSize.height - 1)
		);

		Point pt = toComponentPoint(handleS, handleN);
		mousePoint = SwingUtilities.convertPoint(
		    (Component) owner, ev.getPoint(), (Component) scrollArea
		);
		// Without this offset the edge would jump to the pointer on the first update.
		grabOffset = new Point(pt.x - mousePoint.x, pt.y - mousePoint.y);
	}


	private void endDrag()
	{
		// The timer stops first, so no tick scrolls after the drag ends.
		autoScrollTimer.stop();
		scrollArea.setOverlay(null);
		// Repaints the last feedback area so the frame disappears.
		scrollArea.repaint(
		    feedbackRect.x, feedbackRect.y,
		    feedbackRect.width, feedbackRect.height
		);

		MainWindow editor = getEditor();
		editor.setCursor(null);
		editor.getStatusBar().releaseOwner(this);

		dragging = false;

		// The size comes from adjustedPoint of the last updateFeedback, not from the position of
		// the release event.
		owner.setSizeFor(handle, getDragSize());

		editor.getStatusBar().clearBothTexts();
	}


	boolean isDragging()
	{
		return dragging;
	}


	/**
	 * Update the dragging area.
	 */
	private void updateFeedback(int mx, int my)
	{
		// The target is clamped to the drag bounds before any visibility check.
		mx = Math.min(Math.max(minBound.x, mx), maxBound.x);
		my = Math.min(Math.max(minBound.y, my), maxBound.y);

		// determine if scrolling is pending
		Rectangle viewRect = scrollArea.getVisibleRect();
		scrollDx = scrollDy = 0;

		int vx0, vx1, x0, x1;

		// Skipped for north and south handles, whose x is already locked by equal bounds.
		if (handle != NORTH && handle != SOUTH) {

			vx0 = viewRect.x;
			vx1 = viewRect.x + viewRect.width - 1;

			// The feedback edge spans two pixels, x0 and x1, on the inner side of mx; if the pair
			// runs past a bound, it is shifted back inside.
			x0 = x1 = mx;
			if (direction == WEST) {
				x1++;
				if (x1 > maxBound.x) {
					x1 = maxBound.x;
					x0 = mx = x1 - 1;
				}
			} else {
				x0--;
				if (x0 < minBound.x) {
					x0 = minBound.x;
					mx = x1 = x0 + 1;
				}
			}

			// If the span leaves the visible rectangle, scrollDx records the overshoot and mx is
			// pinned to the visible edge. For example, visible x 0..199, direction EAST and mx 205
			// give the span 204..205, scrollDx 6 and mx 199.
			if (x0 < vx0) {
				scrollDx = x0 - vx0;
				mx = vx0;
				if (direction == EAST) {
					mx++;
				}
			} else if (x1 > vx1) {
				scrollDx = x1 - vx1;
				mx = vx1;
				if (direction == WEST) {
					mx--;
				}
			}
		}

		int vy0, vy1, y0, y1;

		// Same handling for y; skipped for east and west handles.
		if (handle != EAST && handle != WEST) {

			vy0 = viewRect.y;
			vy1 = viewRect.y + viewRect.height - 1;

			y0 = y1 = my;
			if (orientation == NORTH) {
				y1++;
				if (y1 > maxBound.y) {
					y1 = maxBound.y;
					y0 = my = y1 - 1;
				}
			} else {
				y0--;
				if (y0 < minBound.y) {
					y0 = minBound.y;
					my = y1 = y0 + 1;
				}
			}

			if (y0 < vy0) {
				scrollDy = y0 - vy0;
				my = vy0;
				if (orientation == SOUTH) {
					my++;
				}
			} else if (y1 > vy1) {
				scrollDy = y1 - vy1;
				my = vy1;
				if (orientation == NORTH) {
					my--;
				}
			}
		}

		adjustedPoint.x = mx;
		adjustedPoint.y = my;
		// The old rectangle is kept so that the repaint covers it too.
		previousRect.setBounds(feedbackRect);

		// Line-mode bars are two pixels thick and sit on the inner side of adjustedPoint, like the
		// span above.
		if (lineMode) {
			switch (handle) {
			
			case NORTH:
				feedbackRect.x = lineOrigin.x;
				feedbackRect.width = lineLength;
				feedbackRect.y = adjustedPoint.y;
				feedbackRect.height = 2;
				break;
				
			case SOUTH:
				feedbackRect.x = lineOrigin.x;
				feedbackRect.width = lineLength;
				feedbackRect.y = adjustedPoint.y - 1;
				feedbackRect.height = 2;
				break;

			case EAST:
				feedbackRect.x = adjustedPoint.x - 1;
				feedbackRect.width = 2;
				feedbackRect.y = lineOrigin.y;
				feedbackRect.height = lineLength;
				break;

			case WEST:
				feedbackRect.x = adjustedPoint.x;
				feedbackRect.width = 2;
				feedbackRect.y = lineOrigin.y;
				feedbackRect.height = lineLength;
				break;
			}

		} else {
			// The frame covers anchorPoint to adjustedPoint inclusive, whichever of the two lies
			// first.
			feedbackRect.setBounds(
			    Math.min(anchorPoint.x, adjustedPoint.x),
			    Math.min(anchorPoint.y, adjustedPoint.y),
			    Math.abs(anchorPoint.x - adjustedPoint.x) + 1,
			    Math.abs(anchorPoint.y - adjustedPoint.y) + 1
			);
		}

		Rectangle repaintRect = feedbackRect.union(previousRect);
		// reserve space for edges and corners
		repaintRect.grow(16, 16);
		scrollArea.repaint(
		    repaintRect.x, repaintRect.y,
		    repaintRect.width, repaintRect.height
		);
	}

	/**
	 * Calculates the row dimension according to position of anchorPoint and
	 * adjustedPoint.
	 *
	 * @return the dragged size of the row.
	 */
	Dimension getDragSize()
	{
		// calculate dragging size
		int width, height;
		// Counts pixels inclusively between the anchor and the adjusted point. For example, EAST
		// with anchor x 10 and adjusted x 109 gives width 100; the height gets its +1 in the
		// return.
		if (direction == WEST) {
			width = (anchorPoint.x - adjustedPoint.x) + 1;
		} else {
			width = (adjustedPoint.x - anchorPoint.x) + 1;
		}
		if (orientation == NORTH) {
			height = (anchorPoint.y - adjustedPoint.y);
		} else {
			height = (adjustedPoint.y - anchorPoint.y);
		}

		return new Dimension(width, height + 1);
	}


	private void updateDrag()
	{

		// adjust by the offset of the pointer on the 
		// component
		updateFeedback(mousePoint.x + grabOffset.x, mousePoint.y + grabOffset.y);
		// The status shows the size the drag would apply if released now.
		updateStatus(getDragSize());

		// autoScrolling
		if (scrollDx != 0 || scrollDy != 0) {
			// The timer starts on the first overshoot and stops once the span is back inside the
			// view, so ticks keep scrolling while the pointer rests outside.
			if (!autoScrollTimer.isRunning()) {
				autoScrollTimer.start();
			}
		} else {
			autoScrollTimer.stop();
		}
	}


	void paintFeedback(Graphics g)
	{
		// In XOR mode, painting the same shape twice restores the pixels beneath it.
		g.setXORMode(feedbackColor);
		g.setColor(Color.white);
		if (lineMode) {
			switch (handle) {
			case NORTH:
			case SOUTH:
				SwingUtils.paintHorizontalBar(
				    g, feedbackRect.x, feedbackRect.y, lineLength, 2
				);
				break;

			case EAST:
			case WEST:
				SwingUtils.paintVerticalBar(
				    g, feedbackRect.x, feedbackRect.y, lineLength, 2
				);
				break;
			}

		} else {
			SwingUtils.paintDashedFrame(g,
			    feedbackRect.x,
			    feedbackRect.y,
			    feedbackRect.width,
			    feedbackRect.height, 2
			);
		}
	}


	public void mouseDragged(MouseEvent ev)
	{
		if (dragging) {
			mousePoint = SwingUtilities.convertPoint(
			    (Component) owner, ev.getPoint(), (Component) scrollArea
			);
			updateDrag();
		} else if (handle != NONE) {
			// The first drag after a handle was chosen starts the resize; beginDrag sets
			// mousePoint itself, so updateDrag can run at once.
			beginDrag(ev);
			updateDrag();
		}
	}


	public void mouseReleased(MouseEvent ev)
	{
		if (dragging) {
			endDrag();
		}
	}

	/*--------------------------------------------------
	 * autoScrolling
	 --------------------------------------------------*/

	public void actionPerformed(ActionEvent ev)
	{
		// Each tick scrolls toward the overshoot by at most one unit increment of the Outline; for
		// example, scrollDx 6 with an increment of 16 scrolls 6.
		int scrollAmountX = 0;
		int scrollAmountY = 0;

		if (scrollDx != 0) {
			int inc = scrollArea.getScrollableUnitIncrement(
			    null, SwingConstants.HORIZONTAL, scrollDx
			);
			scrollAmountX = ((scrollDx > 0)
			    ? Math.min(inc, scrollDx)
			    : Math.max(-inc, scrollDx));
		}

		if (scrollDy != 0) {
			int inc = scrollArea.getScrollableUnitIncrement(
			    null, SwingConstants.VERTICAL, scrollDy
			);
			scrollAmountY = ((scrollDy > 0)
			    ? Math.min(inc, scrollDy)
			    : Math.max(-inc, scrollDy));
		}

		JViewport viewPort = scrollArea.getScrollPane().getViewport();
		Point viewPosition = viewPort.getViewPosition();
		viewPosition = new Point(viewPosition.x + scrollAmountX, viewPosition.y + scrollAmountY);
		viewPort.setViewPosition(viewPosition);

		// The pointer stays put on screen while the view moves, so its Outline position shifts by
		// the scrolled amount. updateDrag then recomputes the feedback and stops the timer once
		// nothing overshoots.
		mousePoint.translate(scrollAmountX, scrollAmountY);
		updateDrag();
	}


	/*--------------------------------------------------
	 *  container classes
	 --------------------------------------------------*/

	private static class ResizeHandle extends Rectangle
	{
		/**
		 * Handle reported when this rectangle is hit and the owner enables it.
		 */
		int handleType;
		/**
		 * Fallback handle used when the owner disables handleType, or NONE.
		 */
		int altHandleType;

		/**
		 * @param	handleType	The handle as side 
		 */
		public ResizeHandle(int handleType, int x, int y, int width, int height)
		{
			super(x, y, width, height);
			this.handleType = handleType;
			this.altHandleType = NONE;
		}

		/**
		 * @param	handleType	The handle as corner
		 * @param	altHandleType	The handle as side, or NONE for no
		 * 			alternatives
		 */
		public ResizeHandle(int handleType, int altHandleType, int x, int y, int width, int height)
		{
			super(x, y, width, height);
			this.handleType = handleType;
			this.altHandleType = altHandleType;
		}

	}

}
