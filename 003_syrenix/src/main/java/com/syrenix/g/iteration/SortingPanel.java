/*
 * Edits sort order for a set of iteration settings, showing one card per iteration scope code.
 * Scopes 0 and 2 share one sort-mode panel, scope 3 has its own, and scope 1 shows instruction
 * text; no card is registered for other codes. The scope field starts from the model and is then
 * updated by iteration_scope events. Every validation and settings method switches on that field,
 * so only the current scope's panel is checked, saved or loaded.
 */
package com.syrenix.g.iteration;

import com.syrenix.util.ColumnLayout;
import com.syrenix.util.StateStore;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.element.SortSettings;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SortingPanel extends SettingsPanel {

    public static final String SORTING_ID = "03101526";

    SortSettings  model;

    private CardLayout cardLayout;
    private JPanel cardHost;

    /**
     * Read by every switch below, so it must match the scope shown before those methods run.
     */
    private int scope;
    private SortModePanel orderPanelA;
    private SortModePanel orderPanelB;


    public SortingPanel(AppContext app, SortSettings model){

        super(app);

        this.model = model;
        this.document = model.getElementType();

        setHelpTopic("Sorting");

        setLayout(new BorderLayout());

        //---------- Create card layout ----------

        cardHost = new JPanel();
        add(cardHost, BorderLayout.CENTER);

        cardLayout = new CardLayout();
        cardHost.setLayout(cardLayout);

        // Card 0 serves scope 0 and also scope 2; the card added next serves scope 3.
        orderPanelA = new SortModePanel(this, 0);
        cardHost.add(orderPanelA, String.valueOf(0));

        orderPanelB = new SortModePanel(this, 3);
        cardHost.add(orderPanelB, String.valueOf(3));

        // card for components
        Box box = Box.createVerticalBox();
        box.add(new JLabel("Please, specify the sorting order in \"Selected Attributes\" list-box."));
        box.add(new JLabel("Drag list items with the mouse or use local menu."));

        JPanel panel = new JPanel(new ColumnLayout());
        panel.add(box);
        cardHost.add(panel, String.valueOf(1));

        // display card for the initial scope
        scope = model.getIterationScope();

        // Scope 2 maps to card 0 and scope 1 to the instruction card. For a code such as 4 no card
        // has that name, so CardLayout.show changes nothing and the first-added card stays
        // visible.
        cardLayout.show(cardHost, String.valueOf(scope == 2 ? 0 : scope));

    }// SortingPanel


    @Override
    public String getTabId() {
        return SORTING_ID;
    }


    // --------------------------------------------------------------------------------
    //                                  E V E N T S
    // --------------------------------------------------------------------------------

    @Override
    protected void onPropertyChanged(String propertyName, Object oldValue, Object newValue) {
        
        // The stored scope is replaced and its card shown, so later validation and settings calls
        // target that scope's panel.
        if (propertyName == "iteration_scope") {

            scope = ((Integer) oldValue).intValue();

            // display card for the new scope
            cardLayout.show(cardHost, String.valueOf(scope == 2 ? 0 : scope));
            return;
        }
        
        if (propertyName == "context_et") {

            // update context
            document = (ElementType) oldValue;

            // Both sort panels are rebound, not just the visible one, so either is current after a
            // scope switch.
            orderPanelA.bindContext(document);
            orderPanelB.bindContext(document);

            return;
        }
    }// onPropertyChanged



    /** Called when user tries to leave the tab.
      * Model may be invalid - further work is restricted. */
    @Override
    public boolean isEnabledInTab() {

        // Scopes 1 and 4 match no case and always allow leaving the tab.
        switch (scope) {

            case 0:
            case 2:
								if (!orderPanelA.reset()) return false;  // incorrect order specification
                break;

            case 3:
                if (!orderPanelB.reset()) return false;  // incorrect order specification
                break;
        }

        return true;

    }// isEnabledInTab()


    /** Called when user leaves the tab. Returns true if the model changed by any way. */
    @Override
    public boolean validateInput() {

        boolean changed = false;

        // Edits in the panel of an inactive scope are not written; with scope 3, orderPanelA is
        // ignored.
        switch (scope) {

            case 0:
            case 2:
                if (orderPanelA.applyChanges()) changed = true;
                break;

            case 3:
                if (orderPanelB.applyChanges()) changed = true;
                break;
        }

        return changed;

    }// validateInput


  //----------------------------------------------------------------------------
  //                             S E T T I N G S
  //----------------------------------------------------------------------------

    /** Saves settings to the param bag. */
    @Override
    protected void collectSettings(StateStore params) {

        // Scopes 1 and 4 put nothing into params.
        switch (scope) {

            case 0:
            case 2:

                orderPanelA.saveTo(params);

                break;

            case 3:

                orderPanelB.saveTo(params);

                break;
        }

    }// collectSettings


    /** Loads settings from the param bag. */
    @Override
    protected void applySettings(StateStore params) {

        // The current scope field, not anything stored in params, picks the panel that reads them.
        switch (scope) {

            case 0:
            case 2:

                orderPanelA.collectSettings(params);

                break;

            case 3:

                orderPanelB.collectSettings(params);

                break;
        }

    }// applySettings


    /**
     * Scope and the shown card are left unchanged; each sort panel only has getContext() called on
     * it.
     */
    @Override
    public void resetSettings() {

        orderPanelA.getContext();
        orderPanelB.getContext();
    }

}// SortingPanel
