/*
 * Tree node for an area container that keeps a footer row as its own child and draws itself
 * through a lazily created AreaRowView. Bounds and change notices are widened to cover the footer.
 * The context menu mixes generic node actions with row actions taken from the view's rows panel.
 * The properties dialog groups component, processing, formatting and hypertext pages around the
 * same container, which is read from source, so attach must run before the dialog is built.
 */
package com.syrenix.ui;

import com.syrenix.entryeditor.HypertextPage;
import com.syrenix.g.component.ComponentPanel;
import com.syrenix.g.component.FinishExpressionPanel;
import com.syrenix.g.component.InitExpressionPanel;
import com.syrenix.g.editors.FormattingSection;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.gui.components.TabbedPanel;
import com.syrenix.element.AreaContainer;
import com.syrenix.element.TemplateElement;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class AreaNodeView extends SectionNode implements ContextMenuProvider, ModelHolder {

	/**
	 * Footer child node, created with this node as its owner and added as a child in the
	 * constructor, so it exists before attach runs.
	 */
	private ForwardingNode footerRow = new ForwardingNode(this);
	private AreaContainer source;

	AreaNodeView() {
		add(footerRow);
	}

	protected void attach(DocTree tree, TemplateElement item) {
		super.attach(tree, item);
		// source is the attached content seen as an AreaContainer; content of any other type fails
		// here with a ClassCastException.
		source = (AreaContainer)content;
	}

	protected ItemRowBox createPanel() {
		// The view is built on the first call and the same instance is returned while panel stays
		// set.
		if (panel == null)
			panel = new AreaRowView(this);

		return panel;
	}

	private RowsPanel getRowsPanel() {
		// Relies on getView returning the AreaRowView made in createPanel; any other view type
		// fails this cast.
		return ((AreaRowView)getView()).getRowsPanel();
	}

	public int getRowCount() {
		return getPreferredHeight2();
	}

	public int getPreferredHeight() {
		return getView().getExtraComponent().getPreferredSize().height;
	}

	Rectangle getBounds() {
		Rectangle rect = super.getBounds();
		// A node that cannot be removed also covers its footer: a node spanning y 0..40 with a
		// footer at 40..60 reports 0..60. A null rectangle from the base class is returned
		// unchanged.
		if (rect != null && !isRemovable()) {
			Rectangle footer = footerRow.getBounds();
			rect = rect.union(footer);
		}

		return rect;
	}

	void fireNodeChanged() {
		super.fireNodeChanged();
		footerRow.fireNodeChanged();
	}

	private void addNewAreaItem(JPopupMenu menu) {
		menu.add(getRowsPanel().createMenu("New Area Row"));
	}

	private void addPasteItem(JPopupMenu menu) {
		JMenuItem item = new JMenuItem("Paste Into");
		menu.add(item);
		item.setActionCommand("Paste Into");
		item.addActionListener(this);
		// The enabled state is read when the menu is built, so it reflects the paste flag at the
		// moment the menu opens.
		item.setEnabled(getFrame().getFlags().isSet(EditorFlags.ALLOW_PASTE));
	}

	public JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();

		addNewAreaItem(menu);
		// Only a node with a parent gets sibling-insert items.
		if (getParent() != null)
			addNewSiblingItems(menu);

		menu.addSeparator();
		addDisabledItems(menu);

		menu.addSeparator();
		addMoveItems(menu);

		// Row-specific items from the rows panel sit between the move group and the clipboard
		// group.
		getRowsPanel().addPopupItems(menu);

		menu.addSeparator();
		addCutItem(menu);
		addCopyItem(menu);
		addCopyToStockItem(menu);
		addCloneItem(menu);
		addPasteItem(menu);
		addPasteSiblingItem(menu);

		addDeleteItem(menu);

		return menu;
	}

	public void actionPerformed(ActionEvent e) {
		// Paste Into inserts a row after the selected one in the rows panel; every other command
		// goes to the base handler.
		if (e.getActionCommand().equals("Paste Into"))
			getRowsPanel().insertRowAfterSelected();
		else
			super.actionPerformed(e);
	}

	protected TabbedDialog buildPropertiesDialog(String name) {
		AppContext context = getFrame();

		TabbedDialog dialog = new TabbedDialog(context, name);
		// The component page is enabled when any of newItem, pendingLeft or pendingRight is set.
		dialog.setPageEnabled(new ComponentPanel(context, source, newItem, pendingLeft, pendingRight), newItem | pendingLeft | pendingRight);

		TabbedPanel tp = new TabbedPanel(context, "Processing");
		tp.addTab(new InitExpressionPanel(context, source));
		tp.addTab(new FinishExpressionPanel(context, source));
		dialog.addPage(tp);

		dialog.addPage(new FormattingSection(context, source, newItem));
		dialog.addPage(new HypertextPage(context, source, newItem));

		return dialog;
	}
}
