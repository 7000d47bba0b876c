/*
 * Represents one attribute of an element type in the help tree and supplies its label, widget
 * text, HTML description and suggested source snippets. The constructor adds at most one child,
 * for the element type the attribute references. Later, expand() appends nodes for that type's
 * heirs. collectSources fills a list of snippet strings, with nulls as separators, and ends with a
 * location path. collectPath builds that path by adding this attribute's step and then handing the
 * list up to the parent ValueNode.
 */
package com.syrenix.help.browser;

import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.path.AttributeStep;
import com.syrenix.util.Messages;

import java.util.Vector;

//###################################################################
//Attribute Node
//###################################################################

/** Node in the help tree, representing an attribute of some 
  * element type. 
  */
class AttributeNode extends ValueNode implements Comparable {
  
  private AttributeEntry attrDef;
  private ElementType ownerType;

  /**
   * ownerType is the type under which the node is shown and may differ from the definition's own
   * element type; getDescription and hasDifferentOwner both depend on it.
   */
  AttributeNode(DocBrowserPanel tree, AttributeEntry attrDef, ElementType ownerType) {
    super(tree, attrDef);
    kind = 9;
    this.attrDef = attrDef;
    this.ownerType = ownerType;
    // An attribute node can contain as a leaf the ElementType, which 
    // it references. If it has no references, it is already expanded.
    ElementType refELType = attrDef.getReferenceTarget();
    if( refELType != null )
      add(new ElementTypeNode(tree, refELType, true, null, null));
    else expanded = true;
  }//AttributeNode

  @Override
  public String toString() { return attrDef.getAttributeName(); }
  /**
   * Orders nodes by attribute name, ignoring case, so "id" sorts before "Name"; a
   * non-AttributeNode argument fails the cast.
   */
  public int compareTo(Object o) {
    AttributeNode attr = (AttributeNode)o;
    return attrDef.getAttributeName().compareToIgnoreCase(attr.attrDef.getAttributeName());
  }//compareTo
  
  @Override
  public boolean isLeaf() {
    return attrDef.getReferenceTarget() == null;
  }//isLeaf
  
  final AttributeEntry getDefinition() {
    return attrDef;
  }//getDefinition
  
  final String getName() {
    return attrDef.getAttributeName();
  }//getName

  /**
   * Compares by identity with the type returned by the definition's getElementType, not by name.
   */
  boolean hasDifferentOwner() {
    return attrDef.getElementType() != ownerType;
  }//hasDifferentOwner

  /** Adds nodes for the heirs of the linked element type. */
  @Override
  void expand() {
    // When the attribute has no reference target the constructor already set expanded, so
    // findHeirs is only reached with a non-null type. Heirs are appended after the reference child
    // added at construction.
    if( !expanded ) {
      ElementType refELType = attrDef.getReferenceTarget();
      Vector v = refELType.findHeirs();
      int n = v.size();
      if( n > 0 ) {
        for( int k = 0; k < n; k++ ) {
          ElementType heir = (ElementType)v.get(k);
          add(new ElementTypeNode(tree, heir, true, null, refELType));
        }//for
      }//if
      expanded = true;
      // Tells the tree model the children changed so the view shows the newly added heirs.
      tree.treeModel.nodeStructureChanged(this);
    }//if
  }//expand

  @Override
  final void collectPath(Vector steps, boolean expanded) {
    // This node's step is added before the parent's, so the list runs from this attribute upward;
    // the parent must be a ValueNode.
    steps.add(new AttributeStep(tree.context.getDocModel(), attrDef.getAttributeName()));
    ((ValueNode)getParent()).collectPath(steps, expanded);
  }//collectPath

  @Override
  String getDescription() {
    return attrDef.describe(ownerType);
  }//getDescription

  @Override
  public String format(Object context, boolean widget) {
    // Non-widget formatting yields null.
    if( !widget )
      return null;
    StringBuffer buf = new StringBuffer();
    buf.append(attrDef.getAttributeName());
    
    int type = attrDef.getDsmType();
    // The DSM type indexes TYPE_NAMES directly; a multi-valued attribute "title" gives "title :
    // <type name>[]".
    buf.append(" : ").append(DSMTypeConstants.TYPE_NAMES[type]);
    if( attrDef.isMultiValued() ) 
      buf.append("[]");
    
    // Only for DSM type 11 with a non-null target is " ^" plus the target's name appended.
    if( type == 11 ) {
      ElementType refType = attrDef.getReferenceTarget();
      if( refType != null )
        buf.append(" ^").append(refType.getName());
    }
    return buf.toString();
  }//format

  @Override
  void collectSources(Vector paths) {
    String attrName = getName();
    String varName = Messages.toIdentifier(attrName);
    paths.add(attrName); // Name
    
    // value(s)
    addAttrAccess(paths, varName);
    // check presence
    paths.add(Messages.format("hasAttr(%1%)", varName));
    
    if( attrDef.getDsmType() == 11 ) {
      ElementType refType = attrDef.getReferenceTarget();
      // Falls back to "ElementType" for the variable name when no target is set, so the typed
      // overloads still get a placeholder.
      String eVar = Messages.toIdentifier((refType != null ? refType.getName() : "ElementType"));
      // referenced element(s)
      if( attrDef.isMultiValued() ) {
        paths.add(Messages.format("getElementsByLinkAttr(%1%)", varName));
        paths.add(Messages.format("getElementByLinkAttr(%1%, index)", varName));
        paths.add(Messages.format("getElementByLinkAttr(%1%, index, %2%)", varName, eVar));
      }
      else {
        paths.add(Messages.format("getElementByLinkAttr(%1%)", varName));
        paths.add(Messages.format("getElementByLinkAttr(%1%, %2%)", varName, eVar));
      }
    }
    else {
      paths.add(Messages.format("hasAttrValue(%1%, value)", varName));
    }
    
    // Value-access snippets are offered only when the grandparent is itself a ValueNode.
    boolean contextSensitive = (getParent().getParent() instanceof ValueNode);
    if( contextSensitive ) {
      paths.add(null); // separator
      addValueAccess(paths);
    }
    
    // A null entry separates groups; the final entry is the expanded location path.
    paths.add(null); // separator
    paths.add(pathString(true));
  }//collectSources

  private void addAttrAccess(Vector paths, String varName) {
    // Only some DSM types get a second, typed getter; any other type adds just the generic
    // getValue/getValues call, and multi-valued attributes get a typed one only for type 12.
    String suffix = null;
    if( attrDef.isMultiValued() ) {
      paths.add(Messages.format("getAttrValues(%1%)", varName));
      switch( attrDef.getDsmType() ) {
      default: break;
      case 12: 
        suffix = "getAttrQNameValues(%1%)"; 
        break;
      }//switch
    }
    else {
      paths.add(Messages.format("getAttrValue(%1%)", varName));
      switch( attrDef.getDsmType() ) {
      default: break;
      case 12: 
        suffix = "getAttrQNameValue(%1%)"; 
        break;
      case 2: 
        suffix = "getAttrStringValue(%1%)"; 
        break;
      case 3: 
        suffix = "getAttrNumberValue(%1%)"; 
        break;
      case 4: 
        suffix = "getAttrIntValue(%1%)"; 
        break;
      case 5: 
        suffix = "getAttrBooleanValue(%1%)"; 
        break;
      case 6: 
      case 7: 
      case 8: 
        suffix = "getAttrDateValue(%1%)"; 
        break;
      }//switch
    }
    if( suffix != null )
      paths.add(Messages.format(suffix, varName));
  }//addAttrAccess

}//class AttributeNode
