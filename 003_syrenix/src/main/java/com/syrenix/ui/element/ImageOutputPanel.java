/*
 * Tab that edits two string expressions of an ImageControl, one for the image output directory and
 * one for the file name. Both editors are typed against the control's document, and
 * onContextLoaded sets that type again when the context is reloaded. isEnabledInTab requires both
 * expressions to check out. validateInput copies each text to the control only if it differs.
 * collectSettings and applySettings move both texts through two StateStore slots.
 */
package com.syrenix.ui.element;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.ImageControl;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;

public class ImageOutputPanel extends SettingsPanel {
public static final String panelId = "11061301";
private ImageControl settings;

private ExpressionEditorPanel imageDirField;
private ExpressionEditorPanel imageFileField;

private static final int DIR_INDEX = 0;
private static final int FILE_INDEX = 1;

public ImageOutputPanel(AppContext app, ImageControl settings) {
	super(app);
	this.settings = settings;
	// Must be set before the editors are built, since both use it as their expected type.
	document = settings.getDocument();
	setHelpTopic("Output File");

	imageDirField = new ExpressionEditorPanel(this.app, settings.getImageDirExpression());
	imageDirField.setTitledBorder("Expression for Image Output Directory");
	imageDirField.setExpressionClass(FlexQueryTypes.STRING_CLASS);
	imageDirField.setInvalidText("Invalid Expression for Image Output Directory");
	imageDirField.setExpectedType(document);
	
	imageFileField = new ExpressionEditorPanel(this.app, settings.getImageFileExpression());
	imageFileField.setTitledBorder("Expression for Image File Name");
	imageFileField.setExpressionClass(FlexQueryTypes.STRING_CLASS);
	imageFileField.setInvalidText("Invalid Expression for Image File Name");
	imageFileField.setExpectedType(document);

	setLayout(new BorderLayout());
	setBorder(BorderFactory.createEmptyBorder(0,1,1,0));
	add(SwingUtils.pair((Component) imageDirField, (Component) imageFileField), BorderLayout.CENTER);
}

@Override
public String getTabId() {
	return panelId;
}

@Override
protected void onContextLoaded() {
	imageDirField.setExpectedType(document);
	imageFileField.setExpectedType(document);
}

@Override
public boolean isEnabledInTab() {
	// The directory expression is checked first; if it fails, the file expression is not checked.
	if (!imageDirField.checkExpression()) return false;
	if (!imageFileField.checkExpression()) return false;
	return true;
}

@Override
public boolean validateInput() {
	boolean changed = false;
	
	// Texts are compared and stored as typed, without trimming, so added whitespace counts as a
	// change.
	String dir = imageDirField.getText();
	if (!dir.equals(settings.getImageDirExpression())) {
		settings.setImageDirExpression(dir);
		changed = true;
	}
	
	String file = imageFileField.getText();
	if (!file.equals(settings.getImageFileExpression())) {
		settings.setImageFileExpression(file);
		changed = true;
	}
	// True if either expression was written.
	return changed;
}

@Override
protected void collectSettings(StateStore target) {
	// DIR_INDEX and FILE_INDEX fix the slots that applySettings reads back.
	target.put(DIR_INDEX, imageDirField.getText());
	target.put(FILE_INDEX, imageFileField.getText());
}

@Override
protected void applySettings(StateStore source) {
	imageDirField.setText(source.getString(DIR_INDEX));
	imageFileField.setText(source.getString(FILE_INDEX));
}

@Override
public void resetSettings() {
	// Clears only the editors; the control keeps its expressions until validateInput runs.
	imageDirField.setText(null);
	imageFileField.setText(null);
}

}
