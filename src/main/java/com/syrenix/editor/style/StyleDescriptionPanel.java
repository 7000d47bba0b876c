/*
 * Style editor page made of a property grid, built by buildUi from the edited style's attributes
 * for three fixed indexes, and a side text area that edits the style's alias under a "Style
 * Description" header. Changes to row 201326593 retitle the owner dialog and changes to row
 * 201326594 switch the preview on or off through updateField. isAvailable rejects an empty or
 * duplicate style name before isDataValid writes the trimmed alias back. Copied state stores the
 * text area under key UNUSED_FLAG next to the superclass state, and loading or resetting re-runs
 * updateField for both rows so the dialog follows the restored values.
 */
package com.syrenix.editor.style;

import com.syrenix.element.NamedStyle;
import com.syrenix.ui.style.StylePanel;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.StateStore;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.c.inspector.RowChangeEvent;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

//=========================================
public class StyleDescriptionPanel extends StylePanel {
//=========================================
 
 public static final String STYLE_DESCRIPTION_PAGE_ID = "13011501";
 
 /**
  * Dialog that supplies the edited and original styles, the owning style list, and the title and
  * preview controls.
  */
 private StyleEditorDialog owner;
 
 /**
  * The copy being edited, as opposed to owner.getOriginalStyle().
  */
 private NamedStyle style;
 
 private JTextArea descriptionArea;
 
 //--- State Indexes ------------------------
 
 private static final int UNUSED_FLAG = 1; 
 
 //--- Constructor --------------------------------------
 
 StyleDescriptionPanel(StyleEditorDialog owner) {
  
  super(owner.getContext());
  
  setTabName("General");
  
  this.owner = owner;

  style = owner.getEditedStyle();

  int[] indexes = {201326593, 201326594, 202375168};
  
  buildUi(style.getAttributes(), null, indexes, null);
  
  // Widths for the grid's label and value columns.
  editor.setColumnWidths(new int[]{80, 250});
 }
 // panel ID
 public String getDisplayName() {
  return STYLE_DESCRIPTION_PAGE_ID;
 }
 
 protected void afterLayout() {
  // When the style has an explicit format, row 201326594 becomes read-only and row 202375169 is
  // disabled.
  if(style.hasExplicitFormat()) {
   editor.getVisiblePropertyAt(201326594).setReadOnly(true);
   editor.getVisiblePropertyAt(202375169).setEnabled(false);
  }
 }

 protected JComponent createSideComponent() {
  // Starts from the style's current alias; edits reach the style only through isDataValid.
  descriptionArea = new JTextArea(style.getAlias());
  descriptionArea.setLineWrap(true);
  descriptionArea.setWrapStyleWord(true);
  descriptionArea.setFont(application.toolIcons.textFont);
  descriptionArea.setMargin(new Insets(0, 1, 0, 1));
  
  JLabel titleLabel = new JLabel("Style Description", SwingConstants.CENTER);
  SwingUtils.styleLabel(titleLabel);
  titleLabel.setForeground(SwingUtils.getLabelColor());
  
  JScrollPane sidePane = new JScrollPane(descriptionArea);
  SwingUtils.attachHeader(sidePane, titleLabel);
  
  // Metal look-and-feel shadow and highlight colours draw the header, scroll-pane and corner
  // borders as one bevelled frame.
  ColorUIResource darkShadow = MetalLookAndFeel.getControlDarkShadow();
  ColorUIResource light = MetalLookAndFeel.getControlHighlight();
  titleLabel.setBorder(SwingUtils.createBorder(light, light, darkShadow, null));
  Border outerBorder = SwingUtils.createBorder(null, null, light, light);
  Border innerBorder = SwingUtils.createBorder(null, darkShadow, darkShadow, darkShadow);
  sidePane.setBorder(SwingUtils.combineBorders(outerBorder, innerBorder));

  JPanel cornerPanel = new JPanel();
  cornerPanel.setBorder(SwingUtils.createBorder(null, darkShadow, null, null));
  sidePane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, cornerPanel);

  return sidePane;
 }

 public void onChanged(RowChangeEvent event) {
  // The superclass handles the change first; only the two rows that affect the dialog get extra
  // handling here.
  super.onChanged(event);
  int id = event.getIndex();
  switch(id) {
   case 201326593:
   case 201326594: {
    updateField(id);
   }
   break;
  }
 }

 private void updateField(int index) {
  switch(index) {
    
   case 201326593: {
    owner.setDialogTitle(editor.getString(201326593));
   }
   break;
   
   case 201326594: {
    // Preview is enabled only while this row's value is 0.
    owner.setPreviewEnabled(editor.getInt(201326594) == 0);
   }
   break;
   
  }
 }
 
 public boolean isAvailable() {
  PropertyRow styleNameRow = editor.getVisiblePropertyAt(201326593);

  String text = styleNameRow.getString();
  // The name is checked as entered, untrimmed, and only an empty string is rejected here.
  if(text.length() == 0) {
   styleNameRow.focusEditor();
   showMessage(editor, "No Style Name specified !");
   return false;
  }
  
  NamedStyle style = owner.getOwnerStyles().findByName(text);
  // Finding the original style is allowed, so keeping the style's own name is not reported as a
  // clash.
  if(style != null && style != owner.getOriginalStyle()) {
   styleNameRow.focusEditor();
   showMessage(editor, Messages.format("Style name \"%1%\" is already in use.\nPlease, select another name !", text));
   return false;
  }
  return true;
 } 
 
 public boolean isDataValid() {
  // The result is true if either the superclass or the alias reports a change; the alias is
  // compared and stored trimmed.
  boolean dataChanged = super.isDataValid();
  String next = descriptionArea.getText().trim();
  if(! next.equals(style.getAlias())) {
   style.setAlias(next);
   dataChanged = true;
  }
  return dataChanged;
 }
 
 protected void saveSettingsTo(StateStore state) {
  super.saveSettingsTo(state);
  // Stores the raw, untrimmed text.
  state.put(UNUSED_FLAG, descriptionArea.getText());
 }

 protected void loadSettingsFrom(StateStore state) {
  super.loadSettingsFrom(state);
  descriptionArea.setText(state.getString(UNUSED_FLAG));
  // update UI from state
  updateField(201326593);
  updateField(201326594);
 }

 public void resetSettings() {
  super.resetSettings();
  // null clears the area to empty text.
  descriptionArea.setText(null);
  // update UI from state
  updateField(201326593);
  updateField(201326594);
 }

 public boolean canCopy() {
  return super.canCopy() || SwingUtils.hasContent(descriptionArea);  
 }

}
