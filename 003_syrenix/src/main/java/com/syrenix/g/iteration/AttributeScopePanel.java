package com.syrenix.g.iteration;

import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.data.AttributeEntry;
import com.syrenix.gui.components.AttributeTablePanel;
import com.syrenix.gui.components.SwingPainter;

import java.awt.BorderLayout;
import java.util.Objects;

/**
 * Scope panel for code 3: the user picks one attribute from a table. It is saved as an Attribute
 * object, or by name when only a name is typed.
 */
class AttributeScopePanel extends ScopePanelBase {

    /**
     * This initializer runs after the ScopePanelBase constructor, so owner is set and getContext()
     * can be used here.
     */
    private AttributeTablePanel attributePicker = new AttributeTablePanel(getContext(), 2);
    /**
     * Key in the owner's param bag; it stays clear of the owner's slots 0 and 1.
     */
    private static final int ATTRIBUTE_KEY = 300;


    AttributeScopePanel(IterationScopePanel owner) {

        super(owner);

        add(attributePicker, BorderLayout.CENTER);

        // Select item for the current Scope
        AttributeEntry attribute = model.getIterationAttribute();
		  // A resolved Attribute is preferred; otherwise the stored name is used so an unresolved
		  // attribute stays visible.
		  if (attribute != null) {
            attributePicker.selectAttribute(
                attribute);
		  }
		  else {
		  	  // Try to restore initially selected Attribute by its name
            attributePicker.selectAttribute(
                 model.getIterationAttributeName());
		  }
    }// AttributeScopePanel


    @Override
    protected void refresh() {

        attributePicker.setClassInfo(getContext());
    }


  /** Returnes false if the model is invalid - further work with the tab panel is restricted.
    * Informs user of incorrect model state. */
    @Override
    boolean checkInput() {

        if (attributePicker.getSelectedAttribute() == null) {

            String message = Messages.format(
                "%1%\n\n" +
                "The template with such a setting may not work properly!\n" +
                "Would you like to save it anyway?", "No Attribute selected !");

            // With no attribute selected, the user's answer to this query decides whether leaving
            // the tab is allowed.
            return SwingPainter.dispatchQuery(attributePicker, message);
        }


        return true;
    }


    /** Called when user leaves the tab.
      * Saves scope-specific input data - if any.
      * Returns true if the model changed by any way. */
    @Override
    boolean save() { // package access

        boolean changed = false;

        AttributeEntry selected = attributePicker.getSelectedAttribute();

        if (selected != null) {
            // atr selected - save it

            if (selected != model.getIterationAttribute()) {
                // Compared by identity, so only a different Attribute instance updates the model.
                model.setIterationAttribute(selected);
                changed = true;
            }
        }
        else {
            // name typed manually - save the name
            String name = model.getIterationAttributeName();
            model.setIterationAttributeName(
                attributePicker.getSelectedName());
            if (!Objects.equals(name, model.getIterationAttributeName()))
                changed = true;
        }

        return changed;
    }// save


    @Override
    protected void saveTo(StateStore params) {

        // May store null when nothing is selected; collectSettings passes that on to
        // selectAttribute.
        params.put(ATTRIBUTE_KEY, attributePicker.getSelectedAttribute());
    }


    @Override
    protected void collectSettings(StateStore params) {

        attributePicker.selectAttribute(
            (AttributeEntry) params.get(ATTRIBUTE_KEY));
    }


    @Override
    protected void reset() {

        attributePicker.clearSelection();
    }

}// AttributeScopePanel
