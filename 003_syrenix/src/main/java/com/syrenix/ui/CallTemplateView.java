/*
 * Label panel that shows a template call element as a one-line summary built from the called
 * template's title and the call arguments. initialize captures the element and its template
 * settings. Display text, toString, the properties dialog and the popup menu then read both fields
 * without null checks, so the element must supply a template. The Open Template menu action and
 * the dialog's template page act on that same template object.
 */
package com.syrenix.ui;

import com.syrenix.util.Messages;
import com.syrenix.entryeditor.HypertextPage;
import com.syrenix.g.component.ComponentPanel;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.section.CallElement;
import com.syrenix.element.BorderFormat;
import com.syrenix.element.OutputSettings;
import com.syrenix.settings.CallTemplatePanel;
import com.syrenix.ui.element.AlternativeOutputPanel;
import com.syrenix.ui.element.FormattingPanel;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class CallTemplateView extends AbstractLabelPanel {

	private CallElement model;
	private OutputSettings template;

	protected void initialize(ControlPanel panel, BorderFormat model) {
		// Both fields are filled before the base initialization runs, since the overrides here
		// dereference them.
		this.model = (CallElement)model;
		template = this.model.getTemplate();

		super.initialize(panel, model);
	}

	protected String getDisplayText() {
		StringBuffer buf = new StringBuffer();

		String s = template.getTitle();
		// A missing title is shown as ???, so an untitled call with no arguments reads Call
		// Template '???'.
		Messages.appendFormat(buf, "Call Template '%1%'", s != null ? s : "???");

		// The argument block is appended only for non-empty arguments, which are localized before
		// display.
		if (Messages.isNotEmpty(model.getArguments()))
			Messages.appendFormat(buf, " : { %1% }", SwingPainter.localize(model.getArguments()));

		return buf.toString();
	}

	public String toString() {
		String s = model.getTypeName().trim();
		// With a non-blank type name the result is the model description followed by the quoted
		// name; otherwise the call details from StatusSplitPane are appended to the description
		// instead.
		if (s.length() > 0) {
			s = Messages.format("%1% -- %2%", describeModel(), Messages.quote(s));
		}
		else {
			StringBuffer buf = new StringBuffer();
			buf.append(describeModel());

			StatusSplitPane.appendCallInfo(buf, model);

			s = buf.toString();
		}

		return s;
	}

	protected TabbedDialog createPropertyDialog(String title) {
		AppContext context = getContext();

		TabbedDialog dialog = new TabbedDialog(context, title);
		dialog.addPage(new ComponentPanel(context, model, isNew));
		// The template page is shown but can be edited only for a newly created element.
		dialog.setPageEnabled(new CallTemplatePanel(context, template, isNew), isNew);
		dialog.addPage(new AlternativeOutputPanel(context, model));
		dialog.addPage(new FormattingPanel(context, model, isNew));
		dialog.addPage(new HypertextPage(context, model, isNew));

		return dialog;
	}

	protected JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem item = new JMenuItem("Open Template");
		menu.add(item);
		item.setActionCommand("Open Template");
		item.addActionListener(this);
		// The item is disabled when the template name is empty, since there is nothing to open.
		item.setEnabled(template.getTemplateName().length() > 0);

		menu.addSeparator();
		addNewSiblingItem(menu);

		menu.addSeparator();
		addStateItems(menu);

		menu.addSeparator();
		addMoveItems(menu);

		menu.addSeparator();
		addResizeItem(menu);

		menu.addSeparator();
		addCutItem(menu);
		addCopyItem(menu);
		addCloneItem(menu);
		addPasteItem(menu);

		menu.addSeparator();
		addDeleteItem(menu);

		return menu;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Open Template")) {
			AppContext context = getContext();
			// Opens the called template by name through the application's navigator.
			context.getNavigator().open(template.getTemplateName());
		}
		else {
			super.actionPerformed(e);
		}
	}

	void afterLayout() {
		// Each layout pass is followed by a refresh of the shown content.
		refreshAfterChange();
	}
}
