/*
 * Edits one HyperKey's expression and flags in a dialog opened from an EntryTablePanel. The
 * panel's type decides the variant: a LinkKeysPanel gets a Required checkbox tied to flag bit 1,
 * and any other panel gets a Global checkbox tied to bit 2. While the dialog is open,
 * actionPerformed and canFinish keep the array checkbox and the editor's expression class in step.
 * hasValidInput then writes text and flags back into the key and reports whether anything changed.
 */
package com.syrenix.entryeditor;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.HyperKey;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 Dialog to edit a key expression.
*/
class KeyEditDialog extends BaseDialog {

    //private vars
    private HyperKey element;
    /**
     * Its expression class switches between OBJECT_CLASS and OBJECT_ARRAY_CLASS following
     * arrayCheck.
     */
    private ExpressionEditorPanel keyExpr;

    //components
    private JCheckBox arrayCheck=null,
                      requiredCheck=null,
                      globalCheck=null;


    /**
     * The owner window of panel is cast to BaseDialog, so opening this from a window of any other
     * type throws ClassCastException.
     */
    KeyEditDialog (EntryTablePanel panel, HyperKey el) {
        super ((BaseDialog) SwingUtils.getWindowFor (panel), true, false);
        setTitle (panel instanceof LinkKeysPanel ?
                                   "Hypertext Link Key" : "Hypertext Target Key");

        addActionListener (panel);
        // Edits are written straight into this HyperKey in hasValidInput.
        element = el;

        //create dialog components
        JPanel dp = new JPanel (new BorderLayout());
        dp.setBorder (BorderFactory.createCompoundBorder (SwingUtils.createPanelBorder(),
                                BorderFactory.createEmptyBorder (0, 2, 6, 2)));

        //key input field
        keyExpr = new ExpressionEditorPanel (panel.appContext, el.label);
        keyExpr.setTitledBorder ("Key Expression");
        keyExpr.setInvalidText ("Invalid Key Expression");
        keyExpr.setTemplateMessage ("No Key Expression specified !");
        keyExpr.setExpectedType (panel.typeInfo);
        keyExpr.setActionListener (this);
        dp.add (keyExpr, BorderLayout.CENTER);

        //array checkbox and required checkbox
        JPanel cp = new JPanel (new BorderLayout ());
        cp.setBorder (BorderFactory.createEmptyBorder (2, 2, 0, 2));
        dp.add (cp, BorderLayout.SOUTH);

        //create a horizontal flow panel for checkboxes
        Box bp = Box.createHorizontalBox();
        cp.add (bp, BorderLayout.WEST);

        //check whether the key expression yields an array
        Class dc = panel.appContext.getResultClass (el.label);
        // The array box starts ticked only when the current label's result class is known and is
        // an array; a null class leaves it unticked.
        boolean arrayEx = dc!=null && dc.isArray();

        //array checkbox
        arrayCheck = new JCheckBox ("Array of alternative keys", arrayEx);
        arrayCheck.addActionListener (this);
        bp.add (arrayCheck);
        if (arrayEx)
            keyExpr.setExpressionClass (FlexQueryTypes.OBJECT_ARRAY_CLASS);

        //required/global checkboxes
        if (panel instanceof LinkKeysPanel) {
            requiredCheck = new JCheckBox ("Required");
            bp.add (Box.createHorizontalStrut (4));
            bp.add (requiredCheck);

            //select and enable state
            if (((LinkKeysPanel)panel).mode == 2) {
                requiredCheck.setSelected (el.hasFlagOne());
            } else {
                requiredCheck.setSelected (true);
                requiredCheck.setEnabled (false);
            }
        } else {  //global key for target
            globalCheck = new JCheckBox ("Global", el.hasFlagTwo());
            bp.add (Box.createHorizontalStrut (4));
            bp.add (globalCheck);
        }

        //button panel at the bottom
        JPanel bp2 = addButtons (OK_CANCEL_APPLY_HELP_BUTTONS);
        bp2.setBorder (BorderFactory.createEmptyBorder (4, 2, 2, 2));

        //set frame contents
        Container cn = getContentPane();
        cn.setLayout (new BorderLayout());
        cn.add (dp, BorderLayout.CENTER);
        cn.add (bp2, BorderLayout.SOUTH);

        //layout and place dialog
        pack ();
        resetDialogId();
        placeWindow (450, 380, 750, 650);
        centerOnOwner();
    }


    @Override
    public void actionPerformed (ActionEvent e) {
        // Array checkbox events return here without reaching super.actionPerformed; expression
        // events and all other events fall through to it.
        if (e.getSource() == arrayCheck) {
            //reset expression class
            keyExpr.setExpressionClass (arrayCheck.isSelected() ?
                                FlexQueryTypes.OBJECT_ARRAY_CLASS : FlexQueryTypes.OBJECT_CLASS);
            return;
        } else if (e.getSource() == keyExpr) {
            //verify expression
            if (keyExpr.verifyExpression()) {
                keyExpr.showPendingMessage();
                // A verified expression whose class is already an array ticks the array box;
                // nothing here ever unticks it.
                if (!arrayCheck.isSelected() && keyExpr.getExpressionClass().isArray()) {
                    arrayCheck.setSelected(true);
                    keyExpr.setExpressionClass (FlexQueryTypes.OBJECT_ARRAY_CLASS);
                }
            }
        }

        //super method
        super.actionPerformed (e);
    }

    @Override
    public boolean canFinish() {
        // Fails when the expression does not check; on success it repeats the array-box sync from
        // actionPerformed before allowing finish.
        if (!keyExpr.checkExpression()) return false;
        if (!arrayCheck.isSelected() && keyExpr.getExpressionClass().isArray()) {
            arrayCheck.setSelected(true);
            keyExpr.setExpressionClass (FlexQueryTypes.OBJECT_ARRAY_CLASS);
        }
        return true;
    }


    @Override
    public boolean hasValidInput() {
        // Returns true only if the label or the flags actually changed in the HyperKey.
        boolean modified = false;

        //check modified expression
        String newText = keyExpr.getText();
        if (!newText.equals (element.label)) {
            element.label = newText;
            modified = true;
        }

        //set flags: link key: required flag, target key: global flag
        int f = 0;
        // Flags are rebuilt from zero, so any bits other than 1 and 2 are dropped. Only one of the
        // two checkboxes exists per dialog, so f is 0, 1 or 2. For example, a target key with
        // Global ticked gives f=2 and clears a previously set bit 1.
        if (requiredCheck!=null  &&  requiredCheck.isSelected())
            f |= 1;
        if (globalCheck!=null  &&  globalCheck.isSelected())
            f |= 2;
        if (element.flags!=f) {
            element.flags = f;
            modified = true;
        }

        return modified;
    }

}
