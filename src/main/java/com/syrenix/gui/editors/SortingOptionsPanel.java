/*
 * Shows the sort options of a SortKey: ascending or descending order with icons taken from the key
 * panel, an optional Unique box and a case box. The constructor reads the key's values, applyTo
 * writes them back, and the state methods store them under keys 1 to 3. updateCaseOption enables
 * the case box only when the key's result type is the string class.
 */
package com.syrenix.gui.editors;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.generator.element.SortKey;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SortingOptionsPanel extends JPanel {

  private JRadioButton ascendingButton, descendingButton;

  private JCheckBox uniqueCheckBox;

  private JCheckBox caseSensitiveCheckBox;


  private static final int
    ATTR_ORDER = 1,
    ATTR_UNIQUE = 2,
    ATTR_CASE = 3;


  public SortingOptionsPanel(KeyPanelBase keyPanel, SortKey subkey) {
    this(keyPanel, subkey, false);
  }

  public SortingOptionsPanel(KeyPanelBase keyPanel, 
    SortKey subkey, boolean hideUnique)
  {
    // Stays null when hideUnique is set, which is why applyTo checks it before use.
    uniqueCheckBox = null;

    // ordering (direction 0 = ascending, 1 = descending)
    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));

    ButtonGroup g = new ButtonGroup();

    ascendingButton = new JRadioButton("Ascending", 
                      (subkey.getDirection() == 0));
    g.add(ascendingButton);
    JPanel r = new JPanel(new BorderLayout(5, 0));
    r.add(new JLabel(keyPanel.ascendingIcon), "West");
    r.add(ascendingButton, "Center");
    p.add(r);

    descendingButton = new JRadioButton("Descending",
      (subkey.getDirection() == 1));
    g.add(descendingButton);
    JPanel s = new JPanel(new BorderLayout(5, 0));
    s.add(new JLabel(keyPanel.descendingIcon), "West");
    s.add(descendingButton, "Center");
    p.add(s);

    JPanel q = new JPanel(new BorderLayout(8, 0));
    q.add(new JLabel("Ordering:"), "West");
    q.add(p, "Center");

    // unique
    JPanel panel = new JPanel(new BorderLayout());
    // The box sits in the West region so the checkboxes keep their preferred widths at the left
    // edge.
    Box box = Box.createHorizontalBox();

    panel.add(box, "West");
    if(!hideUnique) {
      uniqueCheckBox = new JCheckBox("Unique", subkey.isUnique());
      box.add(uniqueCheckBox);
      box.add(Box.createHorizontalStrut(3));
    }

    // case sensitive
    caseSensitiveCheckBox = new JCheckBox(
      "Case sensitive", subkey.isIgnoreCase());
    box.add(caseSensitiveCheckBox);

    setLayout(new BorderLayout(0, 1));

    setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createEmptyBorder(0, 1, 0, 0),
      SwingUtils.createTitledBorder("Sorting Options", 
        0, 2, 1, 2)));

    add(q, "North");
    add(panel, "South");

    // The case box starts enabled or disabled according to the key's current result type.
    updateCaseOption(subkey);
  }

  void updateCaseOption(SortKey subkey) {
    // A null key, or any result type other than the string class, disables the case box.
    Class type = (subkey != null) ? subkey.getResultType() : null;
    caseSensitiveCheckBox.setEnabled(type == FlexQueryTypes.STRING_CLASS);
  }

  void applyTo(SortKey subkey) {
    subkey.setDirection(ascendingButton.isSelected() ? 0 : 1);

    if(uniqueCheckBox != null)
      subkey.setUnique(uniqueCheckBox.isSelected());

    subkey.setIgnoreCase(caseSensitiveCheckBox.isSelected());
  }

  void saveState(StateStore state) {
    state.put(ATTR_ORDER, 
      ascendingButton.isSelected() ? 0 : 1);

    state.put(ATTR_UNIQUE, uniqueCheckBox.isSelected());
    state.put(ATTR_CASE, caseSensitiveCheckBox.isSelected());
  }

  void restoreState(StateStore state) {
    // A stored order other than 0 or 1 leaves the current direction unchanged.
    switch(state.getInt(ATTR_ORDER)) {
    case 0:
      ascendingButton.setSelected(true);
      break;

    case 1:
      descendingButton.setSelected(true);
      break;

    default:
    }

    uniqueCheckBox.setSelected(state.getBoolean(ATTR_UNIQUE));
    caseSensitiveCheckBox.setSelected(state.getBoolean(ATTR_CASE));
  }

  void reset() {
    ascendingButton.setSelected(true);
    uniqueCheckBox.setSelected(false);
    caseSensitiveCheckBox.setSelected(false);
  }

  /**
   * Reports whether the options differ from the reset defaults: ascending with both boxes cleared.
   */
  boolean isChanged() {
    return !(ascendingButton.isSelected() &&
      !uniqueCheckBox.isSelected() &&
      !caseSensitiveCheckBox.isSelected());
  }

}
