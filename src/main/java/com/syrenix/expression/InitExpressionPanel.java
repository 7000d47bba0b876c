/*
 * Mirrors the finish-expression panel for the init expression: one two-row editor whose context
 * tracks loaded contexts, text saved and checked in isAvailable, copied to the node in
 * isDataValid, and stored under key 0 in the state store.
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

public class InitExpressionPanel extends SettingsPanel
{

public static final String PANEL_ID = "06040101";


private BaseElement node;
private ExpressionEditorPanel initEditor;

private static final int DEFAULT_INDEX = 0;


public InitExpressionPanel(MainWindow app, BaseElement node)
{
super(app);
setLayout(new BorderLayout());
setTabName("Init Expression");
setBorder(BorderFactory.createEmptyBorder(3,3,2,2));

this.node = node;
ElementType rule = node.getRootRule();

initEditor = new ExpressionEditorPanel(app, node.getInitExpr());
initEditor.setRows(2);
initEditor.setInvalidMessage("Invalid Init Expression");
initEditor.setContextType(rule);

add(initEditor, BorderLayout.CENTER);
}


public String getDisplayName()
{
return PANEL_ID;
}


protected void onContextLoaded()
{
initEditor.setContextType(context);
}


public boolean isAvailable()
{
// Only saves and checks the editor text; the node itself is written in isDataValid.
return initEditor.saveExpression();
}


public boolean isDataValid()
{
String expr = initEditor.getText();

// Compares against the node's current init expression; equal text returns false without calling
// setInitExpr.
if (!expr.equals(node.getInitExpr()))
  {
  node.setInitExpr(expr);
  return true;
  }
else
  return false;
}


protected void saveSettingsTo(StateStore state)
{
state.putString(DEFAULT_INDEX, initEditor.getText());
}


protected void loadSettingsFrom(StateStore state)
{
initEditor.setText(state.getString(DEFAULT_INDEX));
}


public void resetSettings()
{
initEditor.setText(null);
}


public boolean canCopy()
{
// A panel with empty text reports nothing worth copying.
return initEditor.isTextNonEmpty();
}

} // InitExpressionPanel
