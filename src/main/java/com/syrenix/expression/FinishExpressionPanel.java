/*
 * Edits an element's finish expression in a two-row editor whose context starts at the node's root
 * rule and follows later context loads. isAvailable saves and checks the editor text, isDataValid
 * copies it into the node, and the state-store methods keep it under key 0 for restore, reset and
 * copy.
 */
package com.syrenix.expression;

import com.syrenix.data.ElementType;
import com.syrenix.element.BaseElement;
import com.syrenix.editor.MainWindow;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class FinishExpressionPanel extends SettingsPanel
{

public static final String PANEL_ID = "06040102";


private BaseElement node;
private ExpressionEditorPanel expressionEditor;

private static final int DEFAULT_INDEX = 0;


public FinishExpressionPanel(MainWindow app, BaseElement node)
{
super(app);
setLayout(new BorderLayout());
setTabName("Finish Expression");
setBorder(BorderFactory.createEmptyBorder(3,3,2,2));

this.node = node;
ElementType rule = node.getRootRule();

expressionEditor = new ExpressionEditorPanel(app, node.getFinishExpr());
expressionEditor.setRows(2);
expressionEditor.setInvalidMessage("Invalid Finish Expression");
expressionEditor.setContextType(rule);

add(expressionEditor, BorderLayout.CENTER);
}


public String getDisplayName()
{
return PANEL_ID;
}


protected void onContextLoaded()
{
// `context` is the inherited field set when a new context loads, so the editor checks against that
// type rather than the root rule chosen in the constructor.
expressionEditor.setContextType(context);
}


public boolean isAvailable()
{
return expressionEditor.saveExpression();
}


public boolean isDataValid()
{
String expr = expressionEditor.getText();

// Writes back only when the text differs, so the return value tells whether the node changed;
// unchanged text returns false and setFinishExpr is not called.
if (!expr.equals(node.getFinishExpr()))
  {
  node.setFinishExpr(expr);
  return true;
  }
else
  return false;
}


protected void saveSettingsTo(StateStore state)
{
state.putString(DEFAULT_INDEX, expressionEditor.getText());
}


protected void loadSettingsFrom(StateStore state)
{
expressionEditor.setText(state.getString(DEFAULT_INDEX));
}


public void resetSettings()
{
expressionEditor.setText(null);
}


public boolean canCopy()
{
return expressionEditor.isTextNonEmpty();
}

} // FinishExpressionPanel
