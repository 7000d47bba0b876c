package com.syrenix.gui.typeexplorer;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 *    Node of the element type trees: an element type (TypeTreeNode) or an attribute
 *    of one (AttributeNode).
 */

abstract class DocNode extends DefaultMutableTreeNode
{
	/**
	 * The tree of the node. It is null only for the placeholder child of a node
	 * whose children are not loaded yet.
	 */
	SupertypeTree tree;

	DocNode(SupertypeTree tree)
	{
		this.tree = tree;
	}

	abstract com.syrenix.data.ElementType getElementType();

	/** The title of the node's info dialog */
	abstract String getTitle();

	public abstract String getTooltip(Object component, boolean withValue);
}
