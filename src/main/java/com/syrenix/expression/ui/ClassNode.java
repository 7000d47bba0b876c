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
 * Tree node that represents a class of object methods available for use in expressions.
 */
class ClassNode extends TreeItemNode
{
    // information about the class represented by this node
    private AnnotationInfo classRef;
    
    private boolean hasNestedClasses = false; // the class contains other classes ?
    private boolean hasMethods = false; // the class contains methods usable from expressions ?

    ClassNode(ReferenceTreePanel holder, AnnotationInfo classRef) 
    {
        super(holder);
        kind = NODE_KIND_CLASS;
        this.classRef = classRef;
        
        // For an ignored class both flags stay false, so the node shows no expander and
        // loadChildren adds nothing.
        if(QueryChecker.isIgnored(classRef.getQualifiedName())) {
            // target class is ignored
            // => don't look for children classes/methods !
        } else 
        {
            // determine whether the class contains nested classes/methods
            // (just get the first if any and allow to add them when expanding this node) 
            
            this.hasNestedClasses = model.findClasses(
                classRef.getQualifiedName(), owner.modelClasses, false).hasMoreElements();
    
            // Only the first element of each enumeration is checked here. The full lists are
            // fetched again, with the same arguments, in loadChildren.
            this.hasMethods = model.findMethods(classRef
                ,owner.modelClasses).hasMoreElements();
    
        }
    }
    
    public String toString() {
        return classRef.getName();
    }
    
    public boolean getAllowsChildren() {
        return hasNestedClasses || hasMethods;
    }
    
    void loadChildren()
    {
        if(!loaded) {
            // Nested class nodes come first, followed by a single "Methods" group that holds every
            // method. A kind with no entries adds nothing.
            if(hasNestedClasses) { // display nested class nodes
                for(Enumeration en = model.findClasses(
                    classRef.getQualifiedName(), owner.modelClasses, false); en.hasMoreElements();)
                {
                    ClassInfo info = (ClassInfo)en.nextElement();
                    GomClassNode item = new GomClassNode(owner, info);
                    add(item);
                }
            }
            if(hasMethods) {
                TreeItemNode group = new TreeItemNode(owner, "Methods");
                for(Enumeration en = model.findMethods(classRef
                    ,owner.modelClasses); en.hasMoreElements();) 
                {
                    // Method nodes under a class get the class reference, unlike group children,
                    // which get argument bounds.
                    FunctionNode item = new FunctionNode(owner, 
                        (MethodInfo)en.nextElement(), classRef);
                    group.add(item);
                }
                add(group);
            }
            loaded = true;
            
            // inform the tree model that I'm loaded now
            owner.treeModel.nodeStructureChanged(this);
        }
    }
    
    /**
     * Get HTML description of this node.
     * 
     * @return HTML description of this node
     */
    String getDescription() 
    {
        StringBuffer ret = new StringBuffer();

        Messages.appendFormat(ret, 
            "<font size=+1 color=#003399><b>%1%</b></font>"
          + "<p><b>class:</b><code>&nbsp;%2%</code>", 
            classRef.getName(), ArrayUtil.className(classRef.getQualifiedName(), false));
             
        String desc = classRef.getDocumentation(owner.modelClasses);
        // The documentation paragraph is left out when the class has no documentation text.
        if(desc.length() > 0) {
            ret.append("<p>").append(desc);
        }
        return ret.toString();
    }

    boolean hasDocumentation() {
        return true;
    }
    
    void collectPathNames(Vector names) {
        names.add(classRef.getName());
    }
}
