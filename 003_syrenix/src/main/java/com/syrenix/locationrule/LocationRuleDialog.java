/*
 * Modal dialog that edits a clone of a LocationRule: its matching element types (or Any), a
 * boolean matching condition, an ordered list of location steps, and the recursive and disabled
 * flags. Control changes arrive in actionPerformed, valueChanged and undoableEditHappened. These
 * recompute the dependent state: enabled buttons, the condition's expected type and the read-only
 * result text. canFinish checks the types, the condition and the step path. hasValidInput copies
 * the controls into the clone and reports whether it differs from the original, and getRule
 * returns that clone.
 */
package com.syrenix.locationrule;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.TypeRegistry;
import com.syrenix.data.ElementType;
import com.syrenix.ui.Clipboard;
import com.syrenix.attributes.TypeListPanel;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.location.LocationPath;
import com.syrenix.location.LocationPathException;
import com.syrenix.location.LocationRule;
import com.syrenix.location.LocationStep;
import com.syrenix.util.BlankIcon;
import com.syrenix.util.Selectable;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public class LocationRuleDialog 
  extends BaseDialog 
  implements Selectable, ActionListener, ListSelectionListener, UndoableEditListener
{
  /**
   * Supplies the expression formatter that updateResultText uses for the condition.
   */
  private TypeRegistry formatter;

  /**
   * Fallback type used for the condition, step editing and path checks whenever Any is checked.
   */
  private ElementType rootType;
  private LocationRule rule;
  /**
   * Kept so hasValidInput can compare the edited clone against it by equals.
   */
  private LocationRule originalRule;

  private static final int ELEMENT_TYPE_ORDER[] = { 3, 0, 1, 2 };
  private TypeListPanel typeSelector;
  private JCheckBox anyTypeCheckBox;

  private ExpressionEditorPanel conditionEditor = null;

  private DefaultListModel stepsModel;
  /**
   * Shown in the result text for a missing part, and held in the step list as a temporary row
   * while addStep's editor is open.
   */
  private String PLACEHOLDER = "???";

  private JList stepList;

  private JButton newButton, editButton, copyButton, pasteButton, deleteButton, upButton, downButton;

  private JTextArea resultArea;

  private JCheckBox recursiveCheckBox;
  private JLabel recursiveIconLabel;
  public JCheckBox disabledCheckBox;

  /**
   * targetType is shown as current in the type selector, while ownerType is the Any fallback.
   */
  public LocationRuleDialog(BaseDialog owner, ElementType ownerType, LocationRule rule, ElementType targetType) {
    super(owner, true, false);

    formatter = context.getDocModel();
    rootType = ownerType;

    this.originalRule = rule;
    // All later writes in hasValidInput go to this clone, not to the rule passed in.
    this.rule = (LocationRule) rule.clone();

    setTitle("Location Rule Builder");

    JPanel content = new JPanel(new BorderLayout());
    content.setBorder(
      BorderFactory.createCompoundBorder(
        SwingUtils.separatorBorder(),
        BorderFactory.createEmptyBorder(0,2,4,2)
      )
    );

    // Built first because the condition editor and step code read anyTypeCheckBox and
    // typeSelector.
    content.add(buildTypePanel(targetType), BorderLayout.NORTH);

    // Condition editor split against a nested split of the steps list over the result text.
    content.add(
      SwingUtils.split(buildConditionPanel(), SwingUtils.split(buildStepsPanel(), buildResultPanel(), 1.0), 0.4),
      BorderLayout.CENTER
    );

    content.add(buildRecursivePanel(), BorderLayout.SOUTH);

    JPanel buttons = addButtons(OK_CANCEL_APPLY_HELP_BUTTONS);
    buttons.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

    Container pane = getContentPane();
    pane.setLayout(new BorderLayout());
    pane.add(content, BorderLayout.CENTER);
    pane.add(buttons, BorderLayout.SOUTH);

    // Runs after all panels exist, because it reads the type selector, condition editor, step
    // model and result area.
    updateResultText();
    pack();
    resetDialogId();
    placeWindow(480, 560, 700, 0);
    centerOnOwner();
  }

  public LocationRuleDialog(BaseDialog owner, ElementType ownerType, LocationRule rule) {
    this(owner, ownerType, rule, ownerType);
  }

  // Type Panel
  // -----------------------------------------------------------

  private JPanel buildTypePanel(ElementType ownerType) {
    typeSelector = new TypeListPanel(context, ELEMENT_TYPE_ORDER, false);
    // Selection changes come back to actionPerformed with typeSelector as the event source.
    typeSelector.setChangeListener(this);
    typeSelector.setEditable(true);
    typeSelector.setBorder(SwingUtils.titledBorder("Matching Element Type(s)", 0, 2, 3, 2));
    typeSelector.setCurrentType(ownerType);
    typeSelector.setSelectedTypes(rule.getTypes());

    // Any starts checked exactly when the rule's types left the selector empty.
    anyTypeCheckBox = new JCheckBox("Any", typeSelector.isSelectionEmpty());
    anyTypeCheckBox.addActionListener(this);
    typeSelector.add(SwingUtils.wrap(anyTypeCheckBox, BorderLayout.NORTH), BorderLayout.WEST);

    updateTypeEnabled();

    return typeSelector;
  }

  /**
   * With Any checked, the selector is disabled and cleared; unchecking re-enables it and calls
   * restoreSavedSelection to bring back a selection.
   */
  private void updateTypeEnabled() {
    if(anyTypeCheckBox.isSelected()) {
      typeSelector.setEnabled(false);
      typeSelector.setSelectedType(null); 
    }
    else {
      typeSelector.setEnabled(true);
      typeSelector.restoreSavedSelection();
    }
  }

  /**
   * Passes with Any checked or at least one type selected; otherwise it shows an error on the
   * selector. addStep, editStep and canFinish all call it first.
   */
  private boolean validateTypes() {
    if(anyTypeCheckBox.isSelected() || !typeSelector.isSelectionEmpty()) return true;

    showError(typeSelector, "No Matching Element Type(s) specified !");
    return false;
  }

  // Condition Panel
  // -----------------------------------------------------------

  private JPanel buildConditionPanel() {
    // Starts from the rule's condition and requires a boolean expression; each edit reaches
    // undoableEditHappened, which rebuilds the result text.
    conditionEditor = new ExpressionEditorPanel(context, rule.getMatchingCondition());

    conditionEditor.setTitledBorder("Matching Condition");
    conditionEditor.setExpressionClass(FlexQueryTypes.BOOLEAN_CLASS);

    conditionEditor.setInvalidText("Invalid Expression for Matching Condition");
    conditionEditor.addUndoableEditListener(this);

    updateConditionType();

    return conditionEditor;
  }

  /**
   * Called at build time and on every change to Any or the type selection, so the editor always
   * checks against rootType or the combined selection.
   */
  private void updateConditionType() {
    // The condition is evaluated against the matching element type
    conditionEditor.setExpectedType(
      anyTypeCheckBox.isSelected()? rootType : typeSelector.buildSelection()
    );
  }

  // Steps Panel
  //-------------------------------------------------------------------

  private JPanel buildStepsPanel() {
    // The model holds the rule's LocationStep objects in path order; it is turned back into a path
    // only by checkPath, updateResultText and hasValidInput.
    stepsModel = new DefaultListModel();
    Enumeration steps = rule.getPath().elements();
    while(steps.hasMoreElements()) {
      stepsModel.addElement(steps.nextElement());
    }

    stepList = new JList(stepsModel);
    stepList.setFont(context.resources.font);
    stepList.setVisibleRowCount(5);
    stepList.addListSelectionListener(this);
    stepList.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // A right press on an unselected row selects just that row, while a press inside the
        // current selection keeps a multi-row selection for the menu.
        if(SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
          int n = stepList.locationToIndex(e.getPoint());
          if(n >= 0 && !stepList.isSelectedIndex(n)) {
            stepList.setSelectedIndex(n);
          }
        }

        handlePopup(e);        
      }

      public void mouseReleased(MouseEvent e) {
        handlePopup(e);        
      }

      private void handlePopup(MouseEvent e) {
        // The menu opens only with a selection, because buildPopupMenu reads indices[0].
        if(e.isPopupTrigger() && stepList.getSelectedIndex() >= 0) {
          stepList.requestFocus();
          SwingUtils.showPopup(buildPopupMenu(), e.getComponent(), e.getX(), e.getY());
        }
      }

      public void mouseClicked(MouseEvent e) {
        if(!SwingUtilities.isLeftMouseButton(e)) return;
        // A double left click edits the selected step.
        if(e.getClickCount() > 1) editStep();
      }

    });

    newButton = new JButton("New");
    editButton = new JButton("Edit");
    copyButton = new JButton("Copy");
    pasteButton = new JButton("Paste");
    deleteButton = new JButton("Delete");
    upButton = new JButton("Up");
    downButton = new JButton("Down");

    // These four stay off until a selection change makes updateButtons set their real state.
    editButton.setEnabled(false);
    deleteButton.setEnabled(false);
    upButton.setEnabled(false);
    downButton.setEnabled(false);

    JButton busButtons[] = { 
      newButton, editButton, copyButton, pasteButton, deleteButton, upButton, downButton 
    };

    Insets margin = new Insets(0, 7, 0, 7);
    Box box = Box.createHorizontalBox();
    // Every button reports to actionPerformed, with a 5-pixel strut between neighbours.
    for(int i = 0; i < busButtons.length; i++) {
      JButton button = busButtons[i];

      button.setMargin(margin);
      button.addActionListener(this);
      if(i > 0) box.add(Box.createHorizontalStrut(5));
      box.add(button);
    }

    JPanel buttonPanel = new JPanel(new ColumnLayout(1, 4));
    buttonPanel.add(box);

    JPanel stepsPanel = new JPanel(new BorderLayout(0, 5));
    stepsPanel.setBorder(SwingUtils.titledBorder("Element Location Steps", 0, 2, 3, 2));
    stepsPanel.add(new JScrollPane(stepList), BorderLayout.CENTER);
    stepsPanel.add(buttonPanel, BorderLayout.SOUTH);

    // Select the first step so that the buttons follow the selection
    if(!stepsModel.isEmpty()) stepList.setSelectedIndex(0);      

    return stepsPanel;
  }

  /**
   * Delete and Copy need any selection, while Edit, Up and Down need exactly one. Up is off at row
   * 0 and Down at the last row. Example: with 4 steps and only row 3 selected, Up is on and Down
   * is off.
   */
  private void updateButtons() {
    int[] indices = stepList.getSelectedIndices();
    int n = indices.length;
    
    boolean anySelected = n > 0;
    deleteButton.setEnabled(anySelected);
    copyButton.setEnabled(anySelected);

    boolean singleSelected = n == 1;
    editButton.setEnabled(singleSelected); 
    if(singleSelected) {
      int index = stepList.getSelectedIndex();
      upButton.setEnabled(index > 0);
      downButton.setEnabled(index < stepsModel.size() - 1);
    }
    else {
      upButton.setEnabled(false);
      downButton.setEnabled(false);
    }

    // Asks the clipboard whether it holds items this dialog accepts, which by accepts means
    // LocationStep objects.
    pasteButton.setEnabled(context.getClipboard().canPaste(this));
  }

  /**
   * Only reached with at least one selected row. Each item's action command is the same literal
   * that actionPerformed compares against.
   */
  private JPopupMenu buildPopupMenu() {
    int[] indices = stepList.getSelectedIndices();
    boolean singleRow = indices.length == 1; 
    int index = indices[0];

    JPopupMenu menu = new JPopupMenu();

    JMenuItem newMenuItem = new JMenuItem("New...");
    newMenuItem.setActionCommand("New...");
    newMenuItem.addActionListener(this);
    newMenuItem.setEnabled(singleRow);
    menu.add(newMenuItem);

    menu.addSeparator();

    JMenuItem editMenuItem = new JMenuItem("Edit...");
    editMenuItem.setActionCommand("Edit...");
    editMenuItem.addActionListener(this);
    editMenuItem.setEnabled(singleRow);
    menu.add(editMenuItem);

    menu.addSeparator();

    JMenuItem upMenuItem = new JMenuItem("Move Up", context.resources.moveUpIcon);
    upMenuItem.setActionCommand("Move Up");
    upMenuItem.addActionListener(this);
    // Same edge rules as updateButtons: a single row not at the top or bottom.
    upMenuItem.setEnabled(singleRow && index > 0);
    menu.add(upMenuItem);

    JMenuItem downMenuItem = new JMenuItem("Move Down", context.resources.moveDownIcon);
    downMenuItem.setActionCommand("Move Down");
    downMenuItem.addActionListener(this);
    downMenuItem.setEnabled(singleRow && index < stepsModel.size() - 1);
    menu.add(downMenuItem);

    menu.addSeparator();

    JMenuItem copyMenuItem = new JMenuItem("Copy");
    copyMenuItem.setActionCommand("Copy");
    copyMenuItem.addActionListener(this);
    menu.add(copyMenuItem);

    JMenuItem pasteMenuItem = new JMenuItem("Paste");
    pasteMenuItem.setActionCommand("Paste");
    pasteMenuItem.addActionListener(this);
    pasteMenuItem.setEnabled(context.getClipboard().canPaste(this));
    menu.add(pasteMenuItem);

    menu.addSeparator();

    JMenuItem deleteMenuItem = new JMenuItem("Delete");
    deleteMenuItem.setActionCommand("Delete");
    deleteMenuItem.addActionListener(this);
    menu.add(deleteMenuItem);

    return menu;
  }

  /**
   * Clipboard filter used by canPaste and getItems: only LocationStep objects qualify.
   */
  public boolean accepts(Object o) {
    return (o instanceof LocationStep);
  }

  /**
   * Walks backward from the row before index and returns the common type of the nearest step that
   * names types. Steps without types are skipped. Example: for index 3, if step 2 has no types and
   * step 1 has A and B, the result is findCommonType of A and B. For index 0 the loop never runs.
   */
  private ElementType findTypeBefore(int index) {
    ElementType result = null;
    for(int i=index; --i >= 0;) {
      LocationStep ls = (LocationStep) stepsModel.get(i);
      if(ls.getTypes().length > 0) {
        result = TypeRegistry.findCommonType(ls.getTypes());
        break;
      }
    }

    // No preceding step with types: use the matching type
    if(result == null) { // Not found
      result = anyTypeCheckBox.isSelected()? 
        rootType :  // See updateConditionType
        typeSelector.buildSelection()
      ;
    }

    return result;
  }

  /**
   * Inserts the placeholder right after the selected row, or at 0 when none is selected, so the
   * list shows where the new step will go. OK replaces the placeholder with the edited step.
   * Cancel removes it and restores the earlier selection. Example: with row 2 of 5 selected, the
   * new step goes to row 3.
   */
  private void addStep() {
    if(!validateTypes()) return;

    int prevIndex = stepList.getSelectedIndex();
    int index = prevIndex >= 0? (prevIndex+1) : 0;
    // index equals the model size when the last row is selected or the list is empty, so the
    // placeholder is appended.
    if(index < stepsModel.size()) stepsModel.add(index, PLACEHOLDER);
    else stepsModel.addElement(PLACEHOLDER);
    stepList.setSelectedIndex(index);

    // The editor starts from the type reached by the steps before the new row, and isOk is read as
    // soon as show returns.
    StepEditorDialog editor = new StepEditorDialog(this, null, findTypeBefore(index));
    editor.show();
    if(editor.isOk()) {
      stepsModel.set(index, editor.getStep());
      updateResultText();
    }
    else {
      stepsModel.remove(index);
      stepList.setSelectedIndex(prevIndex);
    }
  }

  /**
   * Replaces the step in place on OK; Cancel leaves the row and result text unchanged.
   */
  private void editStep() {
    if(!validateTypes()) return;

    int index = stepList.getSelectedIndex();
    if(index < 0) return;

    LocationStep step = (LocationStep) stepsModel.get(index);
    StepEditorDialog editor = new StepEditorDialog(this, step, findTypeBefore(index));
    editor.show();
    if(editor.isOk()) {
      stepsModel.set(index, editor.getStep());
      updateResultText();
    }
  }

  private void copySteps() {
    // Clears the clipboard and fills it with the selected steps in ascending row order, then turns
    // on Paste.
    Object[] values = stepList.getSelectedValues();
    Clipboard clipboard = context.getClipboard();
    clipboard.clear();
    clipboard.begin(context);
    for(int i=0; i<values.length; i++) {
      clipboard.add(values[i]);
    }
    pasteButton.setEnabled(true);
  }

  /**
   * Inserts clones of the clipboard steps after the last selected row, or at the top when nothing
   * is selected, then selects the pasted block. Example: with rows 1 and 4 selected and 2 items,
   * they land at rows 5 and 6 and rows 5 to 6 get selected.
   */
  private void pasteSteps() {
    if(!context.isPasteAllowed(this)) return;

    int[] indices = stepList.getSelectedIndices();
    // Paste after the last selected step
    int index = indices.length > 0? (indices[indices.length - 1] + 1) : 0; 

    Vector v = context.getClipboard().getItems(this);
    for(int i=0; i<v.size(); i++) {
      LocationStep step = (LocationStep) v.get(i);
      // Cloned so that each paste adds new objects, never the clipboard's own.
      stepsModel.add(index + i, step.clone());
    }

    stepList.setSelectionInterval(index + v.size() - 1, index);
    stepList.ensureIndexIsVisible(index);
    updateResultText();
    stepList.requestFocus();
  }

  /**
   * Asks once for any number of selected rows, and a single row gets the shorter question.
   * Anything but Yes leaves the list as it is.
   */
  private void deleteSteps() {
    int[] indices = stepList.getSelectedIndices();
    
    String msg = indices.length == 1?  
      "Delete Step?" :
      Messages.format("%1% Steps will be deleted !\n\nWould you like to continue?", String.valueOf(indices.length));
      
    if(JOptionPane.showConfirmDialog(this, 
      msg, "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION
    ) 
    {
      return;
    }

    // Delete from the last to the first
    for(int i=indices.length; --i >= 0;) {
      // Going from high to low keeps the indices still to be removed pointing at their original
      // rows.
      stepsModel.removeElementAt(indices[i]);
    }

    // Finds the new position of the row that followed the last deleted one. Example: deleting rows
    // 1, 2 and 5 of 7 gives 5 - 2 = 3, which is where old row 6 now sits.
    int index = indices[indices.length - 1] - (indices.length - 1);

    // Last element was removed, select the new last
    if(index == stepsModel.size()) --index;

    // If every row was deleted, index has dropped to -1 and nothing is selected.
    if(index >= 0) stepList.setSelectedIndex(index);

    updateResultText();
    stepList.requestFocus();
  }

  private void swapSteps(int index1, int index2) {
    // The inner set puts index1's item at index2 and returns index2's old item, which the outer
    // set stores at index1. The selection then follows the moved item to index2.
    stepsModel.set(index1, stepsModel.set(index2, stepsModel.get(index1)));

    stepList.setSelectedIndex(index2);
    stepList.ensureIndexIsVisible(index2);
    updateResultText();
    stepList.requestFocus();
  }

  /**
   * Validates the step list as a LocationPath starting from the matching type. On failure the user
   * may keep the path anyway; otherwise focus returns to the list and false stops canFinish.
   */
  private boolean checkPath() {
    ElementType matchingType = anyTypeCheckBox.isSelected()? 
      rootType : 
      typeSelector.buildSelection()
    ;

    // Built fresh from the current model, so it checks the steps as they are shown, not the rule's
    // stored path.
    LocationPath path = new LocationPath(stepsModel.elements());

    try {
      path.validate(matchingType);
    }
    catch(LocationPathException ex) {
      String msg = Messages.format(
        "The generator may be unable to correctly evaluate the specified Location Path:\n\n"+
        "%1%\n\n"+
        "%2%\n\n"+
        "Would you like to use it anyway ?",
        path.describe(matchingType), ex.getMessage()
      );

      if(JOptionPane.showConfirmDialog(this, 
        msg, "SyreNix", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE
      ) != JOptionPane.YES_OPTION)
      {
        stepList.requestFocus();
        return false;
      }
        
    }
    
    return true;
  }

  // Result Panel
  // -----------------------------------------------------------

  private JPanel buildResultPanel() {
    resultArea = new JTextArea(Messages.EMPTY);
    resultArea.setLineWrap(true);
    resultArea.setWrapStyleWord(true);
    resultArea.setEditable(false);
    resultArea.setFont(context.resources.font);

    JPanel result = new JPanel(new BorderLayout());
    result.setBorder(SwingUtils.titledBorder("Result Rule", 0, 2, 3, 2));
    result.add(new JScrollPane(resultArea), BorderLayout.CENTER);

    // Minimum height of the result area
    result.add(Box.createVerticalStrut(80), BorderLayout.EAST);

    return result;
  }

  /**
   * Builds "types[condition] -> steps" into the read-only area. Any formats ElementType.NO_TYPES,
   * and an empty type selection or step list shows the placeholder. The bracketed condition
   * appears only when its formatted text is non-empty. FORMAT_WIDTH goes to each formatter, and
   * the method is called after every change that affects the rule.
   */
  private void updateResultText() {
    StringBuffer text = new StringBuffer();

    final int FORMAT_WIDTH = 15;

    if(anyTypeCheckBox.isSelected() || !typeSelector.isSelectionEmpty()) {
      ElementType[] types =  
        anyTypeCheckBox.isSelected()? ElementType.NO_TYPES : typeSelector.getSelectedTypes();
      text.append(LocationPath.format(types, FORMAT_WIDTH));
    }
    else {
      text.append(PLACEHOLDER);
    }

    String condition = formatter.getExpressionFormatter().format(conditionEditor.getText(), FORMAT_WIDTH);
    if(condition.length() > 0) {
      text.append('[').append(condition).append(']');
    }

    text.append(" -> ");

    if(stepsModel.isEmpty()) {
      text.append(PLACEHOLDER);
    }
    else {
      // This local shadows the field, which is read through this.rootType as the Any fallback.
      ElementType rootType = 
        anyTypeCheckBox.isSelected()? this.rootType : typeSelector.buildSelection();
      text.append(LocationPath.format(rootType, stepsModel.elements(), FORMAT_WIDTH));
    }

    resultArea.setText(Messages.toDisplayText(text.toString()));

    // Scroll to the top of the text
    resultArea.setCaretPosition(0);
  }

  // Recursive Panel
  // -----------------------------------------------------------

  private JPanel buildRecursivePanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(4, 2, 3, 4));

    // The icon label mirrors the checkbox. When disabled it shows a BlankIcon of the same size, so
    // the layout keeps its size when toggled.
    recursiveCheckBox = new JCheckBox("Recursive Rule", rule.isRecursive());
    recursiveCheckBox.setMargin(new Insets(0, 0, 0, 1));
    recursiveCheckBox.addActionListener(this);
    panel.add(recursiveCheckBox, BorderLayout.WEST);

    recursiveIconLabel = new JLabel();
    recursiveIconLabel.setHorizontalAlignment(SwingConstants.LEFT);
    panel.add(recursiveIconLabel, BorderLayout.CENTER);
    Icon icon = context.getIconLoader().loadIcon("com/syrenix/icons/dialogs/recursive-rule.gif");
    recursiveIconLabel.setIcon(icon);
    recursiveIconLabel.setDisabledIcon(new BlankIcon(icon.getIconWidth(), icon.getIconHeight()));
    recursiveIconLabel.setEnabled(rule.isRecursive());

    // Has no listener and is read only by hasValidInput.
    disabledCheckBox = new JCheckBox("Disabled", rule.isDisabled());
    panel.add(disabledCheckBox, BorderLayout.EAST);

    return panel;
  }

  /**
   * Dispatches on the event source first. Popup items are matched by action command, and any other
   * event goes to BaseDialog.actionPerformed.
   */
  public void actionPerformed(ActionEvent ev) {
    Object source = ev.getSource();

    if(source == anyTypeCheckBox) {
      updateTypeEnabled();
      updateConditionType();
      updateResultText();
      return;
    }

    if(source == typeSelector) {
      // Picking a type while Any is checked unchecks Any and re-enables the selector before the
      // condition type and result text are refreshed.
      if(anyTypeCheckBox.isSelected()) {
        anyTypeCheckBox.setSelected(false);
        updateTypeEnabled();
      }

      updateConditionType();
      updateResultText();
      return;
    }

    String command = ev.getActionCommand();

    // The == check compares references, and it matches the popup commands because Java interns
    // string literals and both sides use the same literal.
    if(source == newButton || command == "New...") {
      addStep();
      return;
    }

    if(source == editButton || command == "Edit...") {
      editStep();
      return;
    }

    if(source == copyButton || command == "Copy") {
      copySteps();
      return;
    }

    if(source == pasteButton || command == "Paste") {
      pasteSteps();
      return;
    }

    if(source == deleteButton || command == "Delete") {
      deleteSteps();
      return;
    }

    if(source == upButton || command == "Move Up") {
      // Up and Down are enabled only for a single selection away from that edge, so index - 1 and
      // index + 1 stay in range.
      int index = stepList.getSelectedIndex();
      swapSteps(index, index - 1);
      return;
    }

    if(source == downButton || command == "Move Down") {
      int index = stepList.getSelectedIndex();
      swapSteps(index, index + 1);
      return;
    }

    if(source == recursiveCheckBox) {
      // Only the icon's look changes here; the flag reaches the rule in hasValidInput.
      recursiveIconLabel.setEnabled(recursiveCheckBox.isSelected());
      return;
    }

    super.actionPerformed(ev);

  }  

  public void valueChanged(ListSelectionEvent ev) {
    if(ev.getSource() == stepList) {
      updateButtons();
      return;
    }
  }

  public void undoableEditHappened(UndoableEditEvent ev) {
    // Some change in the condition editor
    updateResultText();
  }

  /**
   * Stops at the first failing check, in this order: types, then the condition expression, then
   * the step path.
   */
  public boolean canFinish() {
    if(!validateTypes()) return false;
    if(!conditionEditor.checkExpression()) return false;
    if(!checkPath()) return false;
    
    return true;
  }

  /**
   * Writes every control into the cloned rule, with null types when Any is checked. It returns
   * true only when the clone no longer equals the original, and the clone is updated even when it
   * returns false.
   */
  public boolean hasValidInput() {
    rule.setTypes(anyTypeCheckBox.isSelected()? null : typeSelector.getSelectedTypes());
    rule.setMatchingCondition(conditionEditor.getText());
    rule.setPath(new LocationPath(stepsModel.elements()));
    rule.setRecursive(recursiveCheckBox.isSelected());
    rule.setDisabled(disabledCheckBox.isSelected());

    return !rule.equals(originalRule);
  }

  /**
   * The edited clone, carrying the dialog's values once hasValidInput has run.
   */
  public LocationRule getRule() {
    return rule;
  }

}
