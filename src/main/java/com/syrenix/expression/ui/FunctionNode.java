/*
 * Tree node for one library function described by a MethodInfo. The first constructor makes a
 * standalone node whose level range filters the overloads shown in getDescription. The other two
 * make chained nodes, called on the result of the parent node. A chained node leaves its first
 * parameter out of the signature and prefixes its path with the parent's first path name. The
 * description is HTML that joins overload signatures, documentation and see-also categories.
 */
package com.syrenix.expression.ui;

import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.category.AnnotationInfo;
import com.syrenix.category.Category;
import com.syrenix.category.ClassInfo;
import com.syrenix.category.MethodInfo;
import com.syrenix.category.QueryChecker;

import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

class FunctionNode extends TreeItemNode {

   private MethodInfo   function;
   /**
    * True for both chained constructors; it makes formatParams skip the first parameter and
    * collectPathNames build on the parent.
    */
   private boolean      chained = false;
   private AnnotationInfo param   = null;
   private ClassInfo    typeRef = null;
   /**
    * Set only by the standalone constructor; chained nodes keep 0 for both levels.
    */
   private int          minLevel;
   private int          maxLevel;

   FunctionNode(ReferenceTreePanel owner, MethodInfo function,
                                        int minLevel, int maxLevel) {
      super(owner);
      this.kind = NODE_KIND_FUNCTION;
      this.function = function;
      this.minLevel = minLevel;
      this.maxLevel = maxLevel;
   }

   FunctionNode(ReferenceTreePanel owner, MethodInfo function,
                                    AnnotationInfo param) {

      super(owner);
      this.kind = NODE_KIND_FUNCTION;
      this.function = function;
      this.chained = true;
      this.param = param;
   }

   FunctionNode(ReferenceTreePanel owner, MethodInfo function, ClassInfo typeRef) {
      super(owner);
      this.kind = NODE_KIND_FUNCTION;
      this.function = function;
      this.chained = true;
      this.typeRef = typeRef;
   }

   boolean isSpecial() {
      return function.isApplicable(2, 0);
   }

   public String toString() {
      return function.getName();
   }

   /**
    * For parameters A, B and a last C flagged 4, a standalone node gives (A,B,C...) using
    * QueryChecker type names. A chained node drops A and gives (B,C...). A chained node with one
    * parameter gives ().
    */
   String formatParams() {
      StringBuffer buf = new StringBuffer();
      buf.append('(');
      boolean comma_req = false;
      ParamInfo[] params = function.getParams();
      // a chained function receives its first parameter from the preceding call
      for (int i = chained ? 1 : 0, n = params.length; i < n;) {
         ParamInfo p = params[i++];
         if (comma_req) buf.append(',');
         comma_req = true;
         buf.append(QueryChecker.getTypeName(p.type));
         // flag 4 on the last parameter marks a variable argument list
         if (i == n && (p.flags & 4) != 0)
            buf.append("...");
      }
      buf.append(')');

      return buf.toString();
   }

   String getDescription() {
      StringBuffer buf = new StringBuffer();

      Class[] _class = owner.modelClasses;
      URL[] functionDocs = function.resolveUrls(_class);
      // When the function resolves documentation URLs, every function applicable in
      // minLevel..maxLevel with an equal URL array lists its signature. This groups overloads that
      // share one help page. Otherwise only this function's signature is listed.
      if (functionDocs != null) {
         Enumeration en = model.getFunctions(_class);
         while (en.hasMoreElements()) {
            MethodInfo m = (MethodInfo)en.nextElement();
            if (m.isApplicable(minLevel, maxLevel) && Arrays.equals(functionDocs, m.resolveUrls(_class)))
               appendSignatureHtml(buf, m);
         }
      } else {
         appendSignatureHtml(buf, function);
      }

      String descr = function.getDocumentation(_class);
      if (descr.length() > 0) buf.append("<p>").append(descr);

      StringBuffer seeAlso = new StringBuffer();
      // See-also keys with no matching category in the function library are skipped; the rest are
      // shown as italic breadcrumbs separated by commas.
      Enumeration en = function.getSeeAlsoNames(_class);
      while (en.hasMoreElements()) {
         String key = (String)en.nextElement();

         Category cat = owner.functionLibrary.getChild(key);
         if (cat != null) {
            if (seeAlso.length() > 0) seeAlso.append("<code>,</code> ");
            seeAlso.append("<i>").append(cat.getBreadcrumb()).append("</i>");
         }
      }

      if (seeAlso.length() > 0)
         buf.append("<hr style=\"margin-top:18\"").append(seeAlso);

      return buf.toString();
   }

   public String getTooltipText(Object value, boolean selected) {
      return buildSignature(function, chained, true);
   }

   boolean hasDocumentation() {
      return true;
   }

   void collectPathNames(Vector paths) {
      StringBuffer buf = new StringBuffer();

      // The parent fills paths first, and only its first entry is kept as the prefix, with a dot
      // added unless it already ends in one. For a parent path a.b the result is a.b. followed by
      // the signature. If the parent adds nothing, the signature stands alone.
      if (chained) {
         ((TreeItemNode)getParent()).collectPathNames(paths);
         if (!paths.isEmpty()) {
            String prevPath = (String)paths.firstElement();
            buf.append(prevPath);
            if (!prevPath.endsWith("."))
               buf.append('.');
            paths.clear();
         }
      }
      buf.append(buildSignature(function, chained, false));
      paths.add(buf.toString());
   }
}
