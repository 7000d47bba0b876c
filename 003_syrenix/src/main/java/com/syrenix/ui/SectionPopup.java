/*
 * Tree node and context menu for a section element whose optional header, footer and else block
 * appear as child nodes. These three parts can be toggled from check-box items or replaced by
 * pasting a matching element. Either path keeps the child order: header at index 0, footer just
 * before any else block, else block last. All three are locked when the frame is in mode 2 and the
 * section's format kind is 1. Every change ends with getFrame().commitChanges().
 */
package com.syrenix.ui;

import com.syrenix.element.TemplateElement;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.Picture;
import com.syrenix.entryeditor.HypertextPage;
import com.syrenix.g.editors.FormattingSection;
import com.syrenix.g.editors.OptionsPanel;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.gui.components.TabbedPanel;
import com.syrenix.g.component.ComponentPanel;
import com.syrenix.g.component.FinishExpressionPanel;
import com.syrenix.g.component.InitExpressionPanel;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Contextual menu for Group section elements.
 */
class SectionPopup extends ContainerNode implements ModelHolder {
	/**
	 * Set in attach to the attached element, cast to Picture; every menu and toggle method reads
	 * it.
	 */
	private Picture section;
	private static final String HEADER_TOGGLE = "toggle-header";
	private static final String FOOTER_TOGGLE = "toggle-footer";
	private static final String ELSE_BLOCK_TOGGLE = "toggle-else-block";

	@Override
	protected void attach(DocTree hostTree, TemplateElement type) {
		super.attach(hostTree, type);
		section = (Picture) type;
	}

	@Override
	public JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();

		addNewChildItems(menu);
		if (getParent() != null) {
			addNewSiblingItems(menu);
		}
		menu.addSeparator();
		addDisabledItems(menu);
		menu.addSeparator();
		addMoveItems(menu);
		addCutItem(menu);
		addCopyItem(menu);
		addCopyToStockItem(menu);
		addCloneItem(menu);
		addPasteItem(menu);
		addPasteSiblingItem(menu);
		addDeleteItem(menu);
		menu.addSeparator();

		// The same condition gates the paste acceptance of header, footer and else elements in
		// accepts.
		boolean editable = getFrame().getMode() != 2
				|| section.getFormatKind() != 1;
		JMenuItem item;

		// Each check box starts from the section's current state; its action command routes the
		// click back to actionPerformed.
		item = new JCheckBoxMenuItem(TemplateElement.TYPE_NAMES[4],
				tree.iconAt(4), section.hasHeader());
		menu.add(item);
		item.setActionCommand(HEADER_TOGGLE);
		item.addActionListener(this);
		item.setEnabled(editable);
		item = new JCheckBoxMenuItem(TemplateElement.TYPE_NAMES[5],
				tree.iconAt(5), section.hasFooter());
		menu.add(item);
		item.setActionCommand(FOOTER_TOGGLE);
		item.addActionListener(this);
		item.setEnabled(editable);
		item = new JCheckBoxMenuItem(
				TemplateElement.TYPE_NAMES[6], tree
						.iconAt(6), section.hasElse());
		menu.add(item);
		item.setActionCommand(ELSE_BLOCK_TOGGLE);
		item.addActionListener(this);
		item.setEnabled(editable);
		return menu;
	}

	@Override
	public boolean accepts(Object obj) {
		if (super.accepts(obj)) {
			return true;
		}
		// Beyond what the parent accepts, container elements of kinds 4, 5 and 6 are accepted, the
		// kinds pasteIntoNode maps to header, footer and else block.
		if (obj instanceof ContainerElement
				&& (getFrame().getMode() != 2 || section
						.getFormatKind() != 1)) {
			switch (((ContainerElement) obj).getKind()) {
			case 4:
			case 5:
			case 6:
				return true;
			}
		}
		return false;
	}

	@Override
	protected void pasteIntoNode() {
		AppContext frame = getFrame();
		Object content = frame.getClipboard().getContents();

		if (content instanceof ContainerElement) {
			ContainerElement el = (ContainerElement) content;

			// These kinds always return here, even when the frame cannot edit, so they never reach
			// the parent's generic paste.
			switch (el.getKind()) {
			case 4:
				if (frame.canEdit())
					applyHeader(el);
				return;

			case 5:
				if (frame.canEdit())
					applyFooter(el);
				return;

			case 6:
				if (frame.canEdit())
					applyElseBlock(el);
				return;
			}
		}
		super.pasteIntoNode();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals(HEADER_TOGGLE)) {
			toggleHeader();
			return;
		}
		if (cmd.equals(FOOTER_TOGGLE)) {
			toggleFooter();
			return;
		}
		if (cmd.equals(ELSE_BLOCK_TOGGLE)) {
			toggleElseBlock();
			return;
		}
		super.actionPerformed(e);
	}

	@Override
	protected TabbedDialog buildPropertiesDialog(String title) {
		AppContext frame = getFrame();
		TabbedDialog tabs = new TabbedDialog(frame, title);

		// The component page is enabled when any of the three bit flags is set.
		tabs.setPageEnabled(new ComponentPanel(frame, section, newItem,
				pendingLeft, pendingRight), newItem | pendingLeft
				| pendingRight);
		TabbedPanel panel = new TabbedPanel(frame, "Processing");

		panel.addTab(new InitExpressionPanel(frame, section));
		panel.addTab(new FinishExpressionPanel(frame, section));
		// Sections whose maximum child count is 1 get only the processing tabs besides the
		// component page.
		if (section.getMaxChildCount() != 1) {
			panel.addTab(new OptionsPanel(frame, section));
			tabs.addPage(panel);
			tabs.addPage(new FormattingSection(frame, section, newItem));
			tabs.addPage(new HypertextPage(frame, section, newItem));
		} else {
			tabs.addPage(panel);
		}

		return tabs;
	}

	@Override
	protected ContainerElement createChildStore() {
		return ((Picture) content).getBody();
	}

	@Override
	protected int getInsertIndex() {
		// New children are inserted after the header when one exists.
		return section.hasHeader() ? 1 : 0;
	}

	private final void toggleHeader() {
		ContainerElement el;

		// An existing part is found through its raw getter; a new one is prepared against the
		// section before its node is inserted.
		if (section.hasHeader()) {
			el = section.getHeaderRaw();
			removeChild(findChildByModel(el));
		} else {
			el = section.getHeader();
			getFrame().prepareElement(el, section);
			insertChildAt(tree.createNode(el), 0);
		}
		getFrame().commitChanges();
	}

	private final void toggleFooter() {
		ContainerElement el;

		if (section.hasFooter()) {
			el = section.getFooterRaw();
			removeChild(findChildByModel(el));
		} else {
			el = section.getFooter();
			getFrame().prepareElement(el, section);
			SectionNode footer = tree.createNode(el);
			// Example: children header, body, else give a count of 3, so the footer goes in at
			// index 2, ahead of the else block.
			int i = getChildCount();

			if (section.hasElse()) {
				--i;
			}
			insertChildAt(footer, i);
		}
		getFrame().commitChanges();
	}

	private final void toggleElseBlock() {
		ContainerElement el;

		if (section.hasElse()) {
			el = section.getElseRaw();
			removeChild(findChildByModel(el));
		} else {
			el = section.getElse();
			getFrame().prepareElement(el, section);
			appendChild(tree.createNode(el));
		}
		getFrame().commitChanges();
	}

	private final void applyHeader(ContainerElement el) {
		if (section.hasHeader()) {
			SectionNode old = findChildByModel(section.getHeaderRaw());

			// Declining the replacement leaves the existing part and the model unchanged.
			if (!confirmReplace(old)) {
				return;
			}
			removeChild(old);
		}
		// A copy made for this section is inserted rather than the clipboard element itself.
		el = (ContainerElement) el.copy(section);
		section.setHeader(el);
		insertChildAt(tree.createNode(el), 0);
		getFrame().commitChanges();
	}

	private final void applyFooter(ContainerElement el) {
		if (section.hasFooter()) {
			SectionNode old = findChildByModel(section.getFooterRaw());

			if (!confirmReplace(old)) {
				return;
			}
			removeChild(old);
		}
		el = (ContainerElement) el.copy(section);
		section.setFooter(el);
		SectionNode footer = tree.createNode(el);
		int i = getChildCount();

		if (section.hasElse()) {
			--i;
		}
		insertChildAt(footer, i);
		getFrame().commitChanges();
	}

	private final void applyElseBlock(ContainerElement el) {
		if (section.hasElse()) {
			SectionNode old = findChildByModel(section.getElseRaw());

			if (!confirmReplace(old)) {
				return;
			}
			removeChild(old);
		}
		el = (ContainerElement) el.copy(section);
		section.setElse(el);
		appendChild(tree.createNode(el));
		getFrame().commitChanges();
	}
}
