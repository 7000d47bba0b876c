package com.syrenix.condition.ui;

import com.syrenix.api.template.TemplateException;
import com.syrenix.condition.dialogs.MessageBoxes;
import com.syrenix.condition.paths.LocationPathList;
import com.syrenix.location.LocationPath;
import com.syrenix.processing.settings.LocationSettings;
import com.syrenix.processing.settings.ProcessingSettings;
import com.syrenix.util.StateStore;
import com.syrenix.util.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Options page for location paths: a path list fills the centre and the settings options sit below
 * it. Every list change refreshes the page state through stateChanged.
 */
public class LocationPanel extends OptionsPage
	implements ChangeListener
{
    private LocationPathList	pathList;

    /**
     * Shares the StateStore with the superclass, because saveState calls super first, so it must
     * not collide with any key the superclass writes.
     */
    private static final int 	PATHS_KEY = 300;

    LocationPanel(OptionsDialog owner) {
	super(owner);

	ProcessingSettings sm = dialog.getSettings();
	// With no dialog settings, the page starts from a default LocationSettings.
	LocationSettings params = (sm != null ? sm.toLocationSettings() : new LocationSettings());

	// Create path list
	//
	pathList = new LocationPathList(editor,getContextElementType(),params.getPaths());
	pathList.setMode(1);
	pathList.addChangeListener(this);
	pathList.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,1,0,0),pathList.getBorder()));
	add(pathList,"Center");

	// Create options panel
	//
	JPanel indPanel = new JPanel(new BorderLayout());
	indPanel.add(createSeparator(8,4,5,3),"North");
	optionsPanel = new SettingsOptionsPanel(this,params);
	indPanel.add(optionsPanel,"South");
	add(indPanel,"South");

	// Runs last, so that the path list and the options panel both exist when the state is first
	// computed.
	updateState();
    }

    /**
     * The settings are returned even when validation throws, so an invalid setting still reaches
     * the caller.
     */
    ProcessingSettings buildSettings() {

	LocationSettings params = new LocationSettings(pathList.getPaths());
	if (optionsPanel != null)
	    optionsPanel.applyTo(params);

	try {

	    params.validate(editor.getTemplateRoot(),getContextElementType(),null,false);
	    
	} catch (TemplateException cve) {

	    // Validation errors are ignored here
	}

	return params;
    }

    void refresh() {
	pathList.setContextElementType(getContextElementType());
	updateState();
    }

//-- ChangeListener
    @Override
	public void stateChanged(ChangeEvent e) { updateState(); }

    boolean checkLocation() {
	// Only a null path array triggers the warning. The user's answer decides whether saving goes
	// ahead.
	if (pathList.getPaths() == null) {

	    String text = Messages.format("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?",
"No Location Path(s) specified !");

	    return MessageBoxes.confirmWarning(pathList,text);
	}

	return true;
    }

    protected void saveState(StateStore ss) {
	super.saveState(ss);
	ss.put(PATHS_KEY,pathList.getPaths());
    }

    protected void restoreState(StateStore ss) {

	super.restoreState(ss);
	// Saved paths are tied to the type model they were built with, so they are restored only while
	// the template still uses the editor's current model.
	if (editor.getTemplate().getTypeModel() == editor.getTypeModel())
	    pathList.setPaths((LocationPath[])ss.get(PATHS_KEY));
	updateState();
    }

    protected void resetState() {
	super.resetState();
	pathList.setPaths((LocationPath[])null);
	updateState();
    }
}
