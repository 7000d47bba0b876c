/*
 * Modal dialog that creates or edits one passed-parameter entry held by PassedParamsPanel: the
 * entry's name is the receiving parameter name, and its default name is the passed-value
 * expression. The constructor builds a name combo filled from the called template's non-fixed
 * parameters, an expression editor, and an HTML info pane, then calls updateInfo once all exist.
 * Every edit of the name text re-runs updateInfo through the undoable-edit listener. canConfirm
 * rejects empty or duplicate names and runs validateAndSave(true). canApply copies changed values
 * into the entry and calls the owner's paramUpdated.
 */
package com.syrenix.callparam;

import com.syrenix.category.QueryChecker;
import com.syrenix.element.StyleName;
import com.syrenix.element.TemplateImpl;
import com.syrenix.element.TemplateParameter;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.BaseDialog;
import com.syrenix.ui.ThinBorder;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * This class is used to edit/create passed parameter description.
 *
 * @see PassedParamsPanel
 */
class PassedParamDialog extends BaseDialog implements UndoableEditListener {

	/**
	 * Owner panel, used for the duplicate-name lookup, for loading the called template and for
	 * update notification.
	 */
	private PassedParamsPanel owner;
	/**
	 * May be null; then the combo stays empty and no fixed-parameter or type checks run.
	 */
	private TemplateImpl template;

	/**
	 * Entry edited in place; the dialog never creates its own copy.
	 */
	private StyleName param;

	private JComboBox nameCombo;
	/**
	 * Editor component of the editable combo; all checks read its trimmed text rather than the
	 * combo's selected item.
	 */
	private JTextField nameField;
	private JEditorPane infoPane;

	private ExpressionEditorPanel exprEditor;

	PassedParamDialog(PassedParamsPanel owner, StyleName param, String paramName) {
		super(owner.getTabPage(), true, false);
		setTitle("Call Template Parameter");
		this.owner = owner;
		this.template = owner.getTemplate();
		this.param = param;

		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(BorderFactory.createCompoundBorder(
			SwingUtils.createPanelBorder(), BorderFactory.createEmptyBorder(0, 4, 4, 4)));

		JPanel upperPanel = new JPanel(new BorderLayout());
		upperPanel.setBorder(BorderFactory.createEmptyBorder(0, -2, 0, -2));
		upperPanel.setPreferredSize(new Dimension(450, 250));

		upperPanel.add(buildNamePanel(paramName), BorderLayout.NORTH);
		upperPanel.add(buildExprPanel(), BorderLayout.CENTER);

		JComponent lowerPanel = buildInfoPanel(contentPanel.getBackground());
		lowerPanel.setPreferredSize(new Dimension(0, 120));

		Component fullPanel =
			SwingUtils.createSplitPane(upperPanel, lowerPanel, -1.0,
				SwingUtils.createBorder(null, null, MetalLookAndFeel.getControlDarkShadow(), null));

		contentPanel.add(fullPanel, BorderLayout.CENTER);

		JPanel buttonPanel = createButtonPanel(OK_CANCEL_APPLY_HELP);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(contentPanel, BorderLayout.CENTER);
		content.add(buttonPanel, BorderLayout.SOUTH);
		pack();

		// Runs after every part is built, so the info pane shows the description for the
		// preselected name.
		updateInfo();
		centerOnScreen();
	}

	private JPanel buildNamePanel(String paramName) {
		nameCombo = new JComboBox();
		SwingUtils.configureComponent((JComponent)nameCombo);
		nameCombo.setEditable(true);
		nameCombo.setPreferredSize(new Dimension(0, 22));

		TemplateParameter defaultParam = null;
		int length = 0;

		// A name already on the entry overrides the suggested name passed in.
		String name = param.getName();
		if(name != null) {
			paramName = name;
		}

		if(template != null) {
			Enumeration e = template.getParamList().elements();
			while(e.hasMoreElements()) {
				TemplateParameter p = (TemplateParameter)e.nextElement();
				// Fixed parameters are not offered, because validateAndSave warns if one is
				// chosen.
				if(p.isFixed()) continue;

				nameCombo.addItem(p);
				if(paramName != null) {
					// preselect the parameter with the longest name that prefixes the given one
					name = p.getDisplayName();
					// With suggested name "Title2" and template parameters "T" and "Title",
					// "Title" wins because it is the longer prefix, and length becomes 5.
					if(paramName.startsWith(name) && length < name.length()) {
						defaultParam = p;
						length = name.length();
					}
				}
			}
		}

		// With no prefix match, defaultParam is null and nothing is preselected.
		nameCombo.setSelectedItem(defaultParam);
		nameField = (JTextField)nameCombo.getEditor().getEditorComponent();
		// The listener is attached before the setText below, so that setText already fires
		// updateInfo while infoPane is still null; updateInfo's null check covers this.
		nameField.getDocument().addUndoableEditListener(this);

		// Restores the full suggested name when the match is shorter. For example, "Title2" (6)
		// beats the matched "Title" (5), so the field shows "Title2"; an exact match leaves the
		// selection's text.
		if(paramName != null && length < paramName.length())
			nameField.setText(paramName);

		JPanel namePanel = new JPanel(new BorderLayout());
		namePanel.setBorder(SwingUtils.createTitledBorder
			("Name of Receiving Parameter", 0, 2, 3, 2));

		namePanel.add(nameCombo, BorderLayout.CENTER);

		return namePanel;
	}

	private JComponent buildInfoPanel(Color bgColor) {
		infoPane = new JEditorPane();
		infoPane.setContentType("text/html");
		infoPane.setEditable(false);
		infoPane.setBackground(bgColor);
		infoPane.setMargin(new Insets(3, 3, 3, 3));

		Color shadow = MetalLookAndFeel.getControlDarkShadow();
		Color highlight = MetalLookAndFeel.getControlHighlight();

		JLabel title = new JLabel("Receiving Parameter Info", JLabel.CENTER);
		title.setBorder(SwingUtils.createBorder(highlight, highlight, shadow, null));

		JScrollPane scroll = new JScrollPane(infoPane);
		scroll.setColumnHeaderView(title);
		scroll.setBorder(new ThinBorder());

		JPanel corner = new JPanel();
		corner.setBorder(SwingUtils.createBorder(null, shadow, null, null));

		scroll.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, corner);

		return scroll;
	}

	private void updateInfo() {
		if(template != null && infoPane != null) {
			String paramName = nameField.getText().trim();
			TemplateParameter p = (TemplateParameter)
				template.getParamList().lookup(paramName);

			// When the name matches no parameter, the pane keeps its previous text.
			if(p != null) {
				infoPane.setText(p.getHtmlDescription());
				// Scrolls the description back to its start.
				infoPane.setCaretPosition(0);
			}
		}
	}

	private JPanel buildExprPanel() {
		exprEditor = new ExpressionEditorPanel
			(context, param.getDefaultName());

		exprEditor.setRows(2);
		exprEditor.setCaptionTitled("Expression for Passed Value");
		exprEditor.setInvalidMessage("Invalid Expression for Passed Value");
		exprEditor.setKnownErrorMessage("No Expression for Passed Value specified !");
		exprEditor.setContextType(owner.getContext());
		// Editor actions come back to actionPerformed, which runs a check-only validation.
		exprEditor.setActionHandler((ActionListener) this);

		return exprEditor;
	}

	/**
	 * With save false, it only checks the expression and shows a result or warning. With save
	 * true, it stores the expression and asks before accepting a warned setting. It returns false
	 * when the expression fails or the user declines, and then focuses the editor.
	 */
	private boolean validateAndSave(boolean save) {
		boolean ok = save?
			exprEditor.saveExpression() : exprEditor.checkExpression();

		if(ok) {
			String warning = null;
			String paramName = null;
			if(template != null) {
				paramName = nameField.getText().trim();

				TemplateParameter p = (TemplateParameter)
					template.getParamList().lookup(paramName);

				if(p != null) {
					if(p.isFixed())
						warning = Messages.format(
						"The parameter '%1%' of the called template is fixed, so its value cannot be passed from the outside.\n" +
						"Such a setting will cause an error when processing the Call Template component!",
						p.getDisplayName());
					else {
						Class cls = exprEditor.getReturnType();
						// A null return type skips this check. For example, an Integer expression
						// for a Number parameter passes, but a Number expression for an Integer
						// parameter warns.
						if(cls != null && !p.getValueClass().isAssignableFrom(cls)) {

							warning = Messages.format(
							"The Expression for Passed Value returns '%1%' type that does not match\n" +
							"to '%2%' type expected by the receiving parameter in the called template.\n" +
							"This will cause an error when processing the Call Template component!",
							QueryChecker.getTypeName(cls),
							QueryChecker.getTypeName(p.getValueClass()));
						}
					}
				}
			}

			if(save) {
				// Answering No turns ok false, so canConfirm returns false.
				if(warning != null &&
					JOptionPane.showConfirmDialog
					(this, warning + "\n\nWould you like to save it anyway?",
					 "SyreNix", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)
					 != JOptionPane.YES_OPTION) ok = false;
			} else {
				// In check mode, a warning replaces the editor's own result report.
				if(warning != null)
					SwingUtils.showWarning(this, "SyreNix", warning);
				else exprEditor.showCheckResult();
			}
		}

		if(!ok) exprEditor.requestFocus();

		return ok;
	}

	// Overridded Parent methods

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Only the expression editor's events are handled here; dialog buttons go to BaseDialog.
		if(ev.getSource() == exprEditor) {
			validateAndSave(false);
		} else {
			super.actionPerformed(ev);
		}
	}

	@Override
	public void undoableEditHappened(UndoableEditEvent ev) {
		// Clears an error mark left by canConfirm before refreshing the info.
		SwingUtils.clearErrorMark(nameCombo);
		updateInfo();
	}

	@Override
	public boolean canConfirm() {
		String paramName = nameField.getText().trim();
		if(paramName.length() == 0) {
			showError(nameCombo, "No Name of Receiving Parameter specified !");
			return false;
		}

		StyleName obj = owner.findParam(paramName);
		// findParam ignores case, so renaming this entry from "Title" to "title" passes, but
		// another entry named "TITLE" blocks it.
		if(obj != null && obj != param) {
			showError(nameCombo, Messages.format
			("Passed parameter with name '%1%' already exists.\n" +
			 "Please, use a different name !", paramName));
			return false;
		}

		if(!validateAndSave(true)) return false;

		return true;
	}

	@Override
	public boolean canApply() {
		// The key is taken before any rename, so the owner receives the pre-edit value.
		String oldKey = param.toString();

		String paramName = nameField.getText().trim();
		// Returns true only when the name or expression text actually differs, so unchanged
		// confirms never notify the owner.
		boolean update = !paramName.equals(param.getName());
		if(update) param.setName(paramName);

		String value = exprEditor.getText().trim();
		if(!value.equals(param.getDefaultName())) {
			param.setDefaultName(value);
			update = true;
		}

		if(update) owner.paramUpdated(param, oldKey);

		return update;
	}
}
