/*
 * Modal dialog that asks for a new name for the current template, pre-filled with its current file
 * name, plus a checkbox, checked by default, for updating calls in open templates. canConfirm
 * rejects a blank name with an error shown at the text field. Otherwise it calls hasValidInput,
 * which copies the trimmed name and the checkbox state into the public result fields.
 */
package com.syrenix.editor;

import com.syrenix.ui.BaseDialog;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public
class RenameTemplateDialog
    extends BaseDialog {

  private JTextField      nameField;
  private JCheckBox       updateCallsBox;

  public  String          newTemplateName;
  public  boolean         updateCallsInOpenTemplates;


  public RenameTemplateDialog(MainWindow app) {

    super(app, true, true);
    setTitle("Rename/Move Template");

// The field starts with the template's current file name, so confirming without edits yields that
// same name once trimmed.
String  fileName = app.getTemplate().getFileName();
    nameField = new JTextField(fileName, 33);
    updateCallsBox = new JCheckBox(
        "Update calls in all open templates",
        true
        );

JPanel  namePanel = new JPanel(new BorderLayout());
    namePanel.setBorder(
        SwingUtils.createTitledBorder(
            "Enter a new template file name",
            0,
            3, 3, 3
            )
        );
    namePanel.add(nameField, BorderLayout.CENTER);

JPanel  centerPanel = new JPanel(new ColumnLayout(5, 4));
    centerPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 3));
    centerPanel.add(namePanel);

JPanel  buttonPanel = new JPanel(new BorderLayout());
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    buttonPanel.add(updateCallsBox, BorderLayout.WEST);
    buttonPanel.add(createButtonPanel(OK_CANCEL), BorderLayout.EAST);

  Container c = getContentPane();
    c.setLayout(new BorderLayout());
    c.add(centerPanel, BorderLayout.CENTER);
    c.add(buttonPanel, BorderLayout.SOUTH);
    pack();
    centerOnScreen();
  }





  public
  boolean canConfirm() {

// Trimming first means a name of only spaces counts as empty and is rejected here.
String  name = nameField.getText().trim();
    if (name.length() == 0) {
      showError(
          nameField,
          "No template name specified !"
          );
      return false;
    }
    return hasValidInput();
  }




  public
  boolean hasValidInput() {

    // The public results are written only here, so they stay unset until a confirmation passes the
    // blank-name check; the method itself never rejects input.
    newTemplateName   = nameField.getText().trim();
    updateCallsInOpenTemplates = updateCallsBox.isSelected();
    return true;
  }

}
