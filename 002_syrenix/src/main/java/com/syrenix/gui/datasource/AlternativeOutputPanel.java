package com.syrenix.ui.element;

import com.syrenix.element.AltFormulaElement;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Settings tab for a formula element's alternative formula; the element is changed only in
 * validateInput.
 */
public class AlternativeOutputPanel extends SettingsPanel {
	public static final String helpId = "05070801";

	private AltFormulaElement source;
	private ExpressionEditorPanel formulaField;

	private static final int
		defaultIndex = 0;



	public AlternativeOutputPanel(AppContext app, AltFormulaElement fe) {
		super(app);

		this.source = fe;
		// The editor is bound to the element's document so the formula is checked in that
		// document's context.
		document = fe.getDocument();

		setHelpTopic("Alternative Output");

		formulaField = new ExpressionEditorPanel(app, fe.getAltFormula());
		formulaField.setInvalidText("Invalid Formula Expression");
		formulaField.setTitledBorder("Formula Expression");
		formulaField.setDocument(document);

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 1));

		add(formulaField, BorderLayout.CENTER);
	}


	@Override
	public String getTabId() {
		return helpId;
	}


	@Override
	protected void onContextLoaded() {
		// Rebinds the editor once the context loads, so it uses the panel's current document.
		formulaField.setDocument(document);
	}

	@Override
	public boolean isEnabledInTab() {
		return formulaField.checkExpression();
	}

	@Override
	public boolean validateInput() {
		String text = formulaField.getText();
		// True only when the text changed, so unchanged input reports no modification.
		if (!text.equals(source.getAltFormula())) {
			source.setAltFormula(text);
			return true;
		}
		return false;
	}

	@Override
	protected void collectSettings(StateStore settings) {
		// Stored in slot 0, the same index applySettings reads.
		settings.put(defaultIndex, formulaField.getText());
	}

	@Override
	protected void applySettings(StateStore settings) {
		formulaField.setText(settings.getString(defaultIndex));
	}

	@Override
	public void resetSettings() {
		// Clears the formula; the element keeps its old value until validateInput runs.
		formulaField.setText(null);
	}
}
