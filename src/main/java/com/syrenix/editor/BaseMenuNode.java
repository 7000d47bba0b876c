package com.syrenix.editor;

import javax.swing.JPopupMenu;

/** Base for nodes that build their popup menu from a custom part and standard commands. */
abstract class BaseMenuNode extends DocNode implements NodeOwner
{
	/** Returns the view of this node, creating it on first use. */
	protected NodeHeaderBox createDefaultView()
	{
		// The view is created once and reused on later calls.
		if (view == null)
			view = new NodeHeaderBox(this);
		return view;
	}

	/** Creates popup menu using specifics provided by {@link #populateMenu(JPopupMenu)}
	 *  followed by standard commands. */
	@Override
	public JPopupMenu createPopupMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		populateMenu(menu);
		menu.addSeparator();
		// The new sibling item is offered only for nodes that have a parent.
		if (getParent() != null)
		{
			addNewSiblingSectionItem(menu);
			menu.addSeparator();
		}

		//add properties item and others at the end
		addPropertiesItems(menu);
		menu.addSeparator();
		addMoveItems(menu);
		addCutItem(menu);
		addCopyItem(menu);
		addCopyToStockItem(menu);
		addCloneItem(menu);
		addPasteSiblingItem(menu);
		addDeleteItem(menu);
		return menu;
	}

	/** Populates the custom-specific portion of this node's popup menu in
	 *  derived classes. */
	protected abstract void populateMenu(JPopupMenu menu);
}
