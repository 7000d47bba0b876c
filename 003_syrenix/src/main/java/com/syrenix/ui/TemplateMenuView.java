/*
 * Menu panel for a frame element that refers to a template. It adds an Open Template item and a
 * properties dialog built around that template. attach captures the frame and its template
 * reference, and the dialog, the menu and the action handler all read these afterwards.
 */
package com.syrenix.ui;

import com.syrenix.entryeditor.HypertextPage;
import com.syrenix.g.component.ComponentPanel;
import com.syrenix.g.editors.FormattingSection;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.element.Frame2;
import com.syrenix.element.OutputSettings;
import com.syrenix.element.TemplateElement;
import com.syrenix.settings.CallTemplatePanel;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class TemplateMenuView extends AbstractMenuPanel {

	private Frame2 source;
	private OutputSettings template;

	protected void attach(DocTree tree, TemplateElement item) {
		super.attach(tree, item);

		source = (Frame2)content;
		template = source.getTemplateRef();
	}

	protected TabbedDialog buildPropertiesDialog(String name) {
		AppContext context = getFrame();

		TabbedDialog dialog = new TabbedDialog(context, name);
		// The component page is enabled only while a pending flag is set.
		dialog.setPageEnabled(new ComponentPanel(context, source, newItem, pendingLeft, pendingRight), pendingLeft | pendingRight);
		// Template settings are editable only for a new item.
		dialog.setPageEnabled(new CallTemplatePanel(context, template, newItem), newItem);

		// Formatting and hypertext pages exist only when the frame's maximum child count is not 1.
		if (source.getMaxChildCount() != 1) {
			// These pages are enabled only for a template used exactly once; with a usage count of
			// 2 they are shown but disabled.
			boolean b = template.getUsageCount() == 1;

			SettingsPanel sec = new FormattingSection(context, source, newItem);
			sec.setEnabled(b);
			dialog.addPage(sec);

			SettingsPanel hsec = new HypertextPage(context, source, newItem);
			hsec.setEnabled(b);
			dialog.addPage(hsec);
		}

		return dialog;
	}

	protected void addMenuItems(JPopupMenu menu) {
		JMenuItem item = new JMenuItem("Open Template");
		menu.add(item);
		item.setActionCommand("Open Template");
		item.addActionListener(this);
		item.setEnabled(template.getTemplateName().length() > 0);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Open Template"))
			getFrame().getNavigator().open(template.getTemplateName());
		else
			super.actionPerformed(e);
	}
}
