/*
 * Two string expression editors, one for an image control's title and one for its alternative
 * text, placed together by SwingUtils.pair. Both take the control's root rule as context type at
 * construction and again in onContextLoaded. isAvailable saves the title first and stops at the
 * first editor that fails. isDataValid copies each changed text to the control and returns true if
 * either changed. Both texts are kept in a StateStore at indices 0 and 1.
 */
package com.syrenix.ui.element;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.element.ImageControl;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;

public class ImageTextPanel extends SettingsPanel {
	public static final String helpId = "11090901";

	private ImageControl source;

	private ExpressionEditorPanel  titleField;
	private ExpressionEditorPanel altTextField;

	/**
	 * Fixed StateStore slots; saveSettingsTo and loadSettingsFrom must use the same ones.
	 */
	private static final int
		titleIndex    = 0,
		altTextIndex  = 1;


	public ImageTextPanel(MainWindow app, ImageControl image) {
		super(app);
		this.source = image;
		context = image.getRootRule();

		setTabName("Other");

		titleField = new ExpressionEditorPanel(app, image.getTitleExpr());
		titleField.setCaptionTitled("Expression for Image Title");
		titleField.setExpressionClass(FlexQueryTypes.STRING_CLASS);
		titleField.setInvalidMessage("Invalid Expression for Image Title");
		titleField.setContextType(context);

		altTextField = new ExpressionEditorPanel(app, image.getAltTextExpr());
		altTextField.setCaptionTitled("Expression for Alternative Text");
		altTextField.setExpressionClass(FlexQueryTypes.STRING_CLASS);
		altTextField.setInvalidMessage("Invalid Expression for Image Alternative Text");
		altTextField.setContextType(context);


		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));

		add(SwingUtils.pair((Component)titleField, (Component)altTextField), BorderLayout.CENTER);
	}


	@Override
	public String getDisplayName() {
		return helpId;
	}


	@Override
	protected void onContextLoaded() {
		titleField.setContextType(context);
		altTextField.setContextType(context);
	}

	@Override
	public boolean isAvailable() {
		// Short-circuits: when the title fails to save, saveExpression is never called on the alt
		// text editor.
		if (!titleField.saveExpression()) return false; 
		if (!altTextField.saveExpression()) return false;
		return true;
	}

	@Override
	public boolean isDataValid() {
		// Both texts are compared even when the first one changed, so a single call can write both
		// to the control.
		boolean modified = false;

		String text = titleField.getText();
		if (!text.equals(source.getTitleExpr())) {
			source.setTitleExpr(text);
			modified = true;
		}

		text = altTextField.getText();
		if (!text.equals(source.getAltTextExpr())) {
			source.setAltTextExpr(text);
			modified = true;
		}

		return modified;
	}

	@Override
	protected void saveSettingsTo(StateStore settings) {
		// Stored with putString and read back with getString at the same indices.
		settings.putString(titleIndex, titleField.getText());
		settings.putString(altTextIndex, altTextField.getText());
	}

	@Override
	protected void loadSettingsFrom(StateStore settings) {
		titleField.setText(settings.getString(titleIndex));
		altTextField.setText(settings.getString(altTextIndex));
	}

	@Override
	public void resetSettings() {
		// Clears both editors. The control keeps its expressions until isDataValid next runs.
		titleField.setText(null);
		altTextField.setText(null);
	}
}
