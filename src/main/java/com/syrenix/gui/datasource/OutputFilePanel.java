/*
 * Edits an image element's output directory and file name as two string expressions, both bound to
 * the element's root rule and updated by onContextLoaded. isAvailable validates both, and
 * isDataValid then copies any changed text into the ImageControl. The StateStore methods save and
 * restore the two texts in slots 0 and 1.
 */
package com.syrenix.gui.datasource;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.editor.MainWindow;
import com.syrenix.element.ImageControl;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;

/**
 * OutputFilePanel implements the <b>Output File</b> panel to specify where
 * and with which name to generate and save the image data as a file. 
 */
public class OutputFilePanel extends SettingsPanel
{
	public static final String PANEL_ID = "11061301";
	// 
	private ImageControl settings;
	//
	private ExpressionEditorPanel directoryPanel;
	private ExpressionEditorPanel fileNamePanel;
	//The indices in the StateStore
	private static final int DIRECTORY_INDEX = 0; 
	private static final int FILE_NAME_INDEX = 1; 

	public OutputFilePanel(MainWindow owner, ImageControl settings)
	{
		super(owner);
		this.settings = settings;
		context = settings.getRootRule();
		setTabName("Output File");

		directoryPanel = new ExpressionEditorPanel(application, 
				settings.getOutputDirExpr());
		directoryPanel.setCaptionTitled("Expression for Image Output Directory");
		directoryPanel.setExpressionClass(FlexQueryTypes.STRING_CLASS);
		directoryPanel.setInvalidMessage("Invalid Expression for Image Output Directory");
		directoryPanel.setContextType(context);
		//
		fileNamePanel = new ExpressionEditorPanel(application, 
				settings.getOutputFileNameExpr());
		fileNamePanel.setCaptionTitled("Expression for Image File Name");
		fileNamePanel.setExpressionClass(FlexQueryTypes.STRING_CLASS);
		fileNamePanel.setInvalidMessage("Invalid Expression for Image File Name");
		fileNamePanel.setContextType(context);
		//
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));
		//
		add(SwingUtils.pair((Component) directoryPanel, (Component) fileNamePanel), 
				BorderLayout.CENTER);
	}

	public String getDisplayName()
	{
		return PANEL_ID;
	}

	protected void onContextLoaded()
	{
		directoryPanel.setContextType(context);
		fileNamePanel.setContextType(context);
	}

	//Validates both output file expressions
	public boolean isAvailable()
	{
		// Stops at the first expression that fails to save, so the file name is not checked while
		// the directory is invalid.
		if (!directoryPanel.saveExpression()) return false;
		if (!fileNamePanel.saveExpression()) return false;
		return true;
	}

	/**
	 * Each text is written back only when it differs from the stored expression; the result is
	 * true if either one changed.
	 */
	public boolean isDataValid() 
	{
		boolean modified = false;
		//
		String expression = directoryPanel.getText();
		if (!expression.equals(settings.getOutputDirExpr()))
		{
			settings.setOutputDirExpr(expression);
			modified = true;
		}
		//
		expression = fileNamePanel.getText();
		if (!expression.equals(settings.getOutputFileNameExpr()))
		{
			settings.setOutputFileNameExpr(expression);
			modified = true;
		}
		return modified; 
	}

	protected void saveSettingsTo(StateStore sto)
	{
		sto.putString(DIRECTORY_INDEX, directoryPanel.getText());
		sto.putString(FILE_NAME_INDEX, fileNamePanel.getText());
	}

	protected void loadSettingsFrom(StateStore sto)
	{
		String expression = sto.getString(DIRECTORY_INDEX);
		directoryPanel.setText(expression);
		expression = sto.getString(FILE_NAME_INDEX);
		fileNamePanel.setText(expression);
	}

	public void resetSettings() 
	{
		// Clears both expressions; canCopy then returns false until one of them has text again.
		directoryPanel.setText(null);
		fileNamePanel.setText(null);
	}

	public boolean canCopy()
	{
		// Copying needs at least one non-empty expression.
		return directoryPanel.isTextNonEmpty() || 
		fileNamePanel.isTextNonEmpty();
	}
}
