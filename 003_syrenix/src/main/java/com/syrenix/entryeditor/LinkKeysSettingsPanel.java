/*
 * Adds a LinkKeysPanel for a DocHyperlink's keys and matching mode to the base link settings, in a
 * split pane above the title and target-frame editors. Validation, saving, restoring and resetting
 * handle the key table before the base settings; onContextLoaded runs the base first.
 */
package com.syrenix.entryeditor;

import com.syrenix.element.DocHyperlink;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;

/**
 Settings panel for a syrenix hypertext link with keys.
*/
class LinkKeysSettingsPanel extends LinkSettingsPanel {

    public static final String HELP_ID = "07020501";
    @Override
    public String getTabId() { return HELP_ID; }

    //private vars
    private LinkKeysPanel keysPanel;


    LinkKeysSettingsPanel (LinkEditorPanel panel, DocHyperlink lk,
                           boolean alwaysApply) {
        super (panel, lk, alwaysApply);

        //link keys table (for keyed links)
        keysPanel = new LinkKeysPanel (app, lk.getKeys(), lk.getKeyMatchingMode(), document);

        //add all components to panel
	add (SwingUtils.createSplitPane (keysPanel,
                           SwingUtils.createSplitPane (titleExpr, targetPanel, 1.0),
                           0.0), BorderLayout.CENTER);
    }


//SETTINGS and INPUT

    @Override
    protected void onContextLoaded() {
        super.onContextLoaded();
        // Runs after the base update so the key table gets the same document as the expression
        // editors.
        keysPanel.setTypeInfo (document);
    }

    /**
     * The confirmation appears only in mode 2 with at least one key and none required. Declining
     * returns false before the base expression checks run.
     */
    @Override
    public boolean isEnabledInTab() {
        //keyed link with no required keys
        if (keysPanel.getSelectedMode() == 2  &&
            keysPanel.getKeyCount() > 0  &&  keysPanel.countRequiredKeys()==0 &&
            !confirm (keysPanel, "No 'required' keys are specified !\n\n" +
                "Required hyperlink keys are those mandatory to be matched to the target's keys.\n" +
                "When \"link keys \u2287 target keys\" matching mode is used, at least one key must be 'required'.\n" +
                "If none is specified, the first key will be used as required.\n\n" +
                "Would you like to proceed with such settings?"))
            return false;

        return super.isEnabledInTab();
    }

    @Override
    public boolean validateInput() {
        boolean modified = false;
        DocHyperlink lk = (DocHyperlink) link;

        //update keys
        if (keysPanel.isModified()) {
            // getEntries strips the required bit from each key unless the mode is 2.
            lk.setKeys (keysPanel.getEntries());
            modified = true;
        }

        //link keys matching mode
        if (keysPanel.getSelectedMode() != lk.getKeyMatchingMode() ) {
            lk.setKeyMatchingMode (keysPanel.getSelectedMode());
            modified = true;
        }

        //base link settings
        if (super.validateInput())
            modified = true;

	// With alwaysApply set, true is returned even when nothing changed.
	return modified || alwaysApply;
    }

    @Override
    protected void collectSettings (StateStore p) {
        // The key table's ids share this StateStore with the base ids 10 to 12.
        keysPanel.saveState (p);
        super.collectSettings (p);
    }

    @Override
    protected void applySettings (StateStore p) {
        keysPanel.restoreState (p);
        super.applySettings (p);
    }

    @Override
    public void resetSettings() {
        keysPanel.clearEntries();
        super.resetSettings();
    }




}
