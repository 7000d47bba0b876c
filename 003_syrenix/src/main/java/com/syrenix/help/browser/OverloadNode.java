/*
 * Tree node grouping helper methods under the name of the first method, so the array must hold at
 * least one method. The node is always expandable; the first expand adds one MethodParamNode per
 * method, passing on flags and index, and then notifies the tree model. sameSignatures is true
 * only when every method is applicable to isApplicable(2, 0). getDescription lists every signature
 * and then either the shared documentation or a note that it varies. It ends with a deduplicated
 * list of see-also categories found in tree.functionGroups.
 */
package com.syrenix.help.browser;

import com.syrenix.category.Category;
import com.syrenix.category.MethodInfo;
import com.syrenix.util.Messages;

import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Represents set of helper Methods with the same name.
 */
class OverloadNode extends AttributeNode2
{
  private String name;
  private MethodInfo[] methods;
  private int flags;
  private int index;
  private boolean sameSignatures;

  OverloadNode(DocBrowserPanel tree, MethodInfo[] methods, int flags, int index)
  {
    super(tree);
    kind = 2;

    this.name = methods[0].getName();
    this.methods = methods;
    this.flags = flags;
    this.index = index;

    sameSignatures = true;
    // Scanning stops at the first method that fails the check, since one failure settles the
    // result.
    for(int i = methods.length;--i >= 0;)
   {
     if(!methods[i].isApplicable(2, 0))
     {
       sameSignatures = false;
       break;
     }
   }
  }

  boolean hasSameSignatures()
  {
    return sameSignatures;
  }

  public String toString()
  {
    return name;
  }

  public boolean isLeaf()
  {
    return false;
  }

  void expand()
  {
    if(!expanded)
    {
      for(int i = 0; i < methods.length;i++)
        add(new MethodParamNode(tree, methods[i], flags, index));
      expanded = true;
      tree.treeModel.nodeStructureChanged(this);
    }
  }

  String getDescription()
  {
    StringBuffer descr = new StringBuffer();

    Class[] scope = tree.classes;

    URL[] sharedResourceUrls = methods[0].resolveUrls(scope);
    // Documentation counts as shared only if the first method resolves resource URLs and every
    // other method resolves the same array. A null result from the first method therefore always
    // leads to the "varies" note.
    boolean haveSharedBundles = sharedResourceUrls != null;

    StringBuffer list = new StringBuffer();
    HashMap def = new HashMap();

    for(int i = 0; i < methods.length;i++)
    {
      MethodInfo method = methods[i];
      appendSignature(descr, method);

      // The first method is not compared with itself, and once sharing is ruled out it stays ruled
      // out.
      if(i > 0 && haveSharedBundles &&
         !Arrays.equals(sharedResourceUrls, method.resolveUrls(scope)))
        haveSharedBundles = false;

      Enumeration names = method.getSeeAlsoNames(scope);
      while(names.hasMoreElements())
      {
        String typeName = (String)names.nextElement();
        // def serves as a set of names already seen, so a category named by several overloads is
        // listed once.
        if(def.containsKey(typeName))
         continue;
        def.put(typeName, null);
        Category category = tree.functionGroups.getChild(typeName);
        // Names with no matching category in functionGroups are skipped silently.
        if(category != null)
        {
          if(list.length() > 0)
            list.append("<code>,</code> ");
          list.append("<i>").append(category.getBreadcrumb()).append("</i>");
        }
      }
    }
    if(haveSharedBundles)
    {
      String doc = methods[0].getDocumentation(scope);
      if(doc.length() > 0)
        descr.append("<p>").append(doc);
    }
    else
    {
      descr.append("<p>");
      descr.append("<i>(Description varies by different parameter signatures.)</i>");
    }

    if(list.length() > 0)
      descr.append("<hr style=\"margin-top:18\"").append(list);

    return descr.toString();
  }

  public String format(Object object_, boolean flag)
  {
    // Example: a group named max with three methods formats as "max (3 parameter signatures)".
    return Messages.format("%1% (%2% parameter signatures)", name,
       String.valueOf(methods.length));
  }

  boolean isBound()
  {
    return true;
  }

  void collectSources(Vector sources)
  {
    // Each overload contributes its own signature as a separate source.
    for(int i = 0; i < methods.length;i++)
      sources.add(methodSignature(methods[i], false, false));
  }
}
