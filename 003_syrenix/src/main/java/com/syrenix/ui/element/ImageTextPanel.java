package com.syrenix.ui.element;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.element.ImageControl;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;

/**
 * Settings tab for an image's title and alternative text, both String expressions.
 */
public class ImageTextPanel extends SettingsPanel {
	public static final String helpId = "11090901";

	private ImageControl source;

	private ExpressionEditorPanel  titleField;
	private ExpressionEditorPanel altTextField;

	private static final int
		titleIndex    = 0,
		altTextIndex  = 1;


	public ImageTextPanel(AppContext app, ImageControl image) {
		super(app);
		this.source = image;
		// Both editors are bound to the image's document; onContextLoaded rebinds them after the
		// context loads.
		document = image.getDocument();

		setHelpTopic("Other");

		titleField = new ExpressionEditorPanel(app, image.getImageTitle());
		titleField.setTitledBorder("Expression for Image Title");
		titleField.setExpressionClass(FlexQueryTypes.STRING_CLASS);
		titleField.setInvalidText("Invalid Expression for Image Title");
		titleField.setDocument(document);

		altTextField = new ExpressionEditorPanel(app, image.getAltText());
		altTextField.setTitledBorder("Expression for Alternative Text");
		altTextField.setExpressionClass(FlexQueryTypes.STRING_CLASS);
		altTextField.setInvalidText("Invalid Expression for Image Alternative Text");
		altTextField.setDocument(document);


		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));

		// Title above alternative text, combined into one component.
		add(SwingUtils.combine((Component)titleField, (Component)altTextField), BorderLayout.CENTER);
	}


	@Override
	public String getTabId() {
		return helpId;
	}


	@Override
	protected void onContextLoaded() {
		titleField.setDocument(document);
		altTextField.setDocument(document);
	}

	@Override
	public boolean isEnabledInTab() {
		// Both expressions must pass their checks for the tab to count as enabled.
		if (!titleField.checkExpression()) return false; 
		if (!altTextField.checkExpression()) return false;
		return true;
	}

	@Override
	public boolean validateInput() {
		// Both fields are compared and written even when the first one changed, so neither edit is
		// lost.
		boolean modified = false;

		String text = titleField.getText();
		if (!text.equals(source.getImageTitle())) {
			source.setImageTitle(text);
			modified = true;
		}

		text = altTextField.getText();
		if (!text.equals(source.getAltText())) {
			source.setAltText(text);
			modified = true;
		}

		return modified;
	}

	@Override
	protected void collectSettings(StateStore settings) {
		// Title lives in slot 0 and alternative text in slot 1; applySettings reads the same
		// indices.
		settings.put(titleIndex, titleField.getText());
		settings.put(altTextIndex, altTextField.getText());
	}

	@Override
	protected void applySettings(StateStore settings) {
		titleField.setText(settings.getString(titleIndex));
		altTextField.setText(settings.getString(altTextIndex));
	}

	@Override
	public void resetSettings() {
		// Clears both fields; the image keeps its values until validateInput.
		titleField.setText(null);
		altTextField.setText(null);
	}
}
