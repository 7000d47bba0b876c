/*
 * Settings page for the template's product name, version and build text, laid out in FormLayout
 * rows with labels taken from a decoded list, plus a Preview button that routes through
 * parentPanel.parentDialog. When the template has requirements, a requirements field is added, all
 * fields go through SwingUtils.styleTextField, and editable is false. In that state isDataValid,
 * loadSettingsFrom and resetSettings change nothing, and canPaste, canReset and canCopy return
 * false. When editable, isDataValid trims each field and writes back only values that differ,
 * reporting whether any did.
 */
package com.syrenix.editor.style;

import com.syrenix.element.TemplateImpl;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.FormLayout;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

//=========================================
public class TemplateFieldsPanel extends SettingsPanel implements ActionListener {
//=========================================

 public static final String FIELDS_PAGE_ID = "08020201";

 /**
  * Source of parentDialog for the Preview button.
  */
 private TemplateTypePanel parentPanel;
 
 /**
  * Template whose product name, version and build the fields edit.
  */
 private TemplateImpl templateData;
 
 /**
  * True only when the template has no requirements; gates every write, load, reset, paste and
  * copy.
  */
 private boolean editable;
 
 private JTextField nameField;
 private JTextField titleField;
 private JTextField extraField;
 private JTextArea descriptionArea;
 
 private JButton previewButton;	
 
 //--- Field Indexes ------------------------
 
 private static final int INDEX_0 = 0;
 private static final int INDEX_1 = 1;
 private static final int INDEX_2 = 2;
 private static final int INDEX_3 = 3;
 
 // Row Numbers
 private static final int ROW_0 = 0;
 private static final int ROW_1 = 1;
 private static final int ROW_2 = 2;
 private static final int ROW_3 = 3;
 private static final int ROW_4 = 4;
 
 /**
  * Passed with its key to ArrayUtil.decode.
  */
 private static final byte[] ENCODED_LABELS = {
  0, 89, -76, 39, 12, -20, 67, -28, 12, 13, 39, 121, 53, 13, 70, -28,
  -116, 109, 32, 0, -116, -19, -95, -49, 23, -64, -100, 103, -119, 108, -37, 46,
  -105, 64, -57, 105, -128, 97, 127, 60, -106, -14, 107, 104, 127, -73, -8, 72,
  -95, 54, 55, 45, 69, -36, 87, 61, 69,
 };

 /**
  * Entries are read by the ROW_ constants, so the split list must hold at least five entries: the
  * tab name and four row labels.
  */
 private final String[] labels = Messages.split(ArrayUtil.decode(ENCODED_LABELS, 560868421), '$');
 
 //--- Constructor --------------------------------------
 
 public TemplateFieldsPanel(MainWindow application, TemplateTypePanel parentPanel) {
  
  super(application); 
  
  this.parentPanel = parentPanel;
  
  templateData = application.getTemplate();
  

  setTabName(labels[ROW_0]);
  
  setLayout(new BorderLayout());

  setBorder(BorderFactory.createEmptyBorder(8, 4, 0, 2));
  
  JPanel propsPanel = new JPanel(new FormLayout(1, 5));
  
  // nameField edits the product name, titleField the product version, and descriptionArea the
  // product build.
  nameField = new JTextField(templateData.getProductName());
  titleField = new JTextField(templateData.getProductVersion());
  // The requirements field exists only for templates with requirements, and then the page is not
  // editable.
  if(templateData.hasRequirements()) {
   extraField = new JTextField(templateData.getRequirementsText());
   editable = false;
  }
  else {
   extraField = null;
   editable = true;
  }

  String description = templateData.getProductBuild();
  descriptionArea = new JTextArea(description);
  descriptionArea.setRows(3);
  descriptionArea.setLineWrap(true);
  descriptionArea.setWrapStyleWord(true);

  JScrollPane scrollPane = new JScrollPane(descriptionArea);
  
  // In the editable branch extraField is null, so only the name, version and build fields get
  // margins.
  if(editable) {
   Insets fieldInsets = new Insets(0, 1, 1, 1);
   nameField.setMargin(fieldInsets);
   titleField.setMargin(fieldInsets);
   if(extraField != null) extraField.setMargin(fieldInsets);
   descriptionArea.setMargin(new Insets(1, 2, 1, 2));
  }
  else {
   SwingUtils.styleTextField(nameField);
   SwingUtils.styleTextField(titleField);
   SwingUtils.styleTextField(extraField);
   SwingUtils.styleTextField(descriptionArea);
   scrollPane.setBorder(SwingUtils.createPanelBorder());
  }
  
  // Horizontal gap shared by all rows, and the FormLayout insets used by the first two rows.
  int hg = 8;
  int[] insets = {0, 5, 0, 2};
  
  JPanel row_1 = new JPanel();
  row_1.setLayout(new FormLayout(0, hg, insets));
  
  JLabel row_1_label = new JLabel(labels[ROW_1]);
  row_1.add(row_1_label);
  row_1.add(nameField);
  
  JLabel row_2_label = new JLabel(labels[ROW_2]); // we need to know its width
  row_1.add(row_2_label);
  row_1.add(titleField);
  
  propsPanel.add(row_1);

  JLabel row_3_label = null;
  if(extraField != null) {
   JPanel row_2 = new JPanel();
   row_2.setLayout(new FormLayout(0, hg, insets));
   
   row_3_label = new JLabel(labels[ROW_3]);
   row_2.add(row_3_label);
   row_2.add(extraField);
   
   // A strut as wide as the first row's second label stands in for that label in this row, so the
   // columns line up.
   Component hfEx = Box.createHorizontalStrut(row_2_label.getPreferredSize().width);
   row_2.add(hfEx);
   
   Component hfHg = Box.createHorizontalGlue();
   row_2.add(hfHg);
   
   propsPanel.add(row_2);
  }
  
  JPanel row_3 = new JPanel(new BorderLayout(hg, 0));
  JLabel row_4_label = new JLabel(labels[ROW_4]);
  row_3.add(row_4_label, BorderLayout.WEST);
  row_3.add(scrollPane, BorderLayout.CENTER);
  
  propsPanel.add(row_3);
  
  // row_3_label is null when there is no requirements row.
  SwingUtils.alignLabels(row_1_label, row_3_label, row_4_label);
  
  add(propsPanel, BorderLayout.NORTH);

  JPanel buttonPanel = new JPanel(new BorderLayout());
  buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 1, 5, 1));
  
  Insets insets_1_7_1_7 = new Insets(1, 7, 1, 7);
  
  previewButton = new JButton("Preview...");
  previewButton.setMargin(insets_1_7_1_7);
  previewButton.addActionListener(this);
  
  buttonPanel.add(previewButton, BorderLayout.EAST);
  
  add(buttonPanel, BorderLayout.SOUTH);
 }
 
 // panel ID
 public String getDisplayName() {
  return FIELDS_PAGE_ID;
 }
 
 String getNameText() {
  // Trimmed views of the fields, matching the form isDataValid stores.
  return nameField.getText().trim(); 	
 }
 
 String getTitleText() {
  return titleField.getText().trim(); 	
 }

 String getDescriptionText() {
  return descriptionArea.getText().trim(); 	
 }
 
 public void actionPerformed(ActionEvent e) {
  // Preview opens the parameters dialog; other sources are handled by SettingsPanel.
  if(e.getSource() == previewButton) parentPanel.parentDialog.showParametersDialog(2, false);
  else super.actionPerformed(e);
 }
 
 public boolean isDataValid() {
  boolean changed = false;
  // Each field is trimmed and compared with the template separately, so only the values that
  // really differ are written.
  if(editable) {
   String value = nameField.getText().trim();
   if(! value.equals(templateData.getProductName())) {
	templateData.setProductName(value);
    changed = true;
   }

   value = titleField.getText().trim();
   if(! value.equals(templateData.getProductVersion())) {
	templateData.setProductVersion(value);
    changed = true;
   }

   value = descriptionArea.getText().trim();
   if(! value.equals(templateData.getProductBuild())) {
	templateData.setProductBuild(value);
     changed = true;
   } 
  }
  
  return changed;
 }

 protected void saveSettingsTo(StateStore state) {
  // Keys 1 to 3 hold the raw field texts; saving also runs when the page is not editable.
  state.put(INDEX_1, nameField.getText());
  state.put(INDEX_2, titleField.getText());
  state.put(INDEX_3, descriptionArea.getText());
 }

 protected void loadSettingsFrom(StateStore state) {
  // Pasted or loaded state is ignored on a read-only page.
  if(editable) {
   nameField.setText(state.getString(INDEX_1));
   titleField.setText(state.getString(INDEX_2));
   descriptionArea.setText(state.getString(INDEX_3));
  }
 }

 public void resetSettings() {
  if(editable) {
   // null clears each field to empty text.
   nameField.setText(null);
   titleField.setText(null);
   descriptionArea.setText(null);
  }
 }

 public boolean canPaste() { // no paste if not editable
  return editable && super.canPaste();
 }

 public boolean canReset() { // no reset if not editable
  return editable && super.canReset();
 }

 public boolean canCopy() {
  // Nothing is offered for copying from a read-only page, even when fields show text.
  return editable && (SwingUtils.hasContent(nameField) || SwingUtils.hasContent(titleField) || SwingUtils.hasContent(descriptionArea));
 }

}
