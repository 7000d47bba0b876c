/*
 * Provides the "Targets" settings tab, where the user views and edits a hypertext holder's anchor
 * targets in a three-column table. The panel works on its own list, filled with clones of the
 * holder's targets. Each command (new, edit, clone, copy, paste, replace, delete, move, disable)
 * changes that list, fires the matching table model event, resizes the affected rows and sets
 * targetsModified. Buttons, the row popup and the New popup all report to actionPerformed, which
 * dispatches by event source or action command. The list is written back to the holder only in
 * isDataValid, and only after a change.
 */
package com.syrenix.hypertext;

import com.syrenix.editor.EditFlags;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.SelectionState;
import com.syrenix.gui.settings.ContextElementEditor;
import com.syrenix.gui.settings.DescriptionEditor;
import com.syrenix.ui.BaseDialog;
import com.syrenix.ui.MultiLineCellRenderer;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.element.AnchorTarget;
import com.syrenix.element.HypertextHolder;
import com.syrenix.element.HyperKey;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.ElementList;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.api.flexquery.FlexQueryTypes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

// Panel to edit AnchorTargets for HyperText Element

class HyperTargetsPanel extends SettingsPanel implements ListSelectionListener {
    /**
     * Returned as the display name by getDisplayName.
     */
    public static final String SIGNATURE = "03101523";
    
    private HypertextHolder element;
    /**
     * Set by each command that changes the list and by the edit dialog callback in
     * actionPerformed; isDataValid writes the list back only when this is true.
     */
    private boolean targetsModified = false;
    /**
     * Working list shown by the table; table row i is element i of this list.
     */
    private ElementList targets;
    private TargetTableModel tableModel;
    private JTable table;
    /**
     * Kept in a field so updateRowHeight can measure rows with the same renderer the table paints
     * with.
     */
    private MultiLineCellRenderer cellRenderer;
    private JButton newButton, editButton;
    private JButton copyButton, cloneButton;
    private JButton pasteButton, deleteButton;
    private JButton upButton, downButton;
    /**
     * Each label also serves as the action command of its menu item, and actionPerformed compares
     * commands against these constants.
     */
    private static final String GENERIC_TARGET_LABEL = "Generic Target...";
    private static final String DETAIL_LABEL = "Context Element's Detail...";
    private static final String SUMMARY_LABEL = "Context Element's Summary...";
    private static final String IMAGE_LABEL = "Context Element's Image...";
    
    
    /**
     * Popup opened by the New... button; it gets the same pattern items as the New submenu of the
     * row popup.
     */
    private SwingUtils.PopupMenu popupMenu; 
    
    /**
     * Key under which saveSettingsTo stores, and loadSettingsFrom reads, the target list.
     */
    private static final int defaultIndex = 0;
    
    HyperTargetsPanel(MainWindow application, HypertextHolder element) {
        super(application);
        setTabName("Targets");
        this.element = element;
        // The holder's root rule becomes the context passed to each ContextElementEditor page.
        this.context = element.getRootRule();
    
        setLayout(new BorderLayout(0, 6));
        setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));
    
        add(new JScrollPane(createTable()), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);
        
        // Called last because it reads the table selection and every button, which the two calls
        // above create.
        updateButtonStates();
    }
    
    // Override
    public String getDisplayName() {
        // Returns the SIGNATURE constant, not the tab name set in the constructor.
        return SIGNATURE;
    }
    

    
    private JTable createTable() {
        // Fill targets list with copies
        targets = new ElementList();
        // Each holder target is cloned into the working list, so commands act on the clones and
        // the holder keeps its own objects until isDataValid.
        Enumeration e = element.getTargets().elements();
        while(e.hasMoreElements()) {
            AnchorTarget target = (AnchorTarget)e.nextElement();
            targets.add(target.clone());
        }  
        
        // Create table model
        tableModel = new TargetTableModel();
            
        // Create table
        table = new JTable(tableModel);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setShowGrid(true);
        
        // Row renderer
        cellRenderer = new MultiLineCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {        
                // The icon column gets a spacing of 1 and the text columns 0; hasFocus is always
                // passed on as false.
                this.setSpacing(column == 2 ? 1 : 0);            
                Component c = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
                // Rows whose target is splittable are rendered as disabled; this is the state that
                // the popup's Disabled item toggles.
                c.setEnabled(!((AnchorTarget)targets.get(row)).isSplittable());
                return c;
            }
        };
        // Registered for the vector class because TargetTableModel reports that class for every
        // column.
        table.setDefaultRenderer(FlexQueryTypes.VECTOR_CLASS, cellRenderer);
        
        // Resize columns         
        JTableHeader header = table.getTableHeader();
        header.setResizingAllowed(true);
        header.setReorderingAllowed(false);
              
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(25);   // #
        columnModel.getColumn(1).setPreferredWidth(500);  // TypeName + Keys      
        columnModel.getColumn(2).setPreferredWidth(23);   // Is Splittable
       
        
        // Configure selection    
        ListSelectionModel selModel = table.getSelectionModel();
        selModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        selModel.addListSelectionListener(this);
        
        // Add mouse listener
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // A right press first moves the selection to the clicked row, unless that row is
                // already selected, so the popup acts on it without dropping a multi-row
                // selection.
                if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
                    int index = table.rowAtPoint(e.getPoint());
                    if (index >= 0 && !table.isRowSelected(index)) { 
                        table.setRowSelectionInterval(index, index);
                    }
                }
                // Popup triggers are checked on both press and release because platforms differ in
                // which event reports isPopupTrigger.
                handlePopup(e);
            }
            
            public void mouseReleased(MouseEvent e) {
                handlePopup(e);
            }
            
            private void handlePopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    // No popup appears without a selection, so the popup's Copy and Delete items
                    // need no enabling check.
                    if (table.getSelectedRow() >= 0) {
                        table.requestFocus();
                        SwingUtils.showPopup(createRowPopupMenu(), e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
            
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // A left double click opens the edit dialog for the selected row.
                    if (e.getClickCount() > 1) {
                        editSelected();     
                        return;                        
                    }
                }
            }
        });
            
        // Set table size
        Dimension size = table.getPreferredScrollableViewportSize();
        // The viewport is sized to five rows of the default height; real rows can be taller after
        // updateRowHeight.
        size.height = table.getRowHeight() * 5;
        table.setPreferredScrollableViewportSize(size);
        
        // This holds the row count; each row is sized to its multi-line content.
        int columnCount = tableModel.getRowCount();
        for(int i=0; i < columnCount; i++) {
            updateRowHeight(i);
        }
        
        return table;
    }
   
    
    private void scrollToRow(int rowIndex) {
        table.scrollRectToVisible(table.getCellRect(rowIndex, 0, true));
    }
    
    private void selectRow(int rowIndex) {
        // A negative index, such as -1 from getSelectedRow when nothing is selected, leaves the
        // selection unchanged.
        if (rowIndex >= 0) {
            table.setRowSelectionInterval(rowIndex, rowIndex);
            scrollToRow(rowIndex);
        }
    }
    
    private void updateRowHeight(int rowIndex) {
        // Height is taken from column 1 only, the multi-line description and key column, by asking
        // the renderer for its preferred size with that row's value.
        Object value = tableModel.getValueAt(rowIndex, 1);
        Component c = cellRenderer.getTableCellRendererComponent(table, value, false, false, rowIndex, 1);
        table.setRowHeight(rowIndex, c.getPreferredSize().height);
    }

    
    
    private JPopupMenu createRowPopupMenu() {
        // True only when exactly one row is selected; index is the lowest selected row, or -1 when
        // nothing is selected.
        boolean isSelected = table.getSelectedRowCount() == 1;    
        int index = table.getSelectedRow();
         
        // Can paste flagged targets
        SelectionState selection = application.getSelection();
        // Paste and Replace are offered only when the application selection holds HYPER_TARGET
        // instances, for example after copySelected.
        boolean canPaste = selection.hasInstance(EditFlags.HYPER_TARGET);
        
        JPopupMenu popup = new JPopupMenu();
        JMenu menu;
        JMenuItem item;
                
        // New  
        menu = new JMenu("New");
        addTargetByPatternItems(menu);
                       
        popup.add(menu);  
        popup.addSeparator(); 
        
        // Disabled
        item = new JCheckBoxMenuItem("Disabled", isSelected && ((AnchorTarget)targets.get(index)).isSplittable());
        item.setActionCommand("Disabled");
        item.addActionListener(this);
        item.setEnabled(isSelected);
        popup.add(item); 
          
        // Edit...            
        item = new JMenuItem("Edit...");
        item.setActionCommand("Edit...");
        item.addActionListener(this);   
        item.setEnabled(isSelected);
        popup.add(item); 

        popup.addSeparator();
        
        // Move Up         
        item = new JMenuItem("Move Up", application.toolIcons.moveUpIcon);
        item.setActionCommand("Move Up");
        item.addActionListener(this);
        // Each move item needs exactly one selected row that has a neighbour in its direction,
        // matching the checks in updateButtonStates.
        item.setEnabled(isSelected && index > 0);
        popup.add(item);
         
         
        // Move Down 
        item = new JMenuItem("Move Down", application.toolIcons.moveDownIcon);
        item.setActionCommand("Move Down");
        item.addActionListener(this);
        item.setEnabled(isSelected && index < targets.size() - 1);
        popup.add(item);

        popup.addSeparator();
 
        // Copy
        item = new JMenuItem("Copy");
        item.setActionCommand("Copy");
        item.addActionListener(this);
        popup.add(item);
    
        // Clone
        item = new JMenuItem("Clone");
        item.setActionCommand("Clone");
        item.addActionListener(this);
        item.setEnabled(isSelected);
        popup.add(item);
        
        // Paste
        item = new JMenuItem("Paste");
        item.setActionCommand("Paste");
        item.addActionListener(this);
        item.setEnabled(canPaste);
        popup.add(item);
    
        // Replace        
        item = new JMenuItem("Replace");
        item.setActionCommand("Replace");
        item.addActionListener(this);
        item.setEnabled(canPaste && isSelected);
        popup.add(item); 
       
        popup.addSeparator();
        
        // Delete            
        item = new JMenuItem("Delete");
        item.setActionCommand("Delete");
        item.addActionListener(this);
        popup.add(item);
        
        return popup;
    }
    
    
    /**
     * The pattern items go into a Target by Pattern submenu of parent; the separator and the
     * generic item go into parent itself.
     */
    private void addTargetByPatternItems(JComponent parent) {
        JMenu menu = new JMenu("Target by Pattern"); 
        parent.add(menu);
         
        JMenuItem item;    
        
        // DETAIL_LABEL
        item = new JMenuItem(DETAIL_LABEL);
        item.setActionCommand(DETAIL_LABEL);
        item.addActionListener(this);
        menu.add(item); 
        
        // SUMMARY_LABEL
        item = new JMenuItem(SUMMARY_LABEL);
        item.setActionCommand(SUMMARY_LABEL);
        item.addActionListener(this);
        menu.add(item);
                
        // IMAGE_LABEL
        item = new JMenuItem(IMAGE_LABEL);
        item.setActionCommand(IMAGE_LABEL);
        item.addActionListener(this);
        menu.add(item);
        
        // JComponent has no addSeparator, so parent is cast; any parent that is not a JMenu must
        // be a JPopupMenu.
        if(parent instanceof JMenu)
            ((JMenu) parent).addSeparator();
        else
            ((JPopupMenu) parent).addSeparator();
        
        // GENERIC_TARGET_LABEL
        item = new JMenuItem(GENERIC_TARGET_LABEL);
        item.setActionCommand(GENERIC_TARGET_LABEL);
        item.addActionListener(this);
        parent.add(item);
    }
    
   
    
    private JPanel createButtonPanel() {
        // Create popup menu  
        popupMenu = new SwingUtils.PopupMenu();  
        addTargetByPatternItems(popupMenu); 
        
        // Create buttons
        newButton = new JButton("New...") {
            // Forward key events to the popup menu while it is visible
            protected void processKeyEvent(KeyEvent e) {
                // While the New popup is open, key presses on the button go to the popup, so its
                // items can be chosen with the keyboard.
                if(popupMenu.isVisible())
                    popupMenu.processKeyEvent(e);
                else
                    super.processKeyEvent(e);
            }
        }; 
        
        editButton = new JButton("Edit...");
        
        copyButton = new JButton("Copy");
        cloneButton = new JButton("Clone");
        
        pasteButton = new JButton("Paste");
        deleteButton = new JButton("Delete");
      
        upButton = new JButton("Up"); 
        downButton = new JButton("Down"); 
        
        // Buttons are laid out in this order with a 5 pixel strut between neighbours, and each one
        // reports to actionPerformed.
        JButton [] buttons = {newButton, editButton, copyButton, cloneButton, pasteButton, deleteButton, upButton, downButton};
        
        
        Insets margin = new Insets(1, 7, 1, 7);
        Box box = Box.createHorizontalBox();
        for(int i=0; i < buttons.length; i++) {
            JButton button = buttons[i];
            button.setMargin(margin);
            button.addActionListener(this);
            
            // Make gap between buttons
            if(i > 0)
                box.add(Box.createHorizontalStrut(5));
                
            box.add(button);
        }

        JPanel panel = new JPanel(new ColumnLayout(1, 4));
        panel.add(box);    
        return panel;
    }
   
    private void updateButtonStates() {
        // Copy and Delete work on any number of selected rows; Clone, Edit and the move buttons
        // need exactly one.
        int cnt = table.getSelectedRowCount();
        boolean anySelected = cnt > 0;
        
        copyButton.setEnabled(anySelected);
        deleteButton.setEnabled(anySelected);
        
        boolean isSelected = cnt == 1;
        cloneButton.setEnabled(isSelected);
        editButton.setEnabled(isSelected); 
        
        if(isSelected) {
            int index = table.getSelectedRow();
            upButton.setEnabled(index > 0);
            // With 4 targets, selecting row 0 disables Up and selecting row 3 disables Down.
            downButton.setEnabled(index < targets.size() - 1);
        } else {
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        }
            
        // Can paste flagged targets
        SelectionState selection = application.getSelection();
        boolean canPaste = selection.hasInstance(EditFlags.HYPER_TARGET);
        pasteButton.setEnabled(canPaste);
    }  
  

    // -------------------- Commands ----------------------

    private void addTarget(AnchorTarget target) {
        // The new target is appended and selected before the dialog opens, so the dialog branch of
        // actionPerformed, which refreshes the selected row, finds this row.
        int oldSelection = table.getSelectedRow();
        int index = targets.size();
            
        targets.add(target);
        tableModel.fireTableRowsInserted(index, index);
        updateRowHeight(index);
        selectRow(index);  
            
        // Call edit dialog
        TabbedDialog dlg = createTargetDialog(target, true);
        dlg.displayDialog(true);   
        
        // If the dialog was not applied, the appended row is removed and the previous selection
        // restored; selectRow ignores -1 when nothing was selected before.
        if(!dlg.isApplied()) {
            // Canceled
            targets.remove(target);
            tableModel.fireTableRowsDeleted(index, index);
            selectRow(oldSelection);
        }
        
        table.requestFocus();
    }

    private void editSelected() {
        int index = table.getSelectedRow();
   
        if (index >= 0) {
            // The target is edited in place in the working list; the row refresh and
            // targetsModified come from the dialog callback in actionPerformed.
            AnchorTarget target = (AnchorTarget)targets.get(index);
            
            // Call edit dialog
            TabbedDialog dlg = createTargetDialog(target, false);
            dlg.displayDialog(false);          
                       
            table.requestFocus();
        }
    }
    
    
    /**
     * flag is true for a newly added target and is passed both to TargetSettingsPanel and to
     * addPageWithFlag.
     */
    private TabbedDialog createTargetDialog(AnchorTarget target, boolean flag) {
        MainWindow appFrame = getApplication();
        
        // Create dialog
        TabbedDialog dlg = new TabbedDialog(appFrame, "Hypertext Target");
        
        // Add Description
        dlg.addPage(new DescriptionEditor(appFrame, target));
        
        // Add ContextElement  
        dlg.addPage(new ContextElementEditor(appFrame, target, context));

        // Add HyperKey page
        dlg.addPageWithFlag(new TargetSettingsPanel(this, target, flag), flag);
        // Registered so dialog events reach actionPerformed, whose BaseDialog branch refreshes the
        // selected row.
        dlg.addDialogListener(this);        
        
        // Set dialog "sticky" position          
        dlg.setLayoutKey(dlg.getTitle());
        dlg.restoreBounds(500, 500, 750, 650); 
        
        return dlg;
        
    }
    
    private void duplicateSelected() {
        int index = table.getSelectedRow();
   
        if (index >= 0) {
            AnchorTarget target = (AnchorTarget)targets.get(index);
            // The clone is inserted right after the original and then selected; cloning row 2 of 5
            // gives a new row 3 and shifts the old rows 3 and 4 down.
            targets.add(index+1, target.clone());     
  
            tableModel.fireTableRowsInserted(index+1, index+1);
            updateRowHeight(index+1);
            selectRow(index+1);  
            
            table.requestFocus();
            targetsModified = true;         
        }
    }    
    
    
    private void copySelected() {
        int[] indices = table.getSelectedRows();
        
        // Fill multi object selection
        SelectionState selection = application.getSelection();
        // The application selection is cleared first, so after copying it holds only clones of the
        // rows copied here.
        selection.reset();
        selection.setContext(application);
        
        StringBuffer buf = new StringBuffer();
        for(int i=0; i < indices.length; i++) {
            AnchorTarget target = (AnchorTarget)targets.get(indices[i]);
            selection.add(target.clone());
            
            // Collect script body into string buffer 
            appendTargetBody(buf, target); 
        } 
        
        // Copy to clipboard
        SwingUtils.copyToClipboard(buf.toString());        
        // Paste is enabled directly, because the application selection now holds the copied
        // targets.
        pasteButton.setEnabled(true);
    }
     
      
    /**
     * Writes one findHyperTarget(Array(...)) call with one key expression per line, each indented
     * four spaces; a detail pattern target gives the lines contextElement.id, and "detail" inside
     * the Array. A target with null items gives an empty Array.
     */
    private void appendTargetBody(StringBuffer buf, AnchorTarget target) {
        HyperKey[] items = target.getItems();
        buf.append("findHyperTarget (\n  Array (\n");
        for (int i=0; items != null && i < items.length; i++) {
            if (i > 0)
                buf.append(",\n");

            Messages.appendRepeated(buf, ' ', 4);
            buf.append(items[i].expression);
        }
        buf.append("\n  )\n)\n");
    }
            
    
    private void pasteTargets() {
        // Nothing is pasted when checkStockChanges returns false.
        if (!application.checkStockChanges(this)) return;
        
        int[] indices = table.getSelectedRows();
        // Insertion goes after the last selected row, or at the end when nothing is selected:
        // size()-1 plus the increment below gives size().
        int index = indices.length > 0 ? indices[indices.length-1] : targets.size() - 1;
        
        int oldIndex = index;
        index++;
        
        // Insert flagged targets after the selected row
        Vector v = application.getSelection().filterByClass(EditFlags.HYPER_TARGET);
        // Each flagged target is inserted as a clone; with rows 1 and 3 selected and two flagged
        // targets, they land at rows 4 and 5.
        for (int i=0; i < v.size(); i++) {
            AnchorTarget target = (AnchorTarget)v.get(i);
            targets.add(index, target.clone());
            
            tableModel.fireTableRowsInserted(index, index);
            updateRowHeight(index);

            index++;
        }
        // After the loop index is one past the last insert; stepping back makes it the last
        // inserted row, the end of the selection range.
        --index;  // Last inserted item

        // Select pasted range 
        table.setRowSelectionInterval(oldIndex+1, index);
        scrollToRow(oldIndex+1);
        table.requestFocus();         
        targetsModified = true;
    }
    
    
    private void replaceTargets() {
        String msg = "Replace HyperTarget?";
        // Confirmation comes before checkStockChanges; declining either one leaves the list
        // unchanged.
        if (JOptionPane.showConfirmDialog(this, msg, "Confirmation", 
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
        {
            return;
        }
        if (!application.checkStockChanges(this)) return;

        // Replace selected targets
        int index, orgIndex;
        // Only the lowest selected row is replaced, even when several rows are selected.
        index = orgIndex = table.getSelectedRow();

         // Replace selected target by flagged targets
        Vector v = application.getSelection().filterByClass(EditFlags.HYPER_TARGET);
        for (int i=0; i < v.size(); i++) {
            AnchorTarget target = (AnchorTarget)v.get(i);
            
            // The first flagged target overwrites that row and the rest are inserted after it:
            // with row 2 selected and three flagged targets, row 2 is replaced, rows 3 and 4 are
            // new, and rows 2 to 4 end up selected.
            if (i == 0) {
                targets.set(orgIndex, target.clone());   
                tableModel.fireTableRowsUpdated(orgIndex, orgIndex);
                updateRowHeight(orgIndex);
            } else {
                index++;
                targets.add(index, target.clone());   
                tableModel.fireTableRowsInserted(index, index);
                updateRowHeight(index);
            }
        }

        // Select pasted range 
        table.setRowSelectionInterval(orgIndex, index);
        scrollToRow(orgIndex);
        table.requestFocus();
        targetsModified = true;
    }
    
    
    private void deleteSelected() {
        int[] indices = table.getSelectedRows();
        
        // Fill temporary vector of targets
        Vector selectedItems = new Vector();
        for(int i=0; i < indices.length; i++) {
            AnchorTarget target = (AnchorTarget)targets.get(indices[i]);
            selectedItems.add(target);
        }  
        
        // Get confirmation
        String msg;
        if (indices.length == 1)
            msg = "Delete HyperTarget?";
        else
            msg = Messages.format("%1% HyperTargets will be deleted !\n\nWould you like to continue?", 
                        String.valueOf(indices.length));
               
        if (JOptionPane.showConfirmDialog(this, msg, "Confirmation", 
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) 
        {
            return;
        }
        
        Vector ii = ArrayUtil.toVector(indices);
        // Indices are sorted ascending so the loop below can report deletions from the highest row
        // down.
        Collections.sort(ii); 
        
        // Walk through temporary vector
        int minIndex, k = ii.size();
        Enumeration e = selectedItems.elements();
        while(e.hasMoreElements()) {
            AnchorTarget target = (AnchorTarget)e.nextElement();
            
            // Remove target and report a deleted row, last index first
            targets.remove(target);
            // Each pass reports the next highest index still left; with rows 1 and 4 selected, row
            // 4 is reported first, then row 1, so no reported index has already shifted.
            minIndex = --k;  
            
            minIndex = ((Integer)ii.get(minIndex)).intValue();
            tableModel.fireTableRowsDeleted(minIndex, minIndex);
        }

        targetsModified = true;
    }
    
    
    
    private void moveRow(int srcIndex, int dstIndex) {
        // Callers pass the selected row and its neighbour above or below, so refreshing these two
        // rows covers the change.
        ArrayUtil.move(targets, srcIndex, dstIndex);
            
        tableModel.fireTableRowsUpdated(srcIndex, srcIndex);
        updateRowHeight(srcIndex);
        
        tableModel.fireTableRowsUpdated(dstIndex, dstIndex);
        updateRowHeight(dstIndex);
        
        selectRow(dstIndex);
        table.requestFocus();
        targetsModified = true;   
    }
    // ===========================================================     
 

    
    
    // Perform button click   
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        
        // Ok button is clicked from edit dialog
        if (source instanceof BaseDialog) {
            // A dialog event marks the edit of the selected row as applied: the row is repainted
            // and resized and the list marked modified. This depends on the selection staying on
            // the edited row while the dialog is open.
            int index = table.getSelectedRow();
            tableModel.fireTableRowsUpdated(index, index);
            updateRowHeight(index);
            targetsModified = true;
            return;
        }
        
        // Commands are compared with ==, which works because each item's action command was set
        // from the same string literal or constant, and Java interns equal literals.
        String command = e.getActionCommand();

        if (source == newButton) {   
            // The New popup opens above the button, since its y offset is minus its own preferred
            // height.
            SwingUtils.showPopup(popupMenu, newButton, 0, -popupMenu.getPreferredSize().height);
            
        } else if (command == "Disabled") {
            // Toggles isSplittable of the lowest selected row; the menu item is enabled only when
            // exactly one row is selected.
            int index = table.getSelectedRow();
            AnchorTarget target = (AnchorTarget)targets.get(index);
            target.setSplittable(!target.isSplittable());
            tableModel.fireTableRowsUpdated(index, index);
            
            targetsModified = true;  
            
        } else if (source == editButton || command == "Edit...") {
            editSelected();
               
        } else if (source == cloneButton || command == "Clone") {
            duplicateSelected();   
                    
        } else if (source == copyButton || command == "Copy") {
            copySelected();                       
        
        } else if (source == pasteButton || command == "Paste") {
            pasteTargets();

        } else if (command == "Replace") {
            replaceTargets();
                    
        } else if (source == deleteButton || command == "Delete") {
            deleteSelected();       
            
        } else if (source == upButton || command == "Move Up") {
            // Up and Down depend on the button and menu enabling to keep the target row in range.
            moveRow(table.getSelectedRow(), table.getSelectedRow()-1);
                    
        } else if (source == downButton || command == "Move Down") {          
            moveRow(table.getSelectedRow(), table.getSelectedRow()+1);
        
        } else if (command == GENERIC_TARGET_LABEL) {
            // Create empty target 
            addTarget(new AnchorTarget());
            
        } else if (command == DETAIL_LABEL) {
            // Create target by pattern 
            AnchorTarget target = new AnchorTarget();
            // Each pattern target gets two keys: contextElement.id and a quoted string, here
            // detail.
            target.setItems(new HyperKey[] {new HyperKey("contextElement.id"), new HyperKey("\"detail\"")});
            addTarget(target);

        } else if (command == SUMMARY_LABEL) {
            // Create target by pattern 
            AnchorTarget target = new AnchorTarget();
            target.setItems(new HyperKey[] {new HyperKey("contextElement.id"), new HyperKey("\"summary\"")});
            addTarget(target);
            
        } else if (command == IMAGE_LABEL) {
            // Create target by pattern 
            AnchorTarget target = new AnchorTarget();
            target.setItems(new HyperKey[] {new HyperKey("contextElement.id"), new HyperKey("\"image\"")});
            addTarget(target);
            
        } else {
            // Any other event goes to SettingsPanel.
            super.actionPerformed(e);        
        }
        
    }
  
    
    // Select item from table
    public void valueChanged(ListSelectionEvent e) {
        // Each selection change re-evaluates which buttons are enabled.
        updateButtonStates();
    }

    
    // Override
    protected void onActivate() {
        // Refreshed on activation because the application selection, and with it Paste, may have
        // changed since the last table selection event.
        updateButtonStates();        
    }
    
    
    // Override
    // Apply the edited targets to the element,
    // return true if form is modified 
    public boolean isDataValid() {
        // Writes the working list to the holder only when a command changed it; the return value
        // reports whether that happened.
        if (targetsModified) {           
            // Set new targets
            element.setTargets(targets);        
            return true;
        }
        
        return false;
    }
    
    
    // Override
    // Save a copy of the targets
    protected void saveSettingsTo(StateStore store) {
        // Stores a new list built from clones rather than the working list itself.
        int n = targets.size();
        
        ElementList newList = new ElementList(n);
        for(int i=0; i < n; i++) 
            newList.add(((AnchorTarget)targets.get(i)).clone());
       
        store.put(defaultIndex, newList);
    }
    
    
    // Override
    // Load targets from the store
    protected void loadSettingsFrom(StateStore store) {
        // Existing rows are removed first and reported as one deleted range from 0 to n-1.
        int n = targets.size();
        if (n > 0) {
            targets.clear();
            tableModel.fireTableRowsDeleted(0, n-1);
            targetsModified = true;
        }
        
        // Each stored target is cloned again, so the table does not receive the store's objects;
        // because the list was just cleared, rows are appended and reported one by one from index
        // 0.
        ElementList newList = (ElementList)store.get(defaultIndex);
        n = newList.size();
        if (n > 0) {
            for (int i=0; i < n; i++) {
                AnchorTarget target = (AnchorTarget)newList.get(i);
     
                // Append item to table
                targets.add(target.clone());
                tableModel.fireTableRowsInserted(i, i);
                updateRowHeight(i);
            }
            // Loading marks the list modified whenever it removed rows or added any.
            targetsModified = true;
        } 
    }
    
    
    // Override
    public void resetSettings() {
        // Clearing a list that is already empty does not set targetsModified.
        int n = targets.size();
        if (n > 0) {
            targets.clear();
            tableModel.fireTableRowsDeleted(0, n-1);
            targetsModified = true;
        }
    }
    
    
    // Override
    public boolean canCopy() {
        // True when there is at least one target.
        return targets.size() > 0;
    }    
    
    
    // ==================================================
    private class TargetTableModel extends AbstractTableModel {  
        /**
         * Column 0 holds the row number, column 1 the type name and keys, column 2 the splittable
         * icon.
         */
        private String[] columnNames = {"#", "Description/Keys", "?"};
        /**
         * Created on first use in getValueAt and reused after that.
         */
        private Color highlightColor = null;
                  
        // Override
        public int getColumnCount() {
            return columnNames.length;
        }
    
        // Override
        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }
      
        // Override
        public Class getColumnClass(int columnIndex) {
            // All columns use the multi-line renderer
            return FlexQueryTypes.VECTOR_CLASS;
        }
       
        // Override
        public int getRowCount() {
            return targets.size();
        }
 
        // Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            AnchorTarget target = (AnchorTarget)targets.get(rowIndex);

            // Each cell value is a Vector of lines for the multi-line renderer.
            Vector v = new Vector();
            switch(columnIndex) {
                case 0: // Number: 1. 2. 3. 
                    // Rows are numbered from 1, so row index 0 shows 1.
                    v.add(Messages.format("%1%.", String.valueOf(rowIndex+1)));
                    break;
                    
                case 1: { // TypeName + HyperKeys
                    String typeName = target.getTypeName();
                    // A type name with text becomes the first line, translated and drawn in the
                    // highlight color.
                    if(Messages.hasText(typeName)) {
                        typeName = Messages.translate(typeName.trim());     
                        if(highlightColor == null) highlightColor = new Color(0x338080);
                        v.add(new MultiLineCellRenderer.StyledText(typeName, highlightColor));
                    }
                    
                    HyperKey[] items = target.getItems(); 
                    if (items != null) { 
                        for(int i=0; i < items.length; i++) {
                            // Each key expression becomes its own line; a null display text shows
                            // as ???.
                            String value = com.syrenix.ui.SwingUtils.toDisplayText(items[i].expression);
                            if (value == null) value = "???";
                                      
                            // Keys are numbered only when there are several: two keys show as key1
                            // { ... } and key2 { ... }, and a single key shows as key { ... }.
                            if (items.length > 1)
                                v.add(Messages.format("key%2%  { %1% }", value, String.valueOf(i+1)));
                            else
                                v.add(Messages.format("key  { %1% }", value));
                        }
                    }
                    
                    // A target with no type name and no keys still shows one line, ???.
                    if (v.isEmpty())
                        v.add("???");
                    
                } break;
                     
                case 2: { // isKeepTogether
                    // The icon appears only for keep-together targets and is checked when the
                    // target is splittable; all other targets get an empty cell.
                    if(target.isKeepTogether()) {
                        Icon icon = target.isSplittable() ? application.toolIcons.checkedIcon : application.toolIcons.uncheckedIcon;        
                        v.add(icon);
                    }
                } break;
            }   
            
            return v;
        }
     
    } // TargetTableModel
} // HyperTargetsPanel
