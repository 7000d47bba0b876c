/*
 * Tree node for one element type in the type trees of the selection and explorer dialogs, building
 * its children lazily. The top-level constructor fills the first level according to the tree's
 * view mode. A child that could have children of its own gets a placeholder node, which
 * loadChildren later swaps for the real children. The path-based constructor compares the new type
 * with the ancestors on its path to set its recursion, inheritance and default flags.
 * updateSelection walks the loaded subtrees to flag matching nodes and their ancestors, and
 * findNode searches the tree, loading nodes on the way, to reach a type or an attribute.
 */
package com.syrenix.gui.typeexplorer;

import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.util.StateStore;
import com.syrenix.util.ArrayUtil;
import com.syrenix.data.DsmTypeImpl;

import java.util.Enumeration;
import java.util.Iterator;

/**
 *    Node of type tree used in type selection dialogs.
 */

public final class TypeTreeNode extends DocNode
{
	/**
	 * Null only in the placeholder node, whose tree is null as well.
	 */
	private com.syrenix.data.ElementType type = null;
	/**
	 * Set once the real children exist; it stops loadChildren from loading twice.
	 */
	private boolean childrenLoaded = false;
	private boolean topLevel = false;
	/**
	 * True when the type already appears on the path to the root; findNode never descends into
	 * such a node, which keeps the search from looping.
	 */
	private boolean recursive = false;
	private boolean matched = false;
	private boolean hasMatchingChild = false;
	private boolean inherited = false;
	private boolean notDefined = false;

	TypeTreeNode(SupertypeTree tree, com.syrenix.data.ElementType type, boolean withNested)
	{
		// Delegates with an empty path, so the path-based flags stay false for the top node.
		this(tree, type, ArrayUtil.EMPTY_ARRAY);
		topLevel = true;
		// Children of the top node get a path holding only this node, and that one-element path
		// marks them inherited in the path constructor.
		Object[] stack = { this };
		switch(tree.getViewMode()) {
		case 0:
		case 4:
			addChildren(type.iterateCandidates(tree.showsChildSupertypes(), withNested), stack);
			break;
		case 1:
			if (tree.showsChildSupertypes()) {
				addChildren(type.iterateAllDescendants(true, withNested), stack);
				StateStore list = new StateStore();
				type.collectDescendantsInto(list, false);
				for(Enumeration en=children(); en.hasMoreElements(); ) {
					DocNode node= (DocNode)en.nextElement();
					if (!(node instanceof com.syrenix.gui.typeexplorer.TypeTreeNode)) continue;
					com.syrenix.gui.typeexplorer.TypeTreeNode ttn = ((com.syrenix.gui.typeexplorer.TypeTreeNode)node);
					com.syrenix.data.ElementType child = ttn.type;
					// Each descendant's inherited flag is overwritten with type.hasChild, and
					// notDefined marks non-wildcard descendants missing from the collected
					// descendant list.
					ttn.inherited = type.hasChild(child);
					ttn.notDefined = !child.isWildcard() && !list.contains(child.getIndex());
				}
			}
			else {
				addChildren(type.iterateAllDescendants(false, withNested), stack);
				for(Enumeration en=children(); en.hasMoreElements(); ) {
					DocNode node = (DocNode)en.nextElement();
					if (!(node instanceof com.syrenix.gui.typeexplorer.TypeTreeNode)) continue;
					com.syrenix.gui.typeexplorer.TypeTreeNode ttn = ((com.syrenix.gui.typeexplorer.TypeTreeNode)node);
					ttn.inherited = type.hasChild(ttn.type);
				}
			}
			break;
		case 2:
			addChildren(type.iterateCandidates(tree.showsChildSupertypes(), withNested), stack);
			break;
		case 3:
			// Related types get an empty path, so none of them carries an inherited, notDefined or
			// recursive flag.
			addChildren(type.iterateRelated(withNested), ArrayUtil.EMPTY_ARRAY);
			break;
		case 5:
			// Mode 5 lists the registry's default root alone or, when there is none, every
			// non-local type except referenced, flagged, abstract or hidden ones.
			com.syrenix.data.ElementType root = type.getOwner().getDefaultRoot();
			if (root!= null) {
				com.syrenix.gui.typeexplorer.TypeTreeNode node = new com.syrenix.gui.typeexplorer.TypeTreeNode(tree, root, stack);
				add(node);
				if (tree.isFlatView() && root.hasSubTypes()
				|| tree.showsAttributes() && root.hasAttributes())
				{
					// The placeholder makes the node expandable until loadChildren replaces it
					// with real children.
					node.add(new com.syrenix.gui.typeexplorer.TypeTreeNode());
				}
			}
			else for(Iterator it = type.getOwner().getNonLocalTypesSorted(false); it.hasNext(); ) {
				com.syrenix.data.ElementType t = (com.syrenix.data.ElementType) it.next();
				if (t.isReferenced() || t.isFlagged() || t.isAbstract() || t.isHidden()) continue;
				com.syrenix.gui.typeexplorer.TypeTreeNode node = new com.syrenix.gui.typeexplorer.TypeTreeNode(tree, t, stack);
				add(node);
				if (tree.isFlatView() && t.hasSubTypes()
					|| tree.showsAttributes() && t.hasAttributes())
				{
					node.add(new com.syrenix.gui.typeexplorer.TypeTreeNode());
				}
			}
			// This branch bypasses addChildren, so the loaded flag is set here.
			childrenLoaded = true;
			break;
		}
	}

	TypeTreeNode(SupertypeTree tree, com.syrenix.data.ElementType type, Object[] pathToRootNode)
	{
		super(tree);
		this.type = type;
		// Top-level nodes and wildcard types get no flags.
		if (pathToRootNode.length == 0 || type.isWildcard()) return;
		// notDefined comes from the direct parent, which is the last entry on the path.
		notDefined = ((TypeTreeNode)pathToRootNode[pathToRootNode.length-1]).type.hasDefaultValue(type);
		inherited = (pathToRootNode.length == 1);
		int i = pathToRootNode.length;
		// For path [A, B] and type A, the scan from the end reaches A and marks the node
		// recursive.
		while(--i >= 0) if (((TypeTreeNode)pathToRootNode[i]).type == type) {
			recursive = true;
			break;
		}
	}

	/**
	 *    Placeholder child of a node whose children are not loaded yet.
	 */

	private TypeTreeNode()
	{
		super(null);
	}

	String getTitle()
	{
		return type instanceof DsmTypeImpl ? "DSM Type Info" : "Element Type Info";
	}

	boolean matches(com.syrenix.data.ElementType type, com.syrenix.data.AttributeEntry attr)
	{
		return type == this.type && attr == null;
	}

	public String toString()
	{
		boolean globalName = true;
		// Modes 2 and 5 show local names; every other mode shows global names.
		switch(tree.getViewMode()) {
		case 2:
		case 5:
			globalName = false;
			break;
		}
		return type.getLocalizedName(globalName);
	}

	public String getTooltip(Object component, boolean withValue)
	{
		if (!withValue) return null;
		StringBuffer sb = new StringBuffer();
		sb.append(this.toString());
		int typeCode = type.getValueType();
		// Type code 1 adds no suffix; any other code appends its type name, "[]" for multi-valued
		// types and, for code 11, the reference target after "^".
		if (typeCode != 1) {
			// typeCode indexes DSMTypeConstants.TYPE_NAMES directly, so it must lie within that array.
			sb.append(": ").append(DSMTypeConstants.TYPE_NAMES[typeCode]);
			if (type.isMultiValued()) sb.append("[]");
			if (typeCode == 11) {
				com.syrenix.data.ElementType enr = type.getReferenceTarget();
				if (enr!=null)
					sb.append(" ^").append(enr.getName());
			}
		}
		return sb.toString();
	}

	com.syrenix.data.ElementType getType()
	{
		return type;
	}

	com.syrenix.data.ElementType getElementType()
	{
		return type;
	}

	boolean isTopLevel()
	{
		return topLevel;
	}

	boolean hasChildren()
	{
		return type.isCyclic();
	}

	boolean isRecursive()
	{
		return recursive;
	}

	boolean isMatched()
	{
		return matched;
	}

	boolean isInherited()
	{
		return inherited;
	}

	boolean isNotDefined()
	{
		return notDefined;
	}

	boolean isAbstractType()
	{
		return type != null && type.isAbstract();
	}

	boolean hasMatchingChild()
	{
		return hasMatchingChild;
	}

	private void addChildren(Iterator iterator, Object[] pathToRootNode)
	{
		// Attribute nodes are added before the type children.
		if (tree.showsAttributes()) addAttributeNodes();
		while(iterator.hasNext()) {
			com.syrenix.data.ElementType t = (com.syrenix.data.ElementType) iterator.next();
			com.syrenix.gui.typeexplorer.TypeTreeNode node = new com.syrenix.gui.typeexplorer.TypeTreeNode(tree, t, pathToRootNode);
			add(node);
			if (tree.isFlatView() && t.hasSubTypes()
				|| tree.showsAttributes() && t.hasAttributes())
			{
				node.add(new com.syrenix.gui.typeexplorer.TypeTreeNode());
			}
		}
		childrenLoaded = true;
	}

	private void addAttributeNodes()
	{
		for(Enumeration en = type.enumerateAttributes(); en.hasMoreElements(); ) {
			com.syrenix.data.AttributeEntry ste = (com.syrenix.data.AttributeEntry) en.nextElement();
			add(new com.syrenix.gui.typeexplorer.AttributeNode(this, ste));
		}
	}

	void loadChildren()
	{
		if (childrenLoaded) return;
		// While childrenLoaded is false, child 0, if present, is the placeholder.
		if (getChildCount() > 0) remove(0);
		if (tree.isFlatView())  {
			// addChildren also adds attribute nodes when attributes are shown; outside flat view
			// only attribute nodes are loaded.
			addChildren(type.iterateChildren(tree.showsChildSupertypes()), getPath());
		}
		else {
			addAttributeNodes();
		}
		childrenLoaded = true;
		// The tree is told that the structure under this node changed, so the view can update.
		tree.refreshStructure(this);
	}

	void updateSelection(StateStore list)
	{
		// The top-level node itself is never marked as matched.
		boolean newMatched = !topLevel ? list.contains(type.getIndex()) : false;
		boolean newMatchingChild = false;
		if (!isLeaf()) {
			DocNode firstChild = (DocNode) getFirstChild();
			// A child with a null tree is the placeholder; instead of loading the subtree, the
			// type is asked whether it reaches any listed type, and wildcard types count as not
			// matching.
			if (firstChild.tree == null)
				newMatchingChild = !type.isWildcard() && type.reachesAnyType(list, true);
			else for(Enumeration en = children(); en.hasMoreElements(); ) {
				DocNode node = (DocNode) en.nextElement();
				if (!(node instanceof com.syrenix.gui.typeexplorer.TypeTreeNode)) continue;
				com.syrenix.gui.typeexplorer.TypeTreeNode child = (com.syrenix.gui.typeexplorer.TypeTreeNode)node;
				// The recursion updates loaded children first, so their flags are current when
				// this node reads them.
				child.updateSelection(list);
				if (child.matched || child.hasMatchingChild) {
					newMatchingChild = true;
				}
			}
		}
		if (newMatched != matched || newMatchingChild != hasMatchingChild) {
			matched = newMatched;
			hasMatchingChild = newMatchingChild;
		}
	}

	DocNode findNode(com.syrenix.data.ElementType anchorType, com.syrenix.data.AttributeEntry attr)
	{
		// With an attribute, the search first finds the anchor type's node and then its attribute
		// node, and falls back to the type node if the attribute is absent.
		if (attr != null) {
			if (type == anchorType) {
				for(Enumeration en = children(); en.hasMoreElements(); ) {
					DocNode node = (DocNode) en.nextElement();
					if (node instanceof com.syrenix.gui.typeexplorer.AttributeNode
					&& ((com.syrenix.gui.typeexplorer.AttributeNode)node).getAttribute() == attr) return node;
				}
				return this;
			}
			for(Enumeration en=children(); en.hasMoreElements(); ) {
				DocNode node= (DocNode)en.nextElement();
				if (!(node instanceof com.syrenix.gui.typeexplorer.TypeTreeNode)) continue;
				com.syrenix.gui.typeexplorer.TypeTreeNode ttn = ((com.syrenix.gui.typeexplorer.TypeTreeNode)node);
				// A direct child with the anchor type is loaded first, so its attribute nodes
				// exist before they are searched.
				if (ttn.type == anchorType) {
					ttn.loadChildren();
					return ttn.findNode(anchorType, attr);
				}
			}
		}
		else {
			for(Enumeration en=children(); en.hasMoreElements(); ) {
				DocNode node = (DocNode)en.nextElement();
				if (node instanceof com.syrenix.gui.typeexplorer.TypeTreeNode && ((com.syrenix.gui.typeexplorer.TypeTreeNode)node).type == anchorType)
					return node;
			}
		}

		// In flat view only, the search descends into each non-recursive child whose type
		// isAncestor of the anchor, loading it on demand, and the first hit wins.
		if (tree.isFlatView()) {
			for(Enumeration en=children(); en.hasMoreElements(); ) {
				DocNode node = (DocNode)en.nextElement();
				if (!(node instanceof com.syrenix.gui.typeexplorer.TypeTreeNode)) continue;
				com.syrenix.gui.typeexplorer.TypeTreeNode ttn = ((com.syrenix.gui.typeexplorer.TypeTreeNode)node);
				if (!ttn.recursive && ttn.type.isAncestor(anchorType)) {
					ttn.loadChildren();
					DocNode n = ttn.findNode(anchorType, attr);
					if(n!=null) return n;
				}
			}
		}

		// Null means neither this node nor any searched subtree holds the target.
		return null;
	}

}
