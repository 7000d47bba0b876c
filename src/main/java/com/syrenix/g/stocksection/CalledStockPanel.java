/*
 * Edits which stock section a selector calls, either by picking one from a list or by a string
 * expression that yields its name. Radio buttons set the mode field and switch a CardLayout
 * between the two cards, and every later method uses mode to decide which input counts. The list
 * holds only sections that match the effective type, which onEvent recomputes when the context or
 * matching type changes. isAvailable checks the active input, then isDataValid writes changes into
 * the selector.
 */
package com.syrenix.g.stocksection;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.element.BaseElement;
import com.syrenix.element.Section;
import com.syrenix.element.StockSectionList;
import com.syrenix.element.StockSectionSelector;
import com.syrenix.editor.MainWindow;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.ui.SwingUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

class CalledStockPanel extends SettingsPanel implements ActionListener {

  public static final String calledStockId = "03101511";

  private StockSectionSelector settings;

  private StockSectionList sectionRegistry;

  /**
   * The effective type is the matching type when one is set and otherwise the inherited context;
   * only the effective type filters the section list.
   */
  private ElementType matchingContext, effectiveContext;

  private CardLayout cardLayout;

  private JPanel cardPanel;

  /**
   * Gets its first value from the selector's stored mode inside createModeSelector.
   */
  private int mode;

  private JRadioButton byNameButton, byExpressionButton;

  private JList sectionList;

  private ExpressionEditorPanel expressionPanel;

  // helps to know which Section was selected in the list
  // before its contents was repopulated
  private Section lastSelected = null;


  private static final int
    MODE_BY_NAME = 0,
    MODE_BY_EXPRESSION = 1,
    MODE_RESERVED = 2;


  CalledStockPanel(MainWindow application,
    StockSectionSelector settings)
  {
    super(application);

    this.settings = settings;
    sectionRegistry = application.getStockSections();
    context = settings.getOwner().getRootRule();
    matchingContext = settings.getEts();
    effectiveContext = (matchingContext != null) ? 
                     matchingContext : context;

    setTabName("Called Stock-Section");

    // create panels for each mode
    cardLayout = new CardLayout();
    cardPanel = new JPanel();
    cardPanel.setLayout(cardLayout);
    cardPanel.add(createSectionListPanel(), String.valueOf(MODE_BY_NAME));
    cardPanel.add(createExpressionPanel(), String.valueOf(MODE_BY_EXPRESSION));

    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));

    // The mode selector must be built before the show call below, because createModeSelector is
    // where mode receives its stored value; the cards are registered under the mode numbers as
    // names.
    add(createModeSelector(), "North");
    add(cardPanel, "Center");

    // activate the selected mode
    cardLayout.show(cardPanel, String.valueOf(mode));
  }

  public String getDisplayName() {
    return calledStockId;
  }

  private JPanel createModeSelector() {
    mode = settings.getMode();

    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    ButtonGroup g = new ButtonGroup();
    byNameButton = new JRadioButton("By name", (mode == MODE_BY_NAME));
    byNameButton.addActionListener(this);
    g.add(byNameButton);
    p.add(byNameButton);
    byExpressionButton = new JRadioButton("By expression", 
                       (mode == MODE_BY_EXPRESSION));
    byExpressionButton.addActionListener(this);
    g.add(byExpressionButton);
    p.add(byExpressionButton);

    JPanel q = new JPanel(new BorderLayout(5, 0));
    q.setBorder(BorderFactory.createEmptyBorder(8, 3, 6, 2));
    q.add(new JLabel("Specify:"), "West");
    q.add(p, "Center");
    return q;
  }

  private JPanel createSectionListPanel() {
    sectionList =  new JList();

    com.syrenix.util.SwingUtils.configureList(sectionList);
    sectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    sectionList.setCellRenderer(new SectionCellRenderer(application));

    JPanel p = new JPanel(new BorderLayout());
    p.add(new JScrollPane(sectionList), "Center");

    p.setBorder(com.syrenix.util.SwingUtils.createTitledBorder(
      "Select Stock-Section", 
      0, 2, 3, 2));

    populateSections(settings.getStockSection());
    return p;
  }

  private void populateSections(Section section) {
    // The list is rebuilt from the registry's matches each time, so a section outside the
    // effective type simply disappears. The given section is reselected and scrolled into view
    // only if it is still in the new list; otherwise nothing stays selected.
    Vector v = sectionRegistry.findMatching(effectiveContext);
    sectionList.setListData(v);

    if(section != null) {
      int index = v.indexOf(section);
      if(index >= 0) {
        sectionList.setSelectedIndex(index);
        SwingUtils.scrollIndexIntoView(sectionList, index);
      }
    }
  }

  private JPanel createExpressionPanel() {
    expressionPanel = new ExpressionEditorPanel(application,
      settings.getNameExpr());
    expressionPanel.setCaptionTitled("Expression for Stock-Section Name");
    expressionPanel.setExpressionClass(FlexQueryTypes.STRING_CLASS);
    expressionPanel.setInvalidMessage("Wrong Expression for Stock-Section Name");
    expressionPanel.setKnownErrorMessage("No Expression for Stock-Section Name specified !");
    // The name expression is checked against the context, not the effective type, so a matching
    // type changes only the list filter.
    expressionPanel.setContextType(context);
    return expressionPanel;
  }

  public void actionPerformed(ActionEvent evt) {
    Object obj = evt.getSource();

    if(obj == byNameButton) {
      mode = MODE_BY_NAME;
      cardLayout.show(cardPanel, String.valueOf(mode));
      return;
    }

    if(obj == byExpressionButton) {
      mode = MODE_BY_EXPRESSION;
      cardLayout.show(cardPanel, String.valueOf(mode));
      return;
    }

    super.actionPerformed(evt);
  }

  protected void onEvent(String type, Object par, Object par2) {
    // A new context also reaches the expression editor, while a new matching type affects only the
    // list.
    if(type == "context_et") {
      context = (ElementType)par;

      // update the effectiveContext
      updateEffectiveContext();

      expressionPanel.setContextType(context);
    }
    else if(type == "matching_et") {
      matchingContext = (ElementType)par;

      // update the effectiveContext
      updateEffectiveContext();
    }
  }

  private void updateEffectiveContext() {
    ElementType copy = (matchingContext != null) ? 
                     matchingContext : context;

    // Repopulates only when the effective type object really changes. The current selection is
    // remembered in lastSelected, and when nothing is selected the remembered one is tried
    // instead. Example: if A is selected and a filter excludes A, the selection is cleared;
    // switching back to a filter that includes A reselects it.
    if(effectiveContext != copy) {
      effectiveContext = copy;

      Section stocksection = (Section)sectionList.getSelectedValue();
      if(stocksection != null)
        lastSelected = stocksection;
      else
        stocksection = lastSelected;

      populateSections(stocksection);
    }
  }

  public boolean isAvailable() {
    switch(mode) {
    case MODE_BY_NAME:
      // With no section chosen, a warning naming the owner's kind is shown after focus moves to
      // the list; OK lets the check pass and Cancel makes it fail.
      if(sectionList.getSelectedValue() == null) {
        String msg = Messages.format(
          "No Called Stock-Section selected.\n" +
          "%1% will not work properly !",
          BaseElement.KIND_NAMES[settings.getOwner().getKind()]);

        deactivateInContainer();
        sectionList.requestFocus();
        if(JOptionPane.showConfirmDialog(this,
          msg, "SyreNix",
          JOptionPane.OK_CANCEL_OPTION, 
          JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION)
          return false;
      }
      break;

    case MODE_BY_EXPRESSION:
      // In expression mode, availability is whatever the editor's saveExpression check reports.
      return expressionPanel.saveExpression();

    default:
    }
    return true;
  }

  public boolean isDataValid() {
    // Returns whether the selector was modified. A mode change alone counts as a change, and then
    // the active input is written even if it equals the stored one; in by-name mode that may be no
    // selection at all.
    boolean result = (mode != settings.getMode());

    switch(mode) {
    case MODE_BY_NAME:
      Section stocksection = (Section)sectionList.getSelectedValue();
      // Without a mode change, an empty selection never overwrites the stored section; only a
      // different non-null section does.
      if(result || (stocksection != null && 
                   settings.getStockSection() != stocksection)) 
      {
        settings.setStockSection(stocksection);
        result = true;
      }
      break;

    case MODE_BY_EXPRESSION:
      String str = expressionPanel.getText();
      if(result || !str.equals(settings.getNameExpr()))
      {
        settings.setNameExpr(str);
        result = true;
      }
      break;

    default:
    }
    return result;
  }

  protected void saveSettingsTo(StateStore state) {
    // Slot 0 holds the mode, slot 1 the Section object and slot 2 the expression text; only the
    // active mode's input is saved.
    state.put(0, mode);

    switch(mode) {
    case MODE_BY_NAME:
      state.put(1, sectionList.getSelectedValue());
      break;

    case MODE_BY_EXPRESSION:
      state.put(2, expressionPanel.getText());
      break;

    default:
    }
  }

  protected void loadSettingsFrom(StateStore state) {
    mode = state.getInt(0);
    cardLayout.show(cardPanel, String.valueOf(mode));

    switch(mode) {
    case MODE_BY_NAME:
      byNameButton.setSelected(true);

      Section section = (Section)state.get(1);
      // The stored section is matched by name rather than identity, so an equally named entry in
      // the current list is selected. The loop does not stop at a match, so with duplicate names
      // the last one ends up selected; with no match the selection is left as it was.
      if(section != null) {
        // find in this list
        String name = section.getName();
        ListModel model = sectionList.getModel();

        for(int i = 0; i < model.getSize(); i++) {
          Section copy = (Section)model.getElementAt(i);
          if(copy.getName().equals(name)) {
            sectionList.setSelectedIndex(i);
            SwingUtils.scrollIndexIntoView(sectionList, i);
          }
        }
      }
      break;

    case MODE_BY_EXPRESSION:
      byExpressionButton.setSelected(true);
      expressionPanel.setText(state.getString(2));
      break;

    default:
    }
  }

  public void resetSettings() {
    mode = MODE_BY_NAME;
    cardLayout.show(cardPanel, String.valueOf(mode));

    byNameButton.setSelected(true);
    sectionList.clearSelection();
    expressionPanel.setText(null);
  }

  public boolean canCopy() {
    // Any mode other than by-name always has something worth copying.
    if(mode != MODE_BY_NAME)
      return true;

    // In by-name mode, copying is refused only when no section is selected and the expression text
    // is empty too.
    if(byNameButton.isSelected() && 
       sectionList.getSelectedValue() == null) 
    {
      if(expressionPanel.isTextNonEmpty())
        return true;

      return false;
    }

    return true;
  }

}
