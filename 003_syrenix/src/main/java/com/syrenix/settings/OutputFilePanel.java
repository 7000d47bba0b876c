/*
 * Tab for a Call Template component's output file: string expressions for the output directory and
 * file name, plus flags for skipping empty output and writing plain text. Initial values come from
 * the parent's OutputSettings. isEnabledInTab checks both expressions, validateInput writes back
 * only changed values, and collectSettings and applySettings pass the four values through fixed
 * StateStore slots.
 */
package com.syrenix.settings;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.OutputSettings;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * <p>
 * GUI panel for editing the settings related to the output file.
 * </p>
 * 
 */
public class OutputFilePanel extends SettingsPanel {

	public static final String ID = "06032601";

	private OutputSettings settings;
	
	private ExpressionEditorPanel outputDirExpr;
	private ExpressionEditorPanel outputFileExpr;
	
	private JCheckBox skipEmptyCheck;
	private JCheckBox plainTextCheck;
	
	/**
	 * StateStore slot layout shared by collectSettings and applySettings; both must use the same
	 * indices.
	 */
	private static final int INDEX_OUTPUT_DIR = 0;
	private static final int INDEX_OUTPUT_FILE = 1;
	private static final int INDEX_SKIP_EMPTY = 2;
	private static final int INDEX_PLAIN_TEXT = 3;
	
	
	public OutputFilePanel(OutputSettingsPanel parentPanel) {
		super(parentPanel.getApp());
		
		// Shares the parent OutputSettingsPanel's settings instance, so changes written here are
		// visible to the parent.
		this.settings = parentPanel.settings;
		
		setLayout(new BorderLayout());
		setHelpTopic("Output File");
		
		setBorder(
				BorderFactory.createEmptyBorder(1, 0, 0, 0));
		
		// The stored context type is used until onContextLoaded supplies the loaded one.
		ElementType contextType = settings.getContextType();
		
		outputDirExpr = new ExpressionEditorPanel(
				app, settings.getOutputDirExpr());
		
		outputDirExpr.setTitledBorder("Expression for Output Directory");
		outputDirExpr.setRows(2);
		// Both expressions must yield a String.
		outputDirExpr.setExpressionClass(FlexQueryTypes.STRING_CLASS);
		outputDirExpr.setInvalidText(
				"Invalid Expression for Output Directory");
		outputDirExpr.setExpectedType(contextType);
		
		outputFileExpr = new ExpressionEditorPanel(
				app, settings.getOutputFileExpr());
		
		outputFileExpr.setTitledBorder("Expression for Output File Name");
		outputFileExpr.setRows(2);
		outputFileExpr.setExpressionClass(FlexQueryTypes.STRING_CLASS);
		outputFileExpr.setInvalidText(
				"Invalid Expression for Output File Name");
		outputFileExpr.setExpectedType(contextType);
		
		Component filePanel = SwingUtils.stackVertically(
				outputDirExpr, outputFileExpr);
		
		add(filePanel, BorderLayout.CENTER);
		
		skipEmptyCheck = new JCheckBox(
				"Do not create file with empty output",
				settings.isSkipEmptyOutput());
		
		plainTextCheck = new JCheckBox(
				"Generate plain text file",
				settings.isPlainText());
		
		Box flagPanel = Box.createHorizontalBox();
		flagPanel.add(skipEmptyCheck);
		flagPanel.add(Box.createHorizontalStrut(4));
		flagPanel.add(plainTextCheck);
		
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.setBorder(
				BorderFactory.createEmptyBorder(5, 3, 5, 2));
			
		bottomPanel.add(flagPanel, BorderLayout.WEST);
		add(bottomPanel, BorderLayout.SOUTH);
	}

	@Override
	public String getTabId() {
		return ID;
	}

	@Override
	protected void onContextLoaded() {
		// Both editors switch their expected type to the loaded element type.
		ElementType contextType = document;
		
		outputDirExpr.setExpectedType(contextType);
		outputFileExpr.setExpectedType(contextType);
	}

	@Override
	public boolean isEnabledInTab() {

		// The directory is checked first; a failure returns before the file name is checked.
		if(!outputDirExpr.checkExpression())
			return false;
		
		if(!outputFileExpr.checkExpression())
			return false;
		
		return true;
	}
	
	@Override
	public boolean validateInput() {
		// Each of the four values is compared with the stored one and written only when it
		// differs. Toggling plain text alone, for example, calls only setPlainText and returns
		// true.
		boolean changed = false;
		String s;
		
		s = outputDirExpr.getText();
		if(!s.equals(settings.getOutputDirExpr())) {
			settings.setOutputDirExpr(s);
			changed = true;
		}
		
		s = outputFileExpr.getText();
		if(!s.equals(settings.getOutputFileExpr())) {
			settings.setOutputFileExpr(s);
			changed = true;
		}
		
		if(skipEmptyCheck.isSelected() != settings.isSkipEmptyOutput()) {
			settings.setSkipEmptyOutput(skipEmptyCheck.isSelected());
			changed = true;
		}
		
		if(plainTextCheck.isSelected() != settings.isPlainText()) {
			settings.setPlainText(plainTextCheck.isSelected());
			changed = true;
		}
		
		return changed;
	}
	
	@Override
	protected void collectSettings(StateStore p) {
		// Slot order follows the INDEX constants that applySettings reads back.
		p.put(INDEX_OUTPUT_DIR, 
				outputDirExpr.getText());
		p.put(INDEX_OUTPUT_FILE, 
				outputFileExpr.getText());
		p.put(INDEX_SKIP_EMPTY, 
				skipEmptyCheck.isSelected());
		p.put(INDEX_PLAIN_TEXT, 
				plainTextCheck.isSelected());
	}

	@Override
	protected void applySettings(StateStore p) {
		outputDirExpr.setText(p.getString(INDEX_OUTPUT_DIR));
		outputFileExpr.setText(p.getString(INDEX_OUTPUT_FILE));
		skipEmptyCheck.setSelected(p.getBoolean(INDEX_SKIP_EMPTY));
		plainTextCheck.setSelected(p.getBoolean(INDEX_PLAIN_TEXT));
	}
	
	@Override
	public void resetSettings() {
		
		// Clears both expressions and unticks both flags in the UI only; the settings change when
		// validateInput runs.
		outputDirExpr.setText(null);
		outputFileExpr.setText(null);
		skipEmptyCheck.setSelected(false);
		plainTextCheck.setSelected(false);
	}
}
