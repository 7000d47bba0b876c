/*
 * Settings panel for a Call Template component: a template path field with a browse button on top,
 * and tabs for data source, output settings and passed parameters below. The path text drives a
 * lazily loaded, cached Template returned by loadTemplate, and any edit of the path clears the
 * cache and the failure flag so the next call tries again. validateInput, copySettings,
 * pasteSettings and resetSettings each handle the path first and then defer to TabbedPanel for the
 * tabs.
 */
package com.syrenix.settings;

import com.syrenix.api.template.Template;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.gui.components.TabbedPanel;
import com.syrenix.element.OutputSettings;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * <p>
 * Settings panel for the controlling component of Call Template type.
 * </p>
 * 
 */
public class CallTemplatePanel extends TabbedPanel
implements ActionListener, UndoableEditListener {

	/**
	 * Key for this panel's path entry on the application clipboard, also returned as the tab id.
	 */
	public static final String SETTINGS_ID = "03101505";
	
	/**
	 * Package-visible so the child tabs read and write this same OutputSettings instance.
	 */
	OutputSettings settings;
	
	private JTextField pathField;
	private JButton   browseButton;
	
	/**
	 * Cache for loadTemplate; loadFailed stops further load attempts, and repeated error reports,
	 * until the path is edited.
	 */
	private Template template = null;
	private boolean loadFailed = false;

	private static final int FILES_ONLY = JFileChooser.FILES_ONLY;
	
	
	public CallTemplatePanel(AppContext context, OutputSettings settings,
			                                     boolean templateExists) {
		super(context, "Call Settings");
		
		this.settings = settings;
		
		add(createPathPanel(), BorderLayout.NORTH);
		
		setTabEnabled(new DataSourcePanel(this),
				templateExists);
		addTab(new OutputSettingsPanel(this));
		addTab(new PassedParametersPanel(this));
	}

	@Override
	public String getTabId() {
		return SETTINGS_ID;
	}

	private JPanel createPathPanel() {
		pathField = new JTextField(settings.getTemplatePath(), 37);
		// Every edit of the path invalidates the cached template through undoableEditHappened.
		pathField.getDocument().addUndoableEditListener(this);
		
		browseButton = app.getComponentFactory().createBrowseButton();
		browseButton.setToolTipText("Choose Template File");
		browseButton.addActionListener(this);
		
		JLabel label = new JLabel("Template:");
		label.setBorder(
				BorderFactory.createEmptyBorder(0, 0, 0, 3));
		
		JPanel panel = new JPanel(new BorderLayout(3, 0));
		panel.setBorder(
				BorderFactory.createEmptyBorder(6, 2, 5, 2));
		
		panel.add(label, BorderLayout.WEST);
		panel.add(pathField, BorderLayout.CENTER);
		panel.add(browseButton, BorderLayout.EAST);
		return panel;
	}
	
	/**
	 * Opens the chooser in the directory resolved from the expanded current path against the app's
	 * base directory, with files only and the tpl filter preselected. Approving writes the path
	 * into the field, and that document edit also clears the cached template.
	 */
	private void chooseTemplateFile() {
		String path = pathField.getText().trim();
		path = app.expandPath(path);
		String dir = FileUtils.resolveDir(path, app.getBaseDir());
		
		JFileChooser chooser = new JFileChooser(dir);
		
		chooser.setDialogTitle("Choose Template File");
		chooser.setFileSelectionMode(FILES_ONLY);
		FileUtils.TemplateFileFilter filter = FileUtils.createFilter("tpl",
				Messages.format("Template Files (*.%1%)", "tpl"));
		chooser.addChoosableFileFilter(filter);
		chooser.setFileFilter(filter);
		
		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			pathField.setText(file.getPath());
		}
	}
	
	/**
	 * Returns the cached template, or loads it from the expanded path on the first call. It
	 * returns null when the path is empty or the last attempt failed. Any Throwable from the
	 * loader is reported against the page and latched in loadFailed.
	 */
	Template loadTemplate() {
		if(template == null && !loadFailed) {
			String path = pathField.getText().trim();
			if(path.length() > 0) {
				path = app.expandPath(path);
				
				BaseDialog owner = getPage();
				SwingUtils.setWaitCursor(owner);
				try {
					template = app.getTemplateLoader().loadTemplate(path);
				}
				catch(Throwable e) {
					app.getErrorReporter().reportError(
							owner, e, path, "SyreNix");
					
					loadFailed = true;
				}
			}
		}
		return template;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == browseButton) {
			chooseTemplateFile();
		}
		else {
			super.actionPerformed(event);
		}
	}

	public void undoableEditHappened(UndoableEditEvent event) {
		template = null;
		loadFailed = false;
	}
	
	@Override
	public boolean validateInput() {
		boolean changed = false;
		String path = pathField.getText().trim();
		if(path.length() > 0) {
			path = app.expandPath(path);
		}
		if(!path.equals(settings.getTemplatePath())) {
			settings.setTemplatePath(path);
			changed = true;
		}
		
		// Runs whatever the path result, so the tabs always save their edits; the panel reports a
		// change if the path or any tab changed.
		if(super.validateInput()) {
			changed = true;
		}
		
		return changed;
	}

	@Override
	public void copySettings() {
		// The store goes onto the clipboard first and is then filled; super.copySettings adds the
		// tab settings afterwards.
		StateStore params = new StateStore();
		app.getClipboard().put(SETTINGS_ID, params);
		
		String path = pathField.getText().trim();
		if(path.length() > 0) {
			path = app.expandPath(path);
		}
		params.put(0, path);
		
		super.copySettings();
	}

	@Override
	public boolean hasStoredSettings() {
		return app.getClipboard().hasValue(SETTINGS_ID);
	}

	@Override
	public void pasteSettings() {
		StateStore params = (StateStore)
			app.getClipboard().getValue(SETTINGS_ID);
		
		// Returning here also leaves every tab unchanged, since super.pasteSettings is never
		// reached.
		if(params == null || !app.canPaste(this)) return;
		
		pathField.setText(params.getString(0));
		
		super.pasteSettings();
	}

	@Override
	public void resetSettings() {
		// Clearing the field also drops the cached template through the document listener.
		pathField.setText(null);
		
		super.resetSettings();
	}

}
