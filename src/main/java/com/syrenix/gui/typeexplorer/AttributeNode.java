package com.syrenix.gui.typeexplorer;

import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.data.AttributeEntry;

/**
 *    Node of an attribute under its element type's node.
 */

final class AttributeNode extends DocNode
{
	private AttributeEntry attribute;

	AttributeNode(TypeTreeNode parent, AttributeEntry attribute)
	{
		super(parent.tree);
		this.attribute = attribute;
		setAllowsChildren(false);
	}

	AttributeEntry getAttribute()
	{
		return attribute;
	}

	/**
	 * The element type of the parent node, which the attribute belongs to.
	 */
	com.syrenix.data.ElementType getElementType()
	{
		return ((TypeTreeNode) getParent()).getType();
	}

	String getTitle()
	{
		return "Attribute Info";
	}

	public String toString()
	{
		return attribute.getDisplayName();
	}

	public String getTooltip(Object component, boolean withValue)
	{
		if (!withValue) return null;
		StringBuffer sb = new StringBuffer();
		sb.append(this.toString());
		sb.append(": ").append(DSMTypeConstants.TYPE_NAMES[attribute.getValueType()]);
		if (attribute.isMultiValued()) sb.append("[]");
		return sb.toString();
	}
}
