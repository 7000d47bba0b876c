/*
 * Edits a template's element enumeration expression together with the inherited target type
 * settings. The expression editor starts from the template's stored expression, and its context
 * type follows the target type shown in the tree; applyChanges writes the trimmed text back only
 * when it differs, while the state methods store, restore or clear the raw text under their own
 * key.
 */
package com.syrenix.gui.editors;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.StateStore;
import com.syrenix.data.ElementType;
import com.syrenix.expression.ui.ExpressionEditorPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class EnumerationPanel extends TargetTypePanel {
  //* Variables ------------------------------------------------------------------------------------


  protected ExpressionEditorPanel expressionPanel = null;


  //* Public interface used by other classes -------------------------------------------------------


  EnumerationPanel(IterationScopePanel parent) {
    super(parent);

    setLayout(new BorderLayout());

    add(buildTargetPanel(), BorderLayout.NORTH);
    add(createExpressionPanel(), BorderLayout.CENTER);
  } //EnumerationPanel()


  private JPanel createExpressionPanel() {
    expressionPanel = new ExpressionEditorPanel(projectContext, template.getElementEnumExpr());
    expressionPanel.setCaptionTitled("Expression for Element Enumeration");
    expressionPanel.setExpressionClass(FlexQueryTypes.ENUMERATION_CLASS);
    expressionPanel.setInvalidMessage("Invalid Expression for Element Enumeration");
    // Starts with the parent's target type as context; refreshTree keeps it in step with later
    // target changes.
    expressionPanel.setContextType(getParentTargetType());
    return expressionPanel;
  } //createExpressionPanel()


  //* Overriden methods ----------------------------------------------------------------------------


  protected void refreshTree(ElementType type) {
    super.refreshTree(type);
    expressionPanel.setContextType(type);
  } //refreshTree()


  boolean isSettingsValid() {
    // The target is checked first, so an invalid target ends validation before the expression is
    // saved.
    if (!validateTarget())
      return false;
    if (!expressionPanel.saveExpression())
      return false;
    return true;
  } //isSettingsValid()


  boolean applyChanges() {
    boolean changed = false;

    if (super.applyChanges())
      changed = true;

    // Trimmed before the comparison, so text that differs only by surrounding whitespace does not
    // count as a change.
    String expression = expressionPanel.getText().trim();
    if (!expression.equals(template.getElementEnumExpr())) {
      template.setElementEnumExpr(expression);
      changed = true;
    }
    return changed;
  } //applyChanges()


  protected void saveState(StateStore params) {
    super.saveState(params);
    // Stores the untrimmed text; trimming happens only in applyChanges.
    params.put(EXPRESSION_KEY, expressionPanel.getText());
  } //saveState()


  protected void restoreState(StateStore params) {
    super.restoreState(params);
    expressionPanel.setText(params.getString(EXPRESSION_KEY));
  } //restoreState()


  protected void clearValues() {
    super.clearValues();
    expressionPanel.setText(null);
  } //clearValues()


  //* Constants ------------------------------------------------------------------------------------


  // key of the expression in the saved settings
  private static final int EXPRESSION_KEY = 400;


//*************************************************************************************************
} //EnumerationPanel
