package com.syrenix.settings;

import com.syrenix.util.StateStore;
import com.syrenix.element.OutputSettings;
import com.syrenix.gui.components.TabbedPanel;
import com.syrenix.ui.Clipboard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Output settings box for calling templates.
 */
public class OutputSettingsPanel extends TabbedPanel implements ActionListener {
	
	/** Identifier of this settings panel, for reference only. */
	public static final String PANEL_ID = "03101507";

	
	/** 'Call Template' panel this panel belongs to. */
	private CallTemplatePanel templatePanel;

	/** Currently edited document model. */
	OutputSettings documentModel;
	
	/* Tab objects */
	private OutputFilePanel outputFilePanel;
	private AssociatedFilesPanel associatedFilesPanel;

	/** Currently set type of output (0 - separate document, 1 - this document). */
	int outputMode;
	
	/* Main components */
	private JRadioButton thisDocumentButton;
	private JRadioButton separateDocumentButton;

	//-----------------------------------------------------------------------

	/** Index constants */
	private static final int ZERO_INDEX = 0;
	
	//-----------------------------------------------------------------------
	
	public OutputSettingsPanel(CallTemplatePanel _callPanel) {
		super(_callPanel.getApp(), "Output Settings");
		templatePanel = _callPanel;               // save reference for parent panel

		// get settings from settings model
		documentModel = templatePanel.settings;
				
		// create parts of panel
		JPanel outChooser = createOutputChooser();
		add(outChooser, BorderLayout.NORTH);
		// The 350 px strut on the east side gives the panel its minimum height.
		add(Box.createVerticalStrut(350), BorderLayout.EAST);

		outputFilePanel = new OutputFilePanel(this);
		// The output file tab is active only for separate output (0), and the associated files tab
		// only for this document (1).
		outputFilePanel.setEnabled(outputMode == 0);
		addTab(outputFilePanel);
		
		associatedFilesPanel = new AssociatedFilesPanel(this);
		setTabEnabled(associatedFilesPanel, outputMode == 1);
	}
	
	@Override
	public String getTabId() {
		return PANEL_ID;
	}
	
	//-----------------------------------------------------------------------

	
	/** Creates panel with radio buttons to select output mode. */
	private JPanel createOutputChooser() {		
		// synchronize and check output mode value from document 
		outputMode = documentModel.getOutputMode();
		// A stored mode of 1 is turned into 0 under layout mode 1 and the button is disabled. The
		// model itself changes only if validateInput later sees the difference.
		int mode = documentModel.getDocumentSettings().getLayoutMode();
		// output into this document is not possible in layout mode 1
		if (outputMode == 1 && mode == 1) 
			outputMode = 0;

		// container for radio buttons
		JPanel radioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		ButtonGroup group = new ButtonGroup();

		// create and initialize first radio button
		thisDocumentButton = new JRadioButton("This Document", outputMode == 1);
		thisDocumentButton.addActionListener(this);
		thisDocumentButton.setEnabled(mode != 1);
		group.add(thisDocumentButton);
		radioPanel.add(thisDocumentButton);
		
		// create and initialize second radio button
		separateDocumentButton = new JRadioButton("Separate Document", outputMode == 0);
		separateDocumentButton.addActionListener(this);
		
		// separate output is available only for document type 5
		separateDocumentButton.setEnabled(documentModel.getDocumentSettings().getDocumentType() == 5);
		group.add(separateDocumentButton);
		radioPanel.add(separateDocumentButton);
		
		// region for standard margins
		JPanel chooserPanel = new JPanel(new BorderLayout(6,0));
		chooserPanel.setBorder(new EmptyBorder(8, 3, 4, 2));
		JLabel l = new JLabel("Output into:");
		chooserPanel.add(l, BorderLayout.WEST);
		chooserPanel.add(radioPanel, BorderLayout.CENTER);
		
		return chooserPanel;
	}
	
	
	@Override
	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		if (src == thisDocumentButton) {
			// This document posts output_allowed TRUE and separate output posts FALSE.
			// pasteSettings and resetSettings repeat the same steps for each mode.
			outputMode = 1;
			outputFilePanel.setEnabled(false);
			detachTab(associatedFilesPanel);
			
			thisDocumentButton.requestFocus();
			
			associatedFilesPanel.setOutputMode(outputMode);
			templatePanel.postEventWithValue("output_allowed", Boolean.TRUE);
			
		} else if (src == separateDocumentButton) {
			outputMode = 0;
			outputFilePanel.setEnabled(true);
			associatedFilesPanel.setOutputMode(outputMode);
			templatePanel.postEventWithValue("output_allowed", Boolean.FALSE);
			
		} else {
			super.actionPerformed(event);			
		}
	}

	@Override
	public boolean validateInput() {
		boolean modified = false;
		if (outputMode != documentModel.getOutputMode()) {
			documentModel.setOutputMode(outputMode);
			modified = true;
		}
		// The non-short-circuit | makes super.validateInput run even when the mode already
		// changed, so the tabs still commit their values.
		return super.validateInput() | modified;
	}	

	@Override
	public void copySettings() {
		// create StateStore to keep settings values (for pasting purpose)
		StateStore settings = new StateStore();
		// The bag is registered before it is filled. Slot 0 holds the output mode.
		app.getClipboard().putSettings(PANEL_ID, settings);

		// store current output mode
		settings.put(ZERO_INDEX, outputMode);

		// copy data of enclosing tabs to 'settings' object indirectly
		super.copySettings();
	}
	
	@Override
	public boolean hasStoredSettings() {
		Clipboard cb = app.getClipboard(); 
		return cb.hasSettings(PANEL_ID);
	}
	
	@Override
	public void pasteSettings() {
		// get pasted object 
		Clipboard cb = app.getClipboard(); 
		StateStore settings = (StateStore) cb.getSettings(PANEL_ID);

		// apply data to enclosing tabs
		if (settings != null && app.confirmPaste(this)) {
			
			// restore current output mode
			outputMode = settings.getInt(ZERO_INDEX);
			// Only 0 and 1 update the controls. Any other stored value is kept in outputMode, with
			// buttons and tabs left as they were.
			switch (outputMode) {
			case 0:
				separateDocumentButton.setSelected(true);
				outputFilePanel.setEnabled(true);
				associatedFilesPanel.setOutputMode(outputMode);
				templatePanel.postEventWithValue("output_allowed", Boolean.FALSE);				
				break;

			case 1:
				thisDocumentButton.setSelected(true);
				outputFilePanel.setEnabled(false);
				detachTab(associatedFilesPanel);
				associatedFilesPanel.setOutputMode(outputMode);
				templatePanel.postEventWithValue("output_allowed", Boolean.TRUE);
				break;
			
			default:
			}

			// call default implementation that pastes 'Output File' and 'Associated Files' components indirectly
			super.pasteSettings();
		}
	}

	@Override
	public void resetSettings() {
		// Reset selects this document (1), but only while that button is enabled, so under layout
		// mode 1 the current mode stays.
		if (outputMode != 1 && thisDocumentButton.isEnabled()) {
			outputMode = 1;
			thisDocumentButton.setSelected(true);
			outputFilePanel.setEnabled(false);
			detachTab(associatedFilesPanel);
			associatedFilesPanel.setOutputMode(outputMode);
			templatePanel.postEventWithValue("output_allowed", Boolean.TRUE);			
		}
		
		// call default implementation that resets 'Output File' and 'Associated Files' components indirectly
		super.resetSettings();
	}
}
