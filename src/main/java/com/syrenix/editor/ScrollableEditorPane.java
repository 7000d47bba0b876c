package com.syrenix.editor;

import com.syrenix.ui.ShadowBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/** Scrollable component that shows a node view at its top. */
class ScrollableEditorPane extends JComponent
	implements FocusListener, Scrollable, Outline
{
	/** Parent container */
	private SyncSplitPane host;

	/** Extra height added to the preferred size */
	int extraHeight = 0;

	/** The scroll pane that hosts this component. */
	private JScrollPane scrollPane;

	/** Optional overlay painted over this component */
	private ResizeDragHandler overlay = null;

	/** Creates new instance and add control as visual content. */
	ScrollableEditorPane(SyncSplitPane host, NodeHeaderBox control)
	{
		Box box = new Box(BoxLayout.X_AXIS);
		box.add(control);
		// Keeps a 6-pixel gap to the right of the control.
		box.add(Box.createHorizontalStrut(6));

		setLayout(new BorderLayout());
		// NORTH keeps the control at the top, so any extra height stays empty below it.
		add(box, BorderLayout.NORTH);

		this.host = host;
		// Activating the control updates the indent of its view.
		control.activate();
		addFocusListener(this);
		setRequestFocusEnabled(true);
	}

	/** Always returns <i>true</i> so that this component can receive focus. */
	public boolean isFocusTraversable()
	{
		return true;
	}

	/** Lets the host restore its previous selection when this pane gets focus. */
	public void focusGained(FocusEvent e)
	{
		host.restorePreviousSelection();
	}

	public void focusLost(FocusEvent e)
	{
	}

	/** Calculates preferred size of the pane including the extra height at
	 *  the bottom. */
	@Override
	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		// A null size is passed through unchanged.
		if (size != null)
		{
			int width = size.width;
			// For example, content height 100 with extraHeight 20 gives 124, because 4 pixels are
			// always added.
			int height = size.height + extraHeight + 4;
			size = new Dimension(width, height);
		}
		return size;
	}

	/** Dynamic component's size is equal to the preferred size at all times. */
	@Override
	public Dimension getMaximumSize()
	{
		// The maximum equals the preferred size, so box layouts never stretch this pane.
		return getPreferredSize();
	}

	/** Creates and configures a scroll pane to host this component. */
	JScrollPane createScrollPane()
	{
		// getScrollPane returns null until this method has been called.
		this.scrollPane = new JScrollPane(this);
		scrollPane.setBorder(new ShadowBorder());
		return scrollPane;
	}

	/* <<<<<<<<<< Scrollable support >>>>>>>>>> */

	/** Returns the preferred size of the viewport for this pane, which is always
	 *  the same as its preferred size. */
	public Dimension getPreferredScrollableViewportSize()
	{
		// The scroll pane asks for the full content size.
		return getPreferredSize();
	}

	/** Returns 8 pixels vertically and 4 pixels horizontally. */
	public int getScrollableUnitIncrement(Rectangle rect, int orient, int dir)
	{
		return (orient == SwingConstants.VERTICAL ? 8 : 4);
	}

	/** Returns the visible height for vertical, or width for horizontal direction. */
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orient, int dir)
	{
		// A block scroll moves by one whole visible page.
		return (orient == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width);
	}

	/** The component keeps its own width instead of tracking the viewport. */
	public boolean getScrollableTracksViewportWidth()
	{
		// Returning false makes a horizontal scroll bar appear when the content is wider than the
		// viewport.
		return false;
	}

	/** As with width, the component keeps its own height. */
	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}

	/* <<<<<<<<<< Overridden methods for Outline interface >>>>>>>>>> */

	/** Assigns the overlay painted after this component's content. */
	public void setOverlay(ResizeDragHandler overlay)
	{
		this.overlay = overlay;
	}

	@Override
	public ResizeDragHandler getOverlay()
	{
		return overlay;
	}

	/** Returns the scroll pane that hosts this component. */
	public JScrollPane getScrollPane()
	{
		return scrollPane;
	}

	/** Do standard painting plus custom painting. */
	@Override
	public void paint(Graphics graph)
	{
		// The overlay is painted after the children, so it appears on top of them.
		super.paint(graph);
		if (overlay != null)
			overlay.paintFeedback(graph);
	}
}
