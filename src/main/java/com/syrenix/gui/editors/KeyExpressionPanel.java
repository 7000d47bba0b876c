/*
 * Sort-key editor whose key comes from an expression typed in an ExpressionEditorPanel, with key
 * type and sorting options below it. The constructor seeds the editor and the options from the
 * existing sorting key. Each expression check that passes in actionPerformed rebuilds the key
 * through refreshKeyValue. The onItemAdded, onItemChanged and onReset hooks keep the expression
 * text in StateStore slot CONFIG_KEY alongside the base panel's state.
 */
package com.syrenix.gui.editors;

import com.syrenix.api.SyreNixException;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.generator.element.AbstractRenderable;
import com.syrenix.generator.element.SortKey;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class KeyExpressionPanel extends KeyPanelBase implements ActionListener
{
  private ExpressionEditorPanel keyEditor = null;

  // state store slot holding the key expression
  private static final int CONFIG_KEY = 400;

  KeyExpressionPanel(SortingPanel config)
  {
    super(config);

    AbstractRenderable oldKey = keyBinding.getSortingKey();
    SortKey sortKey = (oldKey == null) ? new SortKey() : oldKey.getState();

    keyEditor = new ExpressionEditorPanel(context, sortKey.getExpression());

    keyEditor.setCaptionTitled("Key Expression");
    keyEditor.setInvalidMessage("Invalid Key Expression");
    keyEditor.setKnownErrorMessage("No Expression specified !");
    // The expression is checked against the default type; reset sets this again before refreshing
    // the key.
    keyEditor.setContextType(getDefaultType());
    keyEditor.setActionHandler(this);

    keyEditor.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0),
        keyEditor.getBorder()));

    add(keyEditor, BorderLayout.CENTER);

    JPanel southPanel = new JPanel(new BorderLayout());
    southPanel.add(createKeyTypePanel(8, 4, 5, 3), BorderLayout.NORTH);

    optionsPanel = new SortingOptionsPanel(this, sortKey);
    southPanel.add(optionsPanel, BorderLayout.SOUTH);

    add(southPanel, BorderLayout.SOUTH);
    refreshKeyValue();
  }

  AbstractRenderable getKeyValue()
  {
    // Whitespace around the editor text is trimmed before the key is built.
    SortKey sortKey = new SortKey(keyEditor.getText().trim());

    if (optionsPanel != null)
      optionsPanel.applyTo(sortKey);

    try
    {
      // Render errors are ignored, and the key is still returned.
      sortKey.render(context.getTemplate(), getDefaultType(), null, false);
    }
    catch (SyreNixException ex)
    {}

    return sortKey;
  }

  void reset()
  {
    keyEditor.setContextType(getDefaultType());
    refreshKeyValue();
  }

  public void actionPerformed(ActionEvent ev)
  {
    // The key is rebuilt and the check result shown only when the expression passes its check.
    if (keyEditor.checkExpression())
    {
      refreshKeyValue();
      keyEditor.showCheckResult();
    }
  }

  boolean isKeyValid()
  {
    // The key counts as valid only when the editor can save its expression.
    return keyEditor.saveExpression();
  }

  protected void onItemAdded(StateStore store)
  {
    super.onItemAdded(store);
    // The untrimmed editor text is stored in its own slot after the base panel's state.
    store.putString(CONFIG_KEY, keyEditor.getText());
  }

  protected void onItemChanged(StateStore store)
  {
    super.onItemChanged(store);
    keyEditor.setText(store.getString(CONFIG_KEY));
    refreshKeyValue();
  }

  protected void onReset()
  {
    super.onReset();
    keyEditor.setText(null);
    refreshKeyValue();
  }

  protected boolean isNonDefault()
  {
    // Non-default when the base panel says so or when the editor holds any text.
    return super.isNonDefault()
    || keyEditor.isTextNonEmpty();
  }

}
