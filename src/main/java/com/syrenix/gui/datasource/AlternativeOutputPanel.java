/*
 * One expression editor for the alternative formula of an AltFormulaElement. The editor's context
 * type is the element's root rule at construction, and it is set again whenever a context loads.
 * isAvailable has the editor save its expression. isDataValid returns whether the text differed
 * from the element's and was copied over. The text can also be kept in a StateStore under index 0,
 * and reset clears it.
 */
package com.syrenix.gui.datasource;

import com.syrenix.element.AltFormulaElement;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Settings tab for a formula element's alternative formula; the element is changed only in
 * isDataValid.
 */
public class AlternativeOutputPanel extends SettingsPanel {
	public static final String helpId = "05070801";

	private AltFormulaElement source;
	private ExpressionEditorPanel formulaField;

	private static final int
		defaultIndex = 0;



	public AlternativeOutputPanel(MainWindow app, AltFormulaElement fe) {
		super(app);

		this.source = fe;
		// context is an inherited field. onContextLoaded applies it to the formula editor again
		// after it changes.
		context = fe.getRootRule();

		setTabName("Alternative Output");

		formulaField = new ExpressionEditorPanel(app, fe.getAltFormula());
		formulaField.setInvalidMessage("Invalid Formula Expression");
		formulaField.setCaptionTitled("Formula Expression");
		formulaField.setContextType(context);

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 1));

		add(formulaField, BorderLayout.CENTER);
	}


	@Override
	public String getDisplayName() {
		return helpId;
	}


	@Override
	protected void onContextLoaded() {
		formulaField.setContextType(context);
	}

	@Override
	public boolean isAvailable() {
		// Passes on the editor's saveExpression result, so a failed save marks the tab as not
		// available.
		return formulaField.saveExpression();
	}

	@Override
	public boolean isDataValid() {
		String text = formulaField.getText();
		// getText must not return null, since equals is called on it. An unchanged formula returns
		// false and leaves the element untouched.
		if (!text.equals(source.getAltFormula())) {
			source.setAltFormula(text);
			return true;
		}
		return false;
	}

	@Override
	protected void saveSettingsTo(StateStore settings) {
		// Index 0 is the only slot used, and loadSettingsFrom reads the same one.
		settings.put(defaultIndex, formulaField.getText());
	}

	@Override
	protected void loadSettingsFrom(StateStore settings) {
		formulaField.setText(settings.getString(defaultIndex));
	}

	@Override
	public void resetSettings() {
		// Clears the formula; the element keeps its old value until isDataValid runs.
		formulaField.setText(null);
	}
}
