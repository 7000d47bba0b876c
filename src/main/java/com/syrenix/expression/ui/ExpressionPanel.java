/*
 * Settings tab that hosts a two-row ExpressionEditorPanel and forwards its setters to it. The root
 * element type is kept in the inherited context field and given to the editor both when set and
 * again when onContextLoaded runs. The editor's text is persisted under key 0 of the StateStore.
 */
package com.syrenix.expression.ui;

import com.syrenix.data.ElementType;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class ExpressionPanel extends SettingsPanel {

   protected ExpressionEditorPanel editor;

   public ExpressionPanel(MainWindow application, String title) {

      super(application);

      setLayout(new BorderLayout());

      setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 2));
      setTabName(title);
      editor = new ExpressionEditorPanel(application);
      editor.setRows(2);
      add(editor, "Center");
   }

   public ExpressionEditorPanel getEditor() {
      return editor;
   }

   public void setTargetClass(Class cls) {
      editor.setExpressionClass(cls);
   }

   public void setExpression(String text) {
      editor.setInvalidMessage(text);
   }

   public void setValueText(String text) {
      editor.setKnownErrorMessage(text);
   }

   public void setRootElement(ElementType rootElement) {
       context = rootElement;
       editor.setContextType(rootElement);
   }

   protected void onContextLoaded() {
       editor.setContextType(context);
   }

   /**
    * Reports the boolean from the editor's saveExpression, so each availability check also runs
    * that call.
    */
   public boolean isAvailable() {
      return editor.saveExpression();
   }

   public boolean isDataValid() {
      return false;
   }

   public void setTextValue(String newValue) {
      editor.setText(newValue);
   }

   /**
    * Returns the trimmed text, while saveSettingsTo stores the text untrimmed.
    */
   public String getTextValue() {
      return editor.getText().trim();
   }

   protected void saveSettingsTo(StateStore store) {
      store.put(0, editor.getText());
   }

   protected void loadSettingsFrom(StateStore store) {
      editor.setText(store.getString(0));
   }

   /**
    * Clears the editor by passing null rather than an empty string.
    */
   public void resetSettings() {
       editor.setText(null);
    }

   public boolean canCopy() {
      return editor.isTextNonEmpty();
   }
}
