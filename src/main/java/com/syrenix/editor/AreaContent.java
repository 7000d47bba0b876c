/*
 * Presents an area's content as the scrollable view inside the owning AreaView's scroll pane. It
 * sets fixed scroll steps and keeps its preferred size instead of stretching to the viewport. An
 * optional resize-drag handler can draw feedback on top of it after normal painting.
 */
package com.syrenix.editor;

import com.syrenix.element.Area;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

class AreaContent extends AreaPanel
implements Scrollable, Outline {

	private AreaView owner;
	private ResizeDragHandler overlay = null;

	AreaContent(AreaView owner, Area model) {
		super(owner, model);
		this.owner = owner;
	}

	/**
	 * An empty preferred viewport size leaves the viewport's dimensions to the enclosing layout.
	 */
	public Dimension getPreferredScrollableViewportSize() {
		return new Dimension();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		// Unit steps for arrow keys are 8 pixels vertically and 4 pixels horizontally.
		return (orientation == SwingConstants.VERTICAL) ? 8 : 4;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		// A block step scrolls one whole visible page, so a visible rectangle 120 pixels high
		// scrolls by 120.
		return
		(orientation == SwingConstants.VERTICAL) ?
				visibleRect.height :
					visibleRect.width;
	}

	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	public void setOverlay(ResizeDragHandler overlay) {
		this.overlay = overlay;
	}
	
	public ResizeDragHandler getOverlay() {
		return overlay;
	}
	
	public JScrollPane getScrollPane() {
		return owner.getScrollPane();
	}

	/**
	 * The feedback is painted after super.paint so it appears over the content and its children.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if(overlay != null) overlay.paintFeedback(g);
	}

}
