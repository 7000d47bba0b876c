/*
 * Edits the grouping key expression of an element iterator. The editor's context starts as the
 * iterator's target type and follows "target_et" events, so the key is always checked against the
 * currently chosen target. isAvailable validates the text before isDataValid writes it back, and
 * the state methods keep the text under one key.
 */
package com.syrenix.gui.editors;

import com.syrenix.data.ElementType;
import com.syrenix.element.ElementIterator;
import com.syrenix.editor.MainWindow;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class GroupingPanel extends SettingsPanel {

  public static final String groupingId = "10060101";

  private ElementIterator groupingSettings;

  private ExpressionEditorPanel keyExpressionPanel;

  private static final int DEFAULT_KEY = 0;


  public GroupingPanel(MainWindow application,
    ElementIterator groupingSettings)
  {
    super(application);
    this.groupingSettings = groupingSettings;

    setTabName("Grouping");

    keyExpressionPanel = new ExpressionEditorPanel(application,
      groupingSettings.getGroupingKeyExpr());
    keyExpressionPanel.setCaptionTitled("Expression for Grouping Key");
    keyExpressionPanel.setInvalidMessage("Invalid Expression for Grouping Key");
    keyExpressionPanel.setContextType(groupingSettings.getTarget());

    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));
    add(keyExpressionPanel, "Center");
  }

  public String getDisplayName() {
    return groupingId;
  }

  protected void onEvent(String type, Object par, Object par2) {
    // Other event types are ignored; the event's first argument is taken as the new target type.
    if(type == "target_et")
      keyExpressionPanel.setContextType((ElementType)par);
  }

  public boolean isAvailable() {
    return keyExpressionPanel.saveExpression();
  }

  public boolean isDataValid() {
    String str = keyExpressionPanel.getText();
    // Reports a change only when the text differs from the stored key expression, and stores it in
    // that case.
    if(str.equals(groupingSettings.getGroupingKeyExpr()))
      return false;

    groupingSettings.setGroupingKeyExpr(str);
    return true;
  }

  protected void saveSettingsTo(StateStore state) {
    state.put(DEFAULT_KEY, keyExpressionPanel.getText());
  }

  protected void loadSettingsFrom(StateStore state) {
    keyExpressionPanel.setText(state.getString(DEFAULT_KEY));
  }

  public void resetSettings() {
    keyExpressionPanel.setText(null);
  }

  /**
   * Copying requires non-empty key text.
   */
  public boolean canCopy() {
    return keyExpressionPanel.isTextNonEmpty();
  }

}
