package com.syrenix.ui;

import com.syrenix.section.ElementType;

import javax.swing.JPopupMenu;

/**
 * Implemented by section nodes that provide a row view and a popup menu.
 */
interface ContextMenuProvider {

	int getRowCount();
	int getPreferredHeight();

	DocTree getContext();
	StockSection getEditor();
	ItemRowBox getView();
	ElementType getSourceNode();
	boolean isEditable();

	boolean isVisibleDefault();
	void refresh();
	void removeSelf2();

	JPopupMenu createPopupMenu();
}
