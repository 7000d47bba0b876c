package com.syrenix.expression.ui;

import com.syrenix.category.Category;
import com.syrenix.util.Messages;

import java.util.Enumeration;

/**
 * Reference Tree Node object representing a Help Category Node object. It 
 * manages the Category reference, the description for the Category and provides
 * methods required by the parent node to support help 
 */
class CategoryNode extends TreeItemNode {

    /**
     * Constructor: Takes a category and the context information
     */
    CategoryNode(ReferenceTreePanel owner, Category category,
                        int context, int place) {
        // context and place become the start and end indexes, which are passed unchanged to every
        // sub-category and to owner.addEntries.
        super(owner);
        this.kind = NODE_KIND_CATEGORY;
        this.category = category;
        this.startIndex = context;
        this.endIndex = place;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Instance data
    ////////////////////////////////////////////////////////////////////////////

    /**
     * The category managed by the class
     */
    private Category category;
    
    /**
     * Indexes passed on when adding the entries and sub-categories: start and end
     */
    private int startIndex, 
                endIndex;

    ////////////////////////////////////////////////////////////////////////////
    // Overrides: For Help 
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Overriden from parent: Always returns the category title as the
     * tree node label
     */
    public String toString() {
        return category.getTitle();
    }

    /**
     * Returns the allows children flag: Always returns true
     */
    public boolean getAllowsChildren() {
        // Always true, so a category shows as expandable even before its children are known, and
        // even if it turns out to be empty.
        return true;
    }

    /**
     * Loads children (sub-categories and entries) of this node
     */
    void loadChildren() {
        // The guard keeps repeated expansion from adding the sub-categories and entries twice.
        if (!loaded) {
            // First, load any sub-category the category might have
            Enumeration subCats = category.getChildren();
            while (subCats.hasMoreElements()) {
                Category subCat = (Category) subCats.nextElement();
                // Sub-category nodes are added before the entries, so they are listed first.
                add(new CategoryNode(owner, subCat, startIndex, endIndex));
            }

            // Next, add any entries that this category has
            owner.addEntries(this, category.getEntries(), startIndex, endIndex);
            
            // Mark us as loaded and notify the tree
            loaded = true;
            // Notifies the tree that this node's children changed, so the view refreshes.
            owner.treeModel.nodeStructureChanged(this);
        }
    }

    /**
     * Builds the description for the category
     */
    String getDescription() {
        return Messages.format("<b>Category:</b>&nbsp;&nbsp;<i>%1%</i><p>%2%",
                                                category.getBreadcrumb(),
                                                category.getDocumentation(owner.modelClasses));
    }
}
