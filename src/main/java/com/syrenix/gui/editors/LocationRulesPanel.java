/*
 * Edits the ordered list of iterator location rules for a template and derives a target type from
 * them. The constructor fills a list model with clones of the template's rules, and applyChanges
 * writes the model back only when it differs. Buttons, a right-click popup and double clicks all
 * go through actionPerformed, which dispatches on the event source or the action command to add,
 * edit, clone, copy, paste, replace, delete, reorder or toggle rules. After pastes, replacements,
 * deletions, toggles and dialog edits, syncRules rebuilds the union of resolved types, re-roots
 * the type tree and picks a default target type when the current one no longer fits. The rule
 * dialog reports its result back through the same actionPerformed, which replaces the selected
 * rule.
 */
package com.syrenix.gui.editors;

import com.syrenix.data.ElementType;
import com.syrenix.data.UnionElementType;
import com.syrenix.editor.SelectionState;
import com.syrenix.gui.typeexplorer.ElementTypeSelector;
import com.syrenix.path.IteratorLocationRule;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.Selectable;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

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

class LocationRulesPanel extends TargetTypePanel 
                              implements Selectable, ListSelectionListener {
    /**
     * Working copy of the rules; applyChanges, saveState, buildCombinedRule and syncRules all read
     * this model rather than the template.
     */
    private DefaultListModel ruleModel;
    private JList ruleList;

    private JButton newButton;
    private JButton editButton;
    private JButton copyButton;
    private JButton cloneButton;
    private JButton pasteButton;
    private JButton deleteButton;
    private JButton moveUpButton;
    private JButton moveDownButton;
    
    /**
     * Key shared by saveState and restoreState for the rule snapshot, so both must use the same
     * value.
     */
    private final static int RULES_KEY = 200;

    //===========================================================

    LocationRulesPanel (IterationScopePanel parentPanel) {
        super(parentPanel);

        setLayout(new BorderLayout());
        add(buildTargetPanel(), BorderLayout.NORTH);
        // createListPanel creates ruleModel and ruleList, so it must run before updateButtonStates
        // and the selection code below, which dereference them.
        add(createListPanel(), BorderLayout.CENTER);
        updateButtonStates();

        // Selecting a row fires valueChanged, which refreshes the buttons for the new single
        // selection.
        if (!ruleModel.isEmpty())
            ruleList.setSelectedIndex(0);
        // Sets the tree root and the initial target type from the rules just loaded.
        syncRules();
    }

    //===========================================================

    private JPanel createListPanel() {
        ruleModel = new DefaultListModel();
        for (Enumeration e = template.getElements().elements(); 
                                       e.hasMoreElements(); ) {
            IteratorLocationRule r = (IteratorLocationRule)e.nextElement();
            // Adds each rule's clone() rather than the template's instance; applyChanges later
            // compares the model with template.getElements() to decide whether to write it back.
            ruleModel.addElement(r.clone());
        }
        ruleList = new JList(ruleModel);
        ruleList.setFont(projectContext.toolIcons.textFont);
        ruleList.setCellRenderer( new RuleCellRenderer() );
        ruleList.addListSelectionListener(this);
        ruleList.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent event) {
                // A right-click on an unselected row first selects it, so the popup acts on the
                // clicked rule; a right-click inside an existing multi-selection keeps that
                // selection.
                if (SwingUtilities.isRightMouseButton(event) 
                        ||  event.isPopupTrigger()) {
                    int i = ruleList.locationToIndex(event.getPoint());
                    if (i >= 0 && !ruleList.isSelectedIndex(i))
                         ruleList.setSelectedIndex(i);
                }
                // The popup check runs on both press and release because Swing reports
                // isPopupTrigger on press on some platforms and on release on others.
                showPopupIfTriggered(event);
            }

            public void mouseReleased(MouseEvent event) {
                showPopupIfTriggered(event);
            }

            private void showPopupIfTriggered(MouseEvent event) {
                if (!event.isPopupTrigger())
                    return;
                // No popup without a selection, because createPopupMenu reads the first selected
                // index.
                if (ruleList.getSelectedIndex() < 0)
                    return;
                ruleList.requestFocus();
                JPopupMenu popupMenu = createPopupMenu();        
                SwingUtils.showPopup(popupMenu, event.getComponent(),
                                                event.getX(), event.getY());
            }

            // Only left-button double clicks open the editor.
            public void mouseClicked(MouseEvent event) {
                if (!SwingUtilities.isLeftMouseButton(event) 
                        || event.getClickCount() <=1)
                    return;
                editSelectedRule();
            }
        });
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(SwingUtils.createTitledBorder(
                         "Location Rules", 0, 2, 2, 2));
        panel.add(new JScrollPane(ruleList), BorderLayout.CENTER);
        panel.add(createButtonPanel(), BorderLayout.SOUTH);
        return panel;
    }

    //===========================================================

    private JPopupMenu createPopupMenu() {
        // Callers guarantee at least one selected index, so a[0] exists; index is used only where
        // singleSelected also holds.
        int[] a = ruleList.getSelectedIndices();
        boolean singleSelected = a.length == 1;
        int index = a[0];

        // anyMatch receives this panel, whose accepts method admits only IteratorLocationRule
        // objects.
        boolean pasteEnabled = projectContext.getSelection().anyMatch(this);

        JPopupMenu popup = new JPopupMenu();

        JMenuItem newItem = new JMenuItem("New...");
        // actionPerformed compares commands with ==, which works because these literals and the
        // ones there are the same interned compile-time constants.
        newItem.setActionCommand("New...");
        newItem.addActionListener(this);
        newItem.setEnabled(singleSelected);
        popup.add(newItem);
        popup.addSeparator();

        // The check mark reflects the rule's flag only for a single selection; with several rows
        // selected it shows unchecked and is disabled.
        JCheckBoxMenuItem disabledItem = new JCheckBoxMenuItem("Disabled",
                singleSelected 
                    && ((IteratorLocationRule)ruleModel.get(index)).isDisabled());
        disabledItem.setActionCommand("Disabled");
        disabledItem.addActionListener(this);
        disabledItem.setEnabled(singleSelected);
        popup.add(disabledItem);

        JMenuItem editItem = new JMenuItem("Edit...");
        editItem.setActionCommand("Edit...");
        editItem.addActionListener(this);
        editItem.setEnabled(singleSelected);
        popup.add(editItem);
        
        popup.addSeparator();

        JMenuItem moveUpItem = new JMenuItem("Move Up", projectContext.toolIcons.moveUpIcon);
        moveUpItem.setActionCommand("Move Up");
        moveUpItem.addActionListener(this);
        // Disabled on the first row; for Move Down below, with 3 rules and index 2, 2 < 2 fails so
        // the last row cannot move down.
        moveUpItem.setEnabled(singleSelected && index > 0);
        popup.add(moveUpItem);

        JMenuItem moveDownItem  = new JMenuItem("Move Down", projectContext.toolIcons.moveDownIcon);
        moveDownItem.setActionCommand("Move Down");
        moveDownItem.addActionListener(this);
        moveDownItem.setEnabled(singleSelected 
                                    && index < ruleModel.size() - 1);
        popup.add(moveDownItem);
        
        popup.addSeparator();
        
        JMenuItem copyItem = new JMenuItem("Copy");
        copyItem.setActionCommand("Copy");
        copyItem.addActionListener(this);
        // Copy and Delete stay enabled for any selection size, unlike the single-rule actions.
        popup.add(copyItem);

        JMenuItem cloneItem = new JMenuItem("Clone");
        cloneItem.setActionCommand("Clone");
        cloneItem.addActionListener(this);
        cloneItem.setEnabled(singleSelected);
        popup.add(cloneItem);


        JMenuItem pasteItem = new JMenuItem("Paste");
        pasteItem.setActionCommand("Paste");
        pasteItem.addActionListener(this);
        pasteItem.setEnabled(pasteEnabled);
        popup.add(pasteItem);

        JMenuItem replaceItem = new JMenuItem("Replace");
        replaceItem.setActionCommand("Replace");
        replaceItem.addActionListener(this);
        // Replace needs exactly one selected row, which replaceRules uses as its anchor index.
        replaceItem.setEnabled(pasteEnabled && singleSelected);
        popup.add(replaceItem);

        popup.addSeparator();

        JMenuItem deleteItem = new JMenuItem("Delete");
        deleteItem.setActionCommand("Delete");
        deleteItem.addActionListener(this);
        popup.add(deleteItem);

        return popup;
    }

    //===========================================================

    private JPanel createButtonPanel() {
        newButton = new JButton("New...");
        editButton = new JButton("Edit...");
        copyButton = new JButton("Copy");
        cloneButton = new JButton("Clone");
        pasteButton = new JButton("Paste");
        deleteButton = new JButton("Delete");
        moveUpButton = new JButton("Up");
        moveDownButton = new JButton("Down");

        JButton buttons[] = { 
            newButton, editButton, copyButton, cloneButton, 
            pasteButton, deleteButton, 
            moveUpButton, moveDownButton
        };
        Insets insets = new Insets(0, 7, 0, 7);
        Box hBox = Box.createHorizontalBox();
        for (int i=0; i<buttons.length; i++) {
            JButton button = buttons[i];
            button.setMargin(insets);
            // Every button shares this listener; actionPerformed identifies buttons by source
            // because the Up and Down labels differ from the popup commands.
            button.addActionListener(this);
            // A 5-pixel strut goes between buttons but not before the first.
            if (i > 0)
                hBox.add(Box.createHorizontalStrut(5));
            hBox.add(button);
        }
        JPanel buttonPanel = new JPanel(new ColumnLayout(1, 4));
        buttonPanel.add(hBox);
        return buttonPanel;
    }

    //===========================================================

    private void updateButtonStates() {
        // Copy and Delete need one or more selected rows; Clone, Edit and the move buttons need
        // exactly one; New is never disabled here.
        int size = ruleList.getSelectedIndices().length;
        boolean ok = size > 0;
        copyButton.setEnabled(ok);
        deleteButton.setEnabled(ok);
        ok = size == 1;
        cloneButton.setEnabled(ok);
        editButton.setEnabled(ok);
        if (ok) {
            int index = ruleList.getSelectedIndex();
            moveUpButton.setEnabled(index > 0);
            // With 4 rules and index 3, 3 < 3 fails, so Down is disabled on the last row.
            moveDownButton.setEnabled(index < ruleModel.size() - 1);
        }
        else {
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
        }
        // Paste depends on the shared selection, not on this list, so it is re-evaluated on every
        // selection change.
        pasteButton.setEnabled(projectContext.getSelection().anyMatch(this));
    }

    //===========================================================

    public boolean accepts(Object object) {
        return object instanceof IteratorLocationRule;
    }

    //===========================================================

    private ElementType buildCombinedRule() {
        // Collects the parent target type (its members when it is a union) plus the types each
        // enabled rule resolves against it, and has the type registry merge them into one union
        // that the rule dialog receives.
        Vector list = new Vector();
        ElementType optionsContainer = getParentTargetType();
        if (optionsContainer != null) {
            if (optionsContainer.isUnion())
                ArrayUtil.addAll(list, 
                        ((UnionElementType)optionsContainer).getMembers());
            else
                list.add(optionsContainer);
        }
        for (Enumeration e = ruleModel.elements(); e.hasMoreElements(); ) {
            IteratorLocationRule r = (IteratorLocationRule)e.nextElement();
            // Disabled rules contribute no types to the combined type.
            if (r.isDisabled())
                continue;
            ArrayUtil.addAll(list, r.resolveTypes(optionsContainer));
        }
        ElementType combinedRule 
                           = projectContext.getTypeRegistry().makeUnionFromList(list);
        return combinedRule;
    }

    //===========================================================

    private void addRule() {
        // Remembered so the previous selection can be restored if the dialog is cancelled.
        int idx = ruleList.getSelectedIndex();
        int newIndex = ruleModel.size();
        IteratorLocationRule newRule = new IteratorLocationRule(projectContext.getTypeRegistry());
        // The blank rule is appended and selected before the dialog opens because an OK result
        // arrives in actionPerformed, which stores the dialog's rule at the selected index, here
        // the new rule's slot.
        ruleModel.addElement(newRule);
        ruleList.setSelectedIndex(newIndex);
        ruleList.ensureIndexIsVisible(newIndex);
        ruleList.requestFocus();

        LocationRuleDialog dialog = new LocationRuleDialog(
                                   parentPanel.getTabPage(),
                                   getParentTargetType(),
                                   newRule,  buildCombinedRule());
        dialog.addDialogListener(this);
        dialog.show();
        // On cancel the placeholder row is removed again and the earlier selection, focus and
        // scroll position are restored.
        if (!dialog.isOkPressed()) {
            ruleModel.remove(newIndex);
            ruleList.setSelectedIndex(idx);
            ruleList.ensureIndexIsVisible(idx);
            ruleList.requestFocus();
        }
    }

    //===========================================================

    private void editSelectedRule() {
        int index = ruleList.getSelectedIndex();
        if (index < 0)
            return;
        IteratorLocationRule rule 
                  = (IteratorLocationRule)ruleModel.get(index);

        // The dialog gets the model's own rule object; its result comes back through
        // actionPerformed, which sets it at the selected index and calls syncRules.
        LocationRuleDialog dialog = new LocationRuleDialog(
                                   parentPanel.getTabPage(),
                                   getParentTargetType(),
                                   rule, buildCombinedRule());
        dialog.addDialogListener(this);
        dialog.show();
    }

    //===========================================================

    private void duplicateSelectedRule() {
        int i =  ruleList.getSelectedIndex();
        if (i < 0)
            return;
        IteratorLocationRule newRule = (IteratorLocationRule)((IteratorLocationRule)
                            ruleModel.get(i)).clone();
        // The copy goes directly after its source; with 3 rules and index 2 selected, i becomes 3,
        // equal to the size, so it is appended instead.
        i++;
        if (i < ruleModel.size())
            ruleModel.add(i,  newRule);
        else
            ruleModel.addElement(newRule);
        ruleList.setSelectedIndex(i);
        ruleList.ensureIndexIsVisible(i);
        ruleList.requestFocus();
    }

    //===========================================================

    private void copySelectedRules() {
        Object[] objects = ruleList.getSelectedValues();
        SelectionState selection = projectContext.getSelection();
        // The shared selection is cleared and tied to this project before the chosen rules are
        // added.
        selection.reset();
        selection.setContext(projectContext);
        StringBuffer buffer = new StringBuffer();
        for (int i=0; i<objects.length; i++) {
            IteratorLocationRule r  = (IteratorLocationRule)objects[i];
            // The model's own instances go into the selection; pasteRules and replaceRules clone
            // them on the way back in.
            selection.add(r);
            if (i > 0)
                buffer.append(",\n");
            // The text copy joins each rule's toString with a comma and newline, so two rules A
            // and B give "A,\nB".
            buffer.append(r.toString());
        }
        SwingUtils.copyToClipboard(buffer.toString());
        // Enabled directly, since the selection now holds rules that accepts admits.
        pasteButton.setEnabled(true);
    }

    //===========================================================

    private void pasteRules() {
        // checkStockChanges can veto the paste, in which case nothing changes.
        if (!projectContext.checkStockChanges(this))
            return;

        int[] indices =  ruleList.getSelectedIndices();
        int i = 0;
        // Pasted rules go after the last selected row, or at the top when nothing is selected;
        // with rows 1 and 3 selected, insertion starts at 4.
        if (indices.length > 0)
            i =  indices[indices.length - 1] + 1;
        
        Vector list = projectContext.getSelection().filter(this);
        for (int j=0; j<list.size(); j++) {
            IteratorLocationRule rule = (IteratorLocationRule)list.get(j);
            // Offsetting by j keeps the pasted rules in their selection order.
            ruleModel.add(i + j, rule.clone());
        }
        // Selects the whole pasted block, from its last row back to its first.
        ruleList.setSelectionInterval(i + list.size() -1, i);
        ruleList.ensureIndexIsVisible(i);
        syncRules();
        ruleList.requestFocus();
    }

    //===========================================================

    private void replaceRules() {
        if (JOptionPane.showConfirmDialog(this, "Replace Rule?",
                "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                != JOptionPane.YES_OPTION)
           return;

        if (!projectContext.checkStockChanges(this))
            return;

        // The single selected row is the anchor: the first pasted rule overwrites it and the
        // others are inserted after it; with row 2 selected and three rules pasted, rows 2 to 4
        // end up holding them and are selected.
        int originalIndex =  ruleList.getSelectedIndex();
        int i = originalIndex;
        Vector v = projectContext.getSelection().filter(this);
        for (int j=0; j<v.size(); j++) {
            IteratorLocationRule r = (IteratorLocationRule)v.get(j);
            if (j == 0)
                ruleModel.set(originalIndex, r.clone());
            else
                ruleModel.add(++i, r.clone());
        }
        ruleList.setSelectionInterval(i, originalIndex);
        ruleList.ensureIndexIsVisible(originalIndex);
        syncRules();
        ruleList.requestFocus();
    }

    //===========================================================

    private void deleteSelectedRules() {
        int[] indices = ruleList.getSelectedIndices();
        String message;
        if (indices.length == 1) {
            message = "Delete Rule?";
        }
        else {
            message = Messages.format(
                    "%1% Rules will be deleted !\n\nWould you like to continue?",
                        String.valueOf(indices.length));
        }
        if (JOptionPane.showConfirmDialog(this, message,
               "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
               != JOptionPane.YES_OPTION)
            return;
        // Removes from the highest index down so earlier removals do not shift indices still to be
        // removed; getSelectedIndices returns them in ascending order.
        for (int i=indices.length; --i >=0; ) {
            ruleModel.removeElementAt(indices[i]);
        }
        // The new selection is where the last deleted row's successor now sits: its old index
        // minus the other deletions before it; deleting rows 1, 3 and 4 of 6 gives 4 - 2 = 2,
        // which now holds the old row 5.
        int size = indices.length - 1;
        int newIndex = indices[size] - size;
        // When the tail was deleted, newIndex equals the new size and steps back one; deleting
        // rows 4 and 5 of 6 gives 4, then 3. An emptied list gives -1 and no selection.
        if (newIndex == ruleModel.size())
            newIndex--;
        if (newIndex >= 0)
            ruleList.setSelectedIndex(newIndex);
        syncRules();
        ruleList.requestFocus();
    }
     
    //===========================================================
     
    private void swapRules(int index1, int index2) {
        // DefaultListModel.set returns the element it replaced, so the inner call moves index1's
        // rule to index2 and hands back index2's old rule for the outer call; both indices must be
        // in range, which the move buttons' enabling ensures.
        ruleModel.set(index1,
                  ruleModel.set(index2, ruleModel.get(index1)));
        ruleList.setSelectedIndex(index2);
        ruleList.ensureIndexIsVisible(index2);
        ruleList.requestFocus();
    }
     
    //===========================================================

    private void syncRules() {
        // Rebuilds the tree from the current rules; refreshTree, the constructor and most editing
        // actions call it after the model changes.
        ElementType optionsContainer = getParentTargetType();

        Vector v = IteratorLocationRule.resolveAll(
                     optionsContainer, ruleModel.elements());
     
        ElementType combinedRule = 
            projectContext.getTypeRegistry().makeUnionFromList(v);

        // With no rules the tree shows the parent type itself with the default views; otherwise it
        // shows the union of resolved types and also offers compatible types.
        if (ruleModel.isEmpty()) {
            targetTypeTree.setRootType(optionsContainer);
            targetTypeTree.setViews(null);
        }
        else {
            targetTypeTree.setRootType(combinedRule);
            targetTypeTree.setViews(
                   ElementTypeSelector.DEFAULT_VIEWS_WITH_COMPATIBLE);
        }
        // The current target type is kept unless it is missing, a wildcard or unrelated to the new
        // union; only then is a default chosen.
        if (targetType == null || targetType.isWildcard() 
                || !targetType.isRelatedTo(combinedRule)) {
            //-----------------------------------------------
            // build default target type
            //-----------------------------------------------
            v.clear();
            for (Enumeration e = ruleModel.elements();
                                   e.hasMoreElements(); ) {
                IteratorLocationRule rule 
                       = (IteratorLocationRule)e.nextElement();
                // The default target is built from enabled recursive rules only; if they yield no
                // types, the whole union is used.
                if (!rule.isRecursive() || rule.isDisabled())
                    continue;
                ArrayUtil.addAll(v, rule.resolveTypes(optionsContainer));
            }
            if (v.isEmpty()) {
                setTargetType(combinedRule);
            }
            else {
                setTargetType(
                    projectContext.getTypeRegistry().makeUnionFromList(v));
            }
        }
        // Done on every call so the tree's selection follows the target type even when that type
        // was kept.
        targetTypeTree.setSelectedType(targetType);
    }
     
    //===========================================================
        
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Dialog events carry the edited rule, which replaces the rule at the selected index;
        // addRule and editSelectedRule select that row before opening the dialog.
        if (source instanceof LocationRuleDialog) {
            ruleModel.set(ruleList.getSelectedIndex(),
                 ((LocationRuleDialog)source).getRule());
            syncRules();
            return;
        }
        String command = event.getActionCommand();

        // Buttons are matched by source and popup items by command; a button's default action
        // command equals its label, so "New..." and the others match either way.
        if (source == newButton || command == "New...") {
             addRule();
             return;
        }
        // The flag is flipped on the model's own instance and set back at the same index so the
        // list model fires a change and the row repaints.
        if (command == "Disabled") {
             int index =  ruleList.getSelectedIndex();
             IteratorLocationRule rule = (IteratorLocationRule)
                         ruleModel.get(index);
             rule.setDisabled(!rule.isDisabled());
             ruleModel.set(index, rule);
             syncRules();
             return;
        }
        if (source == editButton || command == "Edit...") {
             editSelectedRule();
             return;
        }
        if (source == cloneButton || command == "Clone") {
             duplicateSelectedRule();
             return;
        }
        if (source == copyButton || command == "Copy") {
             copySelectedRules();
             return;
        }
        if (source == pasteButton || command == "Paste") {
            pasteRules();
            return;
        }
        // Replace exists only in the popup, so only the command is checked.
        if (command == "Replace") {
            replaceRules();
            return;
        }
        if (source == deleteButton || command == "Delete") {
            deleteSelectedRules();
            return;
        }
        if (source == moveUpButton || command == "Move Up") {
            int i = ruleList.getSelectedIndex();
            // The Up and Down buttons and popup items are enabled only when the neighbouring index
            // exists.
            swapRules(i,  i-1);
            return;
        }
        if (source == moveDownButton || command == "Move Down") {
            int i = ruleList.getSelectedIndex();
            swapRules(i, i+1);
            return;
        }
        // Commands not handled here go to the target type panel.
        super.actionPerformed(event);
    }
    
    //===========================================================

    public void valueChanged(ListSelectionEvent event) {
        updateButtonStates();
    }

    //===========================================================

    protected void refreshTree(ElementType changedType) {
        syncRules();
    }

    //===========================================================

    protected void onInit() {
        updateButtonStates();
    }

    //===========================================================

    boolean isSettingsValid() {
        // With no rules the user is asked whether to save anyway, and that answer becomes the
        // result; otherwise the target type's validation decides.
        if (ruleModel.isEmpty()) {
            String message = Messages.format(
                 "%1%\n\nThe template with such a setting may not work properly!\n"
                    +"Would you like to save it anyway?", "No Location Rule(s) specified !");
            return com.syrenix.ui.SwingUtils.queryAncestor(newButton, message);
        }
        if (!validateTarget())
            return false;
        return true;
    }

    //===========================================================

    boolean applyChanges() {
        boolean applied = false;
        // The superclass is always applied first, so target changes are not skipped when the rules
        // are unchanged.
        if (super.applyChanges())
            applied = true;
        Vector v = ArrayUtil.toVector(ruleModel.elements());
        // Vector.equals compares element by element with equals, so the template is rewritten only
        // when the rules or their order differ.
        if (!v.equals(template.getElements())) {
            template.setElements(v);
            applied = true;
        }
        return applied;
    }

    //===========================================================

    protected void saveState(StateStore store) {
        super.saveState(store);
        int size = ruleModel.getSize();
        Vector v = new Vector(size);
        for (int i=0; i<size; i++) {
            IteratorLocationRule r = (IteratorLocationRule)ruleModel.getElementAt(i);
            // Stores clones so later edits to the list do not go through the stored objects.
            v.add(r.clone());
        }
        store.put(RULES_KEY, v);
    }

    //===========================================================

    protected void restoreState(StateStore store) {
        super.restoreState(store);
        // Rules are restored only when the shared selection's context is the type registry;
        // otherwise the list is left as it is.
        if (projectContext.getSelection().getContext() == projectContext.getTypeRegistry()) {
            Vector v = (Vector)store.get(RULES_KEY);
            ruleModel.clear();
            for (int i=0; i<v.size(); i++) {
                IteratorLocationRule r = (IteratorLocationRule)v.get(i);
                // Adds clones rather than the stored objects, matching saveState.
                ruleModel.addElement(r.clone());
            }
        }
    }

    //===========================================================

    protected void clearValues() {
        super.clearValues();
        ruleModel.clear();
    }

    //===========================================================

    protected boolean hasValue() {
        // True when the superclass reports a value or at least one rule is present.
        return super.hasValue() || !ruleModel.isEmpty();
    }

    //===========================================================

    private class RuleCellRenderer  extends DefaultListCellRenderer {
        private final int iconGap = 5;
        /**
         * Slot 0 is rewritten on every render with the border the default renderer chose, which
         * changes with focus, and slot 1 is a fixed 2-pixel left inset; combinedBorder is built
         * once from this same array.
         */
        private Border[] savedBorders  = new Border[2];
        private Border  combinedBorder;
        private Icon ruleIcon, disabledRuleIcon;

        public RuleCellRenderer() {
            savedBorders[1] = BorderFactory.createEmptyBorder(0, 2, 0 ,0);
            combinedBorder = SwingUtils.combineBorders(savedBorders);
            setIconTextGap(iconGap);
            ruleIcon = projectContext.getResourceLoader().getIcon(
                      "com/syrenix/icons/dialogs/recursive-rule.gif");
            disabledRuleIcon = com.syrenix.ui.SwingUtils.createDisabledIcon(ruleIcon);
        }

        public Component getListCellRendererComponent(JList list, Object value,
                                int index, boolean isSelected, boolean cellHasFocus) {
            IteratorLocationRule rule = (IteratorLocationRule)value;
            JLabel label = (JLabel)super.getListCellRendererComponent(list,
                                       value, index, isSelected, cellHasFocus);
            savedBorders[0] = label.getBorder();
            label.setBorder(combinedBorder);
            // Disabled rules are drawn greyed out by disabling the label.
            label.setEnabled(!rule.isDisabled());
            Icon icon = null;
            // Only recursive rules get an icon, with the greyed variant for disabled ones; setting
            // it also as the disabled icon lets a disabled label show that prepared image.
            if (rule.isRecursive())
                icon = rule.isDisabled() ? disabledRuleIcon : ruleIcon;
            label.setIcon(icon);
            label.setDisabledIcon(icon);
            return label;
        }
    }

}

//=============================================================
