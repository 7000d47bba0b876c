package com.syrenix.g.iteration;

import com.syrenix.util.StateStore;
import com.syrenix.element.SortSettings;
import com.syrenix.data.ElementType;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Base for the scope cards of IterationScopePanel, and the panel used as-is for scope 4.
 * Subclasses override only the hooks they need.
 */
class ScopePanelBase extends JPanel {

    private IterationScopePanel owner;
    protected AppContext host;
    protected SortSettings model; // current section being edited

    ScopePanelBase(IterationScopePanel owner) {

        super(new BorderLayout());

        this.owner = owner;
        // The app and model are captured once here; the owner must have its model set before any
        // scope panel is created.
        host = owner.getApp();
        model = owner.model;
    }


    /** Delegate method. */
    ElementType getContext(){ return owner.getDataContext(); }

    /** Called when the data context changes.
      * Default implementation does nothing. */
    protected void refresh(){}

    /** Called when the dialog tries to leave the panel.
      * Returns false if the model is invalid - further work with the tab panel is restricted.
      * Informs user of incorrect model state.
      * Default implementation returns true. */
    boolean checkInput(){ return true; }

    /** Called when user leaves the tab.
      * Saves scope-specific input data - if any.
      * Returns true if the model changed by any way.
      * Default implementation returns false. */
    boolean save(){ return false; }// package access


    /** Saves panel specific settings to the param bag.
      * Default implementation does nothing. */
    protected void saveTo(StateStore params){}


    /** Loads panel specific settings from the param bag.
      * Default implementation does nothing. */
    protected void collectSettings(StateStore params){}
        
        
    protected void reset(){}
}
