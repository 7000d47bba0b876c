/*
 * Represents an element type as a node in a PathTree, loading its children only when asked.
 * Whoever creates a TypeNode for a type that has attributes or sub-types adds one empty
 * placeholder TypeNode under it, so the node shows as expandable; loadChildren swaps that
 * placeholder for one AttributeNode per attribute and one TypeNode per non-abstract candidate
 * type. addPaths walks up the parents, putting one location rule per step at the front of the
 * list, and findNode walks down the children, using up a sequence of rules. parentType marks heirs
 * added under a reference attribute, which the renderer draws in italics and the info dialog uses.
 */
package com.syrenix.typetree;

import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.DsmTypeImpl;
import com.syrenix.data.ElementType;
import com.syrenix.ui.HtmlDialog;
import com.syrenix.path.AxisType;
import com.syrenix.path.LocationRule;
import com.syrenix.path.PathLabel;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * This represents nodes in an PathTree which represents an <i>element type</i>.
 * A TypeNode would represent a <code>book</code> element type.
 */
public final class TypeNode extends PathNode {

	/**
	 * Stays null only in the placeholder node.
	 */
	private ElementType type = null;
	private boolean childrenLoaded = false;
	/**
	 * Set by AttributeNode.loadChildren for the heirs of a referenced type; it stays null for all
	 * other nodes.
	 */
	ElementType parentType = null;

	TypeNode(PathTree tree, ElementType type) {
		super(tree);
		this.type = type;
	}
	
	/**
	 * Placeholder child with no tree and no type; loadChildren removes it before adding the real
	 * children.
	 */
	TypeNode() {
		super(null);
	}

	public String toString() {
		return type.getLocalizedName(false);
	}

	ElementType getType() {
		return type;
	}
	
	void addPaths(Vector list) {
		PathNode owner = (PathNode)getParent();

		// The node without a parent adds no rule, so the root type never appears in a path and the
		// recursion ends here.
		if (owner == null) return;

		LocationRule rule;
		// A type reached through an attribute becomes a single kind-8 rule that carries the
		// attribute name, and the AttributeNode is skipped so it does not add its own PathLabel as
		// well.
		if (owner instanceof AttributeNode) {
			rule = new LocationRule(
				tree.getOwnerContext(), 8, 
				((AttributeNode)owner).getAttributeName(), type);
			owner = (PathNode)owner.getParent();
		} else {
			rule = new LocationRule(tree.getOwnerContext(), type);
		}
		// Rules go to the front while walking upwards, so the finished list runs from the top
		// down, e.g. [rule(book), rule(8, author, person)] for person under book's author
		// attribute.
		list.insertElementAt(rule, 0);
		owner.addPaths(list);
	}

	void addChildren() {
		Enumeration attrs = type.enumerateAttributes();
		for (; attrs.hasMoreElements();) {
			AttributeEntry attr = (AttributeEntry)attrs.nextElement();
			add(new AttributeNode(tree, attr));
		}

		Iterator itr = type.iterateCandidates(false, false);
		while (itr.hasNext()) {
			ElementType ref = (ElementType)itr.next();
			// Abstract candidates get no node.
			if (ref.isAbstract()) continue;
			TypeNode typeNode = new TypeNode(tree, ref);
			add(typeNode);
			// The placeholder is added only when the child has something to load, so types without
			// attributes or sub-types show as leaves.
			if (ref.hasAttributes() || ref.hasSubTypes()) {
				typeNode.add(new TypeNode());
			}
		}

		childrenLoaded = true;
	}

	void loadChildren() {
		// The guard makes repeated expansion a no-op, so the remove(0) below never removes a real
		// child.
		if (childrenLoaded) return;
		// Index 0 holds the placeholder added by whoever created this node.
		remove(0); // Remove the auxiliary child
		addChildren();
		tree.refreshStructure(this);
	}

	PathNode findNode(Enumeration locnRules) {
		PathNode matchedNode = null;

		// When all rules are used up, this node is the match.
		if (!locnRules.hasMoreElements()) {
			matchedNode = this;
			return matchedNode;
		}

		AxisType rule = (AxisType)locnRules.nextElement();

		switch(rule.getKind()) {
		// Kind 1 does not move: the search goes on from this node with the next rule.
		case 1: {
			matchedNode = findNode(locnRules);
		}
		break;
		case 8: {
			LocationRule locnRule = (LocationRule)rule;
			// To find matching grand-child, we have to try at the child level
			for (Enumeration children = children(); children.hasMoreElements();) {
				PathNode child = (PathNode)children.nextElement();
				// Only attribute nodes that have children are searched, i.e. references that have
				// a target type.
				if (!(child instanceof AttributeNode) || child.isLeaf()) continue;
				if (!((AttributeNode)child).getAttributeName().equals(locnRule.getName())) continue;
				for (Enumeration grandChildren = child.children(); 
				grandChildren.hasMoreElements();) {
					TypeNode grandChild = (TypeNode)grandChildren.nextElement();
					if (!locnRule.matches(grandChild.type)) continue; 
					// The first grandchild whose type matches decides the result; if its subtree
					// fails, null is returned without trying the other grandchildren.
					matchedNode = grandChild.findNode(locnRules);
					return matchedNode;
				}
				// Only the first matching attribute is searched
				break;
			}
		}
		break;
        case 32: {
            // Kind 32 names an attribute, and the attribute node is returned at once, so any rules
            // after it are not used.
            String name = ((PathLabel)rule).getLabel();
            // To find an attribute, we have to try at the child level
            for (Enumeration children = children(); children.hasMoreElements();) {
                PathNode child = (PathNode)children.nextElement();
                if (!(child instanceof AttributeNode)) continue;
                if (!((AttributeNode)child).getAttributeName().equals(name)) continue;
                matchedNode = child;
                return matchedNode;
            }
        }
        break;
		default: {
			// Any other kind matches a child TypeNode by type; only the first such child is
			// searched further, and no matching child leaves the result null.
			LocationRule locnRule = (LocationRule)rule;
			for (Enumeration children = children(); children.hasMoreElements();) {
				PathNode child = (PathNode)children.nextElement();
				if (!(child instanceof TypeNode)) continue;
				TypeNode typeNode = (TypeNode)child;
				if (!locnRule.matches(typeNode.type)) continue; 
				matchedNode = typeNode.findNode(locnRules);
				break;
			}
		}
		}

		// null means that the rules lead to no node under this one.
		return matchedNode;
	}


	public String getTooltipText(Object userObject, boolean typeInfo) {
		if (!typeInfo) return null;

		StringBuffer buf = new StringBuffer();
		buf.append(toString());
		int typecode = type.getValueType();
		// A void type shows only its name; otherwise the text reads "name: TYPE", with "[]" for
		// multi-valued and " ^Target" for a reference.
		if (typecode != DSMTypeConstants.VOID_TYPE) {
			buf.append(": ").append(DSMTypeConstants.TYPE_NAMES[typecode]);
			if (type.isMultiValued()) {
				buf.append("[]");
			}
			if (typecode == DSMTypeConstants.IDREF_TYPE) {
			   ElementType refType = type.getReferenceTarget();
			   if (refType != null) buf.append(" ^").append(refType.getName());
			}
		}

		return buf.toString();
	}

	String getLabel() {
		boolean isDsmType = type instanceof DsmTypeImpl;
		return isDsmType ? "DSM Type Info" : "Element Type Info";
	}

	void showInfo() {
		// owner is null when the parent is an AttributeNode rather than a TypeNode.
		ElementType owner = (getParent() instanceof TypeNode) ? 
				((TypeNode)getParent()).type : null;
		HtmlDialog htmlDialog = new HtmlDialog(
				tree, type.getHtmlDescription(owner, parentType)
		);		
		htmlDialog.setTitle(getLabel());
		htmlDialog.show();
	}

}
