/*
 * Edits an AnchorTarget through a TargetKeysPanel for its keys and an expression for its name,
 * laid out in a split pane. validateInput writes the key entries and the name back into the target
 * when they differ. collectSettings, applySettings and resetSettings cover the same two parts, key
 * table first.
 */
package com.syrenix.entryeditor;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.AnchorTarget;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 Settings panel for a syrenix hypertext target.
*/
class TargetSettingsPanel extends SettingsPanel {

    public static final String HELP_ID = "10122101";
    @Override
    public String getTabId() { return HELP_ID; }

    //private vars
    private AnchorTarget  target;
    /**
     * When true, validateInput reports a change even if nothing differed.
     */
    private boolean alwaysApply;
    private TargetKeysPanel keysPanel;
    private ExpressionEditorPanel nameExpr;

    private static final int TARGET_NAME_ID = 1;


    TargetSettingsPanel (HyperTargetsPanel panel, AnchorTarget tg,
                         boolean alwaysApply) {
	super (panel.getApp());
        setHelpTopic ("Target Settings");
	setLayout (new BorderLayout());
	setBorder (BorderFactory.createEmptyBorder (1, 1, 1, 0));

	target = tg;
        this.alwaysApply = alwaysApply;

        //get the proper data context
        ElementType et = target.getMatchingType();
        // The target's matching type is preferred; the panel's data context is the fallback when
        // it is null.
        document = (et != null) ? et : panel.getDataContext();

        //bordered panel (not added)
        JPanel tp = new JPanel (new BorderLayout());
        Border tpb = SwingUtils.createPanelBorder();
        tp.setBorder(BorderFactory.createCompoundBorder(tpb,
            BorderFactory.createEmptyBorder(0,2,3,2)));

        //target keys table
        keysPanel = new TargetKeysPanel (app, target.getElements(), document);

        //target name expression editor
        nameExpr = new ExpressionEditorPanel (app, target.getName());
        nameExpr.setTitledBorder ("Expression for Target Name");
        // The name expression must yield a string.
        nameExpr.setExpressionClass (FlexQueryTypes.STRING_CLASS);
        nameExpr.setInvalidText ("Invalid Target Name Expression");
        nameExpr.setExpectedType (document);

        //keys table and name expression
	add (SwingUtils.createSplitPane (keysPanel, nameExpr, 0.0), BorderLayout.CENTER);
    }



//SETTINGS and INPUT

    @Override
    protected void onContextLoaded() {
        // Keeps the key table and the name editor typed against document after it is reloaded.
        keysPanel.setTypeInfo (document);
        nameExpr.setExpectedType (document);
    }

    @Override
    public boolean isEnabledInTab() {
        // Only the name expression is checked; key table contents are not checked here.
        if (!nameExpr.checkExpression()) return false;
        return true;
    }

    @Override
    public boolean validateInput() {
        boolean modified = false;

        //update keys
        if (keysPanel.isModified()) {
            // Entries are copied into the target only when the table reports a modification.
            target.setElements (keysPanel.getEntries());
            modified = true;
        }

        //update name expression
        String expr = nameExpr.getText();
        if (!expr.equals (target.getName())) {
            target.setName (expr);
            modified = true;
        }

	// alwaysApply turns an unchanged result into true.
	return modified || alwaysApply;
    }

    @Override
    protected void collectSettings (StateStore p) {
        // Key-table state and the name text share one StateStore, so their ids must not collide.
        keysPanel.saveState (p);
        p.put (TARGET_NAME_ID, nameExpr.getText());
    }

    @Override
    protected void applySettings (StateStore p) {
        keysPanel.restoreState (p);
        // Restores in the same order in which collectSettings saved.
        nameExpr.setText (p.getString (TARGET_NAME_ID));
    }

    @Override
    public void resetSettings() {
        keysPanel.clearEntries();
        nameExpr.setText (null);
    }

}
