package com.syrenix.expression.ui;

import com.syrenix.category.Category;
import com.syrenix.category.MethodInfo;
import com.syrenix.util.Messages;

import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Tree node that represents a group of methods with the same name available for use 
 * in expressions. The actual function nodes are inserted as a immediate children of this node.
 */
class MethodGroupNode extends TreeItemNode 
{
	// Simple name of the function represented by this group (all executable functions in 
	// this group have the same name but can be different by parameters)
    private String name; 
    
    private MethodInfo[] signatures; // list of function signatures in this group
    private int minArgs; // passed to each function node of this group
    private int maxArgs; // passed to each function node of this group
    
    private boolean uniformSignatures; // every signature matches modifiers (2, 0) ?

    /**
     * Expects a non-empty array, because the group name and the shared documentation both come
     * from the first signature. minArgs and maxArgs are not used by the group itself; they are
     * handed to every FunctionNode child.
     */
    MethodGroupNode(ReferenceTreePanel holder, MethodInfo[] signatures, 
                    int minArgs, int maxArgs) 
    {
        super(holder);
        kind = NODE_KIND_METHOD_GROUP;
        
        name = signatures[0].getName();
        this.signatures = signatures;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
        
        uniformSignatures = true;
        
        int i = this.signatures.length;
        // Stops at the first signature that fails matchesModifiers(2, 0), since one mismatch is
        // enough to make the whole group non-uniform.
        while(--i >= 0) {
            if(!signatures[i].isApplicable(2, 0)) {
                uniformSignatures = false;
                break;
            }
        }
    }
    
    boolean isUniform() {
        return uniformSignatures;
    }
    
    public String toString() {
        return name;
    }
    
    public boolean getAllowsChildren() {
        return true;
    }
    
    void loadChildren()
    {
        // The loaded flag makes this run only once, so later expansions keep the existing children
        // instead of adding duplicates.
        if(!loaded) {
        	// create function items and insert them into the tree
            for(int i = 0; i < signatures.length; i++) {
                FunctionNode item = new FunctionNode(owner, signatures[i], minArgs, maxArgs);
                add(item);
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

        Class[] models = owner.modelClasses;
        
        // determine if classpath locations of the provider classes/methods for all 
        // functions in this group are the same
        URL[] locations = signatures[0].resolveUrls(models);
        // If the first signature has no locations, the group counts as having differing locations
        // and the shared documentation is never shown.
        boolean sameLocations = locations != null; 
        
        // buffer for description of additional categories used by this function group
        StringBuffer categories = new StringBuffer();
        
        // collect local names of parameters included in the signatures of the functions 
        // comprising this group. As far as distinct names do not repeat in the Set, we'll 
        // use this map as a set, storing null value for each key.
        HashMap params = new HashMap();
        
        for(int i = 0; i < signatures.length; i++) 
        {
        	MethodInfo method = signatures[i];
            appendSignatureHtml(ret, method);
            // Once a mismatch is found the flag stays false, and the remaining signatures are not
            // compared.
            if(i > 0 && sameLocations && !Arrays.equals(locations, method.resolveUrls(models))) {
                sameLocations = false;
            }
            // scan for parameter names
            for(Enumeration en = method.getSeeAlsoNames(models); en.hasMoreElements();) {
                String name = (String)en.nextElement();
                // add next parameter name into the set and find if it is a category name ?
                if(!params.containsKey(name)) {
                    params.put(name, null);
                    Category category = owner.functionLibrary.getChild(name);
                    if(category != null) {
                        if(categories.length() > 0) {
                            categories.append("<code>,</code> ");
                        }
                        categories.append("<i>").append(category.getBreadcrumb()).append("</i>");
                    }
                }
            }
        }
        
        if(sameLocations) {
        	// add the full description of the first function (the same for the whole group)
        	String doc = signatures[0].getDocumentation(models);
            if(doc.length() > 0) {
                ret.append("<p>").append(doc);
            }
        } else {
            ret.append("<p>");
            ret.append("<i>(Description varies by different parameter signatures.)</i>");
        }
         
        // append description of additional categories (if not empty)
        if(categories.length() > 0) {
            ret.append("<hr style=\"margin-top:18\"").append(categories);
        }
        return ret.toString();
    }

    /**
     * Get short textual description of this node: the group name and the number
     * of its parameter signatures.
     */
    public String getTooltipText(Object location, boolean detailed) {
        // Both the short and the detailed tooltip use this same text, and the location argument is
        // ignored.
        return Messages.format("%1% (%2% parameter signatures)",
            name, String.valueOf(signatures.length));
    }

    boolean hasDocumentation() {
        return true;
    }
    
    void collectPathNames(Vector names) {
        for(int i = 0; i < signatures.length; i++) {
            // Adds one path name per signature, in array order.
            names.add(buildSignature(signatures[i], false, false));
        }
    }
    

}
