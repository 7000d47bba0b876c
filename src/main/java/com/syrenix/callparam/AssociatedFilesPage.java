/*
 * Shows two string-expression editors for an output settings object, one for the associated files
 * output directory and one for the input files search path, placed together with SwingUtils.pair.
 * The directory editor is enabled only while the output type is 0, and updateOutputDirState
 * reapplies that rule. While it is disabled, validation and write-back both skip it. isAvailable
 * checks the expressions through saveExpression, and isDataValid copies changed texts into the
 * OutputSettings and reports whether anything changed.
 */
package com.syrenix.callparam;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.element.OutputSettings;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;

public class AssociatedFilesPage extends SettingsPanel {
	public static final String PAGE_ID = "06032602";
	
	/**
	 * The same OutputSettings instance the owning dialog holds, so isDataValid writes edits
	 * straight into the dialog's settings.
	 */
	private OutputSettings settings;
	
	private ExpressionEditorPanel outputDirEditor;
	private ExpressionEditorPanel searchPathEditor;
	
	/**
	 * Integer slots in the StateStore under which the two editor texts are saved and restored.
	 */
	private static final int KEY_OUTPUT_DIR = 0;
	private static final int KEY_SEARCH_PATH = 1;

	public AssociatedFilesPage(OutputSettingsPanel dialog) {
		super(dialog.getApplication());
		settings = dialog.settings;
		setLayout(new BorderLayout());
		setTabName("Associated Files");
		setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
		
		// The document type is only the starting context for both editors; onContextLoaded later
		// replaces it with the inherited context.
		ElementType root = settings.getDocument();
		
		outputDirEditor = new ExpressionEditorPanel(application, settings.getAssociatedDir());
		outputDirEditor.setCaptionTitled("Expression for Associated Files Output Directory");
		outputDirEditor.setRows(2);
		outputDirEditor.setExpressionClass(FlexQueryTypes.STRING_CLASS);
		outputDirEditor.setInvalidMessage("Invalid Expression for Associated Files Output Directory");
		outputDirEditor.setContextType(root);
		// Output type 0 is the only value that enables the directory expression; any other type
		// leaves it read-only here and excluded from validation.
		outputDirEditor.setEnabled(settings.getOutputType() == 0);
		
		searchPathEditor = new ExpressionEditorPanel(application, settings.getInputFilesPath());
		searchPathEditor.setCaptionTitled("Expression for Input Files Search Path");
		searchPathEditor.setRows(2);
		searchPathEditor.setExpressionClass(FlexQueryTypes.STRING_CLASS);
		searchPathEditor.setInvalidMessage("Invalid Expression for Input Files Search");
		searchPathEditor.setContextType(root);
		
		this.add(SwingUtils.pair((Component) outputDirEditor, (Component) searchPathEditor), 
									BorderLayout.CENTER);
	}
	
	public String getDisplayName() {
		return PAGE_ID;
	}
	
	protected void onContextLoaded() {
		outputDirEditor.setContextType(context);
		searchPathEditor.setContextType(context);
	}
	
	void updateOutputDirState(int outputType) {
		outputDirEditor.setEnabled(outputType == 0);
	}
	
	/**
	 * Stops at the first failing editor, so a bad directory expression returns false before the
	 * search path is checked; a disabled directory editor is not checked at all.
	 */
	public boolean isAvailable() {
		if (outputDirEditor.isEnabled())
			if (!outputDirEditor.saveExpression()) return false;
		
		if (!searchPathEditor.saveExpression()) return false;
		
		return true;
	}
	
	/**
	 * Writes back only texts that differ from the stored values, so editing only the search path
	 * calls setInputFilesPath alone and returns true.
	 */
	public boolean isDataValid() {
		boolean changed = false;
		String s;
		
		if (outputDirEditor.isEnabled()) {
			s = outputDirEditor.getText();
			if (!s.equals(settings.getAssociatedDir())) {
				settings.setAssociatedDir(s);
				changed = true;
			}
		}
		
		s = searchPathEditor.getText();
		if (!s.equals(settings.getInputFilesPath())) {
			settings.setInputFilesPath(s);
			changed = true;
		}
		
		return changed;
	}
	
	/**
	 * Saves the raw directory text even while that editor is disabled, so a reload restores it
	 * unchanged.
	 */
	protected void saveSettingsTo(StateStore store) {
		store.putString(KEY_OUTPUT_DIR, outputDirEditor.getText());
		store.putString(KEY_SEARCH_PATH, searchPathEditor.getText());
	}
	
	protected void loadSettingsFrom(StateStore store) {
		outputDirEditor.setText(store.getString(KEY_OUTPUT_DIR));
		searchPathEditor.setText(store.getString(KEY_SEARCH_PATH));
	}
	
	public void resetSettings() {
		outputDirEditor.setText(null);
		searchPathEditor.setText(null);
	}
	
	/**
	 * Copying is offered when at least one of the two editors holds text.
	 */
	public boolean canCopy() {
		return outputDirEditor.isTextNonEmpty() || 
				searchPathEditor.isTextNonEmpty();
	}
}
