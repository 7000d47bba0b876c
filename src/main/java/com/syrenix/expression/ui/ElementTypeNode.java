/*
 * Represents one element type as a node in the reference tree, below a parent type, an attribute,
 * or at the top. Children are built lazily: loadChildren adds attribute nodes and then subtype
 * nodes, each group sorted. refreshChildren rebuilds the subtype nodes later and keeps existing
 * ones so their loaded subtrees survive. collectExpression and collectPathNames climb the parent
 * chain to build location rules and the expression strings offered for this node.
 */
package com.syrenix.expression.ui;

import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.path.LocationRule;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Orders nodes so a wildcard type comes before named types and the rest sort by displayed name,
 * ignoring case.
 */
class ElementTypeNode extends ValueNode implements Comparable {
    private ElementType elementType;
    private boolean useGlobalName;
    private boolean checked = false;

    /**
     * Type whose child this node was created as; null for nodes built with the four-argument
     * constructor.
     */
    private ElementType parentType = null;
    /**
     * Set only through the first constructor; this class passes null for it when it creates child
     * nodes.
     */
    private ElementType ancestorType = null;

    ElementTypeNode(ReferenceTreePanel owner, ElementType type,
            boolean useGlobalName, ElementType parent, ElementType ancestor) {
        super(owner, type);
        this.kind = NODE_KIND_ELEMENT_TYPE;

        this.elementType = type;
        this.parentType = parent;
        this.ancestorType = ancestor;
        this.useGlobalName = useGlobalName;
    }

    ElementTypeNode(ReferenceTreePanel owner, ElementType type,
            boolean useGlobalName, boolean checked) {
        super(owner, type);
        this.kind = NODE_KIND_ELEMENT_TYPE;

        this.elementType = type;
        this.useGlobalName = useGlobalName;
        this.checked = checked;
    }

    public String toString() {
        return elementType.getLocalizedName(useGlobalName);
    }

    public int compareTo(Object otherNode) {
        ElementTypeNode node = (ElementTypeNode)otherNode;

        if (node.elementType == this.elementType)
            return 0;
        if (this.elementType.isWildcard())
            return -1;
        if (node.elementType.isWildcard())
            return 1;

        return this.toString().compareToIgnoreCase(node.toString());
    }


    public boolean getAllowsChildren() {
        return elementType.hasAttributes() || elementType.hasSubTypes();
    }

    ElementType getType() {
        return elementType;
    }

    /**
     * Because && binds tighter than ||, the node is selectable when the parent has a default value
     * for this type, or whenever an ancestor type was supplied.
     */
    boolean isSelectable() {
        return
            parentType != null && parentType.hasDefaultValue(elementType) ||
            ancestorType != null;
    }

    boolean isExcludedByParent() {
        return parentType != null && parentType.isFixedChild(this.elementType);
    }

    boolean isChecked() {
        return this.checked;
    }

    /**
     * Notifies the tree model only on a real change, which avoids needless repaint events.
     */
    void setChecked(boolean yes) {
        if (this.checked != yes) {
            this.checked = yes;
            owner.treeModel.nodeChanged(this);
        }
    }

    /**
     * Does nothing until loadChildren has run or when the type has no subtypes. Recurses into
     * child type nodes either way.
     */
    void refreshChildren() {
        if (!loaded || !elementType.hasSubTypes())
            return;

        // Full rebuild path: the child type list may have changed, so existing type nodes are
        // stashed by type index and reused where their type still appears. Types that are no
        // longer listed lose their nodes.
        if (elementType.hasInheritedChildren()) {
            Vector tails = new Vector();

            // Save ElementTypeNodes in hash by index
            StateStore index = new StateStore();
            Enumeration children = this.children();
            while (children.hasMoreElements()) {
                ValueNode child = (ValueNode)children.nextElement();

                if (child instanceof ElementTypeNode) {
                    index.put(((ElementTypeNode)child).elementType.getIndex(), child);
                }
                else
                    tails.add(child); // Save other nodes
            }

            // Non-type children are put back first, which keeps the order loadChildren set up:
            // attributes, then subtypes.
            this.removeAllChildren();

            // Append saved non-ElementTypeNode nodes
            for (children = tails.elements(); children.hasMoreElements();)
                this.add((AttributeNode)children.nextElement());

            tails.clear();

            // Insert ElementTypeNode nodes
            Iterator iterator = elementType.iterateChildren(ReferenceTreePanel.showChildSupertypes);
            while (iterator.hasNext()) {
                ElementType type = (ElementType)iterator.next();

                // A reused node keeps its own loaded subtree and is refreshed in turn; a type seen
                // for the first time gets a fresh, unloaded node.
                ElementTypeNode node = (ElementTypeNode)index.get(type.getIndex());
                if (node != null) {
                    node.refreshChildren();
                }
                else {
                    node = new ElementTypeNode(owner, type, this.useGlobalName, this.elementType, null);
                }
                tails.add(node);
            }
            Collections.sort(tails);

            for (children = tails.elements(); children.hasMoreElements();)
                this.add((ElementTypeNode)children.nextElement());

            owner.treeModel.nodeStructureChanged(this);
        }
        else {
            for (Enumeration children = this.children(); children.hasMoreElements();) {
                ValueNode child = (ValueNode)children.nextElement();
                if (child instanceof ElementTypeNode) {
                    ((ElementTypeNode)child).refreshChildren();
                }
            }
        }
    }

    /**
     * Runs once per node; the loaded flag keeps later calls from adding duplicate children.
     */
    void loadChildren() {
        if (!loaded) {
            Vector children = new Vector();

            // first add attributes
            Enumeration enumeration = elementType.enumerateAttributes();
            while (enumeration.hasMoreElements()) {
                AttributeEntry attribute = (AttributeEntry)enumeration.nextElement();
                children.add(new AttributeNode(owner, attribute, elementType));
            }
            Collections.sort(children);

            for (enumeration = children.elements();
                    enumeration.hasMoreElements();)
                this.add((AttributeNode)enumeration.nextElement());

            //then add subtypes
            children.clear();

            Iterator iterator = elementType.iterateChildren(ReferenceTreePanel.showChildSupertypes);
            while (iterator.hasNext()) {
                ElementType child = (ElementType)iterator.next();
                children.add(new ElementTypeNode(owner, child, this.useGlobalName, this.elementType, null));
            }
            Collections.sort(children);

            for (enumeration = children.elements();
                    enumeration.hasMoreElements();)
                this.add((ElementTypeNode)enumeration.nextElement());

            this.loaded = true;
            owner.treeModel.nodeStructureChanged(this);
        }
    }

    /**
     * Builds the path from leaf to root by inserting each rule at index 0 and then asking the
     * parent to continue, so the finished vector reads from root to this node.
     */
    final void collectExpression(Vector expr, boolean a) {
        TypeRegistry r = owner.context.getTypeRegistry();

        TreeNode tn = getParent();

        if (tn instanceof ValueNode) {
            // Under an attribute, the rule also carries the attribute name, and the climb skips
            // the attribute node and continues from its parent.
            if (tn instanceof AttributeNode) {
                expr.insertElementAt(new LocationRule(r, 8,
                        ((AttributeNode)tn).getName(), this.elementType), 0);
                tn = tn.getParent();
            }
            else
                expr.insertElementAt(new LocationRule(r, this.elementType), 0);

            ((ValueNode)tn).collectExpression(expr, a);
        }
        else if (a) {
            expr.insertElementAt(new LocationRule(r, this.elementType), 0);
        }
    }

    String getDescription() {
        return elementType.getHtmlDescription(parentType, ancestorType);
    }

    /**
     * Returns null when a is false. Otherwise gives the display name plus the value type name,
     * suffixed with [] for multi-valued types, unless the value type is 1.
     */
    public String getTooltipText(Object oldValue, boolean a) {
        if (!a)
            return null;

        StringBuffer sb = new StringBuffer();
        sb.append(toString());

        int vtype = elementType.getValueType();

        if (vtype != 1) {
            sb.append(" : ").append(DSMTypeConstants.TYPE_NAMES[vtype]);
            if (elementType.isMultiValued())
                sb.append("[]");
        }

        return sb.toString();
    }

    /**
     * Fills the list with expression texts for this node. A null entry is added between groups.
     */
    void collectPathNames(Vector names) {
        String name = elementType.isWildcard() ? "*" : elementType.getName();

        String quotedName = Messages.quote(name);

        names.add(name);
        names.add(Messages.format("instanceOf(%1%)", quotedName));

        // Local types also get entries under their global name.
        if (elementType.isLocal()) {
            names.add(elementType.getGlobalName());
            names.add(Messages.format("instanceOf(%1%)",
                Messages.quote(elementType.getGlobalName())));
        }
        names.add(null);
        names.add(Messages.format("hasChild(%1%)", quotedName));
        names.add(Messages.format("findChild(%1%)", quotedName));
        names.add(Messages.format("findChildren(%1%)", quotedName));
        names.add(Messages.format("countChildren(%1%)", quotedName));

        TreeNode parent = this.getParent();

        if (parent instanceof ValueNode) {
            // LPath lookups are added only when both the parent and the grandparent are value
            // nodes, so a type directly under the top level gets none.
            if (parent.getParent() instanceof ValueNode) {
                names.add(null);
                String path = Messages.quote(getExpressionPath(false));
                names.add(Messages.format("findElementByLPath(%1%)", path));
                names.add(Messages.format("findElementsByLPath(%1%)", path));
                names.add(Messages.format("countElementByLPath(%1%)", path));
            }
            names.add(null);
            names.add(getExpressionPath(true));
        }
        if (this.elementType.getValueType() != 1) {
            names.add(null);
            collectValueExpr(names);
        }
    }

}
