package com.syrenix.settings;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.StateStore;
import com.syrenix.element.OutputSettings;
import com.syrenix.data.ElementType;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.gui.components.SettingsPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;

/**
 * Associated files panel for 'Call Template' dialog box.
 * Allows to set expressions for associated files output directory and search path. 
 */
public class AssociatedFilesPanel extends SettingsPanel {
	
	/** Identifier of this settings panel, for reference only. */
	public static final String PANEL_ID = "06032602";

	
	/** Currently edited document model. */
	private OutputSettings documentModel;
	
	/* Components */
	private ExpressionEditorPanel directoryField;
	private ExpressionEditorPanel searchPathField;
	
	//-----------------------------------------------------------------------

	/** Index constants */
	private static final int ZERO_INDEX = 0;
	private static final int ONE_INDEX = 1;
	
	//-----------------------------------------------------------------------
	
	/**
	 * Constructor.
	 */
	public AssociatedFilesPanel(OutputSettingsPanel enclosingPanel) {
		super(enclosingPanel.getApp());

		// get settings from settings model
		documentModel = enclosingPanel.documentModel;

		setLayout(new BorderLayout());
		setHelpTopic("Associated Files");
		setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));

		ElementType root = documentModel.getRootType();
		
		// directory box
		directoryField = new ExpressionEditorPanel(app, documentModel.getAssociatedFilesDir());
		directoryField.setTitledBorder("Expression for Associated Files Output Directory");
		directoryField.setRows(2);
		directoryField.setExpressionClass(FlexQueryTypes.STRING_CLASS);
		directoryField.setInvalidText("Invalid Expression for Associated Files Output Directory");
		directoryField.setExpectedType(root);
		// The directory applies only to output mode 0, and setOutputMode keeps the enabled state
		// in step when the mode changes.
		directoryField.setEnabled(documentModel.getOutputMode() == 0);
		
		// searchPath box
		searchPathField = new ExpressionEditorPanel(app, documentModel.getInputFilesSearchPath());
		searchPathField.setTitledBorder("Expression for Input Files Search Path");
		searchPathField.setRows(2);
		searchPathField.setExpressionClass(FlexQueryTypes.STRING_CLASS);
		searchPathField.setInvalidText("Invalid Expression for Input Files Search");
		searchPathField.setExpectedType(root);

		// put them into vertical split panel box
		Component splitPanel = SwingUtils.createSplitPane((Component) directoryField, (Component) searchPathField);
		add(splitPanel, BorderLayout.CENTER);
	}
	
	@Override
	public String getTabId() {
		return PANEL_ID;
	}
	
	//-----------------------------------------------------------------------
	
	/** Called when pasting this panel over another context. */
	@Override
	protected void onContextLoaded() {
		// reset expression fields with new expected types
		directoryField.setExpectedType(document);
		// Both fields take the expected type from the inherited document rather than the root type
		// used in the constructor.
		searchPathField.setExpectedType(document);
	}

	/** Called to set output mode into the panel. */
	void setOutputMode(int outputMode) {
		directoryField.setEnabled(outputMode == 0);
	}
	
	//-----------------------------------------------------------------------
	
	
	/** Validate user input. */
	@Override
	public boolean isEnabledInTab() {
		// check both fields
		if (directoryField.isEnabled() && !directoryField.checkExpression()) return false;
		// A disabled directory field is not checked, so an invalid directory expression does not
		// block input in mode 1. The search path is always checked.
		if (!searchPathField.checkExpression()) return false;
		return true;
	}

	@Override
	public boolean validateInput() {
		boolean modified = false;

		// check subdirectory
		if (directoryField.isEnabled()) {
			// check directory
			String dir = directoryField.getText();
			// The directory is written back only while the field is enabled, so in mode 1 the
			// model keeps its previous directory. A null stored value always counts as changed.
			if (!dir.equals(documentModel.getAssociatedFilesDir())) {
				// store new subdirectory
				documentModel.setAssociatedFilesDir(dir);
				modified = true;
			}
		}

		// check for input assoc. files search path 
		String pat = searchPathField.getText();
		if (!pat.equals(documentModel.getInputFilesSearchPath())) {
			// store new search path
			documentModel.setInputFilesSearchPath(pat);
			modified = true;
		}
		
		return modified;
	}

	//-----------------------------------------------------------------------

	@Override
	protected void collectSettings(StateStore settings) {
		// Slot 0 holds the directory text and slot 1 the search path. applySettings reads them in
		// the same order and ignores whether the directory field is enabled.
		settings.put(ZERO_INDEX, directoryField.getText());
		settings.put(ONE_INDEX, searchPathField.getText());
	}

	@Override
	protected void applySettings(StateStore settings) {
		directoryField.setText(settings.getString(ZERO_INDEX));
		searchPathField.setText(settings.getString(ONE_INDEX));
	}

	@Override
	public void resetSettings() {
		// Reset clears both fields, including the directory while it is disabled.
		directoryField.setText(null);
		searchPathField.setText(null);
	}

	

	
}
