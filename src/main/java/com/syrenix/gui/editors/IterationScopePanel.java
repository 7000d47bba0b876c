/*
 * Settings tab that picks how an ElementIterator collects its elements, choosing among the scope
 * values in SCOPE_VALUES, each backed by its own TargetTypePanel card. Changing the combo fires
 * "target_et" with the chosen collector's target type, shows its card and initialises it. A
 * "context_et" event refreshes every collector's tree against the new context. isDataValid writes
 * the chosen scope and the active collector's changes back to the iterator. The StateStore methods
 * save or restore the selected scope plus the active collector's own state.
 */
package com.syrenix.gui.editors;

import com.syrenix.data.ElementType;
import com.syrenix.editor.MainWindow;
import com.syrenix.element.ElementIterator;
import com.syrenix.element.ParamConstants;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.StateStore;
import com.syrenix.ui.SettingsPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Allows you to adjust the type and settings of an {@link ElementIterator}'s
 * element collecting method, i.e. how this iterator should identify the list
 * of elements to apply itself to.
 */
@SuppressWarnings("serial")
public class IterationScopePanel extends SettingsPanel implements ActionListener
{

  public static final String TYPE_CODE = "03101515";

  ElementIterator element;
  /**
   * The combo items, the collectors array and the card names are all built from this array in the
   * same order, so position i in each refers to the same scope.
   */
  private int[] SCOPE_VALUES = new int[]
  {
    5,
    6,
    7,
    8
  };

  private TargetTypePanel[] collectors;
  private JComboBox methodCombo;
  private CardLayout cardLayout;
  private JPanel cardPanel;

  private static final int DEFAULT_INDEX = 0;

  public IterationScopePanel(MainWindow context, ElementIterator element)
  {
    super(context);
    this.element = element;
    // context starts as the iterator's root rule and is replaced later by "context_et" events.
    this.context = element.getRootRule();

    setTabName("Iteration Scope");
    setLayout(new BorderLayout());
    add(buildUI(), BorderLayout.CENTER);
  }

  public String getDisplayName()
  {
    return TYPE_CODE;
  }

  public Dimension getPreferredSize()
  {
    Dimension size = super.getPreferredSize();
    size.width = 500;
    return size;
  }

  private JPanel buildUI()
  {
    int scope = element.getScope();

    // collecting method combo
    methodCombo = new JComboBox();
    // Set to the combo position whose scope equals the iterator's current scope; for example, a
    // scope of 7 gives index 2.
    int defaultIndex = -1;

    for (int i = 0; i < SCOPE_VALUES.length; i++)
    {
      int scopeType = SCOPE_VALUES[i];

      // Titles are looked up by scope value, not by loop index, and padded with one space on each
      // side.
      methodCombo.addItem(new StringBuffer()
      .append(' ')
      .append(ParamConstants.ATTR_MODE_TITLES[scopeType])
      .append(' ')
      .toString());

      if (scopeType == scope)
        defaultIndex = i;
    }

    methodCombo.setSelectedIndex(defaultIndex);
    methodCombo.addActionListener(this);

    // properties panel
    cardLayout = new CardLayout();
    cardPanel = new JPanel(cardLayout);
    collectors = new TargetTypePanel[SCOPE_VALUES.length];

    for (int i = 0; i < SCOPE_VALUES.length; i++)
    {
      int scopeType = SCOPE_VALUES[i];

      TargetTypePanel fp = null;

      switch (scopeType)
      {
        case 5:
          fp = new IncludeOptionsPanel(this);
          break;
        case 6:
          fp = new LocationRulesPanel(this);
          break;
        case 7:
          fp = new SequenceSettingsPanel(this);
          break;
        case 8:
          fp = new EnumerationPanel(this);
          break;
      }

      collectors[i] = fp;
      // Cards are named by the scope value as a string, so every show() call must pass
      // String.valueOf of a SCOPE_VALUES entry.
      cardPanel.add(fp, String.valueOf(scopeType));
    }

    cardLayout.show(cardPanel, String.valueOf(scope));
    // Only the initially selected collector is initialised here; the others get onInit when they
    // are selected.
    collectors[defaultIndex].onInit();

    JPanel comboPanel = new JPanel(new BorderLayout(8, 0));
    comboPanel.setBorder(BorderFactory.createEmptyBorder(6, 4, 2, 2));
    comboPanel.add(new JLabel("Element Collecting Method:"), BorderLayout.WEST);
    comboPanel.add(methodCombo, BorderLayout.CENTER);

    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
    panel.add(comboPanel, BorderLayout.NORTH);
    panel.add(cardPanel, BorderLayout.CENTER);
    return panel;
  }

  public void actionPerformed(ActionEvent ev)
  {
    if (ev.getSource() == methodCombo) // choose collecting method
    {
      int index = methodCombo.getSelectedIndex();
      // The new collector's target type is broadcast so listeners such as UniqueKeyFilterPanel
      // switch their expression context.
      fireEventValue("target_et", collectors[index].targetType);
      cardLayout.show(cardPanel, String.valueOf(SCOPE_VALUES[index]));
      collectors[index].onInit();
      return;
    }

    // Events from other sources are handled by the base class.
    super.actionPerformed(ev);
  }

  protected void onEvent(String eventName, Object arg1, Object arg2)
  {
    if (eventName == "context_et")
    {
      context = (ElementType) arg1;

      // A null context falls back to the template's root rule before the collectors are refreshed.
      if (context == null)
        context = application.getTemplate().getRootRule();

      int t = collectors.length;

      while (--t >= 0)
        collectors[t].refreshTree(context);
    }
  }

  /**
   * Verifies if the selected collecting method is configured with all necessary
   * properties.
   *
   * @return <b>true</b> if all necessary method properties are set;
   * <b>false</b> otherwise.
   */
  public boolean isAvailable()
  {
    // Only the collector for the selected method is checked; settings left in hidden cards do not
    // count.
    return collectors[methodCombo.getSelectedIndex()].isSettingsValid();
  }

  /**
   * Writes to the iterator and returns true when the scope or the selected collector's settings
   * changed it.
   */
  public boolean isDataValid()
  {
    boolean changed = false;

    int selIndex = methodCombo.getSelectedIndex();
    int scope = SCOPE_VALUES[selIndex];

    if (scope != element.getScope())
    {
      element.setScope(scope);
      changed = true;
    }

    // applyChanges runs even when the scope already changed, so both updates happen in the same
    // call.
    if (collectors[selIndex].applyChanges())
      changed = true;

    return changed;
  }

  protected void saveSettingsTo(StateStore store)
  {
    int selIndex = methodCombo.getSelectedIndex();
    // The scope value, not the combo index, is stored; loadSettingsFrom maps it back with indexOf.
    store.put(DEFAULT_INDEX, SCOPE_VALUES[selIndex]);
    collectors[selIndex].saveState(store);
  }

  protected void loadSettingsFrom(StateStore store)
  {
    int slot = DEFAULT_INDEX;
    int scope = store.getInt(slot);

    int index = ArrayUtil.indexOf(SCOPE_VALUES, scope);
    // A stored scope that is not in SCOPE_VALUES leaves the panel unchanged.
    if (index < 0) return;

    methodCombo.setSelectedIndex(index);
    cardLayout.show(cardPanel, String.valueOf(scope));

    TargetTypePanel fp = collectors[index];
    fp.restoreState(store);
    fireEventValue("target_et", fp.targetType);
    fp.onInit();
  }

  public void resetSettings()
  {
    // Returns to the first entry, scope 5, and then clears every collector, not only the visible
    // one.
    methodCombo.setSelectedIndex(DEFAULT_INDEX);
    cardLayout.show(cardPanel, String.valueOf(SCOPE_VALUES[DEFAULT_INDEX]));

    for (int t = 0; t < collectors.length; t++)
      collectors[t].clearValues();

    TargetTypePanel fp = collectors[DEFAULT_INDEX];
    fireEventValue("target_et", fp.targetType);
    fp.onInit();
  }

  public boolean canCopy()
  {
    // Any method other than the first counts as copyable; with the first method selected, any
    // collector holding a value does.
    if (methodCombo.getSelectedIndex() != DEFAULT_INDEX)
      return true;

    // default type selected -> check for values
    int t = collectors.length;
    while (--t >= 0)
      if (collectors[t].hasValue())
        return true;

    return false;
  }

}
