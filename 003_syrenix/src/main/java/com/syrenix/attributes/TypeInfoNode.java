/*
 * A tree node for one ElementType in an AttributeTree. It loads its first level when built and
 * deeper levels lazily. The top-level constructor picks children according to the tree's view
 * mode. Each child node receives the path of its ancestor nodes and derives its flagged, direct
 * and recursive flags from that path. A node that could be expanded but is not yet loaded gets an
 * empty placeholder child whose tree is null, and expand replaces that placeholder with real
 * children and notifies the tree. updateState pushes a StateStore of matching type indexes down
 * through the loaded nodes. findNode locates a type or attribute node, expanding nodes as it goes.
 */
package com.syrenix.attributes;

import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.StateStore;
import com.syrenix.data.AttributeEntry;
import com.syrenix.elementtype.DocumentElementType;
import com.syrenix.data.ElementType;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * A tree node representing an element type in the element type tree.
 */

public final class TypeInfoNode extends ElementTreeNode
{

private ElementType type = null;
private boolean childrenLoaded = false, topLevel = false, recursive = false;
private boolean matched = false, descendantMatched = false;
private boolean direct = false, flagged = false;

/**
 * Constructor for top-level nodes.
 */

TypeInfoNode(AttributeTree tree, ElementType type, boolean incl_builtin)
{
    // An empty path means the delegated constructor sets none of the path-derived flags for the
    // top node.
    this(tree, type, ArrayUtil.EMPTY_ARRAY);
    topLevel = true;
    // Children built with this one-element path come out as direct.
    Object[] typePath = new Object[] {this};
    // View modes not listed here add no children and leave childrenLoaded false, so a later expand
    // loads members.
    switch (tree.getViewMode())  // build the next level
    {
        case 0:
        case 4:

            Iterator types = type.iterateChildren(incl_builtin);
            addChildren(types, typePath);
            break;
            
        // Mode 1 lists ancestors. It then overrides each child's path-based flags: direct is true
        // when this type has the child as a direct child, and flagged is true when the child is
        // not a wildcard and its index is missing from this type's ancestor set. Attribute nodes
        // added first are skipped by the instanceof test.
        case 1:

            types = type.iterateAncestors(incl_builtin);
            addChildren(types, typePath);

            StateStore positions = type.getAncestorSet();
            
            for (Enumeration en = children(); en.hasMoreElements(); )
            {
                ElementTreeNode child = (ElementTreeNode) en.nextElement();
                if (child instanceof TypeInfoNode)
                { 
                    TypeInfoNode tn = (TypeInfoNode) child;
                    ElementType tchild = tn.type;
                    tn.direct = type.hasChild(tchild);
                    tn.flagged = ! (tchild.isWildcard()) && !positions.contains(tchild.getIndex());
                }
            }
            break;
            
        // Mode 2 loads the same children as modes 0 and 4. Only toString differs, showing
        // unqualified names.
        case 2:

            addChildren(type.iterateChildren(incl_builtin), typePath);
            break;
            
        case 3:

            // Passing an empty path leaves related types with no flagged, direct or recursive
            // values.
            addChildren(type.iterateRelated(incl_builtin), ArrayUtil.EMPTY_ARRAY);
            break;
            
        case 5:

            // Mode 5 takes the types accepted by the type's owner rather than types tied to this
            // type. Wildcard types are kept even when referenced, flagged or abstract.
            for (Iterator itr = type.getOwner().iterateAccepted(incl_builtin);
                    itr.hasNext(); )
            {
                ElementType acptype = (ElementType) itr.next();
                
                // skip referenced, flagged and abstract types that are not builtin
                if (!acptype.isWildcard() &&
                        (acptype.isReferenced() || acptype.isFlagged()
                            || acptype.isAbstract()))
                    continue;
                
                TypeInfoNode node = new TypeInfoNode(tree, acptype, typePath);
                add(node);
                
                // add an "empty" child as a placeholder for expandability
                // indicator
                
                if ((tree.isFlat() && acptype.hasSubTypes()) ||
                        (tree.isShowAttributes() && acptype.hasAttributes()))
                    node.add(new TypeInfoNode());
            }
            
            // The loop above does not go through addChildren, so the flag has to be set here.
            childrenLoaded = true;
            break;
    }
}

/**
 * Constructor used by TypeInfoNode.
 */

TypeInfoNode(AttributeTree tree, ElementType type, Object[] typePath)
{   
    super(tree);
    this.type = type;

    // The flags are computed only when there is a parent node and the type is not a wildcard.
    // Otherwise they all stay false.
    if (typePath.length > 0 && !type.isWildcard())
    {
        // is this type flagged as a member of its parent?

        ElementType parent_type = ((TypeInfoNode) typePath[typePath.length-1]).type;
        // The parent is the last node in the path. For a path [A, B] the parent is B.
        flagged = parent_type.hasDefaultValue(type);

        // is this a 'direct' member (i.e. parent is top-level node)?

        direct = typePath.length == 1;
        
        // is this type recursive (i.e. an ancestor is the same type)?
        
        for(int j = typePath.length; --j >= 0; )
        {
            // The scan runs from the nearest ancestor outward and compares identity. For a path
            // [A, B] with this type being A, recursive becomes true, and findNode will then not
            // descend into this node.
            TypeInfoNode ancs = (TypeInfoNode) typePath[j];
            if (ancs.type == type) { recursive = true; break; }
        }
    }
}

/**
 * Empty constructor for 'placeholder' child nodes.
 */

private TypeInfoNode() { super(null); }

@Override
String typeLabel() { return type instanceof DocumentElementType ?
        "DSM Type Info" : "Element Type Info"; }

/**
 * Matches only the node for the type itself, never a request for one of its attributes.
 */
@Override
boolean matches(ElementType el, AttributeEntry attr) { return el == type && attr == null; }

@Override
public String toString()
{    
    // Names are qualified in every view mode except 2 and 5.
    boolean qualify = true;
    
    switch (tree.getViewMode())
    {
        case 2:
        case 5:
            qualify = false;
            break;
    }
    
    return type.getLocalizedName(qualify);
}

public String describe(Object range, boolean for_dlg)
{
    // Outside a dialog there is no description.
    if (!for_dlg) return null;
    
    StringBuffer buf = new StringBuffer();
    buf.append(toString());
    
    // A DSM kind of 1 adds nothing. Any other kind appends ": " and its name from TYPE_NAMES
    // indexed by the kind, then "[]" if multi-valued, and for kind 11 " ^" plus the reference
    // target's name when there is one. For example, a multi-valued kind 11 node referring to T
    // ends in "[] ^T".
    int dsmtype = type.getDsmType();
    if (dsmtype != 1)
    {
        buf.append(": ").append(DSMTypeConstants.TYPE_NAMES[dsmtype]);
        if (type.isMultiValued())
            buf.append("[]");
        if (dsmtype == 11)
        {
            ElementType let = type.getReferenceTarget();
            if (let != null)
                buf.append(" ^").append(let.getName());
        }
    }
    return buf.toString();
}

ElementType getTypeRef() { return type; }
@Override
ElementType getType() { return type; }
boolean isTopLevel() { return topLevel; }
boolean isUnresolved() { return type.isCyclic(); }

boolean isRecursive() { return recursive; }
boolean isDirect() { return direct; }
boolean isFlagged() { return flagged; }
boolean isAbstractType() { return type != null && type.isAbstract(); }

boolean hasDescendantMatched() { return descendantMatched; }
boolean isMatched() { return matched; }

private void addChildren(Iterator types, Object[] typePath)
{
    // When attributes are shown, they are added before the types, so attribute nodes come first
    // among the children.
    if (tree.isShowAttributes()) addMembers();
    
    while (types.hasNext())
    {
        ElementType atype = (ElementType) types.next();
        
        // Each child gets the same path. A child gets a placeholder when a flat tree shows
        // subtypes it has, or when attributes are shown and it has some.
        TypeInfoNode node = new TypeInfoNode(tree, atype, typePath);
        add(node);
        
        // add an "empty" child as a placeholder for expandability
        // indicator
        
        if ((tree.isFlat() && atype.hasSubTypes()) ||
                (tree.isShowAttributes() && atype.hasAttributes()))
            node.add(new TypeInfoNode());
    }
    
    childrenLoaded = true;
}

private void addMembers()
{
    for (Enumeration en = type.enumerateAttributes(); en.hasMoreElements(); )
    {
        AttributeEntry attr = (AttributeEntry) en.nextElement();
        AttributeValueNode node = new AttributeValueNode(this, attr);
        add(node);
    }
}

/**
 * Loads children lazily. Child 0, if any, is the placeholder when childrenLoaded is false. A flat tree
 * loads member types with this node's full path, so recursion is detected; otherwise only
 * attributes are loaded.
 */
void expand()
{
    // The flag stops a second expand from adding the children again.
    if (!childrenLoaded)
    {
        if (getChildCount() > 0) remove(0); // remove the placeholder child
        if (tree.isFlat())
            addChildren(type.iterateMembers(), getPath());
        else
            addMembers();
        
        childrenLoaded = true;
        
        // The structure is announced only after the placeholder is removed and the real children
        // are added.
        tree.fireStructureChanged(this);
    }
}

void updateState(StateStore pos_info)
{
    // A top-level node is never matched itself; only its descendants can be.
    boolean newmatched = false;
    
    if (!topLevel)
        newmatched = pos_info.contains(type.getIndex());

    boolean ndesc_matched = false;
    
    // If the first child is a placeholder (its tree is null), nothing below is loaded, so the type
    // is asked whether it reaches any matching index. For wildcards that question is not asked,
    // and they get no descendant match. Otherwise loaded type children are updated recursively,
    // and any match among them marks this node.
    if (!isLeaf())
    {
        ElementTreeNode chnode = (ElementTreeNode) getFirstChild();
        if (chnode.tree == null)
        {
            // the first child is a placeholder, so ask the type itself
            // whether it reaches a matching position
            
            if (!type.isWildcard())
                ndesc_matched = type.reachesAnyType(pos_info, true);
        }
        else
            for (Enumeration en = children(); en.hasMoreElements(); )
            {
                // Attribute nodes hold no match state and are skipped.
                ElementTreeNode child = (ElementTreeNode) en.nextElement();
                if (!(child instanceof TypeInfoNode)) continue;
                TypeInfoNode node = (TypeInfoNode) child;
                node.updateState(pos_info);
                if (node.matched || node.descendantMatched)
                    ndesc_matched = true;
            }
    }
    
    if (matched != newmatched || descendantMatched != ndesc_matched)
    {
        matched = newmatched;
        descendantMatched = ndesc_matched;
    }
}

ElementTreeNode findNode(ElementType el, AttributeEntry attr)
{
    // When attr is given, the target is the attribute node under the node for el. When attr is
    // null, the target is the node for el itself.
    if (attr != null)  // trying to locate an AttributeValueNode
    {
        if (this.type == el)
        {
            for (Enumeration en = children(); en.hasMoreElements(); )
            {
                ElementTreeNode child = (ElementTreeNode) en.nextElement();
                
                if (child instanceof AttributeValueNode)
                {
                    AttributeValueNode attrnode = (AttributeValueNode) child;
                    if (attrnode.getValue() == attr)
                        return attrnode;
                }
            }
            // If the type matches but the attribute is not among the children, the search falls
            // back to the type's own node.
            return this;  // if we couldn't find it, return the current node
        }
        else
            for (Enumeration en = children(); en.hasMoreElements(); )
            {
                ElementTreeNode child = (ElementTreeNode) en.nextElement();
                if (!(child instanceof TypeInfoNode)) continue;
                TypeInfoNode chnode = (TypeInfoNode) child;
                // A direct child of the wanted type is expanded first, so its attribute nodes
                // exist when the recursive call searches them.
                if (chnode.type == el)
                {
                    chnode.expand();
                    return chnode.findNode(el, attr);
                }
            }
    }
    else
    {
        // Without an attribute, only the immediate children are checked before the descendant
        // search below.
        for (Enumeration en = children(); en.hasMoreElements(); )
        {
            ElementTreeNode child = (ElementTreeNode) en.nextElement();
            if (child instanceof TypeInfoNode)
            {
                TypeInfoNode tnode = (TypeInfoNode) child;
                if (tnode.type == el)
                    return tnode;
            }
        }
    }
    // continue looking for our target, but this time check descendants
    
    if (tree.isFlat())
        for (Enumeration en = children(); en.hasMoreElements(); )
        {
            // Descendants are searched only in a flat tree. Each child whose type is an ancestor
            // of el is expanded and searched in turn, and the first hit wins.
            ElementTreeNode child = (ElementTreeNode) en.nextElement();
            if (!(child instanceof TypeInfoNode)) continue;
            TypeInfoNode tinfo = (TypeInfoNode) child;
            // Recursive nodes are skipped, so the search cannot keep descending through a type
            // that repeats.
            if (tinfo.recursive) continue;
            
            if (tinfo.type.isAncestor(el))
            {
                tinfo.expand();

                Object found = tinfo.findNode(el, attr);
                if (found != null)
                    return (ElementTreeNode) found;
            }
        }
    
    // Null means el was not reached from this node.
    return null;
}
}
