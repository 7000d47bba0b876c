/*
 * Top "General" tab of the template settings: it shows the DSM type and template kind in styled
 * text fields, offers a root element type chooser, and hosts TemplateDescriptionPanel and
 * TemplateFieldsPanel as nested tabs. selectedDsmType is the working root type; chooser actions,
 * paste and reset change it and fire "context_et" with the new and old types, and isDataValid
 * writes it to the template's root element before the superclass processes the nested tabs. A
 * popup on the DSM label or field opens an HTML dialog with the DSM type's description.
 * copySettings registers a StateStore holding the chooser's types under TYPE_PAGE_ID in the
 * application selection state, and pasteSettings reads it back.
 */
package com.syrenix.editor.style;

import com.syrenix.data.DSMTypeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.element.ParamConstants;
import com.syrenix.element.RootElement;
import com.syrenix.element.TemplateImpl;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.HtmlDialog;
import com.syrenix.ui.TabContainer;
import com.syrenix.gui.typeexplorer.ElementTypeSelectPanel;
import com.syrenix.gui.typeexplorer.ElementTypeSelector;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

//=========================================
public class TemplateTypePanel extends TabContainer implements ActionListener, MouseListener{
//=========================================

 public static final String TYPE_PAGE_ID = "03101502";

 /**
  * Template whose DSM, kind and root element the page shows and updates.
  */
 private TemplateImpl template;

 /**
  * Nested pages, reachable from the package.
  */
 TemplateDescriptionPanel descriptionPanel;
 TemplateFieldsPanel fieldsPanel;

 /**
  * The nested panels' Preview buttons call showParametersDialog on this.
  */
 ParametersPanel parentDialog;
 
 /**
  * actionPerformed compares this with ==, which matches because the menu item is given this same
  * String instance.
  */
 private static final String DSM_INFO_COMMAND = "DSM Type Info...";

 /**
  * Read-only display that also anchors the DSM info popup.
  */
 private JTextField dsmTypeField;

 /**
  * Working root element type; it reaches the template only in isDataValid.
  */
 private ElementType selectedDsmType;
 
 // controls
 private ElementTypeSelectPanel rootElementChooser;
 
 //--- Resource Indexes ---------------------
 
 private static final int UNUSED_FLAG = 0;
 
 //--- Constructor --------------------------------------
 
 public TemplateTypePanel(MainWindow application) {
  
  super(application, "General");

  template = application.getTemplate(); 
  // The working type and the inherited context both start from the root element's current data
  // model.
  context = selectedDsmType = template.getContext().getDataModel();
  
  JPanel mainPanel = new JPanel(new BorderLayout(0, 1));

  JPanel dsmPanel = createTypePanel();
  mainPanel.add(dsmPanel, BorderLayout.NORTH);
  
  JPanel rootPanel = createRootElementPanel();
  mainPanel.add(rootPanel, BorderLayout.CENTER);
  
  Component bWall = Box.createVerticalStrut(2);
  mainPanel.add(bWall, BorderLayout.SOUTH);
  
  // The type rows and chooser sit at the top, and the nested tabs take the rest of the container.
  add(mainPanel, BorderLayout.NORTH);
  
  // EDITOR PANELS

  descriptionPanel = new TemplateDescriptionPanel(application, this);
  // Each nested panel is added to the tab set right after it is created (removeTab appends it).
  // The fields keep references to them for the header of the Parameters dialog.
  removeTab(descriptionPanel);
  
  // Created after the description panel, so it comes second in the tab set.
  fieldsPanel = new TemplateFieldsPanel(application, this);
  removeTab(fieldsPanel);

 }
 // panel ID
 public String getDisplayName() {
  return TYPE_PAGE_ID;
 }
 
 private JPanel createTypePanel() { // DSM and Template Type

  JPanel typePanel = new JPanel();
  
  typePanel.setBorder(BorderFactory.createEmptyBorder(5, 4, 6, 3));
  
  GridBagLayout layout = new GridBagLayout();
  typePanel.setLayout(layout);
  
  GridBagConstraints c = new GridBagConstraints();
  c.fill =  GridBagConstraints.BOTH;
  c.gridwidth = GridBagConstraints.REMAINDER;
  c.weightx = 0.0;
  
  JLabel dsmTypeLabel = new JLabel("DSM Type:");
  c.insets = new Insets(5, 0, 0, 9);
  c.gridwidth = 1;
  c.weightx = 0.0;
  layout.setConstraints(dsmTypeLabel, c);
  typePanel.add(dsmTypeLabel);
  
  // Shows the DSM type name in a styled field; its tooltip points to the popup menu.
  dsmTypeField = new JTextField(template.getDsm().getTypeName());
  SwingUtils.styleTextField(dsmTypeField);
  dsmTypeField.setToolTipText("Use popup menu to see DSM Type info");
  c.gridwidth = GridBagConstraints.REMAINDER;
  c.insets = new Insets(5, 0, 0, 0);
  c.weightx = 1.0;
  layout.setConstraints(dsmTypeField, c);
  typePanel.add(dsmTypeField);

  // Both the label and the field open the popup, so the whole DSM row responds to a popup click.
  dsmTypeLabel.addMouseListener(this);
  dsmTypeField.addMouseListener(this);

  JLabel templateTypeLabel = new JLabel("Template Type:");
  c.insets = new Insets(5, 0, 0, 9);
  c.gridwidth = 1;
  c.weightx = 0.0;
  layout.setConstraints(templateTypeLabel, c);
  typePanel.add(templateTypeLabel);

  // KIND_TITLES is indexed by the template type value, and the title is shown in upper case.
  String typeName = ParamConstants.KIND_TITLES[template.getTemplateType()];
  JTextField templateTypeField = new JTextField(typeName.toUpperCase());
  SwingUtils.styleTextField(templateTypeField);
  c.gridwidth = GridBagConstraints.REMAINDER;
  c.insets = new Insets(5, 0, 0, 0);
  c.weightx = 1.0;
  layout.setConstraints(templateTypeField, c);
  typePanel.add(templateTypeField);
  
  return typePanel;
 }
 
 private void showDsmTypeInfo() {
  DSMTypeEntry dsmType = template.getDsm().getSource();
  // With no source entry there is no info, and nothing is shown.
  if(dsmType != null) {
   SwingUtils.prepareForDialog(this);
   HtmlDialog dsmTypeDialog = new HtmlDialog(this, dsmType.getHtmlDescription());
   dsmTypeDialog.setTitle("DSM Type Info");
   // Focus is returned to the DSM field once show() returns.
   dsmTypeDialog.show();
   dsmTypeField.requestFocus();
  }
 }
 
 private void handlePopup(MouseEvent e) {
  // Checked on both press and release because platforms differ on which mouse event is the popup
  // trigger.
  if(e.isPopupTrigger()) {
   JPopupMenu menu = new JPopupMenu();
   JMenuItem infoItem = new JMenuItem(DSM_INFO_COMMAND);
   menu.add(infoItem);
   infoItem.setActionCommand(DSM_INFO_COMMAND);
   infoItem.addActionListener(this);
   SwingUtils.showPopup(menu, e.getComponent(), e.getX(), e.getY());
  } 
 }
 
 public void mousePressed(MouseEvent e) {handlePopup(e);}
 public void mouseReleased(MouseEvent e) {handlePopup(e);}
 public void mouseClicked(MouseEvent e) {}
 public void mouseEntered(MouseEvent e) {}
 public void mouseExited(MouseEvent e) {}
 
 private JPanel createRootElementPanel() {

  rootElementChooser = new ElementTypeSelectPanel(application, ElementTypeSelector.NO_VIEWS, true);
  rootElementChooser.setActionListener(this);
  rootElementChooser.setToolTipText("Select Root Element Type");
  rootElementChooser.setBorder(SwingUtils.createTitledBorder("Root Element Type", 0, 2, 3, 2));
  
  // The chooser starts on the working type so both begin in agreement.
  rootElementChooser.setType(selectedDsmType);

  return rootElementChooser;
 }

 // ActionListener implementation
 public void actionPerformed(ActionEvent e) { //{ActionListener}
  
  if(e.getSource() == rootElementChooser) {
   ElementType oldType = selectedDsmType;
   // The event fires only when the chooser returns a different object from the previous working
   // type.
   selectedDsmType = rootElementChooser.snapshotTypes();
   if(selectedDsmType != oldType) fireEvent("context_et", selectedDsmType, oldType);
  }
  else if(e.getActionCommand() == DSM_INFO_COMMAND) {
   showDsmTypeInfo();
  }
  else super.actionPerformed(e);
 }

 public boolean isDataValid() {
  boolean dataChanged = false;
  
  RootElement root = template.getContext();
  // Written only when ArrayUtil.equal finds the types differ, so an unchanged type reports no
  // change.
  if(! ArrayUtil.equal(selectedDsmType, root.getDataModel())) {
   root.setDataModel(selectedDsmType);
   dataChanged = true;
  }
  
  // check tabs
  if(super.isDataValid()) dataChanged = true;
  
  // Nested-tab changes from super.isDataValid also make the result true.
  return dataChanged;
 }
 
 public void copySettings() {
  // The store is registered in the selection state before the type is put in and before the nested
  // tabs copy.
  StateStore state = new StateStore();
  application.getSelectionState().putAttribute(TYPE_PAGE_ID, state);

  // save additional data
  state.put(UNUSED_FLAG, rootElementChooser.snapshotTypes());
  
  super.copySettings(); // copy nested tabs
 }

 public boolean canPaste() {
  // Only checks that copied state exists, not that its type fits the current registry.
  return application.getSelectionState().hasAttribute(TYPE_PAGE_ID);
 }

 public void pasteSettings() {
  StateStore state = (StateStore)application.getSelectionState().getAttribute(TYPE_PAGE_ID);
  if(state != null) {
   // Nothing is pasted unless application.checkStockChanges allows it.
   if(application.checkStockChanges(this)) {
    
    // try to paste DSM type
    ElementType pastedType = (ElementType)state.get(UNUSED_FLAG);
    // A missing type, or one equal to the working type, leaves the chooser unchanged while the
    // nested tabs are still pasted.
    if(pastedType != null && pastedType != selectedDsmType) {
     // the type must belong to the current DSM
     if(pastedType.getOwner() == application.getTypeRegistry()) {
      rootElementChooser.setType(pastedType);
      
      ElementType oldType = selectedDsmType;
      selectedDsmType = pastedType;
      fireEvent("context_et", selectedDsmType, oldType);
     }
    }
    
    super.pasteSettings();// paste to nested tabs
   }
  }
 }

 public void resetSettings() {
  // type
  ElementType defType = application.getTypeRegistry().getDefaultRoot();
  // Without a default root, or when it is already selected, no event fires and only the nested
  // panels reset.
  if(defType != null && defType != selectedDsmType) {
   rootElementChooser.setType(defType);

   ElementType oldType = selectedDsmType;
   selectedDsmType = defType;
   fireEvent("context_et", selectedDsmType, oldType);
  }
  super.resetSettings(); // reset nested panels
 }

 public boolean canCopy() {
  ElementType defType = application.getTypeRegistry().getDefaultRoot();
  // Copying is offered while the working type differs from the registry's default root, even if
  // the nested tabs have nothing to copy.
  if(defType != null && defType != selectedDsmType) return true;
  return super.canCopy();
 }

}
