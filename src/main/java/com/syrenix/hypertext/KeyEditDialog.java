/*
 * Modal dialog that edits one HyperKey for both link and target key lists. The owning panel
 * decides the extra checkbox: a LinkKeysPanel gets 'Required' and any other key panel gets
 * 'Global', so exactly one of requiredCheck and globalCheck is non-null. The array checkbox
 * switches the expected expression class between object and object array. It is ticked
 * automatically when a checked expression returns an array. canConfirm saves the expression, then
 * canApply writes the text and the rebuilt flag bits into the key and reports whether anything
 * changed.
 */
package com.syrenix.hypertext;

import static com.syrenix.api.flexquery.FlexQueryTypes.OBJECT_ARRAY_CLASS;
import static com.syrenix.api.flexquery.FlexQueryTypes.OBJECT_CLASS;

import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.BaseDialog;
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
 * The dialog for editing hyperlink's and anchor's keys.
 */
  @SuppressWarnings("serial")
class KeyEditDialog extends BaseDialog
{
//---------------------------------------------------------------
// VARIABLES
//---------------------------------------------------------------

   /** The key to edit. */
    private HyperKey key;

   /** The expression field. */
    private ExpressionEditorPanel expressionField;

   /** The array key flag checkbox. */
    private JCheckBox arrayCheck = null;

   /** The required key flag checkbox for link key dialog. */
    private JCheckBox requiredCheck = null;

   /** The global key flag checkbox for anchor key dialog. */
    private JCheckBox globalCheck = null;

//---------------------------------------------------------------
// INTERFACING
//---------------------------------------------------------------

  KeyEditDialog(KeyEditorPanel keyPanel, HyperKey key)
  {
    // The key panel must sit inside a BaseDialog window, because the window found for it is cast
    // to that type.
    super( (BaseDialog)SwingUtils.findWindow(keyPanel), true, false);
    setTitle(keyPanel instanceof LinkKeysPanel?
      "Hypertext Link Key":"Hypertext Target Key");
    // The key panel is registered as a listener of this dialog's events.
    addDialogListener(keyPanel);
    this.key = key;

    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBorder(BorderFactory.createCompoundBorder(
      SwingUtils.createPanelBorder(),
      BorderFactory.createEmptyBorder(0,2,6,2)));

    // The editor starts from the key's current expression and uses the key panel's context.
    expressionField = new ExpressionEditorPanel(keyPanel.context, key.expression);
    expressionField.setCaptionTitled("Key Expression");
    expressionField.setInvalidMessage("Invalid Key Expression");
    expressionField.setKnownErrorMessage("No Key Expression specified !");

    expressionField.setContextType(keyPanel.source);
    expressionField.setActionHandler(this);
    mainPanel.add(expressionField, BorderLayout.CENTER);

    // support panel below expression field
    JPanel bottomPanel = new JPanel(new BorderLayout());
    bottomPanel.setBorder(BorderFactory.createEmptyBorder(2,2,0,2));
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);

    Box checksBox = Box.createHorizontalBox();
    bottomPanel.add(checksBox, BorderLayout.WEST);

    // tryEvaluateType can return null when no type is found; that case counts as not an array, so
    // the box starts unticked.
    Class cls = keyPanel.context.tryEvaluateType(key.expression);
    boolean array = (cls != null && cls.isArray());

    arrayCheck = new JCheckBox("Array of alternative keys", array);
    arrayCheck.addActionListener(this);
    checksBox.add(arrayCheck);
    if (array) expressionField.setExpressionClass(OBJECT_ARRAY_CLASS);

    if (keyPanel instanceof LinkKeysPanel) {
      requiredCheck = new JCheckBox("Required");
      checksBox.add(Box.createHorizontalStrut(4));
      checksBox.add(requiredCheck);
      // only in mode 2 the 'required' flag can be chosen
      if (((LinkKeysPanel)keyPanel).mode == 2) {
        requiredCheck.setSelected( key.isRequired() );
      }
      else {
        // Outside mode 2 the box is forced on and locked, so canApply sets the required bit;
        // LinkKeysPanel.getEntries clears it again when the keys are taken.
        requiredCheck.setSelected(true);
        requiredCheck.setEnabled(false);
      }
    }
    else {
      globalCheck = new JCheckBox("Global", key.isGlobal());
      checksBox.add(Box.createHorizontalStrut(4));
      checksBox.add(globalCheck);
    }

    JPanel buttonPanel = createButtonPanel(OK_CANCEL_APPLY_HELP);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(4,2,2,2));

    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(mainPanel, BorderLayout.CENTER);
    contentPane.add(buttonPanel, BorderLayout.SOUTH);

    pack();
    resetLayoutKey();
    restoreBounds(450, 380, 750, 650);
    centerOnScreen();
  }

//---------------------------------------------------------------
// DIALOG SUPPORT
//---------------------------------------------------------------

  public void actionPerformed(ActionEvent event)
  {
    // Toggling the array box only changes the expected class and returns early, so the base dialog
    // never sees this event.
    if (event.getSource() == arrayCheck) {
      expressionField.setExpressionClass(
        arrayCheck.isSelected()? OBJECT_ARRAY_CLASS : OBJECT_CLASS);
      return;
    }
    // When the editor fires and its expression checks out, the result is shown and an array return
    // type ticks the array box; nothing here ever unticks it.
    if (event.getSource() == expressionField && expressionField.checkExpression()) {
      expressionField.showCheckResult();
      if (!arrayCheck.isSelected() && expressionField.getReturnType().isArray()) {
        arrayCheck.setSelected(true);
        expressionField.setExpressionClass(OBJECT_ARRAY_CLASS);
      }
    }
    // All other events, including editor events whose check failed, go on to the base dialog.
    super.actionPerformed(event);
  }

//---------------------------------------------------------------
// DATA ACCESS
//---------------------------------------------------------------

  public boolean canConfirm()
  {
    // If the save fails, the dialog cannot be confirmed; the array auto-tick below also covers
    // expressions confirmed without a prior check.
    if (!expressionField.saveExpression()) return false;
    if (!arrayCheck.isSelected() && expressionField.getReturnType().isArray()) {
      arrayCheck.setSelected(true);
      expressionField.setExpressionClass(OBJECT_ARRAY_CLASS);
    }
    return true;
  }

  public boolean canApply()
  {
    boolean changes = false;

    String expression = expressionField.getText();
    if (!expression.equals(key.expression)) {
      key.expression = expression; changes = true;
    }

    // flag 1: required, flag 2: global
    int flags = 0;
    // Flags are rebuilt from the two checkboxes alone, so other bits are dropped: a key with flags
    // 5 and 'Required' ticked ends with flags 1, and a change is reported.
    if (requiredCheck != null && requiredCheck.isSelected()) flags |= 1;
    if (globalCheck != null && globalCheck.isSelected()) flags |= 2;
    if (key.flags != flags) { key.flags = flags; changes = true; }

    return changes;
  }

//---------------------------------------------------------------
} // class KeyEditDialog
//---------------------------------------------------------------
