package com.syrenix.help.browser;

import com.syrenix.data.ElementType;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

//###################################################################
//Document Model Item Settings Panel
//###################################################################

/** A settings panel, that contains a <b>ExpressionEditorPanel</b>. */
public class ExpressionPanel extends SettingsPanel 
{
  protected ExpressionEditorPanel editor;
  
  public ExpressionPanel(AppContext context, String helpTopic) {
    super(context);
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 2));
    
    setHelpTopic(helpTopic);
    
    editor = new ExpressionEditorPanel(context);
    // Two visible rows for the expression text.
    editor.setRows(2);
    add(editor, BorderLayout.CENTER);
  }//ExpressionPanel

  public ExpressionEditorPanel getEditor() {
    return editor;
  }//getEditor

  /** Sets the expression class. */
  public void setClass(Class exprClass) {
    editor.setExpressionClass(exprClass);
  }//setClass

  public void setExpression(String expr) {
    editor.setInvalidText(expr);
  }//setExpression

  /** Sets formula for the expression, if any. */
  public void setFormula(String formula) {
    editor.setTemplateMessage(formula);
  }//setFormula
  
  /** Stores the expected type and passes it to the editor. */
  public void setExpectedType(ElementType expectedType) {
    // The type is kept so onContextLoaded can pass it to the editor again once the context is
    // loaded.
    document = expectedType;
    editor.setExpectedType(expectedType);
  }//setExpectedType

  @Override
  protected void onContextLoaded() {
    editor.setExpectedType(document); 
  }//onContextLoaded

  @Override
  public boolean isEnabledInTab() {
    // The tab is enabled only while the editor's expression check passes.
    return editor.checkExpression();
  }//isEnabledInTab
  
  @Override
  public boolean validateInput() {
    return false;
  }//validateInput

  /** Put new source text into the text editor. */
  public void setSourceText(String text) {
    editor.setText(text);
  }//setSourceText

  public String getTrimmedText() {
    return editor.getText().trim();
  }//getTrimmedText

  @Override
  protected void collectSettings(StateStore params) {
    // Key 0 is written here and read back in applySettings; both must change together.
    params.put(0, editor.getText());
  }//collectSettings
  
  @Override
  protected void applySettings(StateStore params) {
    editor.setText(params.getString(0));
  }//applySettings

  @Override
  public void resetSettings() {
    // Reset clears the editor by passing null as the text.
    editor.setText(null);
  }//resetSettings
}//class ExpressionPanel
