/*
 * Tree node in the documentation browser for a class or interface described by an AnnotationInfo.
 * Unless QueryChecker ignores the qualified name, the constructor probes once whether the context
 * finds classes of that name and methods for it within tree.classes. Those two flags decide isLeaf
 * and which children expand adds. expand runs only once: it adds one GomClassNode per found class
 * and a "Methods" group of MethodParamNodes, then notifies the tree model. getDescription renders
 * the name, qualified class name and documentation as HTML.
 */
package com.syrenix.help.browser;

import com.syrenix.category.ClassInfo;
import com.syrenix.category.QueryChecker;
import com.syrenix.category.MethodInfo;
import com.syrenix.category.AnnotationInfo;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents Class / Interface.
 */
class ClassNode extends AttributeNode2
{
  private AnnotationInfo classInfo;
  /**
   * Both flags are fixed in the constructor. For ignored names they stay false, so the node is a
   * leaf and expand adds nothing.
   */
  private boolean hasConstructors = false;
  private boolean hasMethods = false;

  ClassNode(DocBrowserPanel tree, AnnotationInfo classInfo)
  {
    super(tree);
    kind = 5;
    this.classInfo = classInfo;

    if(!QueryChecker.isIgnored(classInfo.getQualifiedName()))
    {
      // Only the existence of a first element is tested here. expand repeats the lookup to build
      // the children.
      hasConstructors = context.findClasses(classInfo.getQualifiedName(),
        tree.classes, false).hasMoreElements();
      hasMethods = context.findMethods(classInfo, tree.classes).hasMoreElements();
    }
  }

  public String toString()
 {
   return classInfo.getName();
 }

  public boolean isLeaf()
  {
    return !hasConstructors && !hasMethods;
  }

  void expand()
  {
    // The expanded guard keeps repeated expansion from adding the children a second time.
    if(!expanded)
    {
      if(hasConstructors)
      {
        Enumeration classes = context.findClasses(classInfo.getQualifiedName(),
          tree.classes, false);
        while(classes.hasMoreElements())
        {
          ClassInfo info = (ClassInfo)classes.nextElement();
          add(new GomClassNode(tree, info));
        }
      }

      if(hasMethods)
      {
        // Methods are gathered under a single group node rather than added directly beside the
        // class children.
        AttributeNode2 node = new AttributeNode2(tree, "Methods");

        Enumeration methods = context.findMethods(classInfo, tree.classes);
        while(methods.hasMoreElements())
        {
          MethodInfo method = (MethodInfo)methods.nextElement();
          node.add(new MethodParamNode(tree, method, classInfo));
        }
        add(node);
      }

      expanded = true;
      // The model is notified once, after all children are added, so the tree redraws the whole
      // new subtree.
      tree.treeModel.nodeStructureChanged(this);
    }
  }

  String getDescription()
  {
    StringBuffer descr = new StringBuffer();

    Messages.appendFormat(descr, "<font size=+1 color=#003399><b>%1%</b></font>" +
		"<p><b>class:</b><code>&nbsp;%2%</code>",
		classInfo.getName(),
		ArrayUtil.className(classInfo.getQualifiedName(), false));
		
    String s = classInfo.getDocumentation(tree.classes);
    // An empty documentation string adds no paragraph, leaving just the name and class lines.
    if(s.length() > 0)
      descr.append("<p>").append(s);

    return descr.toString();
  }
  
  boolean isBound()
  {
    return true;
  }

  void collectSources(Vector sources)
  {
    // Only the simple name is contributed as a source, not the qualified one.
    sources.add(classInfo.getName());
  }
}
