/*
 * Operations a tree node offers for measuring its rows, reaching its context, editor and view,
 * refreshing or removing itself, and building its context menu.
 */
package com.syrenix.ui;

import com.syrenix.element.TemplateElement;

import javax.swing.JPopupMenu;

interface ContextMenuProvider {

	int getRowCount();
	int getPreferredHeight();

	DocTree getContext();
	StockSection getEditor();
	ItemRowBox getView();
	TemplateElement getSourceNode();
	boolean isEditable();

	boolean isVisibleDefault();
	void refresh();
	void removeSelf2();

	JPopupMenu createPopupMenu();
}
