/*
 * Tree node for one ElementType that loads its children lazily. When a node is first expanded,
 * ensureLoaded removes its placeholder child and loadChildren adds a MemberNode for each attribute
 * and a TypeInfoNode for each non-abstract type from iterateBaseTypes(false); any such node that
 * has attributes or subtypes gets a placeholder of its own so the tree shows it as expandable.
 * collectPath walks up through the parents and builds a root-first list of TypePathElement
 * objects, while resolvePath follows such a list back down through children that are already
 * loaded. describe and showDetails turn the type into a one-line summary and an HTML details
 * dialog.
 */
package com.syrenix.typetree;

import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.elementtype.AttributeInfo;
import com.syrenix.elementtype.DsmType;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.MessageDialog;
import com.syrenix.path.AttributePathElement;
import com.syrenix.path.PathElement;
import com.syrenix.path.TypePathElement;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public final class TypeInfoNode extends TypeTreeNode {

   private ElementType   typeInfo       = null;
   /**
    * Set by loadChildren, so ensureLoaded replaces the placeholder only once.
    */
   private boolean       childrenLoaded = false;

   /**
    * Package-visible and read only by showDetails here; it stays null unless package code assigns
    * it.
    */
   ElementType ownerType = null;

   TypeInfoNode(TreeParent parent, ElementType typeInfo) {
      super(parent);
      this.typeInfo = typeInfo;
   }

   /**
    * Constructor for pseudo node
    */
   TypeInfoNode() {
      // Placeholder node with no type; it only makes the parent look expandable and is removed by
      // ensureLoaded before the real children are loaded.
      super(null);
   }

   @Override
   public String toString() {
      return typeInfo.getLocalizedName(false);
   }

   /**
    * @return <code>ElementType</code> object
    */
   ElementType getTypeInfo() {
      return typeInfo;
   }

   @Override
   void collectPath(Vector path) {

      TypeTreeNode parent = (TypeTreeNode)getParent();
      if (parent == null)
         return;

      TypePathElement pe;
      // A type reached through an attribute is recorded as a single kind-8 element carrying the
      // member name, and the MemberNode itself adds no element of its own; recursion then
      // continues from the member's parent.
      if (parent instanceof MemberNode) {
         pe = new TypePathElement(appContext.getPathContext(), 8, ((MemberNode)parent).getMemberName(), typeInfo);
         parent = (TypeTreeNode)parent.getParent();
      }
      else
         pe = new TypePathElement(appContext.getPathContext(), typeInfo);

      // Each level inserts at index 0 before recursing upward, so the finished vector runs from
      // the root down to this node, and recursion stops at a node with no parent.
      path.insertElementAt(pe, 0);
      parent.collectPath(path);
   }

   void loadChildren() {

      ElementType child;
      TypeInfoNode node;

      // add attributes
      for (Enumeration e = typeInfo.enumerateAttributes(); e.hasMoreElements();) {
         add(new MemberNode(appContext, (AttributeInfo)e.nextElement()));
      }

      for (Iterator it = typeInfo.iterateBaseTypes(false); it.hasNext();) {
         child = (ElementType)it.next();
         if (child.isAbstract())
            continue;
         node = new TypeInfoNode(appContext, child);
         add(node);
         // Add pseudo node to allow expansion in tree view
         if (child.hasAttributes() || child.hasSubTypes()) {
            node.add(new TypeInfoNode());
         }
      }
      childrenLoaded = true;
   }

   @Override
   void ensureLoaded() {
      if (!childrenLoaded) {
         // Assumes child 0 is the placeholder added by the parent's loadChildren; a node with no
         // children at all would fail here.
         remove(0); // remove pseudo node
         loadChildren();
         appContext.notifyLoaded(this);
      }
   }

   /**
    * Finds the node addressed by the remaining path elements;
    * returns null if there is none.
    */
   TypeTreeNode resolvePath(Enumeration pathEnum) {

      // Searches only children that are already present and never calls ensureLoaded, so a path
      // that runs into an unexpanded node is not followed below it.
      if (!pathEnum.hasMoreElements())
         return this;

      PathElement pe = (PathElement)pathEnum.nextElement();
      Enumeration children;
      TypeTreeNode node = null;

      // Each case consumes one path element: kind 1 stays on this node, kind 8 goes through the
      // named member, kind 32 stops at the matching MemberNode, and every other kind is matched
      // against this node's own type children.
      switch (pe.getKind()) {
         default:
            TypePathElement ape = (TypePathElement)pe;
            for (children = children(); children.hasMoreElements();) {
               node = (TypeTreeNode)children.nextElement();
               if (node instanceof TypeInfoNode && ape.matchesType(((TypeInfoNode)node).typeInfo)) {
                  node = ((TypeInfoNode)node).resolvePath(pathEnum);
                  break;
               }
               // Clearing node after each non-matching child means that, when no child matches,
               // the method returns null instead of the last child it looked at.
               node = null;
            }//for(children...)
            break;

         case 1:
            // No node is matched for this element; resolution simply continues on this same node
            // with the next element.
            node = resolvePath(pathEnum);
            break;

         case 8:
            ape = (TypePathElement)pe;
            for (children = children(); children.hasMoreElements();) {
               TypeTreeNode child = (TypeTreeNode)children.nextElement();
               // Leaf members are skipped because they have no type children to descend into.
               if (!(child instanceof MemberNode) || child.isLeaf())
                  continue;
               if (!((MemberNode)child).getMemberName().equals(ape.getMemberName()))
                  continue;

               // only the first matching member is searched
               TypeInfoNode tn;
               for (Enumeration ev = child.children(); ev.hasMoreElements();) {
                  tn = (TypeInfoNode)ev.nextElement();
                  if (ape.matchesType(tn.typeInfo)) {
                     node = tn.resolvePath(pathEnum);
                     break;
                  }
               }
               // This break ends the search after the first member with the right name, whether or
               // not one of its types matched, so node can stay null here.
               break;
            }//for(children...)
            break;

         case 32:
            String attrName = ((AttributePathElement)pe).getAttributeName();
            for (children = children(); children.hasMoreElements();) {
               TypeTreeNode child = (TypeTreeNode)children.nextElement();
               if (!(child instanceof MemberNode))
                  continue;
               if (((MemberNode)child).getMemberName().equals(attrName)) {
                  // The matching member is returned as it is, and any path elements left after
                  // this one are not used.
                  node = child;
                  break;
               }
            }//for(children...)
            break;

      }//switch()

      return node;
   }

   /**
    * Returns null when show is false. Otherwise it gives the localized name followed, for any
    * value type other than 1, by ": " and TYPE_NAMES at that value type, "[]" if the type is
    * multi-valued, and for value type 11 " ^" and the reference target's name when there is one.
    */
   public String describe(Object object, boolean show) {
      if (!show)
         return null;

      StringBuffer sb = new StringBuffer();
      sb.append(toString());

      int type = typeInfo.getValueType();
      if (type != 1) {
         sb.append(": ").append(DSMTypeConstants.TYPE_NAMES[type]);
         if (typeInfo.isMultiValued()) {
            sb.append("[]");
         }
         if (type == 11) {
            ElementType ei = typeInfo.getReferenceTarget();
            if (ei != null) {
               sb.append(" ^").append(ei.getName());
            }
         }
      }

      return sb.toString();
   }

   @Override
   String getDialogTitle() {
      return typeInfo instanceof DsmType ? "DSM Type Info" : "Element Type Info";
   }

   @Override
   void showDetails() {
      String text;

      TreeNode parent = getParent();
      // The parent's type is passed to buildHtmlDoc only when the parent is another TypeInfoNode,
      // and null when it is a member or there is no parent.
      text = typeInfo.buildHtmlDoc(parent instanceof TypeInfoNode ? ((TypeInfoNode)parent).typeInfo : null, ownerType);

      MessageDialog dlg = new MessageDialog(appContext, text);
      dlg.setTitle(getDialogTitle());
      dlg.show();
   }
}
