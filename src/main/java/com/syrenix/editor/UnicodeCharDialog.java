/*
 * Small tool dialog that keeps a decimal code, a hex code and a single character in step, so
 * editing any one rewrites the other two. Each edit arrives through undoableEditHappened, which
 * parses the changed field into one code value. Invalid or empty input clears all three fields and
 * disables the copy button. The copy button puts the character on the system clipboard. saveLayout
 * stores the three texts in static fields that later dialogs use as their starting text.
 */
package com.syrenix.editor;

import com.syrenix.ui.BaseDialog;
import com.syrenix.util.HexDocument;
import com.syrenix.util.Messages;
import com.syrenix.util.NumericDocument;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public
class UnicodeCharDialog
    extends BaseDialog implements UndoableEditListener {

  /**
   * Shared by every instance: null until saveLayout first runs, then used as the initial text of
   * the next dialog's fields.
   */
  private static
  String    lastDecimal,
            lastHex,
            lastChar;

  private
  JTextField    decimalField,
                hexField,
                charField;

  // guards against re-entrant updates while the fields are synchronized
  private
  boolean   updatingFields = false;


  public
  UnicodeCharDialog(MainWindow context) {

    super(context, true, true);
    setTitle("Unicode Character");
    JLabel     decimalLabel  = new JLabel("Unicode Dec:");
    JLabel     hexLabel      = new JLabel("Unicode Hex:");

    decimalField  = new JTextField(
        new NumericDocument(true, 5), lastDecimal, 6
        );

    hexField      = new JTextField(
        new HexDocument(4), lastHex, 6
        );

    // the document keeps only a single character, replacing the previous one
    charField     = new JTextField(
        new PlainDocument() {
          // A non-empty insert first removes any existing character, then inserts only the first
          // character of the new text at offset 0. Pasting "AB" into a field holding "x" leaves
          // "A"; empty inserts are ignored.
          public void insertString (int offs, String str, AttributeSet a)
          throws BadLocationException {
            if (str.length() > 0) {
              if (getLength() > 0) {
                remove(0, 1);
              }
              super.insertString(0, str.substring(0, 1), a);
            }
          }
        }, lastChar, 2
        );

    Font f = charField.getFont();
    charField.setFont(f.deriveFont(Font.PLAIN, f.getSize() + 1));
    charField.setForeground(new Color(0xcc0000));
    charField.setMargin(new Insets(0, 1, 0, 1));
    // Listeners are added after the fields got their restored text, so that initial text does not
    // trigger a sync.
    decimalField.getDocument().addUndoableEditListener(this);
    hexField.getDocument().addUndoableEditListener(this);
    charField.getDocument().addUndoableEditListener(this);

    JPanel unicodePanel = new JPanel();
    unicodePanel.setBorder(
        SwingUtils.combineBorders(
            BorderFactory.createEmptyBorder(4, 5, 4, 5),
            BorderFactory.createEtchedBorder(),
            BorderFactory.createEmptyBorder(3, 5, 3, 4)
            )
        );

    GridBagLayout   g = new GridBagLayout();

    unicodePanel.setLayout(g);
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;

    c.weightx   = 0;
    c.gridwidth = 1;
    c.insets    = new Insets(3, 0, 2, 8);
    g.setConstraints(decimalLabel, c);
    unicodePanel.add(decimalLabel);

    c.weightx   = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.insets    = new Insets(3, 0, 2, 0);
    g.setConstraints(decimalField, c);
    unicodePanel.add(decimalField);

    c.weightx   = 0;
    c.gridwidth = 1;
    c.insets    = new Insets(3, 0, 2, 8);
    g.setConstraints(hexLabel, c);
    unicodePanel.add(hexLabel);

    c.weightx   = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.insets    = new Insets(3, 0, 2, 0);
    g.setConstraints(hexField, c);
    unicodePanel.add(hexField);

    c.weightx   = 0;
    c.gridwidth = 1;
    c.insets    = new Insets(3, 0, 2, 8);
    JLabel charLabel = new JLabel("Character:");
    g.setConstraints(charLabel, c);
    unicodePanel.add(charLabel);

    c.insets    = new Insets(3, 0, 2, 0);
    g.setConstraints(charField, c);
    unicodePanel.add(charField);
    c.weightx   = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    Component glue = Box.createHorizontalGlue();
    g.setConstraints(glue, c);
    unicodePanel.add(glue);

    JPanel buttonPanel = createButtonPanel(
        new int[] { 5, 3 }
        );
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 3, 2));

    Insets margin = new Insets(1, 6, 1, 6);
    closeButton.setMargin(margin);
    copyButton.setMargin(margin);
    copyButton.setToolTipText("Copy character to clipboard");
    // The copy button starts enabled only when a restored character is present.
    copyButton.setEnabled(charField.getText().length() > 0);
    Container content = getContentPane();
    content.setLayout(new BorderLayout());
    content.add(unicodePanel, BorderLayout.CENTER);
    content.add(buttonPanel, BorderLayout.SOUTH);
    setResizable(false);
    pack();
    centerOnScreen();
  }




  public
  void undoableEditHappened(UndoableEditEvent e) {
    // setText on the other fields fires this listener again for each of their edits; the flag
    // turns those nested calls into no-ops so they cannot overwrite the field being typed in.
    if (updatingFields) {
      return;
    }
    updatingFields = true;
    int     d = -1;
    Object  s   = e.getSource();

    if (s == decimalField.getDocument()) {
      String      field = decimalField.getText();
      if (field.length() > 0) {
        try { d = Integer.parseInt(field); } catch (NumberFormatException nfex) {}
        // No char holds a value above 65535, so such input is treated like unparsable input.
        if (d > 0xFFFF) { d = -1; }
      }
      // d stays -1 when the field is empty, unparsable or above 0xFFFF, and then every field is
      // cleared below.
      if (d >= 0) {
        // For example, 65 becomes "41" in the hex field and 'A' in the character field.
        hexField.setText(Integer.toString(d, 16).toUpperCase());
        charField.setText(String.valueOf((char) d));
      }
    }else
    if (s == hexField.getDocument()) {
      String      field = hexField.getText();
      if (field.length() > 0) {
        // For example, "20AC" parses to 8364, which goes to the decimal field along with its
        // character.
        try { d = Integer.parseInt(field, 16); } catch (NumberFormatException nfex) {}
      }
      if (d >= 0) {
        decimalField.setText(Integer.toString(d));
        charField.setText(String.valueOf((char) d));
      }
    }else
    if (s == charField.getDocument()) {
      String      field = charField.getText();
      if (field.length() > 0) {
        // The character's UTF-16 value is the code, so 'A' gives 65 and "41".
        d = field.charAt(0);
      }
      if (d >= 0) {
        decimalField.setText(Integer.toString(d));
        hexField.setText(Integer.toString(d, 16).toUpperCase());
      }
    }

    if (d >= 0) {
      copyButton.setEnabled(true);
    }else {
      // Reached when the edited field is empty or invalid; for example, deleting the decimal text
      // also empties the hex and character fields.
      decimalField.setText(Messages.EMPTY);
      hexField.setText(Messages.EMPTY);
      charField.setText(Messages.EMPTY);
      copyButton.setEnabled(false);
    }
    updatingFields = false;
  }



  public
  void actionPerformed(ActionEvent e) {

    // Only the first character is copied; events from any other button go to the base dialog.
    if (e.getSource() == copyButton) {
      String field = charField.getText();
      if (field.length() > 0) {
        StringSelection selection = new StringSelection(field.substring(0, 1));
        Toolkit    
            toolkit   = Toolkit.getDefaultToolkit();
        Clipboard       
            clipboard = toolkit.getSystemClipboard();
        clipboard.setContents(selection, null);
      }
    }else {
      super.actionPerformed(e);
    }
  }




  public
  void saveLayout() {

    // Saving the current texts lets the next dialog reopen showing the same code and character.
    lastDecimal = decimalField.getText();
    lastHex     = hexField.getText();
    lastChar    = charField.getText();
  }
}
