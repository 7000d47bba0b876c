/*
 * Tree node for a documentation category that loads its children the first time it is expanded. It
 * adds one node for each sub-category, with the same depth limit and flags, and then lets the tree
 * add the category's entries. Its description shows the category's breadcrumb and documentation.
 */
package com.syrenix.help.browser;

import com.syrenix.category.Category;
import com.syrenix.util.Messages;

import java.util.Enumeration;

class CategoryNode extends AttributeNode2
{
	private Category category;
	private int depthLimit;
	private int flags;

	CategoryNode(DocBrowserPanel tree, Category category, int depthLimit, int flags)
	{
		super(tree);
		
		kind = KIND_CATEGORY;

		this.category = category;
		this.depthLimit = depthLimit;
		this.flags = flags;
	}

	@Override
	public String toString()
	{
		return category.getTitle();
	}

	/**
	 * Always claims to have children, so the tree offers an expand handle before anything is
	 * loaded.
	 */
	@Override
	public boolean isLeaf()
	{
		return false;
	}

	@Override
	void expand()
	{
		// The expanded flag makes repeated calls add nothing. The model is told about the new
		// structure only after the flag is set, so the view redraws this node's children.
		if(!expanded)
		{
			for(Enumeration e = category.getChildren(); e.hasMoreElements(); )
			{
				Category subCategory = (Category) e.nextElement();
				add(new CategoryNode(tree, subCategory, depthLimit, flags));
			}
			tree.addGroupNode(this, category.getEntries(), depthLimit, flags);

			expanded = true;
			tree.treeModel.nodeStructureChanged(this);
		}
	}

	@Override
	String getDescription()
	{
		return Messages.format("<b>Category:</b>&nbsp;&nbsp;<i>%1%</i><p>%2%",
			category.getBreadcrumb(), category.getDocumentation(tree.classes));
	}

}
