package com.syrenix.help.browser;

import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.category.Category;
import com.syrenix.category.ClassInfo;
import com.syrenix.category.QueryChecker;
import com.syrenix.category.MethodInfo;
import com.syrenix.category.AnnotationInfo;

import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

//###################################################################
// Method Parameter Node
//###################################################################

/** Node representing the parameters of a method. */
class MethodParamNode extends AttributeNode2 {

  private MethodInfo methodDef;
  private boolean hasReceiver = false; 
        // when set, parameter #0 is skipped in the signature
  private AnnotationInfo typeRef = null;
  private ClassInfo classRef = null;

  /**
   * Only the modifier-range constructor sets these; receiver nodes keep 0 for both, so
   * getDescription filters their overloads with the range (0, 0).
   */
  private int minModifiers, maxModifiers;

  /** Create a node for a method matched by a modifier range */
  MethodParamNode(DocBrowserPanel tree, MethodInfo methodDef, 
      int minModifiers, int maxModifiers)
  {
    super(tree);
    kind = 1;
    this.methodDef = methodDef;
    this.minModifiers = minModifiers;
    this.maxModifiers = maxModifiers;
  }//MethodParamNode

  /** Create a node for a method with a receiver of the given object type */
  MethodParamNode(DocBrowserPanel tree, MethodInfo methodDef, 
      AnnotationInfo typeRef)
  {
    super(tree);
    kind = 1;
    this.methodDef = methodDef;
    hasReceiver = true;
    this.typeRef = typeRef;
  }//MethodParamNode

  /** Create a node for a method with a receiver of the given class */
  MethodParamNode(DocBrowserPanel tree, MethodInfo methodDef, 
      ClassInfo classRef)
  {
    super(tree);
    kind = 1;
    this.methodDef = methodDef;
    hasReceiver = true;
    this.classRef = classRef;
  }//MethodParamNode

  boolean isExtensible() {
    return methodDef.isApplicable(2, 0);
  }//isExtensible

  @Override
  public String toString() {
    return methodDef.getName();
  }//toString

  // invariant part of method signature
  String formatSignature() {
    StringBuffer buf = new StringBuffer();
    buf.append('(');
    ParamInfo[] params = methodDef.getParams();
    // With a receiver and a single parameter the signature is just "()".
    int i = hasReceiver ? 1 : 0;
    boolean first = true;
    while( i < params.length ) {
      if( !first ) buf.append(',');
      buf.append(QueryChecker.getTypeName(params[i].type));
      first = false;
      ++i;
    }
    // A varargs marker follows the listed types, e.g. two parameters give "(a,b,...)", and none
    // gives "(...)".
    if( methodDef.isVarArgs() ) {
      if( !first ) buf.append(',');
      buf.append("...");
    }
    buf.append(')');
    return buf.toString();
  }//formatSignature

  /** Generates the method description, listing the signature of each 
    * overload with matching modifiers and the same resource URLs.
    */
  @Override
  String getDescription() {
    StringBuffer buf = new StringBuffer();
    Class[] classes = tree.classes;
    // When no URLs resolve, only this method's own signature is shown. Otherwise overloads are
    // kept only if their URL arrays are equal element by element in the same order.
    URL[] jars = methodDef.resolveUrls(classes);
    if( jars != null ) {
      Enumeration e = context.getFunctions(classes);
      while( e.hasMoreElements() ) {
        MethodInfo m = (MethodInfo)e.nextElement();
        
        // if method has the same modifiers, and it's definition
        // resides in the same JAR -- it represents the same method
        // but overloaded; include method signature for overload
        if( m.isApplicable(minModifiers, maxModifiers) && 
            Arrays.equals(jars, m.resolveUrls(classes)) )
        {
          appendHtmlSignature(buf, m);
        }
      }//for all overloads
    }
    else {
      appendHtmlSignature(buf, methodDef);
    }
    // getDocumentation must not return null; an empty string adds no paragraph.
    String text = methodDef.getDocumentation(classes);
    if( text.length() > 0 )
      buf.append("<p>").append(text);
    StringBuffer groups = new StringBuffer();
    Enumeration e = methodDef.getSeeAlsoNames(classes);
    while( e.hasMoreElements() ) {
      String cn = (String)e.nextElement();
      Category ag = tree.functionGroups.getChild(cn);
      if( ag != null ) {
        // Names with no matching category are skipped, and the separator goes only between names
        // that were shown.
        if( groups.length() > 0 ) groups.append("<code>,</code> ");
        groups.append("<i>").append(ag.getBreadcrumb()).append("</i>");
      }
    }
    // The rule and group list appear only when at least one see-also name resolved to a category.
    if( groups.length() > 0 )
      buf.append("<hr style=\"margin-top:18\">").append(groups);
    return buf.toString();
  }//getDescription

  @Override
  public String format(Object context, boolean fullInfo) {
    // context object is ignored
    return signatureOf(methodDef, hasReceiver, true);
  }//format

  @Override
  boolean isBound() {
    return true;
  }//isBound

  @Override
  void collectSources(Vector paths) {
    StringBuffer buf = new StringBuffer();
    // The parent's first source becomes the prefix, with a '.' added unless it already ends in
    // one; e.g. "obj" gives "obj.name(...)". The parent's other sources are discarded, and if it
    // has none the bare signature is used. The parent must be an AttributeNode2.
    if( hasReceiver )  { 
      ((AttributeNode2)getParent()).collectSources(paths);
      if( !paths.isEmpty() ) {
        String oSource = (String)paths.firstElement();
        buf.append(oSource);
        if( !oSource.endsWith(".") ) buf.append('.');
        paths.clear();
      }
    }
    buf.append(signatureOf(methodDef, hasReceiver, false));
    paths.add(buf.toString());
  }//collectSources
}//class MethodParamNode
