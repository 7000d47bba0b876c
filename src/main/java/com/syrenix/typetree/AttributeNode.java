package com.syrenix.typetree;

import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.ui.HtmlDialog;
import com.syrenix.path.PathLabel;

import java.util.Vector;

/**
 * This represents nodes in an PathTree which represents an <i>attribute</i> of an element type.
 * An AttributeNode would represent the <code>title</code> of a <code>book</code> element type or the
 * <code>year</code> of a <code>book</code> element type.
 */
public final class AttributeNode extends PathNode {

	private AttributeEntry attribute;
	private boolean noType = false; // true when there are no more children to load

	AttributeNode(PathTree tree, AttributeEntry attribute) {
		super(tree);
		this.attribute = attribute;
		// A reference attribute gets its target type as its only child. A placeholder child is
		// added when the target has attributes or sub-types, so the node can be expanded before
		// anything is loaded.
		ElementType type = attribute.getReferenceTarget();
		if (type != null) {
			TypeNode typeNode = new TypeNode(this.tree, type);
			add(typeNode);
			if (type.hasAttributes() || type.hasSubTypes()) {
				typeNode.add(new TypeNode());
			}
		} else {
			noType = true;
		}
	}

	public String toString() {
		return attribute.getDisplayName();
	}

	AttributeEntry getAttribute() {
		return attribute;
	}

	String getAttributeName() {
		return attribute.getAttributeName();
	}

	/**
	 * The attribute label is appended first. Each TypeNode ancestor then inserts its rule at the
	 * front, so the finished list runs from root to attribute.
	 */
	void addPaths(Vector list) {
		list.add(new PathLabel(tree.getOwnerContext(), getAttributeName()));
		((PathNode)getParent()).addPaths(list);		
	}

	/**
	 * Runs at most once, because noType is set at the end. The heirs are added after the target
	 * child created in the constructor.
	 */
	void loadChildren() {		
		if (noType) return;
		ElementType type = attribute.getReferenceTarget();
		// There can be only sub-types under a referenced type.
		Vector heirs = type.getHeirs();
		int size = heirs.size();
		if (size > 0) {
			for (int k = 0; k < size; k++) {
				ElementType ref = (ElementType)heirs.get(k);
				TypeNode typeNode = new TypeNode(tree, ref);
				// parentType makes the renderer use italics and is passed to the type's HTML
				// description.
				typeNode.parentType = type;
				add(typeNode);
				if (ref.hasAttributes() || ref.hasSubTypes()) {
					typeNode.add(new TypeNode());
				}				
			}
		}
		tree.refreshStructure(this);
		noType = true;
	}

	public String getTooltipText(Object userObject, boolean typeInfo) {
		// No description is given when type info is not requested.
		if (!typeInfo) return null;
		StringBuffer buf = new StringBuffer();
		buf.append(attribute.getDisplayName());
		int typecode = attribute.getValueType();
		buf.append(": ").append(DSMTypeConstants.TYPE_NAMES[typecode]);
		if (attribute.isMultiValued()) {
			buf.append("[]");
		}
		if (typecode == DSMTypeConstants.IDREF_TYPE) {
		   ElementType refType = attribute.getReferenceTarget();
		   if (refType != null) buf.append(" ^").append(refType.getName());
		}
		return buf.toString();
	}


	String getLabel() {
		return "Attribute Info";
	}

	void showInfo() {
		// This expects the parent to be a TypeNode.
		ElementType owner = ((TypeNode)getParent()).getType();
		HtmlDialog htmlDialog = new HtmlDialog(tree, attribute.getHtmlDescription(owner));		
		htmlDialog.setTitle(getLabel());
		htmlDialog.show();
	}

}
