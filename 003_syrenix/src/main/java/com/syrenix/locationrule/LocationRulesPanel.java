/*
 * Edits an ordered list of location rules in a Swing list with a button row and a right-click
 * menu, working on clones of the rules held by the inherited element iterator. Every button and
 * menu item goes to actionPerformed, which dispatches to add, edit, clone, clipboard copy and
 * paste, delete and move operations on the list model; rule dialogs send their result back through
 * the same method. Dialog results, toggling, paste, delete and target changes call refreshState,
 * which recomputes the type shown in the inherited type panel and the fallback type, while
 * selection changes only update the buttons. The working list reaches the iterator only in
 * saveChanges, and it is also stored in and restored from saved settings.
 */
package com.syrenix.locationrule;

import com.syrenix.attributes.ElementTypePanel;
import com.syrenix.util.Selectable;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.data.UnionElementType;
import com.syrenix.data.ElementType;
import com.syrenix.rules.LocationRule;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.ui.Clipboard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//*************************************************************************************************

class LocationRulesPanel extends CollectorPanel implements Selectable, ListSelectionListener {


//* Fields ---------------------------------------------------------------------------------------


private DefaultListModel rules;
private JList ruleList;

/**
 * Action buttons under the list; all send their events to actionPerformed, and updateButtonStates
 * sets them from the current selection but never changes newButton.
 */
private JButton newButton;
private JButton editButton;
private JButton copyButton;
private JButton cloneButton;
private JButton pasteButton;
private JButton deleteButton;
private JButton upButton;
private JButton downButton;

// key of the rule list in the saved settings
private static final int RULES_KEY = 200;


//* Public interface used by other classes -------------------------------------------------------


LocationRulesPanel(IterationScopePanel parent) {
  super(parent);

  setLayout(new BorderLayout());

  add(createHeader(), BorderLayout.NORTH);
  add(createListPanel(), BorderLayout.CENTER);

  // The list and buttons exist only after the two create calls above, so this update must follow
  // them; selecting the first rule then fires valueChanged, which updates the buttons again for
  // that selection.
  updateButtonStates();
  if (!rules.isEmpty())
    ruleList.setSelectedIndex(0);
  refreshState();
} //LocationRulesPanel()


private JPanel createListPanel() {
  // The model holds clones of the iterator's rules, so edits made here leave the iterator
  // untouched until saveChanges writes the list back.
  rules = new DefaultListModel();
  for (Enumeration E = elementIterator.getElements().elements(); E.hasMoreElements();) {
    LocationRule rule = (LocationRule) E.nextElement();
    rules.addElement(rule.clone());
  }

  ruleList = new JList(rules);
  ruleList.setFont(context.theme.listFont);
  ruleList.setCellRenderer(new RuleCellRenderer());
  ruleList.addListSelectionListener(this);
  ruleList.addMouseListener(new MouseAdapter() {
    public void mousePressed(MouseEvent e) {
      // A right-click on an unselected row selects just that row so the menu acts on it, while a
      // right-click inside an existing multi-selection keeps it; locationToIndex gives -1 for an
      // empty list, which skips the selection.
      if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
        int i = ruleList.locationToIndex(e.getPoint());
        if (i >= 0 && !ruleList.isSelectedIndex(i))
          ruleList.setSelectedIndex(i);
      }
      // Checked on both press and release because Swing reports the popup trigger on press on some
      // platforms and on release on others.
      maybePopup(e);
    } //mousePressed()

    public void mouseReleased(MouseEvent e) {
      maybePopup(e);
    } //mouseReleased()

    private void maybePopup(MouseEvent e) {
      // The menu is shown only with at least one selected row, which createPopupMenu relies on
      // when it reads indices[0].
      if (e.isPopupTrigger() && ruleList.getSelectedIndex() >= 0) {
        ruleList.requestFocus();
        SwingUtils.showPopup(createPopupMenu(), e.getComponent(), e.getX(), e.getY());
      }
    } //maybePopup()

    public void mouseClicked(MouseEvent e) {
      // Only a left double-click opens the editor for the selected rule.
      if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() <= 1)
        return;
      editRule();
    } //mouseClicked()
  });

  JPanel listPanel = new JPanel(new BorderLayout(0, 5));
  listPanel.setBorder(SwingUtils.titledBorder("Location Rules", 0, 2, 2, 2));
  listPanel.add(new JScrollPane(ruleList), BorderLayout.CENTER);
  listPanel.add(createButtonPanel(), BorderLayout.SOUTH);
  return listPanel;
} //createListPanel()


private JPopupMenu createPopupMenu() {
  // Built anew for each popup so enabled states and the Disabled check mark reflect the current
  // selection; items that need one rule are enabled only when exactly one is selected, while Copy
  // and Delete act on the whole selection. Each item uses its label as action command, which
  // actionPerformed matches.
  int[] indices = ruleList.getSelectedIndices();
  boolean single = (indices.length == 1);
  int ruleIndex = indices[0];

  JPopupMenu popup = new JPopupMenu();
  JMenuItem item;

  item = new JMenuItem("New...");
  item.setActionCommand("New...");
  item.addActionListener(this);
  item.setEnabled(single);
  popup.add(item);

  popup.addSeparator();
  item = new JCheckBoxMenuItem(
      "Disabled",
      single ? ((LocationRule) rules.get(ruleIndex)).isDisabled() : false
  );
  item.setActionCommand("Disabled");
  item.addActionListener(this);
  item.setEnabled(single);
  popup.add(item);

  item = new JMenuItem("Edit...");
  item.setActionCommand("Edit...");
  item.addActionListener(this);
  item.setEnabled(single);
  popup.add(item);

  popup.addSeparator();
  item = new JMenuItem("Move Up", context.theme.upIcon);
  item.setActionCommand("Move Up");
  item.addActionListener(this);
  // Example: with 4 rules and row 0 selected, Move Up is disabled and Move Down enabled; row 3
  // gives the reverse.
  item.setEnabled(single && ruleIndex > 0);
  popup.add(item);

  item = new JMenuItem("Move Down", context.theme.downIcon);
  item.setActionCommand("Move Down");
  item.addActionListener(this);
  item.setEnabled(single && ruleIndex < rules.size() - 1);
  popup.add(item);

  popup.addSeparator();
  item = new JMenuItem("Copy");
  item.setActionCommand("Copy");
  item.addActionListener(this);
  popup.add(item);

  item = new JMenuItem("Clone");
  item.setActionCommand("Clone");
  item.addActionListener(this);
  item.setEnabled(single);
  popup.add(item);

  item = new JMenuItem("Paste");
  item.setActionCommand("Paste");
  item.addActionListener(this);
  // Paste availability is asked of the clipboard with this panel as the Selectable, whose accepts
  // admits only LocationRule values.
  item.setEnabled(context.clipboard().canPaste(this));
  popup.add(item);

  popup.addSeparator();
  item = new JMenuItem("Delete");
  item.setActionCommand("Delete");
  item.addActionListener(this);
  popup.add(item);

  return popup;
} //createPopupMenu()


private JPanel createButtonPanel() {
  newButton = new JButton("New...");
  editButton = new JButton("Edit...");
  copyButton = new JButton("Copy");
  cloneButton = new JButton("Clone");
  pasteButton = new JButton("Paste");
  deleteButton = new JButton("Delete");
  upButton = new JButton("Up");
  downButton = new JButton("Down");

  JButton[] buttons = new JButton[] {
    newButton,editButton,copyButton,
    cloneButton,pasteButton,deleteButton,
    upButton,downButton
  };
  // Buttons share a narrow horizontal margin and sit in one row, with a 5-pixel strut before every
  // button but the first.
  Insets margin = new Insets(0,7,0,7);
  Box line = Box.createHorizontalBox();

  for (int i = 0; i < buttons.length; i++) {
    JButton button = buttons[i];
    button.setMargin(margin);
    button.addActionListener(this);
    if (i > 0)
      line.add(Box.createHorizontalStrut(5));
    line.add(button);
  }

  JPanel buttonPanel = new JPanel(new ColumnLayout(1, 4));
  buttonPanel.add(line);
  return buttonPanel;
} //createButtonPanel()


private void updateButtonStates() {
  // Example: three selected rows enable Copy and Delete only; one selected row at index 0 of 4
  // also enables Edit, Clone and Down but not Up. Paste depends only on the clipboard.
  int count = ruleList.getSelectedIndices().length;
  boolean any = (count > 0);
  copyButton.setEnabled(any);
  deleteButton.setEnabled(any);
  boolean single = (count == 1);
  cloneButton.setEnabled(single);
  editButton.setEnabled(single);
  if (single) {
    int ruleIndex = ruleList.getSelectedIndex();
    upButton.setEnabled(ruleIndex > 0);
    downButton.setEnabled(ruleIndex < rules.size() - 1);
  }
  else {
    upButton.setEnabled(false);
    downButton.setEnabled(false);
  }
  pasteButton.setEnabled(context.clipboard().canPaste(this));
} //updateButtonStates()


//* Selectable interface implementation -----------------------------------------------------


public boolean accepts(Object value) {
  return value instanceof LocationRule;
}


//* Private methods ------------------------------------------------------------------------------


private ElementType buildCombinedRule() {
  // Collects the current target type, or each member when it is a union, plus what every enabled
  // rule resolves to for that target, and lets the root type link them into one element type for
  // the rule dialog; a null target adds nothing itself but is still passed to resolveFor.
  Vector types = new Vector();
  ElementType target = currentType();
  if (target != null) {
    if (target.isUnion())
      ArrayUtil.addAll(types, ((UnionElementType) target).getMembers());
    else
      types.add(target);
  }
  for (Enumeration E = rules.elements(); E.hasMoreElements();) {
    LocationRule rule = (LocationRule) E.nextElement();
    if (!rule.isDisabled())
      ArrayUtil.addAll(types, rule.resolveFor(target));
  }
  return context.rootType().collectLinked(types);
} //buildCombinedRule


private void addRule() {
  // A blank rule is appended and selected before the dialog opens, so the dialog's result event,
  // handled in actionPerformed, replaces it through the selected index. Example: with 3 rules, the
  // new rule sits at index 3.
  int prevIndex = ruleList.getSelectedIndex();
  int ruleIndex = rules.size();
  LocationRule rule = new LocationRule(context.rootType());
  rules.addElement(rule);
  ruleList.setSelectedIndex(ruleIndex);
  ruleList.ensureIndexIsVisible(ruleIndex);
  ruleList.requestFocus();

  LocationRuleDialog dialog = new LocationRuleDialog(
      host.getPage(), currentType(), rule, buildCombinedRule()
  );
  dialog.addActionListener(this);
  dialog.show();

  // Once show returns, a dialog that was not confirmed removes the placeholder rule and restores
  // the earlier selection, which is -1 if nothing was selected.
  if (!dialog.isOk()) {
    rules.remove(ruleIndex);
    ruleList.setSelectedIndex(prevIndex);
    ruleList.ensureIndexIsVisible(prevIndex);
    ruleList.requestFocus();
  }
} //addRule()


private void editRule() {
  // Without a selection there is nothing to edit; otherwise the dialog receives the stored rule
  // object, and its action event writes the result back at the selected index in actionPerformed.
  int ruleIndex = ruleList.getSelectedIndex();
  if (ruleIndex < 0)
    return;
  LocationRule rule = (LocationRule) rules.get(ruleIndex);

  LocationRuleDialog dialog = new LocationRuleDialog(
      host.getPage(), currentType(), rule, buildCombinedRule()
  );
  dialog.addActionListener(this);
  dialog.show();
} //editRule()


private void copyRule() {
  // Inserts a clone directly after the selected rule and selects it. Example: selected index 2 of
  // 5 inserts at 3; selected index 4 gives 5, which equals the size, so addElement appends
  // instead.
  int ruleIndex = ruleList.getSelectedIndex();
  if (ruleIndex < 0)
    return;
  LocationRule rule = (LocationRule) rules.get(ruleIndex);
  rule = (LocationRule) rule.clone();
  ruleIndex++;
  if (ruleIndex < rules.size())
    rules.add(ruleIndex, rule);
  else
    rules.addElement(rule);
  ruleList.setSelectedIndex(ruleIndex);
  ruleList.ensureIndexIsVisible(ruleIndex);
  ruleList.requestFocus();
} //copyRule()


private void copyToClipboard() {
  // The local array shadows the list model field. The application clipboard receives the selected
  // rule objects, and the system clipboard gets their text forms joined by a comma and a line
  // break.
  Object[] rules = ruleList.getSelectedValues();
  Clipboard clipboard = context.clipboard();
  clipboard.clear();
  clipboard.setContext(context);
  StringBuffer buffer = new StringBuffer();
  for (int i = 0; i < rules.length; i++) {
    LocationRule rule = (LocationRule) rules[i];
    clipboard.add(rule);
    if (i > 0)
      buffer.append(",\n");
    buffer.append(rule.toText(context.formatter()));
  }
  SwingUtils.setClipboardText(buffer.toString());
  // Enabled directly, since the clipboard now holds rules and no selection event follows to update
  // the buttons.
  pasteButton.setEnabled(true);
} //copyToClipboard()


private void pasteRules() {
  if (!context.canPasteRules(this))
    return;
  int[] indices = ruleList.getSelectedIndices();
  // Inserts after the last selected row, or at the top with no selection; the local vector below
  // shadows the list model. Example: selection {1, 4} and two pasted rules give insertIndex 5,
  // clones at 5 and 6, and rows 5 to 6 selected.
  int insertIndex = (indices.length > 0) ? indices[indices.length - 1] + 1 : 0;
  Vector rules = context.clipboard().paste(this);

  for (int i = 0; i < rules.size(); i++) {
    LocationRule rule = (LocationRule) rules.get(i);
    // Clones are inserted so the clipboard's rules stay separate from the list and can be pasted
    // again.
    this.rules.add(insertIndex + i, rule.clone());
  }
  ruleList.setSelectionInterval(insertIndex + rules.size() - 1, insertIndex);
  ruleList.ensureIndexIsVisible(insertIndex);
  refreshState();
  ruleList.requestFocus();
} //pasteRules()


private void deleteRules() {
  int[] indices = ruleList.getSelectedIndices();
  String message;
  // One confirmation covers the whole selection; for several rules the count is filled into the
  // message.
  if (indices.length == 1)
    message = "Delete Rule?";
  else
    message = Messages.format(
        "%1% Rules will be deleted !\n\nWould you like to continue?",
        String.valueOf(indices.length)
    );
  if (JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
    return;

  // Removes from the highest index down so the lower indices stay valid while removing.
  for (int i = indices.length; --i >= 0;)
    rules.removeElementAt(indices[i]);

  // Selects the row that followed the last deleted one. Example: deleting {2, 3, 5} from 7 rules
  // leaves 4, and 5 - 2 = 3 selects the former row 6; deleting {5, 6} gives 5, equal to the new
  // size, so the new last row 4 is chosen; deleting all gives -1 and no selection.
  int ruleIndex = indices[indices.length - 1] - (indices.length - 1);
  if (ruleIndex == rules.size())
    ruleIndex--;
  if (ruleIndex >= 0)
    ruleList.setSelectedIndex(ruleIndex);
  refreshState();
  ruleList.requestFocus();
} //deleteRules()


private void moveRule(int sourceIndex, int targetIndex) {
  // Swaps the two entries using the old value that set returns; callers pass the row just above or
  // below the selection, which the buttons and menu allow only when that row exists.
  Object rule = rules.get(sourceIndex);
  Object prev = rules.set(targetIndex, rule);
  rules.set(sourceIndex, prev);
  ruleList.setSelectedIndex(targetIndex);
  ruleList.ensureIndexIsVisible(targetIndex);
  ruleList.requestFocus();
} //moveRule()


// Updates the type panel and the fallback type from the current (enabled / recursive) rules
private void refreshState() {
  ElementType targetType = currentType();

  // This local vector shadows the list model, reached as this.rules; it first holds the targets of
  // all rules and is later cleared and reused for the recursive ones.
  Vector rules = LocationRule.collectTargets(targetType, this.rules.elements());
  ElementType matchingType =
      context.rootType().collectLinked(rules);

  // With no rules the panel shows the plain target type without a view mode; otherwise it shows
  // the linked matching type limited to compatible views.
  if (this.rules.isEmpty()) {
    typePanel.setElementType(targetType);
    typePanel.setViewMode(null);
  }
  else {
    typePanel.setElementType(matchingType);
    typePanel.setViewMode(ElementTypePanel.COMPATIBLE_VIEWS);
  }
  // The fallback is recomputed only when the selected type is missing, built in, or not a
  // supertype of the matching type; it comes from the enabled recursive rules, or is the matching
  // type when none resolve to anything.
  if (selectedType == null || selectedType.isBuiltin() || !selectedType.isSupertypeOf(matchingType)) {
    rules.clear();
    for (Enumeration E = this.rules.elements(); E.hasMoreElements();) {
      LocationRule rule = (LocationRule) E.nextElement();
      if (rule.isRecursive() && !rule.isDisabled())
        ArrayUtil.addAll(rules, rule.resolveFor(targetType));
    }
    if (rules.isEmpty())
      setFallbackType(matchingType);
    else
      setFallbackType(context.rootType().collectLinked(rules));
  }
  typePanel.setSelectedType(this.selectedType);
} //refreshState()


//* ActionListener interface implementation ------------------------------------------------------


public void actionPerformed(ActionEvent event) {
  Object source = event.getSource();

  // Events from a rule dialog carry its result rule, which replaces the entry at the selected
  // index; addRule and editRule leave that index on the rule being edited.
  if (source instanceof LocationRuleDialog) {
    int index = ruleList.getSelectedIndex();
    rules.set(index, ((LocationRuleDialog) source).getRule());
    refreshState();
    return;
  }

  String cmd = event.getActionCommand();

  // Buttons are matched by source and menu items by action command; the commands are the same
  // string literals set in createPopupMenu, so the identity comparison matches them.
  if (source == newButton || cmd == "New...")
    addRule();
  else if (cmd == "Disabled") {
    // Toggles the selected rule in place; setting the same object back fires a change event so the
    // list repaints the row greyed or normal.
    int ruleIndex = ruleList.getSelectedIndex();
    LocationRule rule = (LocationRule) rules.get(ruleIndex);
    rule.setDisabled(!rule.isDisabled());
    rules.set(ruleIndex, rule);
    refreshState();
  }
  else if (source == editButton || cmd == "Edit...")
    editRule();
  else if (source == cloneButton || cmd == "Clone")
    copyRule();
  else if (source == copyButton || cmd == "Copy")
    copyToClipboard();
  else if (source == pasteButton || cmd == "Paste")
    pasteRules();
  else if (source == deleteButton || cmd == "Delete")
    deleteRules();
  else if (source == upButton || cmd == "Move Up")
    moveRule(ruleList.getSelectedIndex(), ruleList.getSelectedIndex() - 1);
  else if (source == downButton || cmd == "Move Down")
    moveRule(ruleList.getSelectedIndex(), ruleList.getSelectedIndex() + 1);
  else
    super.actionPerformed(event);
} //actionPerformed()


//* ListSelectionListener interface implementation -----------------------------------------------


public void valueChanged(ListSelectionEvent e) {
  // Selection changes update only the button states, not the type panel.
  updateButtonStates();
}


//* Overriden methods ----------------------------------------------------------------------------


protected void onTargetChanged(ElementType type) {
  // A new target changes what the rules resolve to, so the type panel and fallback type are
  // recomputed.
  refreshState();
}


protected void onPanelShown() {
  // The shared clipboard can change while the panel is hidden, so Paste and the other buttons are
  // re-evaluated when it is shown.
  updateButtonStates();
}


boolean isInputValid() {
  // An empty rule list is not rejected outright: the user is asked whether to save anyway, that
  // answer is the result, and the base check is skipped.
  if (rules.isEmpty()) {
    String question = Messages.format(
        "%1%\n\nThe template with such a setting may not work properly!\n" +
        "Would you like to save it anyway?",
        "No Location Rule(s) specified !"
    );
    return SwingPainter.dispatchQuery(newButton, question);
  }
  if (!isBaseValid())
    return false;
  return true;
} //isInputValid()


boolean saveChanges() {
  boolean changed = false;

  // The inherited save runs first in every case, so its changes apply even when the rule list is
  // unchanged.
  if (super.saveChanges())
    changed = true;

  Vector elements = ArrayUtil.toVector(rules.elements());
  // Vector.equals compares element by element with each rule's equals, so the iterator is replaced
  // only when the list differs in content or order.
  if (!elements.equals(elementIterator.getElements())) {
    elementIterator.setElements(elements);
    changed = true;
  }
  return changed;
} //saveChanges()


protected void saveSettings(StateStore params) {
  super.saveSettings(params);
  int count = rules.getSize();
  Vector rules = new Vector(count);
  // Clones are stored so later edits in the list do not alter the saved settings.
  for (int i = 0; i < count; i++)
    rules.add(((LocationRule) this.rules.getElementAt(i)).clone());
  params.put(RULES_KEY,rules);
} //saveSettings()


protected void loadSettings(StateStore params) {
  super.loadSettings(params);
  // Stored rules replace the list only when the clipboard's type is the root type; each is cloned
  // so the settings keep their own copies.
  if (context.clipboard().getType() == context.rootType()) {
    Vector rules = (Vector) params.get(RULES_KEY);
    this.rules.clear();
    for (int i = 0; i < rules.size(); i++) {
      LocationRule rule = (LocationRule) rules.get(i);
      this.rules.addElement(rule.clone());
    }
  }
} //loadSettings()


protected void reset() {
  super.reset();
  rules.clear();
} //reset()


//* Inner classes --------------------------------------------------------------------------------


private class RuleCellRenderer extends DefaultListCellRenderer {
  private final int iconTextGap = 5;

  /**
   * Slot 0 is refilled with the label's default border on every render call and slot 1 adds 2
   * pixels of left padding; both feed highlightBorder, built once in the constructor.
   */
  private Border[] savedBorders = new Border[2];
  private Border highlightBorder;
  private Icon recursiveIcon;
  private Icon disabledRecursiveIcon;

  public RuleCellRenderer() {
    savedBorders[1] = BorderFactory.createEmptyBorder(0,2,0,0);
    highlightBorder = SwingUtils.compoundBorder(savedBorders);
    setIconTextGap(iconTextGap);

    // The recursive icon and its greyed form are prepared once and shared by every row.
    recursiveIcon = context.resources().loadIcon("com/syrenix/icons/dialogs/recursive-rule.gif");
    disabledRecursiveIcon = SwingPainter.createDisabledIcon(recursiveIcon);
  } //RuleCellRenderer()


  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    LocationRule rule = (LocationRule) value;
    JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    savedBorders[0] = label.getBorder();
    label.setBorder(highlightBorder);

    // Disabled rules render as a disabled label. The chosen icon is also set as the disabled icon
    // so a disabled recursive rule shows the prepared greyed icon; non-recursive rules get null,
    // which clears an icon left from the previous row because the renderer is reused.
    label.setEnabled(!rule.isDisabled());
    Icon icon = null;

    if (rule.isRecursive()) {
      icon = rule.isDisabled() ? disabledRecursiveIcon : recursiveIcon;
    }
    label.setIcon(icon);
    label.setDisabledIcon(icon);
    return label;
  } //getListCellRendererComponent()

} //RuleCellRenderer


//*************************************************************************************************
} //LocationRulesPanel
