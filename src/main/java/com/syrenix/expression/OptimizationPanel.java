/*
 * Edits the output-checker expression of an element, an integer-class query typed against the root
 * rule of a fresh binding of the node. The text goes through the usual cycle: isAvailable saves
 * and checks it, isDataValid stores it on the node when it differs, and the state-store methods
 * persist it under key 0 for restore, reset and copy.
 */
package com.syrenix.expression;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.element.BaseElement;
import com.syrenix.editor.MainWindow;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class OptimizationPanel extends SettingsPanel
{

public static final String PANEL_ID = "05092803";


private BaseElement node;

private ExpressionEditorPanel checkerEditor;

private static final int DEFAULT_INDEX = 0;


public OptimizationPanel(MainWindow app, BaseElement node)
{
super(app);
this.node = node;

setTabName("Optimization");


checkerEditor = new ExpressionEditorPanel(application, node.getOutputCheckerExpr());
checkerEditor.setCaptionTitled("Output Checker Expression (query to check if output exists)");
// Sets the integer class as the expected result type of the expression.
checkerEditor.setExpressionClass(FlexQueryTypes.INTEGER_CLASS);
checkerEditor.setInvalidMessage("Invalid Output Checker Expression");
checkerEditor.setContextType(node.createBinding().getRootRule());

setLayout(new BorderLayout());
setBorder(BorderFactory.createEmptyBorder(0,1,1,0));
add(checkerEditor, BorderLayout.CENTER);
}


public String getDisplayName()
{
return PANEL_ID;
}


protected void onContextLoaded()
{
checkerEditor.setContextType(context);
}


public boolean isAvailable()
{
if (!checkerEditor.saveExpression())  // saves expression and verifies syntax
  return false;

return true;
}


public boolean isDataValid()
{
boolean modified = false;

String expr = checkerEditor.getText();

// Example: if the node holds "count(x)" and the editor shows the same text, nothing is written and
// false is returned; any other text is stored and true returned.
if (!expr.equals(node.getOutputCheckerExpr()))
  {
  node.setOutputCheckerExpr(expr);
  modified = true;
  }

return modified;
}


protected void saveSettingsTo(StateStore state)
{
state.putString(DEFAULT_INDEX, checkerEditor.getText());
}


protected void loadSettingsFrom(StateStore state)
{
checkerEditor.setText(state.getString(DEFAULT_INDEX));
}


public void resetSettings()
{
checkerEditor.setText(null);
}


public boolean canCopy()
{
return checkerEditor.isTextNonEmpty();
}

} // OptimizationPanel
