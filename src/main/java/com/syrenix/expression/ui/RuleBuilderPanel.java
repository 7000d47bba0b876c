/*
 * Builds an iterator location rule in a dialog panel from four inputs: the matching element types
 * (or Any), a boolean matching condition, an ordered list of location steps, and a recursive flag.
 * Every edit ends in refreshResult, which calls getTitle to write the current UI state into
 * ruleGenerator and shows its text. Steps are edited through ElementLocationDialog, which is
 * handed the type produced by the preceding steps. They are copied to and pasted from the shared
 * application clipboard. isFilled checks the matching types, the condition and the path before the
 * rule is accepted.
 */
package com.syrenix.expression.ui;

import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.editor.SelectionState;
import com.syrenix.path.LocationPath;
import com.syrenix.path.LocationPathException;
import com.syrenix.path.LocationRule;
import com.syrenix.path.IteratorLocationRule;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.gui.editors.ElementLocationDialog;
import com.syrenix.gui.typeexplorer.ElementTypeSelectPanel;
import com.syrenix.util.BlankIcon;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.Selectable;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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

public class RuleBuilderPanel extends BasePanel implements Selectable,
        ActionListener, ListSelectionListener, UndoableEditListener
{
    /**
     * Holds the rule being built; getTitle rewrites all of its parts from the controls each time
     * it is called.
     */
    private IteratorLocationRule ruleGenerator;

    private static final int[] typeOrder = {
        3, 0, 1, 2
    };

    private ElementTypeSelectPanel elementTypeChooser;
    private JCheckBox anyCheckBox;
    private ExpressionEditorPanel conditionEditor = null;

    private DefaultListModel stepModel;
    /**
     * Shown in the step list while the dialog for a new step is open; it is replaced on OK and
     * removed on cancel.
     */
    private String newStepPlaceholder = "???";
    private JList stepList;
    private JButton newButton, editButton, copyButton, pasteButton,
            deleteButton, upButton, downButton;
    private JTextArea resultArea;

    private JCheckBox recursiveCheckBox;
    private JLabel recursiveIconLabel;

    /**
     * The generator must exist before the element type and condition panels, which read their
     * initial values from it. getTitle reads recursiveCheckBox, so it works only once the
     * constructor has finished.
     */
    public RuleBuilderPanel(ReferenceTreePanel context) {
        super(context, 2,3,4,3);

        this.ruleGenerator = new IteratorLocationRule(document);
        this.icon = application.getResourceLoader().loadIcon(
                "com/syrenix/icons/ExprAssistant/lrule-builder-node.gif");

        // Matching parameters
        JPanel flexPanel = new JPanel(new BorderLayout());
        flexPanel.add(createElementTypePanel(), BorderLayout.NORTH);
        flexPanel.add(createConditionPanel(), BorderLayout.CENTER);
        // minimum height of the panel
        flexPanel.add(Box.createVerticalStrut(100), BorderLayout.WEST);

        JPanel fixedPanel = new JPanel(new BorderLayout());
        fixedPanel.add(createStepsPanel(), BorderLayout.NORTH);
        fixedPanel.add(createResultPanel(), BorderLayout.CENTER);
        // Same minimum-height device as for the matching panel above.
        fixedPanel.add(Box.createVerticalStrut(120), BorderLayout.WEST);

        this.add(SwingUtils.createSplitPane(flexPanel, fixedPanel, 0.0),
                BorderLayout.CENTER);

        this.add(createRecursivePanel(), BorderLayout.SOUTH);
    }

    /**
     * Any starts checked when the generator supplied no node tests, which leaves the chooser
     * empty.
     */
    private JPanel createElementTypePanel() {
        elementTypeChooser = new ElementTypeSelectPanel(application, typeOrder, false);
        elementTypeChooser.setActionListener(this);
        elementTypeChooser.setPasteAllowed(true);
        elementTypeChooser.setBorder(SwingUtils.createTitledBorder(
            "Matching Element Type(s)", 0,
            2, 3, 2));
        elementTypeChooser.setSelectedType(document.getRootType());
        elementTypeChooser.setTypes(ruleGenerator.getNodeTests());

        anyCheckBox = new JCheckBox("Any", elementTypeChooser.isEmpty());
        anyCheckBox.addActionListener(this);
        JPanel anyPanel = SwingUtils.wrapInPanel(anyCheckBox, BorderLayout.NORTH);
        elementTypeChooser.add(anyPanel, BorderLayout.WEST);

        updateAnyState();
        return elementTypeChooser;
    }

    /**
     * Runs once during construction before conditionEditor exists, hence the null checks. With Any
     * checked, the chooser is disabled and cleared, and the condition is evaluated against the
     * root type. Otherwise the condition uses the chooser's types.
     */
    private void updateAnyState() {
        if (anyCheckBox.isSelected()) {
            elementTypeChooser.setEnabled(false);
            elementTypeChooser.setType(null);
            if (conditionEditor != null)
                conditionEditor.setContextType(document.getRootType());
        }
        else {
            elementTypeChooser.setEnabled(true);
            elementTypeChooser.restoreSavedTypes();
            if (conditionEditor != null)
                conditionEditor.setContextType(elementTypeChooser.snapshotTypes());
        }
    }

    /**
     * Named types are required unless Any is checked; shows the error on the chooser and reports
     * failure.
     */
    private boolean validateMatching() {
        if (!anyCheckBox.isSelected() && elementTypeChooser.isEmpty()) {
            getHolder().showError(elementTypeChooser, "No Matching Element Type(s) specified !");
            return false;
        }
        return true;
    }

    private JPanel createConditionPanel() {
        conditionEditor = new ExpressionEditorPanel(application,
                ruleGenerator.getText());
        conditionEditor.setCaptionTitled("Matching Condition");
        conditionEditor.setRows(2);
        conditionEditor.setExpressionClass(FlexQueryTypes.BOOLEAN_CLASS);
        conditionEditor.setInvalidMessage("Invalid Expression for Matching Condition");
        // Each edit of the condition text regenerates the shown rule through undoableEditHappened.
        conditionEditor.addUndoListener((UndoableEditListener)this);

        return conditionEditor;
    }

    private JPanel createStepsPanel() {
        stepModel = new DefaultListModel();

        stepList = new JList(stepModel);
        stepList.setFont(application.toolIcons.textFont);
        stepList.setVisibleRowCount(4);
        stepList.addListSelectionListener(this);
        stepList.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // A right press on an unselected row selects that row, so the popup acts on it. A
                // multi-selection that already includes the row is kept.
                if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
                    int i = stepList.locationToIndex(e.getPoint());
                    if (i >= 0 && !stepList.isSelectedIndex(i))
                        stepList.setSelectedIndex(i);
                }
                // Handled on both press and release because platforms differ in which event Swing
                // reports as the popup trigger.
                handlePopup(e);
            }
            public void mouseReleased(MouseEvent e) {
                handlePopup(e);
            }
            private void handlePopup(MouseEvent e) {
                if (e.isPopupTrigger() && stepList.getSelectedIndex() >=0) {
                    stepList.requestFocus();
                    JPopupMenu popup = createStepPopupMenu();
                    SwingUtils.showPopup(popup, e.getComponent(), e.getX(), e.getY());
                }
            }
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1) {
                    editStep();
                }
            }
        });

        newButton = new JButton("New");
        newButton.setToolTipText("Insert step after current");
        editButton = new JButton("Edit");
        editButton.setToolTipText("Change step");
        copyButton = new JButton("Copy");
        copyButton.setToolTipText("Copy step to clipboard");
        pasteButton = new JButton("Paste");
        pasteButton.setToolTipText("Paste step from clipboard");
        deleteButton = new JButton("Delete");
        deleteButton.setToolTipText("Delete step(s)");
        upButton = new JButton("Up");
        upButton.setToolTipText("Swap with previous step");
        downButton = new JButton("Down");
        downButton.setToolTipText("Swap with next step");

        JButton[] buttons = { newButton, editButton, copyButton, pasteButton,
                              deleteButton, upButton, downButton };
        Insets margin = new Insets(0,7, 0,7);
        Box buttonBox = Box.createHorizontalBox();

        for (int i=0; i < buttons.length; i++) {
            JButton button = buttons[i];
            button.setMargin(margin);
            button.addActionListener(this);
            // Puts 5-pixel gaps between buttons, none before the first.
            if (i > 0)
                buttonBox.add(Box.createHorizontalStrut(5));
            buttonBox.add(button);
        }
        updateButtonStates();

        JPanel buttonPanel = new JPanel(new ColumnLayout(1,
                4));
        buttonPanel.add(buttonBox);

        JPanel stepsPanel = new JPanel(new BorderLayout(0, 5));
        stepsPanel.setBorder(SwingUtils.createTitledBorder(
            "Element Location Steps", 0,
            2, 3, 2));

        stepsPanel.add(new JScrollPane(stepList), BorderLayout.CENTER);
        stepsPanel.add(buttonPanel, BorderLayout.SOUTH);

        if (!stepModel.isEmpty())
            stepList.setSelectedIndex(0);

        return stepsPanel;
    }

    /**
     * Copy and Delete need any selection, while Edit needs exactly one row. Up and Down also need
     * one row that is not at that end of the list. Paste needs at least one clipboard item that
     * accepts admits.
     */
    private void updateButtonStates() {
        int n = stepList.getSelectedIndices().length;
        boolean selected = n > 0;

        copyButton.setEnabled(selected);
        deleteButton.setEnabled(selected);
        editButton.setEnabled(n == 1);

        if (n == 1) {
            int i = stepList.getSelectedIndex();
            upButton.setEnabled(i > 0);
            downButton.setEnabled(i < stepModel.size()-1);
        }
        else {
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        }

        pasteButton.setEnabled(application.getClipboard().anyMatch(this));
    }

    private JPopupMenu createStepPopupMenu() {
        int[] selection = stepList.getSelectedIndices();

        boolean singleSelection = (selection.length == 1);
        // Safe to read selection[0] because the popup is shown only while some row is selected.
        int i = selection[0];

        JPopupMenu popup = new JPopupMenu();
        JMenuItem mi;

        mi = new JMenuItem("New...");
        // These command strings must match the literals compared in actionPerformed.
        mi.setActionCommand("New...");
        mi.addActionListener(this);
        mi.setEnabled(singleSelection);
        popup.add(mi);

        popup.addSeparator();

        mi = new JMenuItem("Edit...");
        mi.setActionCommand("Edit...");
        mi.addActionListener(this);
        mi.setEnabled(singleSelection);
        popup.add(mi);

        popup.addSeparator();

        mi = new JMenuItem("Move Up", application.toolIcons.moveUpIcon);
        mi.setActionCommand("Move Up");
        mi.addActionListener(this);
        mi.setEnabled(singleSelection && i > 0);
        popup.add(mi);

        mi = new JMenuItem("Move Down", application.toolIcons.moveDownIcon);
        mi.setActionCommand("Move Down");
        mi.addActionListener(this);
        mi.setEnabled(singleSelection && i < stepModel.size()-1);
        popup.add(mi);

        popup.addSeparator();

        mi = new JMenuItem("Copy");
        mi.setActionCommand("Copy");
        mi.addActionListener(this);
        popup.add(mi);

        mi = new JMenuItem("Paste");
        mi.setActionCommand("Paste");
        mi.addActionListener(this);
        mi.setEnabled(application.getClipboard().anyMatch(this));
        popup.add(mi);

        popup.addSeparator();

        mi = new JMenuItem("Delete");
        mi.setActionCommand("Delete");
        mi.addActionListener(this);
        popup.add(mi);

        return popup;
    }

    /**
     * Used by the clipboard checks so that only location rules count as pasteable.
     */
    public boolean accepts(Object something) {
        return something instanceof LocationRule;
    }

    /**
     * Scans backwards from the step before from and returns the union of the first node tests
     * found. Example: steps [A with tests, B without], from 2 checks B, then A, and returns A's
     * union. With no such step it falls back to the matching types, or the root type when Any is
     * checked.
     */
    private ElementType previousStepType(int from) {
        ElementType type = null;

        for (int i = from; --i >= 0;) {
            LocationRule rule = (LocationRule)stepModel.get(i);

            if (rule.getNodeTests().length > 0) {
                type = TypeRegistry.makeUnion(rule.getNodeTests());
                break;
            }
        }
        if (type == null)
            type = anyCheckBox.isSelected() ? document.getRootType() :
                    elementTypeChooser.snapshotTypes();

        return type;
    }

    private void insertStep(int prev, int current) {
        if (!validateMatching())
            return;

        // The placeholder reserves the slot so the list shows where the step goes.
        // previousStepType(current) starts at current-1, so it never examines the placeholder.
        if (current < stepModel.size())
            stepModel.add(current, newStepPlaceholder);
        else
            stepModel.addElement(newStepPlaceholder);

        stepList.setSelectedIndex(current);

        ElementLocationDialog dialog = new ElementLocationDialog(getHolder(), null,
                previousStepType(current));

        dialog.show();
        if (dialog.isOkPressed()) {
            stepModel.set(current, dialog.getRule());
            refreshResult();
        }
        else {
            // Cancel undoes the insertion and restores the former selection.
            stepModel.remove(current);
            stepList.setSelectedIndex(prev);
        }
    }

    private void editStep() {
        if (!validateMatching())
            return;

        int	pos = stepList.getSelectedIndex();
        if (pos < 0)
            return;

        // The dialog gets the existing rule to edit; the list entry is replaced only on OK.
        LocationRule rule = (LocationRule)stepModel.get(pos);

        ElementLocationDialog dialog = new ElementLocationDialog(getHolder(),
                rule, previousStepType(pos));

        dialog.show();
        if (dialog.isOkPressed()) {
            stepModel.set(pos, dialog.getRule());
            refreshResult();
        }
    }

    private void copySteps() {
        Object[] array = stepList.getSelectedValues();

        SelectionState buffer = application.getClipboard();
        // Replaces the clipboard contents with the selected step objects themselves; pasting
        // clones them.
        buffer.reset();
        buffer.setContext(application);
        for (int i=0; i < array.length; i++)
            buffer.add(array[i]);

        // Enabled directly because the items just copied are steps this panel accepts.
        pasteButton.setEnabled(true);
    }

    private void pasteSteps() {
        if (!application.getClipboard().anyMatch(this))
            return;

        int[] selectionIndices = stepList.getSelectedIndices();
        // Pastes after the last selected step, or at the top when nothing is selected.
        int position = selectionIndices.length > 0 ? selectionIndices[selectionIndices.length-1]+1 : 0;

        Vector clipboard = application.getClipboard().filter(this);
        for (int i = 0; i < clipboard.size(); i++) {
            LocationRule rule = (LocationRule)clipboard.get(i);

            // Cloning gives each pasted step its own object, separate from the clipboard and from
            // other pastes.
            LocationRule copy = (LocationRule)rule.clone();
            stepModel.add(position+i, copy);
        }
        // Selects the pasted block. Example: last selection 3 and two clipboard items give
        // position 4, rows 4 and 5 inserted, selection 5 down to 4.
        stepList.setSelectionInterval(position+clipboard.size()-1, position);
        stepList.ensureIndexIsVisible(position);

        refreshResult();
        stepList.requestFocus();
    }

    private void deleteSteps() {
        int[] selection = stepList.getSelectedIndices();

        String message;
        if (selection.length == 1) {
            message = "Delete Step?";
        }
        else {
            message = Messages.format("%1% Steps will be deleted !" +
                "\n\nWould you like to continue?",
                    String.valueOf(selection.length));
        }
        if (JOptionPane.showConfirmDialog(this,
                message, "Confirmation",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE)
                    != JOptionPane.YES_OPTION)
            return;

        // Removes from the highest index down, since getSelectedIndices is ascending and earlier
        // removals would shift the later indices.
        for (int i = selection.length; --i >= 0;)
            stepModel.removeElementAt(selection[i]);

        int delta = selection.length -1;

        // Selects the step that followed the last deleted one. Example: deleting {2,4,5} gives 5-2
        // = 3, which is the old row 6. Deleting {5,6} from seven rows gives 5, which equals the
        // new size and becomes 4, the new last row.
        int index = selection[delta]-delta;

        if (index == stepModel.size())
            index--;

        if (index >= 0)
            stepList.setSelectedIndex(index);

        refreshResult();
        stepList.requestFocus();
    }

    private void swapSteps(int from, int to) {
        // DefaultListModel.set returns the replaced element, so this single expression swaps the
        // two entries. Callers stay in bounds because Up and Down are enabled only away from the
        // ends.
        stepModel.set(from, stepModel.set(to, stepModel.get(from)));
        stepList.setSelectedIndex(to);
        stepList.ensureIndexIsVisible(to);

        refreshResult();
        stepList.requestFocus();
    }

    /**
     * Validates the steps against the starting type. On failure it warns and lets the user keep
     * the path; it returns false only when the user declines.
     */
    private boolean checkLocationPath() {
        ElementType type = anyCheckBox.isSelected() ? document.getRootType() :
                elementTypeChooser.snapshotTypes();

        LocationPath path = new LocationPath(stepModel.elements());
        try {
            path.validate(type);
        }
        catch (LocationPathException lpe) {
            String message = Messages.format(
"The generator may be unable to correctly evaluate the" +
                " specified Location Path:\n\n%1%\n\n%2%" +
                "\n\nWould you like to use it anyway ?",
                    path.toText(type), lpe.getMessage());
            if (JOptionPane.showConfirmDialog(this.getHolder(), message,
                    "SyreNix", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)
                        != JOptionPane.YES_OPTION) {
                stepList.requestFocus();
                return false;
            }
        }
        return true;
    }

    private JPanel createResultPanel() {
        resultArea = new JTextArea(Messages.EMPTY);
        resultArea.setColumns(60);
        resultArea.setLineWrap(true);
        resultArea.setWrapStyleWord(true);
        resultArea.setEditable(false);
        resultArea.setFont(application.toolIcons.textFont);

        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.setBorder(SwingUtils.createTitledBorder("Result Rule", 0,
            2, 3, 2));

        panel.add(new JScrollPane(resultArea), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Regenerates the rule text and scrolls to its start, then lets the context update its window.
     */
    private void refreshResult() {
        resultArea.setText(getTitle());
        resultArea.setCaretPosition(0);
        context.updateParentWindow();
    }

    /**
     * A rule can be selected only once it has at least one step.
     */
    protected boolean isSelectable() {
        return !stepModel.isEmpty();
    }

    /**
     * Writes the current matching types, condition, steps and recursive flag into ruleGenerator
     * and returns its text. Node tests are null when Any is checked.
     */
    protected String getTitle() { // Override
        ruleGenerator.setNodeTests(anyCheckBox.isSelected() ?
                null : elementTypeChooser.getTypesArray());
        ruleGenerator.setText(conditionEditor.getText());
        ruleGenerator.setLocationPath(new LocationPath(stepModel.elements()));
        ruleGenerator.setRecursive(recursiveCheckBox.isSelected());

        return ruleGenerator.toString();
    }

    /**
     * Stops at the first failing check, so the user sees one problem at a time, each with its own
     * message.
     */
    protected boolean isFilled() { // Override
        if (!validateMatching())
            return false;

        if (!conditionEditor.checkExpression())
            return false;

        if (!checkLocationPath())
            return false;

        return true;
    }

    private JPanel createRecursivePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(4, 2, 3, 2));

        recursiveCheckBox = new JCheckBox("Recursive Rule");
        recursiveCheckBox.setMargin(new Insets(0,0, 0,1));
        recursiveCheckBox.addActionListener(this);

        panel.add(recursiveCheckBox, BorderLayout.WEST);

        recursiveIconLabel = new JLabel();
        recursiveIconLabel.setHorizontalAlignment(SwingConstants.LEFT);
        panel.add(recursiveIconLabel, BorderLayout.CENTER);

        Icon icon = application.getResourceLoader().loadIcon(
                "com/syrenix/icons/dialogs/recursive-rule.gif");
        recursiveIconLabel.setIcon(icon);
        // The blank disabled icon has the same size as the real one, so the label keeps its width
        // and shows nothing while the box is unchecked.
        recursiveIconLabel.setDisabledIcon(new BlankIcon(icon.getIconWidth(),
                icon.getIconHeight()));
        recursiveIconLabel.setEnabled(false);

        return panel;
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == anyCheckBox) {
            updateAnyState();
            refreshResult();
            return;
        }
        if (source == elementTypeChooser) {
            // Picking a type in the chooser implies named types, so Any is unchecked before the
            // state is reapplied.
            anyCheckBox.setSelected(false);
            updateAnyState();
            refreshResult();
            return;
        }

        String command = e.getActionCommand();

        if (source == newButton || command == "New...") {
            int current = stepList.getSelectedIndex();
            int prev = current;
            // New inserts after the selected step, or at index 0 when nothing is selected. prev
            // keeps the old index to restore on cancel.
            current = current >= 0 ? current+1 : 0;
            insertStep(prev, current);
            return;
        }
        if (source == editButton || command == "Edit...") {
            editStep();
            return;
        }
        if (source == copyButton || command == "Copy") {
            copySteps();
            return;
        }
        if (source == pasteButton || command == "Paste") {
            pasteSteps();
            return;
        }
        if (source == deleteButton || command == "Delete") {
            deleteSteps();
            return;
        }
        if (source == upButton || command == "Move Up") {
            int i = stepList.getSelectedIndex();
            swapSteps(i,i-1);
            return;
        }
        if (source == downButton || command == "Move Down") {
            int i = stepList.getSelectedIndex();
            swapSteps(i,i+1);
            return;
        }
        if (source == recursiveCheckBox) {
            recursiveIconLabel.setEnabled(recursiveCheckBox.isSelected());
            refreshResult();
            return;
        }
    }

    /**
     * Keeps the button enablement in step with the list selection.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == stepList) {
            updateButtonStates();
            return;
        }
    }

    public void undoableEditHappened(UndoableEditEvent e) {
        refreshResult();
    }

}
