/*
 * Edits the selector's passed-parameters expression, which must yield an Object array and is
 * checked against the owner's root rule as context. isAvailable validates the text, isDataValid
 * then stores it, and the state methods keep the text under a single key.
 */
package com.syrenix.g.stocksection;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.element.StockSectionSelector;
import com.syrenix.editor.MainWindow;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

class PassedParamsPanel extends SettingsPanel {

  public static final String 
    passedParamsId = "03101510";

  private StockSectionSelector settings;

  private ExpressionEditorPanel expressionPanel;

  /**
   * Key under which the expression text is saved in and read from a state store.
   */
  private static final int defaultValue = 0;


  PassedParamsPanel(MainWindow application,
    StockSectionSelector settings)
  {
    super(application);

    setTabName("Passed Parameters");

    this.settings = settings;
    context = settings.getOwner().getRootRule();

    expressionPanel = new ExpressionEditorPanel(application,
      settings.getParamsExpr());
    expressionPanel.setCaptionTitled("Expression for Passed Parameters Array");
    expressionPanel.setRows(5);
    expressionPanel.setExpressionClass(FlexQueryTypes.OBJECT_ARRAY_CLASS);
    expressionPanel.setInvalidMessage("Wrong Expression for Passed Parameters");
    expressionPanel.setContextType(context);

    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));
    add(expressionPanel, "Center");
  }

  public String getDisplayName() {
    return passedParamsId;
  }

  /**
   * Reapplies the inherited context field to the editor, so the expression is checked against the
   * current context.
   */
  protected void onContextLoaded() {
    expressionPanel.setContextType(context);
  }

  public boolean isAvailable() {
    return expressionPanel.saveExpression();
  }

  public boolean isDataValid() {
    String str = expressionPanel.getText();
    // Returns true only when the text differs from the stored expression, and in that case writes
    // it into the selector; equal text leaves the selector untouched.
    if(str.equals(settings.getParamsExpr()))
      return false;

    settings.setParamsExpr(str);
    return true;
  }

  protected void saveSettingsTo(StateStore state) {
    state.put(defaultValue, expressionPanel.getText());
  }

  protected void loadSettingsFrom(StateStore state) {
    expressionPanel.setText(state.getString(defaultValue));
  }

  public void resetSettings() {
    expressionPanel.setText(null);
  }

  /**
   * Copying is offered only when there is expression text.
   */
  public boolean canCopy() {
    return expressionPanel.isTextNonEmpty();
  }

}
