/*
 * Tree node for a stock-section call, holding the call element and the SectionHelper that resolves
 * the called stock section. Its properties dialog pairs the component page with call settings, and
 * its menu offers an item that opens the called stock section when it can be resolved.
 */
package com.syrenix.ui;

import com.syrenix.element.TemplateElement;
import com.syrenix.element.PictureElement;
import com.syrenix.section.SectionHelper;
import com.syrenix.call.CallSettingsPanel;
import com.syrenix.entryeditor.HypertextPage;
import com.syrenix.g.editors.FormattingSection;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.g.component.ComponentPanel;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Tree node for a stock-section call, with a menu item that shows the called
 * stock-section.
 */
final class StockSectionPopup extends AbstractMenuPanel {
	private PictureElement section;
	private SectionHelper stock;

	@Override
	protected void attach(DocTree hostTree, TemplateElement type) {
		super.attach(hostTree, type);
		// The call element and its helper are cached once, after the parent has set content.
		section = (PictureElement) content;
		stock = section.getHelper();
	}

	@Override
	protected TabbedDialog buildPropertiesDialog(String title) {
		AppContext frame = getFrame();
		TabbedDialog tabs = new TabbedDialog(frame, title);

		tabs.setPageEnabled(new ComponentPanel(frame, section, newItem,
				pendingLeft, pendingRight), pendingLeft | pendingRight);
		tabs.setPageEnabled(new CallSettingsPanel(frame, stock, newItem),
				newItem);
		if (section.getMaxChildCount() != 1) {
			tabs.addPage(new FormattingSection(frame, section, newItem));
			tabs.addPage(new HypertextPage(frame, section, newItem));
		}
		return tabs;
	}

	@Override
	protected void addMenuItems(JPopupMenu menu) {
		JMenuItem item = new JMenuItem("Show Stock-Section");

		menu.add(item);
		item.setActionCommand("Show Stock-Section");
		item.addActionListener(this);
		// Enabled only when the helper's status is 0 and it returns a stock section.
		item.setEnabled(stock.getStatus() == 0
				&& stock.getStockSection() != null);
	}

	@Override
	void addCopyToStockItem(JPopupMenu menu) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("Show Stock-Section"))
			getFrame().openStockSection(stock.getStockSection());
		else
			super.actionPerformed(e);
	}
}
