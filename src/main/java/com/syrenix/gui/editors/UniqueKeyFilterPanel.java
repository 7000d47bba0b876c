/*
 * Settings tab that edits two expressions on an ElementIterator, shown in a split pane: a
 * unique-key expression and a boolean preference condition. Both editors start from the iterator's
 * current values and target type. They follow "target_et" events, which IterationScopePanel fires
 * when its collecting method changes. isAvailable checks that both expressions save, and
 * isDataValid copies edited text back to the iterator. The StateStore methods keep the two texts
 * in slots 0 and 1.
 */
package com.syrenix.gui.editors;

import com.syrenix.editor.MainWindow;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.element.ElementIterator;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class UniqueKeyFilterPanel extends SettingsPanel
{
  public static final String TYPE_CODE = "05101202";

  private ElementIterator element;
  private ExpressionEditorPanel uniqueKeyEditor;
  private ExpressionEditorPanel preferenceEditor;

  // state store slots
  private static final int KEY_SLOT = 0;
  private static final int CONDITION_SLOT = 1;

  public UniqueKeyFilterPanel(MainWindow context, ElementIterator element)
  {
    super(context);
    this.element = element;
    setTabName("Filter By Key");

    ElementType type = element.getTarget();

    this.uniqueKeyEditor = new ExpressionEditorPanel(context, element.getFilterByKey());
    uniqueKeyEditor.setCaptionTitled("Expression for Unique Key");
    uniqueKeyEditor.setRows(2);
    uniqueKeyEditor.setInvalidMessage("Invalid Expression for Unique Key");
    uniqueKeyEditor.setContextType(type);

    this.preferenceEditor = new ExpressionEditorPanel(context, element.getFilterByKeyCond());
    preferenceEditor.setCaptionTitled("Preference Condition");
    preferenceEditor.setRows(2);
    // Only the condition is restricted to the boolean class; the key expression is not given a
    // class.
    preferenceEditor.setExpressionClass(FlexQueryTypes.BOOLEAN_CLASS);
    preferenceEditor.setInvalidMessage("Invalid Preference Condition");
    preferenceEditor.setContextType(type);

    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
    
    add(SwingUtils.createSplitPane(uniqueKeyEditor, preferenceEditor, 0.7), BorderLayout.CENTER);
  }

  public String getDisplayName()
  {
    return TYPE_CODE;
  }

  protected void onEvent(String eventName, Object arg1, Object arg2)
  {
    if (eventName == "target_et")
    {
      // Both editors take the new target type as the context for checking their expressions.
      ElementType contextType = (ElementType) arg1;
      uniqueKeyEditor.setContextType(contextType);
      preferenceEditor.setContextType(contextType);
    }
  }

  public boolean isAvailable()
  {
    // Checks stop at the first editor that fails, so the condition is not saved when the key
    // expression fails.
    if (!uniqueKeyEditor.saveExpression())
      return false;

    if (!preferenceEditor.saveExpression())
      return false;

    return true;
  }

  public boolean isDataValid()
  {
    boolean changed = false;

    String expr = uniqueKeyEditor.getText();
    // Each text is written to the iterator only when it differs from the current value; the result
    // reports whether either text was written.
    if (!expr.equals(element.getFilterByKey()))
    {
      element.setFilterByKey(expr);
      changed = true;
    }

    expr = preferenceEditor.getText();
    if (!expr.equals(element.getFilterByKeyCond()))
    {
      element.setFilterByKeyCond(expr);
      changed = true;
    }

    return changed;
  }

  protected void saveSettingsTo(StateStore store)
  {
    store.putString(KEY_SLOT, uniqueKeyEditor.getText());
    store.putString(CONDITION_SLOT, preferenceEditor.getText());
  }
  
  protected void loadSettingsFrom(StateStore store)
  {
    uniqueKeyEditor.setText(store.getString(KEY_SLOT));
    preferenceEditor.setText(store.getString(CONDITION_SLOT));
  }

  public void resetSettings()
  {
    // Both texts are cleared, so canCopy returns false until either editor holds text again.
    uniqueKeyEditor.setText(null);
    preferenceEditor.setText(null);
  }

  public boolean canCopy()
  {
    return uniqueKeyEditor.isTextNonEmpty() || preferenceEditor.isTextNonEmpty();
  }
}
