package com.syrenix.editor;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

/** Interface of nodes that are rendered line by line. */
interface RenderableNode extends TemplateNodeListener
{
	/** Returns the main window of this node. */
	MainWindow getContext();

	/** Returns the component that contains this node. */
	Outline getOwnerComponent();

	/** Returns this node's location. */
	Point getInnerLocation();

	/** Returns the size of this node. */
	Dimension getInnerSize();

	/** Returns current margin setting for this Node. */
	Insets getMargin();

	/** Returns current padding setting for this Node. */
	Insets getPadding();

	/** Returns whether line <code>lineNo</code> is enabled. */
	boolean isEnabledAt(int lineNo);

	/** Returns the size of line <code>lineNo</code>. */
	Dimension getSizeAt(int lineNo);

	/** Returns the preferred size of line <code>lineNo</code>. */
	Dimension getPreferredSizeAt(int lineNo);

	/** Indicates whether line <code>lineNo</code> can be expanded. */
	boolean isExpandableAt(int lineNo);

	/** Returns the location of this node on line <code>lineNo</code>. */
	Point getLocationAt(int lineNo);

	/** Returns in pixels indent at this node's line <code>lineNo</code>. */
	int getIndentAt(int lineNo);

	/** Returns the text for line <code>lineNo</code> of this node.
	 *  @param lineNo line number
	 *  @param textSize size available for the text
	 */
	String getTextFor(int lineNo, Dimension textSize);

	/** Sets the size of this node at line <code>lineNo</code>. */
	void setSizeFor(int lineNo, Dimension textSize);
}
