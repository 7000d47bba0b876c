/*
 * Tree node for one class of the generator object model, whose children are its nested classes and
 * a Methods group listing its methods. The constructor only probes whether either kind of child
 * exists, so isLeaf answers correctly before expand builds the children on first expansion and
 * notifies the owning panel's tree model. The HTML description, the label text and the insertable
 * names are all derived from the class entry and the annotation object type looked up for its
 * type.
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

class GomClassNode extends AttributeNode2 {

	private ClassInfo modelClass;
	private AnnotationInfo annotationType;
	private boolean hasNestedClasses = false;
	private boolean hasMethods = false;

	GomClassNode(DocBrowserPanel _tree, ClassInfo modelClass) {
		super(_tree);
		kind = 4;
		this.modelClass = modelClass;
		// load annotation-object-type
		annotationType = context.getObjectType(modelClass.getType(),
				tree.classes);
		// check for nested nodes
		if (!QueryChecker.isPrimitive(
			modelClass.getType()))
		{
			// check if has nested classes
			hasNestedClasses = context.getNestedClasses(
				modelClass.getType(), tree.classes, false).hasMoreElements();;
			// check if has methods
			hasMethods = context.getMethods(
					modelClass, tree.classes).hasMoreElements();;
		}
			
	}
	
	@Override
	public String toString() {
		return modelClass.getName();
	}
	
	@Override
	public boolean isLeaf() {
		return !hasNestedClasses && !hasMethods;
	}
	
	/**
	 * Runs its body once per node because of the expanded flag; nested classes come before the
	 * Methods group, and the model event makes the tree display the children just added.
	 */
	@Override
	void expand() {
		if (!expanded) {
			// add nested classes
			if (hasNestedClasses) {
				Enumeration nestedClasses = 
					context.getNestedClasses(
						modelClass.getType(), tree.classes, false);
				while (nestedClasses.hasMoreElements()) {
					ClassInfo classInfo = 
						(ClassInfo)nestedClasses.nextElement();
					add(new GomClassNode(tree, classInfo));
				}
			}
			// add method nodes
			if (hasMethods) {
				AttributeNode2 methodsNode = new AttributeNode2(tree, "Methods");
				Enumeration methods = context.getMethods(modelClass, tree.classes);
				while (methods.hasMoreElements()) {
					MethodInfo method = (MethodInfo)methods.nextElement();
					methodsNode.add(new MethodParamNode(tree, method, modelClass));
				}
				add(methodsNode);
			}
			// set as expanded, and update UI
			expanded = true;
			tree.treeModel.nodeStructureChanged(this);
		}
	}

	String getTypeName() {
		return QueryChecker.getTypeName(modelClass.getType());
	}

	@Override
	String getDescription() {
		StringBuffer buffer = new StringBuffer();
		Class[] classes = tree.classes;
		buffer.append("<pre><font size=-1>");
		String typeName = QueryChecker.getTypeName(modelClass.getType());
		Messages.appendFormat(
			buffer, "<font color=\"blue\">%1%</font> ", typeName);
		Messages.appendFormat(buffer, "<b>%1%</b>", modelClass.getName());
		buffer.append("</font></pre>");
		if (!QueryChecker.isPrimitive(
			modelClass.getType()))
		{
			Messages.appendFormat(buffer, "<b>class:</b><code>&nbsp;%1%</code>",
					ArrayUtil.className(modelClass.getType(), false));
		}
		String classHelp = modelClass.getDocumentation(classes);
		// Each documentation block is added only when non-empty; the annotation heading names the
		// type with any trailing [] removed.
		if (classHelp.length() > 0) {
			buffer.append("<p>").append(classHelp);
		}
		String annotationHelp = annotationType.getDocumentation(classes);
		if (annotationHelp.length() > 0) {
			Messages.appendFormat(buffer,
					"<p><u>Annotation for <code>%1%</code> type</u>:<p>",
					Messages.removeSuffix(typeName, "[]"));
			buffer.append(annotationHelp);
		}
		return buffer.toString();
	}

	/**
	 * Returns null when the type name is not wanted; otherwise the text is "name : type".
	 */
	@Override
	public String format(Object value, boolean showTypeName) {
		if (!showTypeName) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(modelClass.getName());
		buffer.append(" : ").append(getTypeName());
		return buffer.toString();
	}

	@Override
	boolean isBound() {
		return true;
	}

	/**
	 * Adds the simple name, then, when nested inside other GomClassNodes, the dotted path from the
	 * outermost one. Example: class c under b under a yields "c" and "a.b.c".
	 */
	@Override
	void collectSources(Vector sources) {
		// simple name is selectable
		sources.add(modelClass.getName());
		StringBuffer buffer = new StringBuffer();
		AttributeNode2 parentNode = (AttributeNode2)getParent();
		while (parentNode instanceof GomClassNode) {
			buffer.insert(0, '.');
			buffer.insert(0, ((GomClassNode)parentNode).modelClass.getName());
			parentNode = (AttributeNode2)parentNode.getParent();
		}
		if (buffer.length() > 0) {
			sources.add(buffer.append(modelClass.getName()).toString());			
		}
		return;
	}
	
}
