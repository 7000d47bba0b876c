/*
 * Abstract Swing panel that turns its own mouse events into focus, hint and drag behaviour for a
 * cell. Press selects the cell through the root view; entering or moving registers a hint with the
 * context's edit tracker, and exiting clears it. Release, move and drag events are converted into
 * this panel's coordinates and passed to a DragHandler. isSelected asks the root view, and the
 * border built by createBorder uses it to draw a focus rectangle. Subclasses supply the context,
 * root view, container, icon size and label text and size.
 */
package com.syrenix.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import com.syrenix.util.SwingUtils;

abstract class BaseCell extends JPanel implements MouseListener, MouseMotionListener,
		ViewHost {

	protected DragHandler dragHandler;

	/**
	 * Must run before any mouse event arrives or closeView is called, because those handlers use
	 * dragHandler, which stays null until this creates it.
	 */
	protected void initMouse() {
		addMouseListener(this);
		addMouseMotionListener(this);
		dragHandler = new DragHandler(this);
	}

	public void registerWithOwner() {
		getContext().getEditTracker().setHint(toString(), this);
	}

	public abstract AppContext getContext();

	// MouseListener

	public void mousePressed(MouseEvent e) {
		refresh();
	}

	public void mouseReleased(MouseEvent e0) {
		// Events can come from child components that register this panel as their listener, so the
		// point is converted to this panel's coordinates before the drag handler sees it.
		MouseEvent e = SwingUtilities.convertMouseEvent(
				(Component) e0.getSource(), e0, this);
		dragHandler.mouseReleased(e);
	}

	public void mouseEntered(MouseEvent e) {
		registerWithOwner();
	}

	public void mouseExited(MouseEvent e) {
		getContext().getEditTracker().clearHint();
		dragHandler.mouseExited(e);
	}

	// MouseMotionListener

	public void mouseMoved(MouseEvent e0) {
		registerWithOwner();
		MouseEvent e = SwingUtilities.convertMouseEvent(
				(Component) e0.getSource(), e0, this);
		dragHandler.mouseMoved(e);
	}

	public void mouseDragged(MouseEvent e0) {
		MouseEvent e = SwingUtilities.convertMouseEvent(
				(Component) e0.getSource(), e0, this);
		dragHandler.mouseDragged(e);
	}

	public abstract HostWindow getRootView();

	public boolean isSelectable() {
		return true;
	}

	public boolean isSelected() {
		return getRootView().isFocused(this);
	}

	/**
	 * Press ends here; a cell whose isSelectable returns false never takes focus from the root
	 * view.
	 */
	public void refresh() {
		if (isSelectable())
			getRootView().focusView(this);
	}

	/**
	 * Repaints first so the focus rectangle can be redrawn, cancels any drag in progress, and
	 * hands keyboard focus to the container's focus component only if this cell was selected.
	 */
	public void closeView() {
		repaint();
		dragHandler.cancelDrag();
		if (isSelected())
			getContainer().getFocusComponent().requestFocus();
	}

	/**
	 * Selectable cells reserve drawInsets, a 1-pixel ring and userInsets, merged by
	 * SwingUtils.mergeInsets; others reserve nothing. The focus rectangle is drawn inside
	 * drawInsets, with null treated as zero, and w - 1 keeps the right edge in bounds: a 100-pixel
	 * width with 2-pixel side insets spans pixels 2 to 97.
	 */
	protected Border createBorder(final Insets drawInsets, final Insets userInsets) {
		final Insets selectedInsets = SwingUtils.mergeInsets(drawInsets, SwingUtils
				.insetsOf(1), userInsets);
		final Insets plainInsets = SwingUtils.insetsOf(0);
		final Insets drawInsets2 = drawInsets != null ? drawInsets : plainInsets;
		return new SwingUtils.BorderAdapter() {

			public Insets getBorderInsets(Component c) {
				return isSelectable() ? selectedInsets : plainInsets;
			}

			public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
				if (isSelected()) {
					g.setColor(getContext().theme.focusColor);
					x += drawInsets2.left;
					y += drawInsets2.top;
					w -= drawInsets2.left + drawInsets2.right;
					h -= drawInsets2.top + drawInsets2.bottom;
					g.drawRect(x, y, w - 1, h - 1);
				}
			}

		};
	}

	protected Border createSpacedBorder(int edge, int user) {
		return createBorder(SwingUtils.insetsOf(edge), SwingUtils.insetsOf(user));
	}

	protected Border createDefaultBorder() {
		return createBorder(null, null);
	}

	public abstract TreeModel2 getContainer();

	public Point getOrigin() {
		return new Point();
	}

	public Dimension getAvailableSize() {
		return getSize();
	}

	public Insets getPadding() {
		return new Insets(2, 2, 2, 2);
	}

	public Insets getMargin() {
		return new Insets(3, 3, 3, 3);
	}

	public boolean isEditableAt(int handle) {
		return true;
	}

	public Dimension getSizeFor(int handle) {
		return new Dimension(4, 4);
	}

	public abstract Dimension getIconSize(int handle);

	public boolean isVisibleAt(int handle) {
		return false;
	}

	public Point getPointAt(int handle) {
		return new Point();
	}

	/**
	 * Handles 0 and 1 give the current width, 2 and 3 the current height, and any other handle
	 * gives 0.
	 */
	public int getIndent(int handle) {
		int x = 0;
		switch (handle) {
		case 0:
		case 1:
			x = getWidth();
			break;
		case 2:
		case 3:
			x = getHeight();
			break;
		default:
		}
		return x;
	}

	public abstract String getLabelText(int handle, Dimension size);

	public abstract void setLabelSize(int handle, Dimension size);

}
