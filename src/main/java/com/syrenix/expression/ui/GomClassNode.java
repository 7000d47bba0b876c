package com.syrenix.expression.ui;

import com.syrenix.category.AnnotationInfo;
import com.syrenix.category.ClassInfo;
import com.syrenix.category.MethodInfo;
import com.syrenix.category.QueryChecker;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.util.Enumeration;
import java.util.Vector;

/** 
 * Represents the reference node for a Class 
 */
class GomClassNode extends TreeItemNode {
    /**
     * The class this node stands for; the label, tooltip, type name and description are all read
     * from it.
     */
    private ClassInfo classInfo;

    /** Annotation information for the class */
    private AnnotationInfo annotationInfo;

    /** Whether the node has inner classes, i.e. Child classes */
    private boolean hasInnerClasses = false;

    /** Whether the node has any methods */
    private boolean hasMethods = false;

    /** Standard constructor */
    GomClassNode(ReferenceTreePanel theOwner, ClassInfo clsInfo) {
        super(theOwner);
        kind = NODE_KIND_GOM_CLASS;
        classInfo = clsInfo;
        // Looked up once here and reused by every later call to getDescription.
        annotationInfo = model.getObjectType(clsInfo.getType(), owner.modelClasses);

        // Check if the class has child/inner classes or methods
        if (!QueryChecker.isPrimitive(clsInfo.getType())) {
            // Search for classes
            Enumeration subClasses =
                model.getNestedClasses(clsInfo.getType(), owner.modelClasses, false);
            // Only whether an element exists is recorded; the enumeration is fetched again in
            // loadChildren, so no child node is built until the node is expanded. Primitive types
            // leave both flags false and show as leaves.
            hasInnerClasses = subClasses.hasMoreElements();

            // Search for methods from this class
            Enumeration methods = model.getMethods(clsInfo, owner.modelClasses);
            hasMethods = methods.hasMoreElements();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // TreeItemNode Overrides
    ////////////////////////////////////////////////////////////////////////////

    /** 
     * Override to get class name as node's label
     */
    public String toString() {
        return classInfo.getName();
    }

    /** 
     * Overridden to allow if it has inner classes or methods
     */
    public boolean getAllowsChildren() {
        // Reads the flags set in the constructor, so the answer does not follow later changes in
        // the model.
        return hasInnerClasses || hasMethods;
    }

    /** 
     * Called when loading children of the node
     */
    void loadChildren() {
        // Repeated expansion does nothing once loaded; without this guard the children would be
        // added a second time.
        if (!loaded) {
            // Build child nodes for any inner class of this class
            if (hasInnerClasses) {
                Enumeration subClasses =
                    model.getNestedClasses(classInfo.getType(), owner.modelClasses, false);
                while (subClasses.hasMoreElements()) {
                    ClassInfo childClass =
                        (ClassInfo) subClasses.nextElement();
                    // Each inner class gets its own GomClassNode, so nested classes load lazily one
                    // level at a time.
                    add(new GomClassNode(owner, childClass));
                }
            }

            // Add a pseudo-package node called "Methods"
            if (hasMethods) {
                // Methods are grouped under a single "Methods" child rather than being added
                // directly beside the inner classes.
                TreeItemNode methodPkg = new TreeItemNode(owner, "Methods");
                Enumeration methods =
                    model.getMethods(classInfo, owner.modelClasses);
                while (methods.hasMoreElements()) {
                    MethodInfo method = (MethodInfo) methods.nextElement();
                    methodPkg.add(new FunctionNode(owner, method, classInfo));
                }

                // Added after the loop, so the "Methods" node is the last child and follows the
                // inner class nodes.
                add(methodPkg);
            }

            // Mark us as loaded and notify the tree
            loaded = true;
            // Tells the tree model that children were added, so the view redraws this subtree.
            owner.treeModel.nodeStructureChanged(this);
        }
    }

    /** 
     * Returns the type name of the class
     */
    String getPackageName() {
        return QueryChecker.getTypeName(classInfo.getType());
    }

    /** 
     * Returns description about a class
     */
    String getDescription() {
        StringBuffer s = new StringBuffer();
        Class[] importClasses = owner.modelClasses;
        s.append("<pre><font size=-1>");
        String pkg = QueryChecker.getTypeName(classInfo.getType());
        Messages.appendFormat(s, "<font color=\"blue\">%1%</font> ", pkg);
        Messages.appendFormat(s, "<b>%1%</b>", classInfo.getName());
        s.append("</font></pre>");

        // Append alternate java class name (if so)
        if (!QueryChecker.isPrimitive(classInfo.getType()))
            Messages.appendFormat(s, "<b>class:</b><code>&nbsp;%1%</code>",
                ArrayUtil.className(classInfo.getType(), false));

        // Append the documentation of the class
        String doc = classInfo.getDocumentation(importClasses);
        // Only non-empty documentation is appended, so an undocumented class does not get an empty
        // paragraph.
        if (doc.length() > 0)
            s.append("<p>").append(doc);

        // Append annotation type doc (if so)
        doc = annotationInfo.getDocumentation(importClasses);
        if (doc.length() > 0) {
            // The heading uses the type name after Messages.removeSuffix is applied to a trailing
            // "[]".
            Messages.appendFormat(s, "<p><u>Annotation for <code>%1%</code> type</u>:<p>",
                Messages.removeSuffix(pkg, "[]"));
            s.append(doc);
        }

        return s.toString();
    }

    /** 
     * Returns a tooltip to display for the node
     */
    public String getTooltipText(Object eve, boolean showDesc) {
        // With showDesc false no tooltip is shown at all.
        if (! showDesc)
            return null;

        StringBuffer tip = new StringBuffer();

        // First append the class name
        tip.append(classInfo.getName());

        // Then append the type name
        tip.append(" : ").append(getPackageName());
        
        return tip.toString();
    }

    /** 
     * All class nodes have documentation
     */
    boolean hasDocumentation() {
        // Always true, unlike the base class, which requires a selectable panel.
        return true;
    }

    /** 
     * Collects all path names of a Class. The Class Name is added, and also
     *  the qualified name when the class is nested in other class nodes
     */
	void collectPathNames(Vector path) {
		// First part is the short class name
		path.add(classInfo.getName());  
  
		// Build the qualified name from the enclosing class nodes
		StringBuffer cname = new StringBuffer();
		// Walks up through enclosing GomClassNode parents only and stops at the first node of
		// another kind. For C nested in B nested in A, the path gets "C" and then "A.B.C".
		TreeItemNode node = (TreeItemNode) getParent();
		while (node instanceof GomClassNode) {
			cname.insert(0, '.');
			cname.insert(0, ((GomClassNode) node).classInfo.getName());
			node = (TreeItemNode) node.getParent();
		}
  
		// For a class with no enclosing class node cname stays empty, so only the short name is
		// added.
		if (cname.length() > 0)
			path.add(cname.append(classInfo.getName()).toString());
	}    
}
