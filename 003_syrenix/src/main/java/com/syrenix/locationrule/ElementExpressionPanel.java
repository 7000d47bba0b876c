package com.syrenix.locationrule;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.StateStore;
import com.syrenix.data.ElementType;
import com.syrenix.help.browser.ExpressionEditorPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class ElementExpressionPanel extends CollectorPanel {
  //* Variables ------------------------------------------------------------------------------------


  protected ExpressionEditorPanel expressionPanel = null;


  //* Public interface used by other classes -------------------------------------------------------


  ElementExpressionPanel(IterationScopePanel parent) {
    super(parent);

    setLayout(new BorderLayout());

    add(createHeader(), BorderLayout.NORTH);
    add(createExpressionPanel(), BorderLayout.CENTER);
  } //ElementExpressionPanel()


  private JPanel createExpressionPanel() {
    // The editor starts from the iterator's stored expression.
    expressionPanel = new ExpressionEditorPanel(context, elementIterator.getElementEnumExpr());
    expressionPanel.setTitledBorder("Expression for Element Enumeration");
    expressionPanel.setExpressionClass(FlexQueryTypes.ENUMERATION_CLASS);
    expressionPanel.setInvalidText("Invalid Expression for Element Enumeration");
    expressionPanel.setExpectedType(currentType());
    return expressionPanel;
  } //createExpressionPanel()


  //* Overriden methods ----------------------------------------------------------------------------


  protected void onTargetChanged(ElementType type) {
    // Keeps the editor's expected type in step with the chosen target.
    super.onTargetChanged(type);
    expressionPanel.setExpectedType(type);
  } //onTargetChanged()


  boolean isInputValid() {
    // Base checks run before the expression is checked.
    if (!isBaseValid())
      return false;
    if (!expressionPanel.checkExpression())
      return false;
    return true;
  } //isInputValid()


  boolean saveChanges() {
    boolean changed = false;

    if (super.saveChanges())
      changed = true;

    // The text is trimmed before comparing, so added spaces alone are no change. The stored
    // expression is the trimmed text.
    String expression = expressionPanel.getText().trim();
    if (!expression.equals(elementIterator.getElementEnumExpr())) {
      elementIterator.setElementEnumExpr(expression);
      changed = true;
    }
    return changed;
  } //saveChanges()


  protected void saveSettings(StateStore params) {
    super.saveSettings(params);
    // Settings keep the editor text untrimmed.
    params.put(EXPRESSION_KEY, expressionPanel.getText());
  } //saveSettings()


  protected void loadSettings(StateStore params) {
    super.loadSettings(params);
    expressionPanel.setText(params.getString(EXPRESSION_KEY));
  } //loadSettings()


  protected void reset() {
    super.reset();
    expressionPanel.setText(null);
  } //reset()


  //* Constants ------------------------------------------------------------------------------------


  // key of the expression in the saved settings
  private static final int EXPRESSION_KEY = 400;


//*************************************************************************************************
} //ElementExpressionPanel
