/*
 * Adds a sequence definition to the inherited target-type settings: one expression for the first
 * element and one for each subsequent element, both expected to yield a GOM element. The
 * first-element expression is checked against the parent's target type and follows refreshTree,
 * while the subsequent-element expression uses the template's root rule. Every lifecycle method
 * calls its superclass counterpart first and then handles the two fields.
 */
package com.syrenix.gui.editors;

import com.syrenix.api.generator.GOMElement;
import com.syrenix.data.ElementType;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JPanel;

public class SequenceSettingsPanel extends TargetTypePanel {

  private ExpressionEditorPanel
    firstElementField,
    subsequentElementField;


  /**
   * These keys share the state store with whatever the superclass saves, so they must stay
   * distinct from its keys.
   */
  private static final int
    FIRST_KEY = 300,
    SUBSEQUENT_KEY = 301;


  SequenceSettingsPanel(IterationScopePanel parent) {
    super(parent);

    setLayout(new BorderLayout());
    add(buildTargetPanel(), "North");
    add(createElementsPanel(), "Center");
    // A zero-width strut in the east region keeps the panel at least 310 pixels tall.
    add(Box.createVerticalStrut(310), "East");
  }

  private JPanel createElementsPanel() {
    firstElementField = new ExpressionEditorPanel(
      projectContext, template.getFirstElementExpr());
    firstElementField.setRows(2);
    firstElementField.setCaption("Expression for First Element:", false);
    firstElementField.setExpressionClass(GOMElement.CLASS);
    firstElementField.setInvalidMessage("Invalid expression for First Element");
    firstElementField.setKnownErrorMessage("Expression for First Element must be specified !");
    firstElementField.setContextType(getParentTargetType());

    subsequentElementField = new ExpressionEditorPanel(
      projectContext, template.getNextElementExpr());
    subsequentElementField.setRows(2);
    subsequentElementField.setCaption("Expression for Subsequent Elements:", false);
    subsequentElementField.setExpressionClass(GOMElement.CLASS);
    subsequentElementField.setInvalidMessage("Invalid expression for Subsequent Elements");
    // Only the first-element field is re-targeted in refreshTree; this one keeps the root rule.
    subsequentElementField.setContextType(
      projectContext.getTemplate().getRootRule());

    JPanel p = new JPanel(new BorderLayout());
    p.setBorder(SwingUtils.createTitledBorder("Sequence Settings", 
      0, 2, 3, 2));

    p.add(SwingUtils.pair((Component)firstElementField, 
      (Component)subsequentElementField), "Center");
    return p;
  }

  protected void refreshTree(ElementType context) {
    super.refreshTree(context);
    firstElementField.setContextType(context);
  }

  boolean isSettingsValid() {
    // Checks stop at the first failure, in order: the target, the first expression, then the
    // subsequent one.
    if(!validateTarget())
       return false;

    if(!firstElementField.saveExpression())
      return false;

    if(!subsequentElementField.saveExpression())
      return false;

    return true;
  }

  boolean applyChanges() {
    // Each step runs whatever the earlier ones returned, so superclass changes and both
    // expressions are all applied; the result is true if any of them changed.
    boolean result = false;

    if(super.applyChanges())
      result = true;

    // Text is trimmed before comparing, so " x " against a stored "x" counts as unchanged.
    String str = firstElementField.getText().trim();
    if(!str.equals(template.getFirstElementExpr())) {
      template.setFirstElementExpr(str);
      result = true;
    }

    str = subsequentElementField.getText().trim();
    if(!str.equals(template.getNextElementExpr())) {
      template.setNextElementExpr(str);
      result = true;
    }

    return result;
  }

  protected void saveState(StateStore state) {
    super.saveState(state);

    state.put(FIRST_KEY, firstElementField.getText());
    state.put(SUBSEQUENT_KEY, subsequentElementField.getText());
  }

  protected void restoreState(StateStore state) {
    super.restoreState(state);

    firstElementField.setText(state.getString(FIRST_KEY));
    subsequentElementField.setText(state.getString(SUBSEQUENT_KEY));
  }

  protected void clearValues() {
    super.clearValues();
    firstElementField.setText(null);
    subsequentElementField.setText(null);
  }

  protected boolean hasValue() {
    return super.hasValue() || 
      firstElementField.isTextNonEmpty() ||
      subsequentElementField.isTextNonEmpty();
  }

}
