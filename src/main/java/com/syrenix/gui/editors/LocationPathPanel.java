package com.syrenix.gui.editors;

import com.syrenix.api.SyreNixException;
import com.syrenix.generator.element.AbstractRenderable;
import com.syrenix.generator.element.SortKey;
import com.syrenix.path.LocationPath;
import com.syrenix.typetree.PathSelectorPanel;
import com.syrenix.util.StateStore;
import com.syrenix.util.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Sort key panel whose key is a list of location paths: the path list fills the centre and the key
 * type and sorting options sit below it. Every list change refreshes the key through stateChanged.
 */
public class LocationPathPanel extends KeyPanelBase
	implements ChangeListener
{
    private PathSelectorPanel	pathList;

    /**
     * Shares the StateStore with the superclass, because onItemAdded calls super first, so it must
     * not collide with any key the superclass writes.
     */
    private static final int 	PATHS_KEY = 300;

    LocationPathPanel(SortingPanel config) {
	super(config);

	AbstractRenderable oldKey = keyBinding.getSortingKey();
	// With no key selected, the page starts from a fresh SortKey.
	SortKey sortKey = (oldKey == null) ? new SortKey() : oldKey.getState();

	// Create path list
	//
	pathList = new PathSelectorPanel(context,getDefaultType(),sortKey.getFields());
	pathList.setChangeListener(this);
	pathList.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,1,0,0),pathList.getBorder()));
	add(pathList,"Center");

	// Create options panel
	//
	JPanel indPanel = new JPanel(new BorderLayout());
	indPanel.add(createKeyTypePanel(8,4,5,3),"North");
	optionsPanel = new SortingOptionsPanel(this,sortKey);
	indPanel.add(optionsPanel,"South");
	add(indPanel,"South");

	// Runs last, so that the path list and the options panel both exist when the key is first
	// computed.
	refreshKeyValue();
    }

    /**
     * The key is returned even when rendering throws, so an invalid key still reaches the caller.
     */
    AbstractRenderable getKeyValue() {

	SortKey sortKey = new SortKey(pathList.getPaths());
	if (optionsPanel != null)
	    optionsPanel.applyTo(sortKey);

	try {

	    sortKey.render(context.getTemplate(),getDefaultType(),null,false);
	    
	} catch (SyreNixException cve) {

	    // Validation errors are ignored here
	}

	return sortKey;
    }

    void reset() {
	pathList.setType(getDefaultType());
	refreshKeyValue();
    }

//-- ChangeListener
    @Override
	public void stateChanged(ChangeEvent e) { refreshKeyValue(); }

    boolean isKeyValid() {
	// Only a null path array triggers the warning. The user's answer decides whether saving goes
	// ahead.
	if (pathList.getPaths() == null) {

	    String text = Messages.format("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?",
"No Location Path(s) specified !");

	    return com.syrenix.ui.SwingUtils.queryAncestor(pathList,text);
	}

	return true;
    }

    protected void onItemAdded(StateStore ss) {
	super.onItemAdded(ss);
	ss.put(PATHS_KEY,pathList.getPaths());
    }

    protected void onItemChanged(StateStore ss) {

	super.onItemChanged(ss);
	// Saved paths are tied to the type registry they were built with, so they are restored only
	// while the selection still belongs to the current registry.
	if (context.getSelection().getContext() == context.getTypeRegistry())
	    pathList.setPaths((LocationPath[])ss.get(PATHS_KEY));
	refreshKeyValue();
    }

    protected void onReset() {
	super.onReset();
	pathList.setPaths((LocationPath[])null);
	refreshKeyValue();
    }

    protected boolean isNonDefault() {
	return super.isNonDefault() || pathList.getPaths() != null;
    }
}
