package com.syrenix.entryeditor;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.ElementList;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.gui.components.MultiLineCellRenderer;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.element.Element2;
import com.syrenix.element.HyperKey;
import com.syrenix.section.Target;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.Clipboard;
import com.syrenix.ui.Flags;
import com.syrenix.ui.context.DescriptionPanel;
import com.syrenix.ui.context.EnablingContextPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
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

/**
 * Settings page listing the hypertext targets of a section.
 */

class HyperTargetsPanel extends SettingsPanel implements ListSelectionListener {

   /**
    * Identifier of this page
    */
   public static final String TYPE_CODE = "03101523";

   /**
    * The element whose targets are being edited
    */
   private Element2 section;

   /**
    * Dirty state; set to true whenever any change is made to the targets
    */
   private boolean modified = false;

   /**
    * Runtime collection of Target objects
    */
   private ElementList targets;

   /**
    * Table model
    */
   private TargetTableModel tableModel;
   private JTable table;

   /**
    * Table cell renderer for multi-line rows
    */
   private MultiLineCellRenderer cellRenderer;


   /**
    * Button for creating a new target and adding it to the table
    */
   private JButton newButton;

   /**
    * Button for editing the selected target
    */
   private JButton editButton;

   /**
    * Button for copying one or more selected targets to the clipboard
    */
   private JButton copyButton;

   /**
    * Button for creating a copy of the selected target
    */
   private JButton cloneButton;

   /**
    * Button for pasting one or more targets after the last selected row, or at the
    * end of the table if no row is selected
    */
   private JButton pasteButton;

   /**
    * Button for deleting the selected targets
    */
   private JButton deleteButton;

   /**
    * Button for moving the selected target one row up
    */
   private JButton upButton;

   /**
    * Button for moving the selected target one row down
    */
   private JButton downButton;


   private static final String GENERIC_TARGET_LABEL = "Generic Target...";
   private static final String CONTEXT_DETAIL_LABEL = "Context Element's Detail...";
   private static final String CONTEXT_SUMMARY_LABEL = "Context Element's Summary...";
   private static final String CONTEXT_IMAGE_LABEL = "Context Element's Image...";

   /**
    * Popup menu for selecting the type of target to create
    */
   private SwingUtils.ContextPopup contextMenu;


   private static final int INITIAL_INDEX = 0;


   /**
    * Constructor; creates the Hypertext Targets panel.
    */
   HyperTargetsPanel (AppContext app, Element2 section) {
      super(app);
      setHelpTopic("Targets");
      this.section = section;
      document = section.getDocument();

      // Components layout
      setLayout(new BorderLayout(0, 6));
      setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));
      add(new JScrollPane(createTable()), BorderLayout.CENTER);
      add(createButtonPanel(), BorderLayout.SOUTH);

      // This must run after both the table and the buttons exist, since it reads the selection and
      // sets the button states.
      updateButtonStates();
   }


   @Override
   public String getTabId()
   {
      return TYPE_CODE;
   }

   /**
    * Creates the table, filled with copies of the section's targets.
    */
   private JTable createTable()
   {
      // The table works on clones of the section's targets. The section itself is changed only in
      // validateInput, so discarding the page leaves it untouched.
      targets = new ElementList();
      Target target;
      Enumeration enumeration = section.getTargets().elements();
      while (enumeration.hasMoreElements()) {
         target = (Target) enumeration.nextElement();
         targets.add(target.clone());
      }

      tableModel = new TargetTableModel();
      table = new JTable(tableModel);
      table.setRowSelectionAllowed(true);
      table.setColumnSelectionAllowed(false);
      table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
      table.setShowGrid(true);

      // Cell renderers
      cellRenderer = new MultiLineCellRenderer() {

         @Override
         public Component getTableCellRendererComponent (JTable table, Object value,
                                                         boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex)
         {
            // Column 2 (the condition icon) gets a gap of 1 and the other columns none.
            setGap(columnIndex == 2? 1 : 0);

            // hasFocus is always passed as false, so no focus border is drawn on single cells.
            // Rows of disabled targets are drawn in the disabled style.
            Component cell = super.getTableCellRendererComponent(table, value, isSelected, false, rowIndex, columnIndex);
            cell.setEnabled(!((Target) targets.get(rowIndex)).isDisabled());

            return cell;
         }

      };
      table.setDefaultRenderer(FlexQueryTypes.VECTOR_CLASS, cellRenderer);

      // Header
      JTableHeader header = table.getTableHeader();
      header.setResizingAllowed(true);
      header.setReorderingAllowed(false);

      // Columns width
      TableColumnModel columnModel = table.getColumnModel();
      columnModel.getColumn(0).setPreferredWidth(25);
      columnModel.getColumn(1).setPreferredWidth(500);
      columnModel.getColumn(2).setPreferredWidth(23);

      // Selection
      ListSelectionModel selectionModel = table.getSelectionModel();
      selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      selectionModel.addListSelectionListener(this);

      table.addMouseListener(new MouseAdapter() {
         @Override
         public void mousePressed (MouseEvent e)
         {
            // A right-click on an unselected row selects just that row. A click inside an existing
            // selection keeps the multi-row selection, so the popup acts on all of it.
            if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
               int rowIndex = table.rowAtPoint(e.getPoint());
               if (rowIndex >= 0 && !table.isRowSelected(rowIndex))
                  table.setRowSelectionInterval(rowIndex, rowIndex);
            }
            // Popup triggers arrive on press on some platforms and on release on others, so both
            // handlers check for them. No popup is shown when no row is selected.
            showPopupIfTrigger(e);
         }

         @Override
         public void mouseReleased (MouseEvent e)
         {
            showPopupIfTrigger(e);
         }

         private void showPopupIfTrigger (MouseEvent e)
         {
            if (e.isPopupTrigger() && table.getSelectedRow() >= 0) {
               table.requestFocus();
               SwingUtils.showPopup(buildRowMenu(), e.getComponent(), e.getX(), e.getY());
            }
         }

         @Override
         public void mouseClicked (MouseEvent e)
         {
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1) {
               editSelected();
            }
         }

      });

      // Show 5 rows at once
      Dimension preferredSize = table.getPreferredScrollableViewportSize();
      // The initial viewport height is five rows of the default height. Rows grown to fit
      // multi-line text will show fewer at once.
      preferredSize.height = table.getRowHeight() * 5;
      table.setPreferredScrollableViewportSize(preferredSize);

      // Align row height to the lines needed by the description cell
      int rowCount = tableModel.getRowCount();
      for (int i = 0; i < rowCount; i++) {
         updateRowHeight(i);
      }

      return table;
   }


   /**
    * Scrolls the table rows to make a specified row visible
    *
    * @param rowIndex      The index of the row to scroll to
    */
   private void scrollToRow (int rowIndex)
   {
      Rectangle rect = table.getCellRect(rowIndex, 0, true);
      table.scrollRectToVisible(rect);
   }


   /**
    * Selects a table row and makes it visible
    *
    * @param rowIndex      The index of the row to select
    */
   private void selectRow (int rowIndex)
   {
      if (rowIndex >= 0) {
         table.setRowSelectionInterval(rowIndex, rowIndex);
         scrollToRow(rowIndex);
      }
   }


   /**
    * Adjusts the height of a row to fit its contents
    *
    * @param rowIndex      Index of the row to resize
    */
   private void updateRowHeight (int rowIndex)
   {
      // Row height follows the description/keys column (1), the only column that can span several
      // lines.
      Object value = tableModel.getValueAt(rowIndex, 1);
      Component cell = cellRenderer.getTableCellRendererComponent(table, value,
            false, false, rowIndex, 1);
      table.setRowHeight(rowIndex, cell.getPreferredSize().height);
   }


   /**
    * Builds a table row context menu
    *
    * @return Popup context menu with single- and/or multiple-selection commands
    */
   private JPopupMenu buildRowMenu ()
   {
      boolean singleSelected = (table.getSelectedRowCount() == 1);
      int rowIndex = table.getSelectedRow();

      JPopupMenu popup = new JPopupMenu();

      // New
      JMenu newMenu = new JMenu("New");
      addPatternItems(newMenu);
      popup.add(newMenu);

      // Separator
      popup.addSeparator();

      // Disable/Enable selected Target
      JMenuItem disabledItem = new JCheckBoxMenuItem("Disabled",
            singleSelected && ((Target) targets.get(rowIndex)).isDisabled());
      disabledItem.setActionCommand("Disabled");
      disabledItem.addActionListener(this);
      disabledItem.setEnabled(singleSelected);
      popup.add(disabledItem);

      // Edit selected Target
      JMenuItem editItem = new JMenuItem("Edit...");
      editItem.setActionCommand("Edit...");
      editItem.addActionListener(this);
      editItem.setEnabled(singleSelected);
      popup.add(editItem);

      // Separator
      popup.addSeparator();

      // Move selected Target up
      JMenuItem upItem = new JMenuItem("Move Up", app.icons.moveUpIcon);
      upItem.setActionCommand("Move Up");
      upItem.addActionListener(this);
      // These enable rules mirror updateButtonStates, so the popup and the buttons offer the same
      // commands.
      upItem.setEnabled(singleSelected && rowIndex > 0);
      popup.add(upItem);

      // Move selected Target down
      JMenuItem downItem = new JMenuItem("Move Down", app.icons.moveDownIcon);
      downItem.setActionCommand("Move Down");
      downItem.addActionListener(this);
      downItem.setEnabled(singleSelected && rowIndex < (targets.size() - 1));
      popup.add(downItem);

      // Separator
      popup.addSeparator();

      // Copy selected Target(s) to clipboard
      JMenuItem copyItem = new JMenuItem("Copy");
      copyItem.setActionCommand("Copy");
      copyItem.addActionListener(this);
      popup.add(copyItem);

      // Clone selected Target
      JMenuItem cloneItem = new JMenuItem("Clone");
      cloneItem.setActionCommand("Clone");
      cloneItem.addActionListener(this);
      cloneItem.setEnabled(singleSelected);
      popup.add(cloneItem);

      // Paste Targets from the clipboard
      JMenuItem pasteItem = new JMenuItem("Paste");
      pasteItem.setActionCommand("Paste");
      pasteItem.addActionListener(this);
      pasteItem.setEnabled(app.getClipboard().hasContents(Flags.HYPER_TARGETS));
      popup.add(pasteItem);

      // Separator
      popup.addSeparator();

      // Delete the selected target(s)
      JMenuItem deleteItem = new JMenuItem("Delete");
      deleteItem.setActionCommand("Delete");
      deleteItem.addActionListener(this);
      popup.add(deleteItem);

      return popup;
   }


   /**
    * Adds the predefined target type items to a "New" menu.
    *
    * @param parent        The parent component to which the commands are added
    */
   private void addPatternItems (JComponent parent)
   {
      JMenu submenu = new JMenu("Target by Pattern");
      parent.add(submenu);

      JMenuItem patternItem = new JMenuItem(CONTEXT_DETAIL_LABEL);
      patternItem.setActionCommand(CONTEXT_DETAIL_LABEL);
      patternItem.addActionListener(this);
      submenu.add(patternItem);

      patternItem = new JMenuItem(CONTEXT_SUMMARY_LABEL);
      patternItem.setActionCommand(CONTEXT_SUMMARY_LABEL);
      patternItem.addActionListener(this);
      submenu.add(patternItem);

      patternItem = new JMenuItem(CONTEXT_IMAGE_LABEL);
      patternItem.setActionCommand(CONTEXT_IMAGE_LABEL);
      patternItem.addActionListener(this);
      submenu.add(patternItem);

      // The separator method differs between JMenu and JPopupMenu. Any other parent type would
      // fail this cast.
      if (parent instanceof JMenu)
         ((JMenu) parent).addSeparator();
      else
         ((JPopupMenu) parent).addSeparator();

      JMenuItem genericItem = new JMenuItem(GENERIC_TARGET_LABEL);
      genericItem.setActionCommand(GENERIC_TARGET_LABEL);
      genericItem.addActionListener(this);
      parent.add(genericItem);
   }


   /**
    * Creates the commands menu button panel and the associated predefined
    * target types popup menu.
    */
   private JPanel createButtonPanel ()
   {
      // Create the New command popup menu
      contextMenu = new SwingUtils.ContextPopup();
      addPatternItems(contextMenu);

      // Button panel
      newButton = new JButton("New...") {
         @Override
         protected void processKeyEvent (KeyEvent e)
         {
            // While the New popup is open, key events go to the popup so it can be navigated from
            // the keyboard while the button keeps the focus.
            if (contextMenu.isVisible())
               contextMenu.processKeyEvent(e);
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

      JButton[] buttons = {newButton, editButton, copyButton, cloneButton, pasteButton, deleteButton, upButton, downButton};
      Insets insets = new Insets(1, 7, 1, 7);

      Box box = Box.createHorizontalBox();
      for (int i = 0; i < buttons.length; i++) {
         JButton button = buttons[i];
         button.setMargin(insets);
         button.addActionListener(this);
         if (i > 0)
            box.add(Box.createHorizontalStrut(5)); // Space between each button
         box.add(button);
      }

      JPanel buttonPanel = new JPanel(new ColumnLayout(1, 4));
      buttonPanel.add(box);

      return buttonPanel;
   }


   /**
    * Enables or disables the table manipulation command buttons based on the
    * current table row selection.
    */
   private void updateButtonStates ()
   {
      int len = table.getSelectedRowCount();

      boolean state = (len > 0);
      copyButton.setEnabled(state);
      deleteButton.setEnabled(state);

      state = (len == 1);
      cloneButton.setEnabled(state);
      editButton.setEnabled(state);

      if (state) {
         int rowIndex = table.getSelectedRow();
         upButton.setEnabled(rowIndex > 0);
         // Up and Down need a single selection, and are disabled at the first and last row
         // respectively.
         downButton.setEnabled(rowIndex < (targets.size() - 1));
      }
      else {
         upButton.setEnabled(false);
         downButton.setEnabled(false);
      }

      pasteButton.setEnabled(app.getClipboard().hasContents(Flags.HYPER_TARGETS));
   }


   /**
    * Appends a Target to the table, opens an editor dialog box for it and removes
    * it again if the dialog is not finished.
    */
   private void addTarget (Target newTarget)
   {
      // The previous selection is remembered so a cancelled dialog can restore it. If nothing was
      // selected it is -1, which selectRow ignores.
      int rowToEdit = table.getSelectedRow();

      int newRow = targets.size();
      targets.add(newTarget);
      tableModel.fireTableRowsInserted(newRow, newRow);
      updateRowHeight(newRow);
      // The new row must be selected before the dialog opens, because dialog events refresh
      // whichever row is selected.
      selectRow(newRow);

      TabbedDialog dlg = createEditorDialog(newTarget, true);
      dlg.display(true);

      // A cancelled dialog leaves no trace: the appended target and its row are removed. modified
      // stays untouched, since only dialog events set it.
      if (!dlg.isFinished()) {
         // Remove above added target and restore row selection
         targets.remove(newTarget);
         tableModel.fireTableRowsDeleted(newRow, newRow);
         selectRow(rowToEdit);
      }

      table.requestFocus();
   }


   /**
    * Opens the Target editor dialog box on the currently selected table row.
    */
   private void editSelected ()
   {
      int rowIndex = table.getSelectedRow();
      if (rowIndex >= 0) {
         TabbedDialog dlg = createEditorDialog((Target) targets.get(rowIndex), false);
         dlg.display(false);
         table.requestFocus();
      }
   }


   /**
    * Creates the Target editor dialog box.
    */
   private TabbedDialog createEditorDialog (Target target, boolean isNew)
   {
      AppContext app = getApp();
      TabbedDialog dlg = new TabbedDialog(app, "Hypertext Target");

      dlg.addPage(new DescriptionPanel(app, target));
      dlg.addPage(new EnablingContextPanel(app, target, document));

      // Target-specific panel
      TargetSettingsPanel panel = new TargetSettingsPanel(this, target, isNew);
      // The target-specific page is enabled only when creating a target. Existing targets can be
      // edited on the description and enabling-context pages only.
      dlg.setPageEnabled(panel, isNew);

      dlg.addActionListener(this);
      // The dialog title doubles as its id.
      dlg.setDialogId(dlg.getTitle());
      dlg.placeWindow(500, 500, 750, 650);

      return dlg;
   }


   /**
    * Duplicates and inserts a copy of the selected Target
    */
   private void duplicateSelected ()
   {
      int rowIndex = table.getSelectedRow();
      if (rowIndex >= 0) {
         Target target = (Target) targets.get(rowIndex);
         targets.add(rowIndex+1, target.clone());
         tableModel.fireTableRowsInserted(rowIndex+1, rowIndex+1);
         updateRowHeight(rowIndex+1);
         selectRow(rowIndex+1);
         table.requestFocus();
         modified = true;
      }
   }


   /**
    * Saves copies of the selected Targets to the application's shared clipboard
    */
   private void copySelected ()
   {
      int[] rowIndices = table.getSelectedRows();

      Clipboard clipboard = app.getClipboard();
      // The shared clipboard is replaced, not extended. It holds clones, so later edits in the
      // table do not change what will be pasted.
      clipboard.clear();
      clipboard.setSource(app);

      StringBuffer buf = new StringBuffer();
      Target target;
      for (int i = 0; i < rowIndices.length; i++) {
         target = (Target) targets.get(rowIndices[i]);
         clipboard.add(target.clone());
         // The same selection is also placed on the system clipboard as findHyperTarget call text.
         appendTargetText(buf, target);
      }

      String text = buf.toString();
      SwingUtils.copyToSystemClipboard(text);

      // Paste is enabled directly instead of querying the clipboard, since it was just filled.
      pasteButton.setEnabled(true);
   }


   /**
    * Appends literal function call text for a specified link target to a StringBuffer.
    *
    * @param buf           StringBuffer to which to append the string
    * @param target        Target object whose binding keys list is to be generated
    */
   private void appendTargetText (StringBuffer buf, Target target)
   {
      HyperKey[] elements = target.getElements();
      // For keys a and b this produces: findHyperTarget (\n  Array (\n    a,\n    b\n  )\n)\n. The
      // raw labels are used, not the localized ones shown in the table.
      buf.append("findHyperTarget (\n  Array (\n");

      for (int i = 0; elements != null && i < elements.length; i++) {
         if (i > 0)
            buf.append(",\n");
         Messages.appendRepeated(buf, ' ', 4);
         buf.append(elements[i].label);
      }
      buf.append("\n  )\n)\n");
   }


   /**
    * Inserts cloned targets from the application's shared clipboard after the last
    * selected row, or at the end of the table if no row is selected.
    */
   private void pasteTargets ()
   {
      if (!app.checkPaste(this))
         return;

      // Find the starting insertion row
      int[] rowIndices = table.getSelectedRows();
      // New rows go after the last selected row. With no selection they are appended, and on an
      // empty table firstRow is -1, so insertion starts at row 0. For example, with rows 2 and 4
      // selected and two clipboard targets, they land at rows 5 and 6, and rows 5..6 become
      // selected.
      int firstRow = (rowIndices.length > 0? rowIndices[rowIndices.length-1] : targets.size()-1);
      int rowIndex = firstRow;

      Target target;
      Vector clones = app.getClipboard().getContents(Flags.HYPER_TARGETS);
      for (int i = 0; i < clones.size(); i++) {
         target = (Target) clones.get(i);
         // The clipboard entries are cloned again, so the same clipboard contents can be pasted
         // several times without sharing objects between rows.
         targets.add(++rowIndex, target.clone());
         tableModel.fireTableRowsInserted(rowIndex, rowIndex);
         updateRowHeight(rowIndex);
      }

      table.setRowSelectionInterval(firstRow+1, rowIndex);
      scrollToRow(firstRow+1);
      table.requestFocus();
      modified = true;
   }


   /**
    * Deletes the selected Target(s) after a confirmation-request dialog box
    */
   private void deleteSelected ()
   {
      // Rows sorted in ascending order
      int[] rowIndices = table.getSelectedRows();

      // The associated list of selected Target objects is needed to be safe
      // when removing them one after the other
      Vector deleted = new Vector();
      for (int i = 0; i < rowIndices.length; i++)
         deleted.add((Target) targets.get(rowIndices[i]));

      String prompt;
      if (rowIndices.length == 1)
         prompt = "Delete HyperTarget?";
      else
         prompt = Messages.format("%1% HyperTargets will be deleted !\n\nWould you like to continue?",
               String.valueOf(rowIndices.length));

      if (JOptionPane.showConfirmDialog(this, prompt, "Confirmation",
               JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
         return;

      // Copy row indices to a list
      Vector list = ArrayUtil.toVector(rowIndices);

      // Sort in ascending order; deletions are reported from the highest index down
      Collections.sort(list);

      int n = list.size();
      int rowIndex;
      Target target;
      Enumeration enumeration = deleted.elements();
      while (enumeration.hasMoreElements()) {
         target = (Target) enumeration.nextElement();
         targets.remove(target);
         rowIndex = ((Integer) list.get(--n)).intValue();
         tableModel.fireTableRowsDeleted(rowIndex, rowIndex);
      }

      modified = true;
   }


   /**
    * Swaps two rows in the table
    *
    * @param row1       First row to swap
    * @param row2       Second row to swap
    */
   private void swapRows (int row1, int row2)
   {
      ArrayUtil.swap(targets, row1, row2);

      tableModel.fireTableRowsUpdated(row1, row1);
      updateRowHeight(row1);

      tableModel.fireTableRowsUpdated(row2, row2);
      updateRowHeight(row2);

      // The selection follows the moved target, so repeated Up or Down keeps moving the same
      // entry.
      selectRow(row2);
      table.requestFocus();
      modified = true;
   }


   ////////////////////////////////
   // ActionListener Interface
   ////////////////////////////////

   /**
    * ActionEvent listener interface implementation
    *
    * @param e             ActionEvent to process
    */
   @Override
   public void actionPerformed (ActionEvent e)
   {
      Object source = e.getSource();

      // Event from the editor dialog: refresh the selected row
      if (source instanceof BaseDialog) {
         int rowIndex = table.getSelectedRow();
         tableModel.fireTableRowsUpdated(rowIndex, rowIndex);
         updateRowHeight(rowIndex);
         modified = true;
         return;
      }

      // If command button or popup menu command
      String command = e.getActionCommand();

      // New...: show the target type popup above the button
      if (source == newButton) {
         int h = contextMenu.getPreferredSize().height;
         // A negative y places the popup so that its bottom edge meets the top of the button.
         SwingUtils.showPopup(contextMenu, newButton, 0, - h);
      }
      else {
         // Disable | Enable the selected target
         if (command == "Disabled") {
            int rowIndex = table.getSelectedRow();
            Target target = (Target) targets.get(rowIndex);
            target.setDisabled(!target.isDisabled());
            // Only the enabled state changes, so the row is repainted without recomputing its
            // height.
            tableModel.fireTableRowsUpdated(rowIndex, rowIndex);
            modified = true;
         }
         else {
            // Edit | Edit...
            if (source == editButton || command == "Edit...")
               editSelected();

               // Clone | Clone
            else if (source == cloneButton || command == "Clone")
               duplicateSelected();

               // Copy | Copy
            else if (source == copyButton || command == "Copy")
               copySelected();

               // Paste | Paste
            else if (source == pasteButton || command == "Paste")
               pasteTargets();

               // Delete | Delete
            else if (source == deleteButton || command == "Delete")
               deleteSelected();

               // Up | Move Up
            else if (source == upButton || command == "Move Up") {
               int rowIndex = table.getSelectedRow();
               swapRows(rowIndex, rowIndex-1);
            }
            // Down | Move Down
            else if (source == downButton || command == "Move Down") {
               int rowIndex = table.getSelectedRow();
               swapRows(rowIndex, rowIndex+1);
            }
            else if (command == GENERIC_TARGET_LABEL) {
               Target target = new Target();     // Blank Target
               addTarget(target);
            }
            else if (command == CONTEXT_DETAIL_LABEL) {
               Target target = new Target();
               HyperKey[] elements = {
                  new HyperKey("contextElement.id"),
                  new HyperKey("\"detail\"")
               };
               target.setElements(elements);
               addTarget(target);
            }
            else if (command == CONTEXT_SUMMARY_LABEL) {
               Target target = new Target();
               HyperKey[] elements = {
                  new HyperKey("contextElement.id"),
                  new HyperKey("\"summary\"")
               };
               target.setElements(elements);
               addTarget(target);
            }
            else if (command == CONTEXT_IMAGE_LABEL) {
               Target target = new Target();
               HyperKey[] elements = {
                  new HyperKey("contextElement.id"),
                  new HyperKey("\"image\"")
               };
               target.setElements(elements);
               addTarget(target);
            }
            else
               super.actionPerformed(e);
         }
      }
   }


   ////////////////////////////////////////
   // ListSelectionListener Interface
   ////////////////////////////////////////


   /**
    * ListSelectionEvent (table rows selection) listener interface implementation
    *
    * @param e             ListSelectionEvent to process
    */
   public void valueChanged (ListSelectionEvent e)
   {
      updateButtonStates();
   }


   ///////////////////////////////////
   // Class SettingsPanel Overrides
   ///////////////////////////////////

   /**
    * Refreshes the command buttons.
    */
   @Override
   protected void onInit ()
   {
      updateButtonStates();
   }


   /**
    * Stores the edited targets in the section if anything has changed.
    *
    * @return true if the targets were changed
    */
   @Override
   public boolean validateInput ()
   {
      if (modified) {
         // The working list itself is handed to the section, not a copy. modified is not reset
         // here, so later calls return true again.
         section.setTargets(targets);     // Make the changes permanent
         return true;
      }
      else
         return false;     // Nothing has changed
   }


   /**
    * Stores copies of the current targets in the given parameter bag.
    *
    * @param bag           Input-collection parameters holder
    */
   @Override
   protected void collectSettings (StateStore bag)
   {
      // Clones are stored in bag slot 0, so later edits in the table do not alter the saved
      // settings.
      int size = targets.size();
      ElementList list = new ElementList(size);
      for (int i = 0; i < size; i++) {
         list.add(((Target) targets.get(i)).clone());
      }
      bag.put(0, list);
   }


   /**
    * Replaces the current targets with copies of those stored in the given
    * parameter bag.
    *
    * @param bag           Input-collection parameters holder
    */
   @Override
   protected void applySettings (StateStore bag)
   {
      // Dump current content from memory
      int len = targets.size();
      if (len > 0) {
         targets.clear();
         // The whole range is reported in one event after clearing. Skipped on an empty list,
         // where 0..-1 would be an invalid range.
         tableModel.fireTableRowsDeleted(0, len-1);
         modified = true;
      }

      // Reload info from settings container
      ElementList list = (ElementList) bag.get(0);
      len = list.size();

      if (len > 0) {
         for (int i = 0; i < len; i++) {
            // Clones are taken again, so one stored bag can be applied any number of times.
            targets.add(((Target) list.get(i)).clone());
            tableModel.fireTableRowsInserted(i, i);
            updateRowHeight(i);
         }
         // Applying a bag marks the page modified even if the contents are unchanged.
         modified = true;
      }
   }


   /**
    * Removes all targets from the page.
    */
   @Override
   public void resetSettings ()
   {
      // Dump current content from memory
      int len = targets.size();
      if (len > 0) {
         targets.clear();
         tableModel.fireTableRowsDeleted(0, len-1);
         modified = true;
      }
   }


   //////////////////////////////////////////////////////////////////
   // Class TargetTableModel definition
   //////////////////////////////////////////////////////////////////

   private class TargetTableModel extends AbstractTableModel {

      private String[] columnNames = { "#", "Description/Keys", "?" };

      // Text color of the description, created on first use
      private Color keyColor = null;

      ////////////////////////////////
      // AbstractTableModel Methods
      ////////////////////////////////

      /**
       * Returns the number of columns
       */
      public int getColumnCount ()
      {
         return columnNames.length;
      }


      /**
       * Returns the name of a specific column
       */
      @Override
      public String getColumnName (int column)
      {
         return columnNames[column];
      }


      /**
       * Returns the type of the objects in a specified column
       */
      @Override
      public Class getColumnClass (int column)
      {
         // Every column reports the same class, so the single default renderer registered in
         // createTable draws all cells. Each cell value is a Vector of lines, segments or icons.
         return FlexQueryTypes.VECTOR_CLASS;
      }


      /**
       * Returns the number of rows (Targets)
       */
      public int getRowCount ()
      {
         return targets.size();
      }


      /**
       * Returns the value at the specified cell
       */
      public Object getValueAt (int rowIndex, int columnIndex)
      {
         Target target = (Target) targets.get(rowIndex);
         Vector v = new Vector();

         switch (columnIndex) {

            case 0:     // Row number
               // Row numbers are 1-based with a trailing dot, e.g. row index 2 shows "3.".
               v.add(Messages.format("%1%.", String.valueOf(rowIndex+1)));
               break;

            case 1:     // Description and keys
               String description = target.getDescription();
               if (Messages.hasText(description)) {
                  // Remove leading and trailing whitespace
                  String text = Messages.toDisplayText(description.trim());
                  // The description color is created once and reused for every row.
                  if (keyColor == null) {
                     keyColor = new Color(0x338080);
                  }
                  v.add(new MultiLineCellRenderer.Segment(text, keyColor));
               }

               HyperKey[] elements = target.getElements();
               if (elements != null) {
                  String label, text;
                  for (int i = 0; i < elements.length; i++) {
                     label = SwingPainter.localize(elements[i].label);
                     if (label == null)
                        label = "???";
                     // With several keys each is numbered, e.g. "key1  { a }", "key2  { b }". A
                     // single key is shown as "key  { a }".
                     if (elements.length > 1)
                        text = Messages.format("key%2%  { %1% }", label, String.valueOf(i+1));
                     else
                        text = Messages.format("key  { %1% }", label);
                     v.add(text);
                  }
               }

               // A row with neither description nor keys shows "???" rather than an empty cell.
               if (v.isEmpty())
                  v.add("???");
               break;

            case 2:     // Condition status
               // Column 2 shows an icon only for targets with a condition. The icon differs when
               // the target is disabled.
               if (target.hasCondition())
                  v.add(target.isDisabled()? app.icons.disabledConditionIcon : app.icons.conditionIcon);
               break;

         }

         return v;
      }

   }     // End of class TargetTableModel definition

}     // End of class HyperTargetsPanel
