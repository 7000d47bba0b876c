/*
 * Panel for building a location path step by step, with three parts: context element types at the
 * top, an editable list of steps, and the resulting path text. The context type is the document
 * model's any-type while "Any" is checked; otherwise it is the common type of the chosen context
 * types. The step list holds LocationStep and AttributeStep objects, plus a placeholder string
 * while a new step is in its modal editor. Each committed change calls updateResultPath, which
 * re-renders the path against the context type and asks the owner to refresh. Button and popup
 * enablement are derived from the selection by updateButtonStates. isAutoFit validates the path
 * and lets the user accept one that fails validation.
 */
package com.syrenix.help.browser;

import com.syrenix.data.TypeRegistry;
import com.syrenix.data.ElementType;
import com.syrenix.attributes.ElementTypeDialog;
import com.syrenix.attributes.ElementTypePanel;
import com.syrenix.locationrule.StepEditorDialog;
import com.syrenix.locationpath.AttributeStep;
import com.syrenix.locationpath.LocationPath;
import com.syrenix.locationpath.LocationPathException;
import com.syrenix.locationpath.LocationStep;
import com.syrenix.locationpath.PathElement;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel to build Location Path step by step.
 */
public class LocationStepsPanel extends NodePanel
  implements ActionListener, ListSelectionListener
{
  /**
   * Chosen context element types. This is replaced as a whole when the type dialog is confirmed
   * and is consulted only while "Any" is unchecked.
   */
  private Vector contextTypes = new Vector();
  private JCheckBox anyTypeCheckBox;
  private JTextArea contextTextArea;
  private JButton contextTypeButton;

  private DefaultListModel stepModel;
  // placeholder shown in the list while a new step is being edited
  private String pendingStepLabel = "???";
  private JList stepList;
  private JButton elementStepButton;
  private JButton attributeStepButton;
  private JButton editButton;
  private JButton deleteButton;
  private JButton upButton;
  private JButton downButton;
  /**
   * These strings serve as both label and action command of the popup items, so actionPerformed
   * recognises popup choices by them.
   */
  private static final String NEW_ELEMENT_ITEM = "New Element Step...";
  private static final String NEW_ATTRIBUTE_ITEM = "New Attribute Step...";

  private JTextArea resultTextArea;

  public LocationStepsPanel(DocBrowserPanel tree)
  {
    super(tree, 2, 3, 4, 3);

    icon = appContext.getUiFactory().loadIcon(
      "com/syrenix/icons/ExprAssistant/lpath-builder-node.gif");

    add(createContextPanel(), BorderLayout.NORTH);
    add(SwingUtils.createSplitPane(createStepsPanel(), createResultPanel(), 0.0),
      BorderLayout.CENTER);
  }

  private JPanel createContextPanel()
  {
    anyTypeCheckBox = new JCheckBox("Any", true);
    anyTypeCheckBox.addActionListener(this);
    contextTextArea = new JTextArea();
    contextTextArea.setRows(2);
    contextTextArea.setLineWrap(true);
    contextTextArea.setWrapStyleWord(true);
    contextTextArea.setEditable(false);
    contextTypeButton = appContext.getUiFactory().createBrowseButton();
    contextTypeButton.setToolTipText("Select Element Type");
    contextTypeButton.addActionListener(this);

    JPanel controlPanel = new JPanel(new BorderLayout(4, 0));
    controlPanel.setBorder(
      SwingUtils.createTitledBorder("Context Element Type(s)", 0,
        2, 3, 2));
    controlPanel.add(SwingUtils.wrapComponent(anyTypeCheckBox, BorderLayout.NORTH),
      BorderLayout.WEST);
    controlPanel.add(new JScrollPane(contextTextArea), BorderLayout.CENTER);
    controlPanel.add(SwingUtils.wrapComponent(contextTypeButton, BorderLayout.NORTH),
     BorderLayout.EAST);
    updateContextText();
    return controlPanel;
  }

  /**
   * While "Any" is checked, the browse button is disabled and the text is cleared. Otherwise the
   * types are joined with a spaced bar; for example, types A and B give "A  |  B". The caret is
   * reset so the text shows from its start.
   */
  private void updateContextText()
  {
    if(anyTypeCheckBox.isSelected())
    {
      contextTypeButton.setEnabled(false);
      contextTextArea.setText(Messages.EMPTY);
    }
    else
    {
      contextTypeButton.setEnabled(true);
      StringBuffer s = new StringBuffer();
      if(!contextTypes.isEmpty())
      {
        int i = 0;
        Enumeration E = contextTypes.elements();
        while(E.hasMoreElements())
        {
          if(i > 0)
            s.append("  |  ");
          s.append(E.nextElement().toString());
          i++;
        }
      }
      contextTextArea.setText(s.toString());
      contextTextArea.setCaretPosition(0);
    }
  }

  /**
   * Step editing is blocked when "Any" is unchecked and no context type has been chosen, because
   * the default step type is derived from the context types.
   */
  private boolean validateContextTypes()
 {
   if(!anyTypeCheckBox.isSelected() && contextTypes.isEmpty())
   {
     getHostPanel().showError(contextTypeButton,
       "No Context Element Type(s) specified !");
     return false;
   }

   return true;
 }

  private JPanel createStepsPanel()
  {
    stepModel = new DefaultListModel();
    stepList = new JList(stepModel);
    stepList.setFont(appContext.styles.contentFont);
    stepList.setVisibleRowCount(6);
    stepList.addListSelectionListener(this);
    // A right press first selects the row under the pointer, unless that row is already part of
    // the selection, so the popup acts on the clicked row. Popup triggers are checked on both
    // press and release because platforms differ in which event carries the trigger. A left double
    // click opens the editor for the selected step.
    stepList.addMouseListener(new MouseAdapter()
      {
        public void mousePressed(MouseEvent event)
        {
          if(SwingUtilities.isRightMouseButton(event) || event.isPopupTrigger())
          {
            int index = stepList.locationToIndex(event.getPoint());
            // locationToIndex yields -1 when there is no row to hit, so nothing is selected then.
            if(index >= 0 && !stepList.isSelectedIndex(index))
              stepList.setSelectedIndex(index);
          }
          handlePopup(event);
        }

        public void mouseReleased(MouseEvent event)
        {
          handlePopup(event);
        }

        private void handlePopup(MouseEvent event)
        {
          // The popup is only built with a selection present, which createStepPopupMenu relies on
          // when it reads the first selected index.
          if(event.isPopupTrigger() && stepList.getSelectedIndex() >= 0)
          {
            stepList.requestFocus();
            SwingUtils.showPopup(createStepPopupMenu(), event.getComponent(),
              event.getX(), event.getY());
          }
        }

        public void mouseClicked(MouseEvent event)
        {
          if(!SwingUtilities.isLeftMouseButton(event) || event.getClickCount() <= 1)
            return;

          editStep();
        }
      }
    );

    elementStepButton = new JButton("Element Step");
    elementStepButton.setToolTipText("Insert Element Location step");
    attributeStepButton = new JButton("Attribute Step");
    attributeStepButton.setToolTipText("Add Attribute Location step");
    editButton = new JButton("Edit");
    editButton.setToolTipText("Change step");
    deleteButton = new JButton("Del");
    deleteButton.setToolTipText("Delete step(s)");
    upButton = new JButton("Up");
    upButton.setToolTipText("Swap with previous step");
    downButton = new JButton("Down");
    downButton.setToolTipText("Swap with next step");

    JButton[] buttons = new JButton[]{elementStepButton, attributeStepButton,
      editButton, deleteButton, upButton, downButton};

    Insets stdMargin = new Insets(0, 7, 0, 7);
    Box buttonBox = Box.createHorizontalBox();
    // A 5-pixel strut goes between neighbouring buttons but not before the first.
    for(int i = 0; i < buttons.length;i++)
    {
      JButton b = buttons[i];
      b.setMargin(stdMargin);
      b.addActionListener(this);

      if(i > 0)
       buttonBox.add(Box.createHorizontalStrut(5));
      buttonBox.add(b);
    }
    // The list is still empty here, so only the two step buttons start enabled.
    updateButtonStates();

    JPanel buttonPanel = new JPanel(new ColumnLayout(1, 4));
    buttonPanel.add(buttonBox);

    JPanel controlPanel = new JPanel(new BorderLayout(0, 5));
    controlPanel.setBorder(
      SwingUtils.createTitledBorder("Location Steps", 0,
        2, 3, 2));
    controlPanel.add(new JScrollPane(stepList), BorderLayout.CENTER);
    controlPanel.add(buttonPanel, BorderLayout.SOUTH);

    if(!stepModel.isEmpty())
      stepList.setSelectedIndex(0);

    // The preferred size is pinned to the value computed now, so later changes to the list's
    // content do not change this panel's requested size.
    controlPanel.setPreferredSize(controlPanel.getPreferredSize());
    return controlPanel;
  }

  /**
   * Buttons follow only the first selected index. An attribute step can be added only with no
   * selection, where it is appended unless the path already ends with one, or when the last
   * element step is selected. Up, Down and Edit need a single selection. Down also needs an
   * element step below.
   */
  private void updateButtonStates()
 {
   int[] sel = stepList.getSelectedIndices();
   if(sel.length == 0)
   {
     attributeStepButton.setEnabled(stepModel.isEmpty() ||
       stepModel.lastElement() instanceof LocationStep);
     editButton.setEnabled(false);
     deleteButton.setEnabled(false);
     upButton.setEnabled(false);
     downButton.setEnabled(false);
   }
   else
   {
     boolean singleStep = sel.length == 1;
     int index = sel[0];
     // Example: with steps [E0, E1, A2] and E1 selected, index 1 is not last and the next step is
     // an attribute step. So Down is disabled, Attribute Step is disabled, and Up is enabled.
     if(stepModel.get(index) instanceof AttributeStep)
     {
       attributeStepButton.setEnabled(false);
       upButton.setEnabled(false);
       downButton.setEnabled(false);
     }
     else
     {
       upButton.setEnabled(singleStep && index > 0);
       if(index == stepModel.size() - 1)
       {
         attributeStepButton.setEnabled(true);
         downButton.setEnabled(false);
       }
       else
       {
         attributeStepButton.setEnabled(false);
         downButton.setEnabled(singleStep &&
           stepModel.get(index + 1) instanceof LocationStep);
       }
     }
     editButton.setEnabled(singleStep);
     deleteButton.setEnabled(true);
   }
 }

  /**
   * The menu mirrors the button rules for the first selected index. New attribute step is allowed
   * only on a single selected last element step, while Delete is always enabled.
   */
  private JPopupMenu createStepPopupMenu()
  {
    int[] sel = stepList.getSelectedIndices();
    int index = sel[0];
    boolean singleStep = sel.length == 1;
    boolean first = index == 0;
    boolean last = index == stepModel.size() - 1;
    boolean attStep = stepModel.get(index) instanceof AttributeStep;

    JPopupMenu popup = new JPopupMenu();

    JMenuItem insBeforeItem = new JMenuItem(NEW_ELEMENT_ITEM);
    insBeforeItem.setActionCommand(NEW_ELEMENT_ITEM);
    insBeforeItem.addActionListener(this);
    insBeforeItem.setEnabled(singleStep);
    popup.add(insBeforeItem);

    JMenuItem attBeforeItem = new JMenuItem(NEW_ATTRIBUTE_ITEM);
    attBeforeItem.setActionCommand(NEW_ATTRIBUTE_ITEM);
    attBeforeItem.addActionListener(this);
    attBeforeItem.setEnabled(singleStep && last && !attStep);
    popup.add(attBeforeItem);

    popup.addSeparator();

    JMenuItem editItem = new JMenuItem("Edit...");
    editItem.setActionCommand("Edit...");
    editItem.addActionListener(this);
    editItem.setEnabled(singleStep);
    popup.add(editItem);

    popup.addSeparator();

    JMenuItem upItem = new JMenuItem("Move Up", appContext.styles.upIcon);
    upItem.setActionCommand("Move Up");
    upItem.addActionListener(this);
    upItem.setEnabled(singleStep && !first && !attStep);
    popup.add(upItem);

    JMenuItem downItem = new JMenuItem("Move Down", appContext.styles.downIcon);
    downItem.setActionCommand("Move Down");
    downItem.addActionListener(this);
    downItem.setEnabled(singleStep && !last && !attStep &&
      stepModel.get(index + 1) instanceof LocationStep);
    popup.add(downItem);

    popup.addSeparator();

    JMenuItem delItem = new JMenuItem("Delete");
    delItem.setActionCommand("Delete");
    delItem.addActionListener(this);
    popup.add(delItem);

    return popup;
  }

  /**
   * Walks backwards from the step just before index and takes the nearest step that names types,
   * resolving those names through TypeRegistry. When no earlier step names a type, or index is 0
   * and the loop never runs, the context type is used. Every earlier entry is cast to
   * LocationStep; the insertion and move rules keep any attribute step last, which makes that cast
   * hold. Example: for [E0 with type X, E1 with no types] and index 2, E1 is skipped and X is
   * returned.
   */
  private ElementType defaultTypeAt(int index)
  {
    ElementType defType = null;
    for(int j = index;--j >= 0;)
    {
      LocationStep step = (LocationStep)stepModel.get(j);
      if(step.getTypeNames().length > 0)
      {
        defType = TypeRegistry.findTypeByNames(step.getTypeNames());
        break;
      }
    }

    if(defType == null)
    {
      if(anyTypeCheckBox.isSelected())
        defType = docModel.getAnyType();
      else
        defType = docModel.findCommonType(contextTypes);
    }

    return defType;
  }

  private void insertElementStep(int sel, int index)
  {
    if(!validateContextTypes())
      return;

    // A placeholder is inserted and selected so that the list shows where the new step goes while
    // the modal editor is open. defaultTypeAt reads only entries before index, so it never reaches
    // the placeholder.
    if(index < stepModel.size())
      stepModel.add(index, pendingStepLabel);
    else
      stepModel.addElement(pendingStepLabel);
    stepList.setSelectedIndex(index);
    StepEditorDialog stepEditor = new StepEditorDialog(getHostPanel(), null,
      defaultTypeAt(index));
    stepEditor.show();
    // On cancel the placeholder is removed and the previous selection index is passed back to the
    // list.
    if(!stepEditor.isOk())
    {
      stepModel.remove(index);
      stepList.setSelectedIndex(sel);
      return;
    }
    stepModel.set(index, stepEditor.getStep());
    // Button states are recomputed explicitly because the entry at the selected index changed kind
    // from placeholder to step, and that fires no selection event.
    updateButtonStates();
    updateResultPath();
  }

  private void insertAttributeStep(int sel, int index)
  {
    if(!validateContextTypes())
      return;

    if(index < stepModel.size())
      stepModel.add(index, pendingStepLabel);
    else
      stepModel.addElement(pendingStepLabel);
    stepList.setSelectedIndex(index);
    AttributeLocationDialog attEdit = new AttributeLocationDialog(getHostPanel(),
      null, defaultTypeAt(index));
    attEdit.show();
    if(!attEdit.isOk())
    {
      stepModel.remove(index);
      stepList.setSelectedIndex(sel);
      return;
    }
    // The placeholder is replaced by the new attribute step, and button states are recomputed
    // because the selected entry changed kind without a selection change.
    stepModel.set(index, attEdit.getAttributeLocation());
    updateButtonStates();
    updateResultPath();
  }

  /**
   * Only the first selected step is edited, with the editor matching its kind. Cancelling leaves
   * the list untouched, and button states need no update because the step keeps its kind.
   */
  private void editStep()
 {
   if(!validateContextTypes())
     return;

   int sel = stepList.getSelectedIndex();
   if(sel < 0)
     return;

   PathElement oldStep = (PathElement)stepModel.get(sel);
   if(oldStep instanceof LocationStep)
   {
     StepEditorDialog stepEditor = new StepEditorDialog(getHostPanel(),
       (LocationStep)oldStep, defaultTypeAt(sel));
     stepEditor.show();
     if(!stepEditor.isOk())
       return;
     stepModel.set(sel, stepEditor.getStep());
     updateResultPath();
   }
   else
   {
     AttributeLocationDialog attEdit = new AttributeLocationDialog(getHostPanel(),
       (AttributeStep)oldStep, defaultTypeAt(sel));
     attEdit.show();
     if(!attEdit.isOk())
       return;
     stepModel.set(sel, attEdit.getAttributeLocation());
     updateResultPath();
   }
 }

  private void deleteSteps()
  {
    int[] sel = stepList.getSelectedIndices();
    String message;
    if(sel.length == 1)
      message = "Delete Step?";
    else
      message = Messages.format("%1% Steps will be deleted !\n\nWould you like to continue?",
        String.valueOf(sel.length));

    if(JOptionPane.showConfirmDialog(this,
      message, "Confirmation",
      JOptionPane.YES_NO_OPTION,
      JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
    {
      return;
    }

    // Entries are removed from the highest selected index down, so each removal leaves the indices
    // still to be removed unshifted.
    for(int j = sel.length;--j >= 0;)
      stepModel.removeElementAt(sel[j]);

    // select the step that followed the last deleted one
    int i = sel.length - 1;
    int tem = sel[i];
    // Example: deleting indices {1, 3} from five steps gives 3 - 1 = 2, which is the position of
    // the former step 4 in the three remaining steps.
    i = tem - i;
    // When the deletion reached the end, the selection moves back to the new last step. When the
    // list is now empty, i becomes -1 and nothing is selected.
    if(i == stepModel.size())
      --i;

    if(i >= 0)
      stepList.setSelectedIndex(i);

    updateResultPath();
    stepList.requestFocus();
  }

  private void swapSteps(int step1, int step2)
 {
   // DefaultListModel.set returns the element it replaced, so this single statement swaps the two
   // entries. The selection then follows the moved step to step2.
   stepModel.set(step1, stepModel.set(step2, stepModel.get(step1)));
   stepList.setSelectedIndex(step2);
   stepList.ensureIndexIsVisible(step2);
   updateResultPath();
   stepList.requestFocus();
 }

  /**
   * Validates the current steps against the context type. On failure the user sees the described
   * path and the error message and may keep the path anyway. Returns false only when the user
   * declines.
   */
  private boolean validatePath()
  {
    ElementType context;
    if(anyTypeCheckBox.isSelected())
      context = docModel.getAnyType();
    else
      context = docModel.findCommonType(contextTypes);
    LocationPath path = new LocationPath(stepModel.elements());
    try
    {
      path.validate(context);
    }
    catch(LocationPathException ex)
    {
      String message = Messages.format("The generator may be unable to correctly evaluate the specified Location Path:\n\n%1%\n\n%2%\n\nWould you like to use it anyway ?",
        path.describe(context), ex.getMessage());
      if(JOptionPane.showConfirmDialog(getHostPanel(), message,
        "SyreNix", JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
      {
        stepList.requestFocus();
        return false;
      }
    }
    return true;
  }

  private JPanel createResultPanel()
  {
    resultTextArea = new JTextArea(Messages.EMPTY, 4, 60);
    resultTextArea.setLineWrap(true);
    resultTextArea.setWrapStyleWord(true);
    resultTextArea.setEditable(false);
    resultTextArea.setFont(appContext.styles.contentFont);

    JPanel resultPanel = new JPanel(new BorderLayout(4, 4));
    resultPanel.setBorder(
      SwingUtils.createTitledBorder("Result Location Path", 0,
        2, 3, 2));

    resultPanel.add(new JScrollPane(resultTextArea), BorderLayout.CENTER);

    return resultPanel;
  }

  /**
   * Renders the path against the same context type that validation uses. An empty list clears the
   * text. owner.updateState lets the owning browser refresh after each change.
   */
  private void updateResultPath()
  {
    ElementType context;
    if(anyTypeCheckBox.isSelected())
      context = docModel.getAnyType();
    else
      context = docModel.findCommonType(contextTypes);

    if(stepModel.isEmpty())
      resultTextArea.setText(Messages.EMPTY);
    else
      resultTextArea.setText(LocationPath.toText(context, stepModel.elements(),
        2));
    resultTextArea.setCaretPosition(0);

    owner.updateState();
  }

  protected boolean isEditable()
  {
    // The panel counts as editable only once at least one step exists.
    return !stepModel.isEmpty();
  }

  protected String getTitle()
  {
    return Messages.quote(resultTextArea.getText(), '\'');
  }

  /**
   * This may open a confirmation dialog, because it runs the full path validation.
   */
  protected boolean isAutoFit()
  {
    return validatePath();
  }

  public void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource();

    if(source == anyTypeCheckBox)
    {
      updateContextText();
      return;
    }

    if(source == contextTypeButton)
    {
      ElementTypeDialog dialog = new ElementTypeDialog(getHostPanel(), null,
        contextTypes, ElementTypePanel.NO_VIEWS, -1, false);
      dialog.show();

      if(dialog.isOk())
      {
        // The context types are replaced only when the type dialog is confirmed; cancelling keeps
        // the previous list.
        contextTypes = dialog.getSelectedTypes();
        updateContextText();
      }

      return;
    }

    String cmd = event.getActionCommand();
    if(source == elementStepButton || cmd == NEW_ELEMENT_ITEM)
    {
      int sel = stepList.getSelectedIndex();
      // With no selection the new element step goes to the front. A selected element step gets the
      // new step right after it, while a selected attribute step gets it just before, so the
      // attribute step stays last. Example: in [E0, A1] with A1 selected, the new step lands at
      // index 1.
      insertElementStep(sel, (sel < 0) ? 0 :
        (stepModel.get(sel) instanceof LocationStep) ? sel + 1 : sel);
      return;
    }

    if(source == attributeStepButton || cmd == NEW_ATTRIBUTE_ITEM)
    {
      int sel = stepList.getSelectedIndex();
      int index;
      // Without a selection an attribute step is appended; otherwise it goes right after the
      // selected step. The enablement rules limit this to the end of the path.
      if(sel < 0)
        index = stepModel.size();
      else
        index = sel + 1;
      insertAttributeStep(sel, index);
      return;
    }

    if(source == editButton || cmd == "Edit...")
    {
      editStep();
      return;
    }

    if(source == deleteButton || cmd == "Delete")
    {
      deleteSteps();
      return;
    }

    if(source == upButton || cmd == "Move Up")
    {
      // Up and Down rely on their enablement rules to keep both indices inside the list.
      int index = stepList.getSelectedIndex();
      swapSteps(index, index - 1);
      return;
    }

    if(source == downButton || cmd == "Move Down")
    {
      int index = stepList.getSelectedIndex();
      swapSteps(index, index + 1);
      return;
    }
  }

  /**
   * Each selection change recomputes which step buttons are enabled.
   */
  public void valueChanged(ListSelectionEvent event)
  {
    Object source = event.getSource();

    if(source == stepList)
    {
      updateButtonStates();
      return;
    }
  }
}
