/*
 * Lets the user pick one of eight sorting modes for an element iterator from a combo box, with a
 * card below holding the editor panel for that mode. The combo index and the panel array index
 * both map through sortModes to a mode number, and cards are keyed by that number as a string.
 * validateInput writes the chosen mode and the selected panel's value into the iterator, settings
 * save and restore the mode with that panel's own state, and a change of the target element type
 * refreshes every mode panel.
 */
package com.syrenix.locationrule;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.element.ElementIterator;
import com.syrenix.element.ParamConstants;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class SortingPanel extends SettingsPanel implements ActionListener {
  //* Fields ---------------------------------------------------------------------------------------

  public static final String SORTING_ID = "03101514";
  // key of the sorting mode in the saved settings
  private static final int SORTING_KEY = 0;


  //* Variables ------------------------------------------------------------------------------------


  ElementIterator sortSettings;
  /**
   * Starts as the iterator's target type and is replaced when the target type property changes.
   */
  ElementType currentRule;

  private int[] sortModes = new int[] {
    0, 1, 2, 3, 4, 5, 6, 7
  };
  private AttributeEditorPanel[] modePanels;
  private JComboBox modeCombo;
  private CardLayout cardLayout;
  private JPanel cardPanel;

  //* Public interface used by other classes -------------------------------------------------------


  public SortingPanel(AppContext context, ElementIterator sortSettings) {
    super(context);
    this.sortSettings = sortSettings;
    this.currentRule = sortSettings.getTargetType();

    setHelpTopic("Sorting");
    setLayout(new BorderLayout());
    add(createContent(), BorderLayout.CENTER);
  } //SortingPanel()


  public String getTabId() {
    return SORTING_ID;
  }


  //* Private methods ------------------------------------------------------------------------------


  private JPanel createContent() {
    int mode = sortSettings.getSorting();

    modeCombo = new JComboBox();
    // Stays -1 when the iterator's mode is not in sortModes, which leaves the combo with no
    // selection.
    int selectedIndex = -1;
    for (int i = 0; i < sortModes.length; i++) {
      int testMode = sortModes[i];
      // Each label is the mode's SORT_LABELS entry formatted with "element " and padded by one
      // space on each side.
      String label = ' ' + Messages.format(ParamConstants.SORT_LABELS[testMode], "element ") + ' ';
      modeCombo.addItem(label);
      if (testMode == mode)
        selectedIndex = i;
    }
    modeCombo.setSelectedIndex(selectedIndex);
    modeCombo.addActionListener(this);

    cardLayout = new CardLayout();
    cardPanel = new JPanel(cardLayout);
    modePanels = new AttributeEditorPanel[sortModes.length];

    // one card per sorting mode, keyed by the mode number
    for (int i = 0; i < sortModes.length; i++) {
      int testMode = sortModes[i];
      AttributeEditorPanel modePanel;

      // Modes 2 to 7 have their own editor classes; the remaining modes use the plain
      // AttributeEditorPanel.
      switch (testMode) {
      case 2:
        modePanel = new AttributeSelectionPanel(this);
        break;
      case 3:
        modePanel = new SortKeyPanel(this);
        break;
      case 4:
        modePanel = new KeyExpressionPanel(this);
        break;
      case 5:
        modePanel = new ContextElementPanel(this);
        break;
      case 6:
        modePanel = new PathPanel(this);
        break;
      case 7:
        modePanel = new SubkeyPanel(this);
        break;
      default:
        modePanel = new AttributeEditorPanel(this);
      } //switch
      modePanels[i] = modePanel;
      cardPanel.add(modePanel, String.valueOf(testMode));
    } //for
    // Shows the card for the iterator's current mode so it matches the combo selection made above.
    cardLayout.show(cardPanel, String.valueOf(mode));

    JPanel content = new JPanel(new BorderLayout());
    content.setBorder(new EmptyBorder(0, 0, 6, 0));

    JPanel modePanel = new JPanel(new BorderLayout(8, 0));
    modePanel.setBorder(new EmptyBorder(6, 4, 4, 2));
    modePanel.add(new JLabel("Sorting mode:"), BorderLayout.WEST);
    modePanel.add(modeCombo, BorderLayout.CENTER);
    content.add(modePanel, BorderLayout.NORTH);
    content.add(cardPanel, BorderLayout.CENTER);
    return content;
  } //createContent()


  private int selectedMode() {
    return sortModes[modeCombo.getSelectedIndex()];
  } //selectedMode()


  //* ActionListener interface implementation ------------------------------------------------------


  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == modeCombo)
      cardLayout.show(cardPanel, String.valueOf(selectedMode()));
    else
      super.actionPerformed(event);
  } //actionPerformed()


  //* Overriden methods ----------------------------------------------------------------------------


  protected void onPropertyChanged(String property, Object value, Object oldValue) {
    // All mode panels are refreshed, not just the visible one, so each card fits the new target
    // when it is shown later.
    if (property == "target_et") {
      currentRule = (ElementType) value;
      for (int i = 0; i < sortModes.length; i++)
        modePanels[i].refresh();
    }
  } //onPropertyChanged()


  public boolean isEnabledInTab() {
    // Only the panel of the selected mode decides whether the tab counts as complete.
    if (!modePanels[modeCombo.getSelectedIndex()].isComplete())
      return false;
    return true;
  } //isEnabledInTab()


  public boolean validateInput() {
    boolean modified = false;

    int index = modeCombo.getSelectedIndex();
    int mode = sortModes[index];
    // applyValue runs even when the mode already changed, so both updates happen; the result is
    // true if either one changed something.
    if (mode != sortSettings.getSorting()) {
      sortSettings.setSorting(mode);
      modified = true;
    }
    if (modePanels[index].applyValue())
      modified = true;
    return modified;
  } //validateInput()


  protected void collectSettings(StateStore params) {
    int index = modeCombo.getSelectedIndex();
    // The mode number, not the combo index, is stored, and only the selected mode's panel saves
    // its state.
    params.put(SORTING_KEY, sortModes[index]);
    modePanels[index].save(params);
  } //collectSettings()


  protected void applySettings(StateStore params) {
    int mode = params.getInt(SORTING_KEY);
    // A stored mode that is not in sortModes leaves the panel as it is; otherwise combo, card and
    // panel state are restored together.
    int index = ArrayUtil.indexOf(sortModes, mode);
    if (index < 0)
      return;
    modeCombo.setSelectedIndex(index);
    cardLayout.show(cardPanel, String.valueOf(mode));
    modePanels[index].restore(params);
  } //applySettings()


  public void resetSettings() {
    // Returns to the first mode and resets every panel, not just the visible one.
    modeCombo.setSelectedIndex(0);
    cardLayout.show(cardPanel, String.valueOf(sortModes[0]));
    for (int i = 0; i < modePanels.length; i++)
      modePanels[i].reset();
  } //resetSettings()


//*************************************************************************************************
} //SortingPanel
