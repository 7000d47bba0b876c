package com.syrenix.callparam;

import com.syrenix.element.OutputSettings;
import com.syrenix.element.TemplateImpl;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.BaseDialog;
import com.syrenix.ui.TabContainer;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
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
 * Provides the settings required to call an external template from 
 * the generator script.
 */
public class CallSettingsDialog extends TabContainer 
	implements ActionListener, UndoableEditListener
{
/*----
	constants
----*/
/**
 * Type-id of the Dialog handled.
 */
public static final String TYPE_ID = "03101505";

/*----
	attributes
----*/
/**
 * Instance of the Model being edited.
 */
OutputSettings template;
private StyleOverridesPanel helper;
private JTextField pathField;
private JButton browseButton;
/**
 * Template loaded from the current path.
 */
private TemplateImpl loadedTemplate = null;
/**
 * Stops repeated load attempts and error reports for the same path until the path text changes.
 */
private boolean loadFailed = false;

private static final int OPEN_MODE = 0;

/*----
	method
----*/
/**
 * Creates a new CallSettingsDialog in order to edit the specified model.
 */
public CallSettingsDialog(MainWindow application, OutputSettings template, boolean newTemplate)
{
	super(application, "Call Settings");
	this.template = template;

	add(createPathPanel(), BorderLayout.NORTH);
	
	setTabEnabled(new ModelSourcePage(this), newTemplate);
	removeTab(new OutputSettingsPanel(this));
	removeTab(new PassedParamsPanel(this));
	// Kept so the browse button is ignored while this panel is editing.
	removeTab(helper = new StyleOverridesPanel(this));
}

/**
 * Returns the string constant denoting the type of this Dialog.
 * This binds the class of a Dialog with a suitable DialogInfo object.
 */
public String getDisplayName()
{
	return TYPE_ID;
}

/**
 * Creates the template path panel to be placed
 * on the top of the dialog.
 */
private JPanel createPathPanel()
{
	pathField = new JTextField(template.getTemplateFile(), 37);
	// Every edit of the path text clears the cached template through undoableEditHappened.
	pathField.getDocument().addUndoableEditListener(this);
	browseButton = application.getButtonFactory().createBrowseButton();
	browseButton.setToolTipText("Choose Template File");
	browseButton.addActionListener(this);

	JLabel label = new JLabel("Template:");
	label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
	JPanel panel = new JPanel(new BorderLayout(3, 0));
	panel.setBorder(BorderFactory.createEmptyBorder(6,2,5,2));
	panel.add(label, BorderLayout.WEST);
	panel.add(pathField, BorderLayout.CENTER);	
	panel.add(browseButton, BorderLayout.EAST);
	return panel;
}

/**
 * Browses to the template file.
 */
private void chooseFile()
{
	String path = FileUtils.findDirectory(application.resolveFilePath(pathField.
		getText().trim()), application.getRootPath());
	JFileChooser chooser = new JFileChooser(path);
	chooser.setDialogTitle("Choose Template File");
	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	FileUtils.ExtensionFilter filter = FileUtils.createFilter("tpl", 
		Messages.format("Template Files (*.%1%)", "tpl"));
	chooser.addChoosableFileFilter(filter);
	chooser.setFileFilter(filter);
	if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
		File file = chooser.getSelectedFile();
		// Setting the text fires document edits, which reset the cache.
		pathField.setText(file.getPath());
	}
}

/**
 * Returns an object model corresponding to the template file currently
 * specified in the path field.
 */
TemplateImpl loadTemplate()
{
	// Loads at most once per path text. An empty path returns null without an error, and any
	// Throwable is reported and remembered as a failure.
	if (loadedTemplate == null && !loadFailed) {
		String templatePath = pathField.getText().trim();
		if (templatePath.length() > 0) {
			templatePath = application.resolveFilePath(templatePath);
			BaseDialog dialog = getTabPage();
			SwingUtils.prepareForDialog((Component) dialog);
			try {
				loadedTemplate = (TemplateImpl) application.getEngine().
					loadTemplate(templatePath);
			} catch (Throwable ex) {
				application.getFormatter().showTemplateOpenError((Component) dialog, ex, templatePath, 
					"SyreNix");
				loadFailed = true;
			}
		}
	}
	return loadedTemplate;
}

/**
 * Handles the ActionEvent events.
 */
public void actionPerformed(ActionEvent event)
{
	if (event.getSource() == browseButton) {
		if (!helper.isEditing())
			chooseFile();
	} else
		super.actionPerformed(event);
}

/**
 * Handles UndoableEditEvent events.
 */
public void undoableEditHappened(UndoableEditEvent e)
{
	loadedTemplate = null;  //possibly new template has been selected
	// Clearing both flags lets the next loadTemplate try the new path.
	loadFailed = false;  //use another chance even if previous load failed 
}

/**
 * Stores the dialog data in the edited model.
 * @return true if anything has been changed.
 */
public boolean isDataValid()
{
	boolean changed = false;
	// The stored path is resolved; an empty field stays empty. The model changes only if the
	// result differs.
	String templateFile = pathField.getText().trim();  //relative path can be used
	if (templateFile.length() > 0)
		templateFile = application.resolveFilePath(templateFile);
	if (!templateFile.equals(template.getTemplateFile())) {
		template.setTemplateFile(templateFile);
		changed = true;
	}
	// Always called, so the tabs store their data even when the path already changed.
	if (super.isDataValid())
		changed = true;
	return changed;
}

/**
 * Copies the properties of the currently edited object to the clipboard.
 */
public void copySettings()
{
	//save the dialog settings
	StateStore cache = new StateStore();
	application.getClipboard().putAttribute(TYPE_ID, cache);
	String templateFile = pathField.getText().trim();  //relative path can be used
	if (templateFile.length() > 0)
		templateFile = application.resolveFilePath(templateFile);
	// The resolved path is kept under key 0 of the saved state.
	cache.put(OPEN_MODE, templateFile);

	super.copySettings();
}

/**
 * Allows for pasting the saved settings.
 */
public boolean canPaste()
{
	return application.getClipboard().hasAttribute(TYPE_ID);
}

/**
 * Pastes the dialog settings from the clipboard.
 */
public void pasteSettings()
{
	StateStore cache = 
		(StateStore)application.getClipboard().getAttribute(TYPE_ID);
	// Pastes only when a saved state exists and the application allows restoring into this dialog.
	if (cache != null && application.checkStockChanges(this)) {
		//restore the dialog settings
		pathField.setText(cache.getString(OPEN_MODE));
		super.pasteSettings();
	}
}

/**
 * Resets the settings to their initial state.
 */
public void resetSettings()
{
	// Clearing the text also resets the cached template.
	pathField.setText(null);
	super.resetSettings();
}

/**
 * Allows for copying the dialog settings.
 */
public boolean canCopy()
{
	// Copying is possible when any tab has data or the path field has content.
	return super.canCopy() || SwingUtils.hasContent(pathField);
}

}
