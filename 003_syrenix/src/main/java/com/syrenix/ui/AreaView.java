/*
 * Lists an area's rows inside the AreaContainer's scroll pane and acts as that pane's Scrollable
 * client. It asks for no preferred viewport size and tracks neither viewport width nor height, so
 * the container sets its size and the pane scrolls the rows. An overlay given to setOverlay is
 * painted over the rows.
 */
package com.syrenix.ui;

import com.syrenix.element.Area;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

class AreaView extends RowsPanel implements Scrollable, TreeModel2 {
	private AreaContainer owner2;
	private Overlay overlay = null;

	AreaView(AreaContainer owner, Area list) {
		super(owner, list);
		this.owner2 = owner;
	}

	/**
	 * An empty size leaves the viewport's size to the container.
	 */
	public Dimension getPreferredScrollableViewportSize() {
		return new Dimension();
	}

	/**
	 * One unit is 8 pixels vertically and 4 horizontally, and one block is a whole visible height
	 * or width.
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect,
		int orientation, int direction) {
		return(orientation == SwingConstants.VERTICAL) ? 8 : 4;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect,
		int orientation, int direction) {
		return (orientation == SwingConstants.VERTICAL) ? visibleRect.height
		: visibleRect.width;
	}

	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	public void setOverlay(Overlay overlay) {
		this.overlay = overlay;
	}

	public Overlay getOverlay() {
		return overlay;
	}

	/**
	 * Returns the pane built in AreaContainer.createContent, or null before it has run.
	 */
	public JScrollPane getScrollPane() {
		return owner2.getScrollPane();
	}

	/**
	 * Painted after super.paint so the overlay lies above the rows and their children.
	 */
	public void paint(Graphics g) {
		super.paint(g);

		if (overlay != null) {
			overlay.paintOverlay(g);
		}
	}
}
