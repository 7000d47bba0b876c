/*
 * Settings page that edits the root element's description in a word-wrapped text area. A Preview
 * button asks the owning TemplateTypePanel's parentDialog to show the parameters dialog, and other
 * actions go to SettingsPanel. isDataValid copies the text into the root element only when it
 * differs. saveSettingsTo, loadSettingsFrom and resetSettings move the text through StateStore key
 * UNUSED_FLAG or clear it.
 */
package com.syrenix.editor.style;

import com.syrenix.element.RootElement;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.FileUtils;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

//=========================================
public class TemplateDescriptionPanel extends SettingsPanel implements ActionListener {
//=========================================

 public static final String TEMPLATE_DESCRIPTION_PAGE_ID = "08013001";

 /**
  * Gives the Preview button access to parentDialog.
  */
 private TemplateTypePanel owner;
 
 private JTextArea descriptionArea;
 
 private JButton previewButton;	
 
 //--- State Indexes ------------------------
 
 private static final int UNUSED_FLAG = 0;
 
 //--- Constructor --------------------------------------
 
 public TemplateDescriptionPanel(MainWindow application, TemplateTypePanel owner) {
  
  super(application);
  
  this.owner = owner;
  
  setTabName("Template Description");
  
  setLayout(new BorderLayout());

  setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 2));
  
  // Initial text is the root element's description as currently stored.
  descriptionArea = new JTextArea(application.getRootElement().description);
  descriptionArea.setLineWrap(true);
  descriptionArea.setWrapStyleWord(true);
  descriptionArea.setFont(application.toolIcons.textFont);
  descriptionArea.setMargin(new Insets(0, 1, 0, 1));

  JScrollPane bodyPane = new JScrollPane(descriptionArea);
  add(bodyPane, BorderLayout.CENTER);

  JPanel buttonPanel = new JPanel(new BorderLayout());
  buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 1, 5, 1));
  
  previewButton = new JButton("Preview...");
  previewButton.setMargin(new Insets(1, 7, 1, 7));
  previewButton.addActionListener(this);
  
  buttonPanel.add(previewButton, BorderLayout.EAST);

  add(buttonPanel, BorderLayout.SOUTH);
  
  // A zero-width strut 200 pixels tall on the east side keeps the panel's preferred height at no
  // less than 200 pixels plus the button row.
  Component rightFill = Box.createVerticalStrut(200);
  add(rightFill, BorderLayout.EAST);
 }
 // panel ID
 public String getDisplayName() {
  return TEMPLATE_DESCRIPTION_PAGE_ID;
 }
 
 String getFormattedText() {
  // Expands the description text against the template's URL.
  return FileUtils.expandTemplate(descriptionArea.getText(), application.getTemplate().getUrl());
 }

 public void actionPerformed(ActionEvent e) {
  if(e.getSource() == previewButton) owner.parentDialog.showParametersDialog(2, false);
  else super.actionPerformed(e);
 }
 
 public boolean isDataValid() {
  boolean dataChanged = false;
  RootElement root = application.getRootElement();
  String text = descriptionArea.getText();
  // Compared without trimming, so whitespace-only edits count as changes.
  if(! text.equals(root.description)) {
   root.description = text;
   dataChanged = true;
  }
  return dataChanged;
 }
 
 protected void saveSettingsTo(StateStore state) {
  // Saves the raw text of the area.
  state.put(UNUSED_FLAG, descriptionArea.getText());
 }

 protected void loadSettingsFrom(StateStore state) {
  descriptionArea.setText(state.getString(UNUSED_FLAG));
 }

 public void resetSettings() {
  // null empties the text area.
  descriptionArea.setText(null);
 }

 public boolean canCopy() {
  return SwingUtils.hasContent(descriptionArea);
 }

}
