/*
 * Represents one attribute declaration in the reference tree and produces the expression snippets
 * offered for it. When the attribute has a reference target, the constructor adds a node for that
 * element type and leaves loaded false, so loadChildren later appends one node per heir of the
 * target. Otherwise the node starts loaded and childless. For expressions, this node adds its own
 * label and then hands the same vector to its parent ValueNode.
 */
package com.syrenix.expression.ui;

import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.path.PathLabel;
import com.syrenix.util.Messages;

import java.util.Vector;

class AttributeNode extends ValueNode implements Comparable {

   private AttributeEntry declaration;
   /**
    * Element type this attribute is listed under. isDifferentParent compares it by identity with
    * the declaring type, and getDescription passes it on.
    */
   private ElementType parentType;

   AttributeNode(ReferenceTreePanel owner, AttributeEntry declaration,
                                                          ElementType parentType) {
      super(owner, declaration);
      this.kind = NODE_KIND_ATTRIBUTE;
      this.declaration = declaration;
      this.parentType = parentType;

      ElementType refType = declaration.getReferenceTarget();
      if (refType != null)
         add(new ElementTypeNode(owner, refType, true, null, null));
      else
         loaded = true;
   }

   public String toString() {
      return declaration.getAttributeName();
   }

   /**
    * Sorts by name, ignoring case; a non-AttributeNode argument makes the cast throw
    * ClassCastException.
    */
   public int compareTo(Object other) {
      AttributeNode otherAttr = (AttributeNode)other;
      return this.declaration.getAttributeName()
             .compareToIgnoreCase(otherAttr.declaration.getAttributeName());
   }

   public boolean getAllowsChildren() {
      return declaration.getReferenceTarget() != null;
   }

   final AttributeEntry getDeclaration() {
      return declaration;
   }

   final String getName() { return declaration.getAttributeName(); }

   boolean isDifferentParent() {
      return declaration.getElementType() != parentType;
   }

   void loadChildren() {
      // loaded is false only when the constructor found a reference target, so the heirs are added
      // after the target node already added there.
      if (!loaded) {
         ElementType refType = declaration.getReferenceTarget();
         Vector children = refType.getHeirs();
         int n = children.size();
         if (n > 0) {
            for (int i = 0; i < n; i++) {
               ElementType heir = (ElementType)children.get(i);
               add(new ElementTypeNode(owner, heir, true, null, refType));
            }
         }
         loaded = true;
         // Without this event the tree view would not show the new children.
         owner.treeModel.nodeStructureChanged(this);
      }
   }

   final void collectExpression(Vector path, boolean asSelected) {
      // The path is built leaf first: this label goes in before the parent appends its own steps.
      // The cast needs the parent to be a ValueNode.
      path.add(new PathLabel(owner.context.getTypeRegistry(), declaration.getAttributeName()));
      ((ValueNode)getParent()).collectExpression(path, asSelected);
   }

   String getDescription() {
      return declaration.getHtmlDescription(parentType);
   }

   public String getTooltipText(Object value, boolean selected) {
      // Unselected nodes get no tooltip. A multi-valued reference attribute items targeting Item
      // yields items, then " : ", then TYPE_NAMES[11], then [] and " ^Item".
      if (!selected) return null;
      StringBuffer buf = new StringBuffer();
      buf.append(declaration.getAttributeName());
      int valueType = declaration.getValueType();
      buf.append(" : ").
             append(DSMTypeConstants.TYPE_NAMES[valueType]);
      if (declaration.isMultiValued())  buf.append("[]");
      // 11 is the element reference type
      if (valueType == 11) {
         ElementType elType = declaration.getReferenceTarget();
         if (elType != null) buf.append(" ^").append(elType.getName());
      }
      return buf.toString();
   }

   /**
    * Entries come in a fixed order: the bare name, the getAttrValue-style calls, hasAttr, then
    * either the link-attribute calls for reference attributes or hasAttrValue for the rest.
    */
   void collectPathNames(Vector paths) {
       String name = getName();
       String attrLiteral = Messages.quote(name);

       paths.add(name);

       collectAttrCalls(paths, attrLiteral);

       paths.add(Messages.format("hasAttr(%1%)", attrLiteral));
       if (declaration.getValueType() == 11) {
           ElementType refType = declaration.getReferenceTarget();
           // Without a target, the generic name ElementType is quoted instead.
           String typeLiteral = Messages.quote(refType != null ? refType.getName() : "ElementType");
           if (declaration.isMultiValued()) {
              paths.add(Messages.format("getElementsByLinkAttr(%1%)", attrLiteral));
              paths.add(Messages.format("getElementByLinkAttr(%1%, index)", attrLiteral));
              paths.add(Messages.format("getElementByLinkAttr(%1%, index, %2%)",
                                         attrLiteral, typeLiteral));
           } else {
              paths.add(Messages.format("getElementByLinkAttr(%1%)", attrLiteral));
              paths.add(Messages.format("getElementByLinkAttr(%1%, %2%)",
                                         attrLiteral, typeLiteral));
           }
       } else {
          paths.add(Messages.format("hasAttrValue(%1%, value)", attrLiteral));
       }

       // a null entry separates groups of path names
       if (getParent().getParent() instanceof ValueNode) {
          paths.add(null);
          collectValueExpr(paths);
       }
       paths.add(null);
       paths.add(getExpressionPath(true));
   }

   private void collectAttrCalls(Vector paths, String attrLiteral) {

       // Stays null when the value type has no typed getter, so only the generic call is added. A
       // multi-valued attribute gets a typed call only for type 12.
       String functionSignature = null;

       // attribute list
       if (declaration.isMultiValued()) {
           paths.add(Messages.format("getAttrValues(%1%)", attrLiteral));
           switch (declaration.getValueType()) {

               case 12 :
               functionSignature = "getAttrQNameValues(%1%)";
               break;

           }
       // single attribute value
       } else {
           paths.add(Messages.format("getAttrValue(%1%)", attrLiteral));
           switch (declaration.getValueType()) {

               case 4 :
               functionSignature = "getAttrIntValue(%1%)";
               break;

               case 2 :
               functionSignature = "getAttrStringValue(%1%)";
               break;

               case 5 :
               functionSignature = "getAttrBooleanValue(%1%)";
               break;

              case 3 :
               functionSignature = "getAttrNumberValue(%1%)";
               break;

               case 6 :
               case 7 :
               case 8 :
               functionSignature = "getAttrDateValue(%1%)";
               break;

               case 12 :
               functionSignature = "getAttrQNameValue(%1%)";
               break;
           }
       }

       if (functionSignature != null)
           paths.add(Messages.format(functionSignature, attrLiteral));
   }

}
