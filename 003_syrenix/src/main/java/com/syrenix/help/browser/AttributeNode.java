package com.syrenix.help.browser;

import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.elementtype.Attribute;
import com.syrenix.elementtype.ElementType;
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
  
  private Attribute attrDef;
  private ElementType ownerType;

  AttributeNode(DocBrowserPanel tree, Attribute attrDef, ElementType ownerType) {
    super(tree, attrDef);
    kind = 9;
    this.attrDef = attrDef;
    this.ownerType = ownerType;
    // An attribute node can contain as a leaf the ElementType, which 
    // it references. If it has no references, it is already expanded.
    ElementType refELType = attrDef.getLinkedType();
    if( refELType != null )
      add(new ElementTypeNode(tree, refELType, true, null, null));
    else expanded = true;
  }//AttributeNode

  @Override
  public String toString() { return attrDef.getName(); }
  public int compareTo(Object o) {
    AttributeNode attr = (AttributeNode)o;
    // Ordering ignores case, so names differing only in case compare as equal. Comparing with
    // anything other than an AttributeNode fails the cast.
    return attrDef.getName().compareToIgnoreCase(attr.attrDef.getName());
  }//compareTo
  
  @Override
  public boolean isLeaf() {
    return attrDef.getLinkedType() == null;
  }//isLeaf
  
  final Attribute getDefinition() {
    return attrDef;
  }//getDefinition
  
  final String getName() {
    return attrDef.getName();
  }//getName

  boolean hasDifferentOwner() {
    // This compares references: it is true when the attribute's owner is a different ElementType
    // object from the one this node is shown under.
    return attrDef.getOwner() != ownerType;
  }//hasDifferentOwner

  /** Adds nodes for the heirs of the linked element type. */
  @Override
  void expand() {
    // Attributes without a linked type are marked expanded in the constructor, so refELType is not
    // null here. Heirs are added once, after the linked-type child.
    if( !expanded ) {
      ElementType refELType = attrDef.getLinkedType();
      Vector v = refELType.findHeirs();
      int n = v.size();
      if( n > 0 ) {
        for( int k = 0; k < n; k++ ) {
          ElementType heir = (ElementType)v.get(k);
          add(new ElementTypeNode(tree, heir, true, null, refELType));
        }//for
      }//if
      expanded = true;
      // The tree model must be notified after the children change or the displayed tree keeps its
      // old structure.
      tree.treeModel.nodeStructureChanged(this);
    }//if
  }//expand

  @Override
  final void collectPath(Vector steps, boolean expanded) {
    // This node's step is added before the parent's, so steps run from this attribute upward. The
    // parent must be a ValueNode.
    steps.add(new AttributeStep(tree.context.getDocModel(), attrDef.getName()));
    ((ValueNode)getParent()).collectPath(steps, expanded);
  }//collectPath

  @Override
  String getDescription() {
    return attrDef.describe(ownerType);
  }//getDescription

  @Override
  public String format(Object context, boolean widget) {
    // Only the widget form has text; otherwise null is returned.
    if( !widget )
      return null;
    StringBuffer buf = new StringBuffer();
    buf.append(attrDef.getName());
    
    int type = attrDef.getDsmType();
    // TYPE_NAMES is indexed by the type code and must cover every code an attribute can have.
    buf.append(" : ").append(DSMTypeConstants.TYPE_NAMES[type]);
    if( attrDef.isArray() ) 
      buf.append("[]");
    
    // Only type 11 shows a linked type, as " ^" plus the type name, after any "[]".
    if( type == 11 ) {
      ElementType refType = attrDef.getLinkedType();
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
    paths.add(Messages.formatMessage("hasAttr(%1%)", varName));
    
    if( attrDef.getDsmType() == 11 ) {
      ElementType refType = attrDef.getLinkedType();
      // "ElementType" is the variable name used when no linked type is defined.
      String eVar = Messages.toIdentifier((refType != null ? refType.getName() : "ElementType"));
      // referenced element(s)
      if( attrDef.isArray() ) {
        paths.add(Messages.formatMessage("getElementsByLinkAttr(%1%)", varName));
        paths.add(Messages.formatMessage("getElementByLinkAttr(%1%, index)", varName));
        paths.add(Messages.formatText("getElementByLinkAttr(%1%, index, %2%)", varName, eVar));
      }
      else {
        paths.add(Messages.formatMessage("getElementByLinkAttr(%1%)", varName));
        paths.add(Messages.formatText("getElementByLinkAttr(%1%, %2%)", varName, eVar));
      }
    }
    else {
      paths.add(Messages.formatMessage("hasAttrValue(%1%, value)", varName));
    }
    
    // This needs a grandparent. Value access is suggested only when that grandparent is a
    // ValueNode.
    boolean contextSensitive = (getParent().getParent() instanceof ValueNode);
    if( contextSensitive ) {
      // Null entries mark group separators in the collected list.
      paths.add(null); // separator
      addValueAccess(paths);
    }
    
    paths.add(null); // separator
    paths.add(pathString(true));
  }//collectSources

  /**
   * The generic getter is always suggested, followed by a typed getter for listed codes only.
   * Array attributes get only the QName variant.
   */
  private void addAttrAccess(Vector paths, String varName) {
    String suffix = null;
    if( attrDef.isArray() ) {
      paths.add(Messages.formatMessage("getAttrValues(%1%)", varName));
      switch( attrDef.getDsmType() ) {
      default: break;
      case 12: 
        suffix = "getAttrQNameValues(%1%)"; 
        break;
      }//switch
    }
    else {
      paths.add(Messages.formatMessage("getAttrValue(%1%)", varName));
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
      paths.add(Messages.formatMessage(suffix, varName));
  }//addAttrAccess

}//class AttributeNode
