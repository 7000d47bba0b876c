/*
 * Keeps an editable, ordered list of HyperKey entries and shows them in a JTable with a row of
 * buttons and a right-click menu. The list and the table are tied by position: row i of the table
 * is read and written as element i of the entries vector. Subclasses supply the title, the column
 * widths and the table model, then call createTable and createButtonPanel; both must run before
 * any selection change, because valueChanged calls updateButtons, which reads the table and the
 * buttons. New, edit, copy, paste, delete and move requests all go through actionPerformed, and
 * every change that alters the list sets the modified flag.
 */
package com.syrenix.entryeditor;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.Clipboard;
import com.syrenix.ui.Flags;
import com.syrenix.element.HyperKey;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

abstract class EntryTablePanel
   extends JPanel
   implements ActionListener, ListSelectionListener {

   AppContext   appContext;
   ElementType        typeInfo;

   /**
    * Holds the HyperKey objects in display order; every method uses a selected table row directly
    * as an index into this vector, so the model given to createTable must present the entries in
    * this same order.
    */
   protected Vector        entries        = new Vector();
   /**
    * Set by paste, delete, move, restore, clear and by an action event from a KeyEditDialog, and
    * read through isModified; adding an entry does not set it by itself.
    */
   protected boolean       modified       = false;

   private AbstractTableModel  tableModel;
   private JTable          table;
   protected JButton       newButton;
   private JButton         editButton;
   private JButton         copyButton;
   private JButton         pasteButton;
   private JButton         deleteButton;
   private JButton         upButton;
   private JButton         downButton;

   /**
    * Key under which saveState stores the entry snapshot and restoreState reads it back.
    */
   private static final int   DATA_KEY = 100;

   /**
    * Each element's clone() is stored rather than the element itself, and a null array leaves the
    * list empty; a null element inside the array would throw a NullPointerException.
    */
   EntryTablePanel(AppContext appContext, HyperKey entries[], ElementType typeInfo) {

      super(new BorderLayout(0, 5));
      // getBorderTitle is called while the superclass constructor is still running, so an
      // implementation must not depend on instance fields of the subclass, which are not yet
      // assigned at this point.
      setBorder(SwingUtils.createTitledBorder(getBorderTitle(), 0, 2, 3, 2));

      this.appContext = appContext;
      this.typeInfo = typeInfo;

      if (entries != null) {
         for (int i = 0; i < entries.length; i++) {
            this.entries.add(entries[i].clone());
         }
      }
   }

   protected abstract String getBorderTitle();

   void setTypeInfo(ElementType typeInfo) {
      this.typeInfo = typeInfo;
   }

   /**
    * Called from columnAdded with the index of each column as it is added to the column model.
    */
   protected abstract int getColumnWidth(int col);

   /**
    * Decides whether the Boolean renderer draws its cells as enabled and whether a double-click on
    * column 1 opens the editor dialog.
    */
   protected boolean isEditable() {
      return true;
   }

   /**
    * Stores both the model and the table in fields that every other method of the class reads, so
    * this method has to run before any of them.
    */
   protected JTable createTable(AbstractTableModel model) {

      tableModel = model;
      table = new JTable(model) {

         @Override
         public void changeSelection(int row, int col, boolean toggle, boolean extend) {

            // If the first column is selected, move to the next cell.
            if (col == 0)
               col = 1;

            super.changeSelection(row, col, toggle, extend);
         }

         @Override
         public void columnAdded(TableColumnModelEvent e) {
            super.columnAdded(e);
            // Set column width
            TableColumnModel colModel = (TableColumnModel)e.getSource();
            int col = e.getToIndex();
            // getToIndex is the position of the new column, so each column receives the width the
            // subclass returns for its index.
            colModel.getColumn(col).setPreferredWidth(getColumnWidth(col));
         }
      };

      table.setRowSelectionAllowed(true);
      table.setColumnSelectionAllowed(false);
      table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
      table.setShowGrid(true);
      table.setRowHeight(20);

      // Setup renderers for this table
      //
      table.setDefaultRenderer(FlexQueryTypes.STRING_CLASS, new DefaultTableCellRenderer() {
         private Border  border = BorderFactory.createEmptyBorder(0, 2, 0, 2);

         @Override
         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

            // Passing false for hasFocus keeps the default renderer from drawing a focus border,
            // and the border set next replaces it with 2 pixels of padding on the left and right.
            JComponent comp = (JComponent)super.getTableCellRendererComponent(table, value, isSelected, false, row,
               column);
            comp.setBorder(border);
            return comp;
         }
      });

      table.setDefaultRenderer(FlexQueryTypes.BOOLEAN_CLASS, new TableCellRenderer() {

         // This initializer runs when the renderer object is created, which is before
         // setDefaultRenderer installs it, so the delegate is the table's own Boolean renderer and
         // not this wrapper.
         private TableCellRenderer   delegate = table.getDefaultRenderer(FlexQueryTypes.BOOLEAN_CLASS);

         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

            JComponent comp = (JComponent)delegate.getTableCellRendererComponent(table, value, isSelected, false,
               row, column);

            // When isEditable returns false, the check boxes are drawn disabled.
            comp.setEnabled(isEditable());
            return comp;
         }
      });

      // Boolean cells are edited with a centred check box that is always
      // drawn in the selection colours.
      JCheckBox cb = new JCheckBox();
      cb.setHorizontalAlignment(SwingConstants.CENTER);
      cb.setBackground(table.getSelectionBackground());
      table.setDefaultEditor(FlexQueryTypes.BOOLEAN_CLASS, new DefaultCellEditor(cb) {

         @Override
         public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column) {

            // isSelected is always passed as true, so the editor component is set up as if its row
            // were selected.
            return super.getTableCellEditorComponent(table, value, true, row, column);
         }
      });

      JTableHeader hdr = table.getTableHeader();
      hdr.setResizingAllowed(true);
      // With reordering turned off, view column indexes stay equal to model indexes, which the
      // column 0 check in changeSelection and the column 1 check in mouseClicked depend on.
      hdr.setReorderingAllowed(false);

      ListSelectionModel rsm = table.getSelectionModel();
      rsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // Each change of the row selection reaches valueChanged and then updateButtons.
      rsm.addListSelectionListener(this);

      // Add mouse listener to handle popup menu and editing
      //
      table.addMouseListener(new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent e) {
            if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
               int row = table.rowAtPoint(e.getPoint());
               // The popup menu is shown for the selected row. If the current
               // row is not selected, make it selected
               if (row >= 0 && !table.isRowSelected(row)) {
                  table.setRowSelectionInterval(row, row);
               }
            }
            // Swing reports the popup trigger on press on some platforms and on release on others,
            // which is why both handlers call maybeShowPopup.
            maybeShowPopup(e);
         }

         @Override
         public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
         }

         private void maybeShowPopup(MouseEvent e) {
            // No menu appears unless at least one row is selected, so the Copy and Delete items,
            // which the menu does not disable, always have rows to act on.
            if (e.isPopupTrigger() && table.getSelectedRow() >= 0) {
               table.requestFocus();
               SwingUtils.showPopup(createPopupMenu(), e.getComponent(), e.getX(), e.getY());
            }
         }

         @Override
         public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1) {

               // Edit the entry unless the click occurred on column 1
               // while the table is editable.
               if (table.columnAtPoint(e.getPoint()) != 1 || !isEditable()) {
                  editEntry();
                  return;
               }
            }
         }
      });

      Dimension d = table.getPreferredScrollableViewportSize();
      // Sizes the visible area to four rows, which is 80 pixels at the row height of 20 set above.
      d.height = table.getRowHeight() * 4;
      table.setPreferredScrollableViewportSize(d);

      return table;
   }

   /**
    * fireTableDataChanged clears the table's selection, so the selected row indexes are saved
    * first and then added back one by one.
    */
   protected void refreshSelection() {

      int[] rows = table.getSelectedRows();
      AbstractTableModel tm = tableModel;
      tm.fireTableDataChanged();
      for (int i = 0; i < rows.length; i++) {
         int row = rows[i];
         table.addRowSelectionInterval(row, row);
      }
   }

   private void scrollToRow(int row) {
      table.scrollRectToVisible(table.getCellRect(row, 0, true));
   }

   private void selectRow(int row) {

      // A negative row, such as -1 when the table is empty, is ignored.
      if (row >= 0) {
         table.setRowSelectionInterval(row, row);
         scrollToRow(row);
      }
   }

   /**
    * The menu is built again each time it opens, so its enabled states match the current selection
    * and clipboard. With five entries and row 4 as the only selection, Move Down is disabled
    * because 4 is not less than 5 - 1.
    */
   private JPopupMenu createPopupMenu() {

      JPopupMenu menu;
      JMenuItem item;

      boolean hasSingle = table.getSelectedRowCount() == 1;
      int row = table.getSelectedRow();
      menu = new JPopupMenu();

      item = new JMenuItem("New...");
      // Each action command must be the same string literal that actionPerformed compares against.
      item.setActionCommand("New...");
      item.addActionListener(this);
      menu.add(item);
      menu.addSeparator();

      item = new JMenuItem("Edit...");
      item.setActionCommand("Edit...");
      item.addActionListener(this);
      item.setEnabled(hasSingle);
      menu.add(item);
      menu.addSeparator();

      item = new JMenuItem("Move Up", appContext.resources.upIcon);
      item.setActionCommand("Move Up");
      item.addActionListener(this);
      item.setEnabled(hasSingle && row > 0);
      menu.add(item);

      item = new JMenuItem("Move Down", appContext.resources.downIcon);
      item.setActionCommand("Move Down");
      item.addActionListener(this);
      item.setEnabled(hasSingle && row < entries.size() - 1);
      menu.add(item);
      menu.addSeparator();

      item = new JMenuItem("Copy");
      item.setActionCommand("Copy");
      item.addActionListener(this);
      menu.add(item);

      item = new JMenuItem("Paste");
      item.setActionCommand("Paste");
      item.addActionListener(this);
      item.setEnabled(appContext.getClipboard().hasContent(Flags.FLAGGED_NAMES));
      menu.add(item);
      menu.addSeparator();

      item = new JMenuItem("Delete");
      item.setActionCommand("Delete");
      item.addActionListener(this);
      menu.add(item);

      return menu;
   }

   /**
    * Creates the buttons that updateButtons, copyEntries and actionPerformed read, so this method
    * must run before the first selection change.
    */
   protected JPanel createButtonPanel() {
      JPanel panel;
      Box box;
      JButton[] buttons;
      JButton button;
      Insets margin;

      newButton = new JButton("New...");
      editButton = new JButton("Edit...");
      copyButton = new JButton("Copy");
      pasteButton = new JButton("Paste");
      deleteButton = new JButton("Del");
      upButton = new JButton("Up");
      downButton = new JButton("Down");
      buttons = new JButton[] {
            newButton, editButton, copyButton, pasteButton, deleteButton, upButton, downButton};

      // Create margin for button content
      margin = new Insets(0, 6, 0, 6);

      box = Box.createHorizontalBox();
      for (int i = 0; i < buttons.length; i++) {
         button = buttons[i];
         button.setMargin(margin);
         button.addActionListener(this);
         if (i > 0)
            box.add(Box.createHorizontalStrut(5));
         box.add(button);
      }

      panel = new JPanel(new ColumnLayout(1, 4));
      panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
      panel.add(box);
      return panel;
   }

   /**
    * Update the button state based on the current selection
    */
   protected void updateButtons() {
      boolean selected;
      // For example, with two rows selected, Copy and Del are enabled, while Edit, Up and Down are
      // disabled because they need exactly one selected row.
      int rows = table.getSelectedRowCount();

      copyButton.setEnabled(rows > 0);
      deleteButton.setEnabled(rows > 0);

      // One row is selected?
      selected = rows == 1;
      editButton.setEnabled(selected);
      if (selected) {
         int row = table.getSelectedRow();
         upButton.setEnabled(row > 0);
         downButton.setEnabled(row < entries.size() - 1);
      }
      else {
         upButton.setEnabled(false);
         downButton.setEnabled(false);
      }

      pasteButton.setEnabled(appContext.getClipboard().hasContent(Flags.FLAGGED_NAMES));
   }

   private void addEntry() {
      HyperKey entry;

      // Remembers the previous selection so it can be restored if the dialog is cancelled; -1
      // means no row was selected, and selectRow then leaves nothing selected.
      int row = table.getSelectedRow();

      entry = new HyperKey();
      entries.add(entry);
      tableModel.fireTableDataChanged();
      selectRow(entries.indexOf(entry));

      KeyEditDialog dlg = new KeyEditDialog(this, entry);
      dlg.show();
      // isFinished is read after show() returns; when it is false, the blank entry that was
      // appended for the dialog is removed again.
      if (!dlg.isFinished()) {
         // User has canceled the Add Entry
         entries.remove(entry);
         tableModel.fireTableDataChanged();
         selectRow(row);
      }
      table.requestFocus();
   }

   private void editEntry() {
      int row = table.getSelectedRow();
      HyperKey entry;

      if (row >= 0) {
         // The dialog receives the stored object itself, so its changes go straight into the list;
         // the table row is refreshed when the dialog sends its action event.
         entry = (HyperKey)entries.get(row);
         KeyEditDialog dlg = new KeyEditDialog(this, entry);
         dlg.show();
         table.requestFocus();
      }
   }

   private void copyEntries() {

      Clipboard cb = appContext.getClipboard();
      int[] selectedRows = table.getSelectedRows();

      // The application clipboard is emptied and filled with clones of the selected entries, while
      // the system clipboard receives only a text listing of their labels; labels A and B give
      // "Array (", "  A,", "  B" and ")" on separate lines.
      cb.clear();
      cb.setSource(appContext);

      StringBuffer sb = new StringBuffer();
      sb.append("Array (\n");

      for (int i = 0; i < selectedRows.length; i++) {
         HyperKey entry = (HyperKey)entries.get(selectedRows[i]);
         cb.add(entry.clone());

         if (i > 0) {
            sb.append(",\n");
         }
         sb.append("  ").append(entry.label);
      }
      sb.append("\n)");

      SwingUtils.copyToClipboard(sb.toString());

      // Copying always leaves clipboard content, so Paste is enabled here without waiting for the
      // next selection change.
      pasteButton.setEnabled(true);
   }

   private void pasteEntries() {

      if (!appContext.canPasteInto(this))
         return;

      int[] selectedRows = table.getSelectedRows();
      int row;

      /* The last selected row after pasting the new rows into the table. */
      row = selectedRows.length > 0 ? selectedRows[selectedRows.length - 1] : entries.size() - 1;

      /* The first row of the new rows that will be inserted into the table. */
      int first = row + 1;

      /* Get the contents of the clipboard. */
      Vector vec = appContext.getClipboard().getContents(Flags.FLAGGED_NAMES);

      /* Copy the contents of the clipboard into the table. */
      for (int i = 0; i < vec.size(); i++) {
         HyperKey entry = (HyperKey)vec.get(i);
         // row is incremented before each insert, so each key lands just after the one before it
         // and the clipboard order is kept; each inserted key is a clone, so pasting twice gives
         // separate objects.
         entries.add(++row, entry.clone());
      }

      tableModel.fireTableDataChanged();
      table.setRowSelectionInterval(first, row);
      scrollToRow(first);
      table.requestFocus();

      modified = true;
   }

   private void deleteEntries() {

      int[] rows = table.getSelectedRows();
      // The entry objects are collected before anything is removed, because removing by index
      // would shift every later index after the first removal.
      Vector entriesToDelete = new Vector();

      /* Collect the entries to delete. */
      for (int i = 0; i < rows.length; i++) {
         entriesToDelete.add((HyperKey)entries.get(rows[i]));
      }

      /* Ask user for confirmation */
      String message;
      if (rows.length == 1)
         message = "Delete Key?";
      else
         message = Messages.format("%1% keys will be deleted!\n\nWould you like to continue?", String
            .valueOf(rows.length));

      if (JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION,
         JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
         return;

      for (Enumeration e = entriesToDelete.elements(); e.hasMoreElements();) {
         HyperKey entry = (HyperKey)e.nextElement();
         // Vector.remove(Object) removes the first element that equals the given entry.
         entries.remove(entry);
      }

      tableModel.fireTableDataChanged();

      /* Set the selection to a reasonable row. */
      int row = rows[0];
      if (row >= entries.size()) {
         row = entries.size() - 1;
      }
      if (row >= 0) {
         selectRow(row);
         table.requestFocus();
      }

      modified = true;
   }

   /**
    * Called only with neighbouring indexes from Move Up and Move Down, so only those two rows
    * change and only they are refreshed.
    */
   private void moveEntry(int oldIndex, int newIndex) {

      ArrayUtil.move(entries, oldIndex, newIndex);
      tableModel.fireTableRowsUpdated(oldIndex, oldIndex);
      tableModel.fireTableRowsUpdated(newIndex, newIndex);

      selectRow(newIndex);
      table.requestFocus();
      modified = true;
   }

   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      int row;

      // An action event from the edit dialog means the selected entry was changed in place, so
      // only that row is redrawn.
      if (source instanceof KeyEditDialog) {
         row = table.getSelectedRow();
         tableModel.fireTableRowsUpdated(row, row);
         modified = true;
         return;
      }

      String cmd = event.getActionCommand();
      // The commands are compared with ==, which matches only because the menu items were given
      // these same literal strings; a command string built at run time would not match.
      if (source == newButton || cmd == "New...") {
         addEntry();
         return;
      }

      if (source == editButton || cmd == "Edit...") {
         editEntry();
         return;
      }

      if (source == copyButton || cmd == "Copy") {
         copyEntries();
         return;
      }

      if (source == pasteButton || cmd == "Paste") {
         pasteEntries();
         return;
      }

      if (source == deleteButton || cmd == "Delete") {
         deleteEntries();
         return;
      }

      if (source == upButton || cmd == "Move Up") {
         // Move Up is enabled only for a single selected row greater than 0, so the target index
         // is never negative; Move Down is limited to rows below the last in the same way.
         moveEntry(table.getSelectedRow(), table.getSelectedRow() - 1);
         return;
      }

      if (source == downButton || cmd == "Move Down") {
         moveEntry(table.getSelectedRow(), table.getSelectedRow() + 1);
         return;
      }
   }

   public void valueChanged(ListSelectionEvent event) {
      updateButtons();
   }

   boolean isModified() {
      return modified;
   }

   HyperKey[] getEntries() {
      int n = entries.size();
      // Returns null instead of a zero-length array when the list is empty; the array holds the
      // stored objects themselves, not clones.
      return n > 0 ? (HyperKey[])(HyperKey[])entries.toArray(new HyperKey[n]) : null;
   }

   void saveState(StateStore bag) {
      int n = entries.size();
      Vector vec = new Vector(n);
      for (int i = 0; i < n; i++) {
         // The snapshot holds clones, so later edits to the entries do not change what
         // restoreState brings back.
         vec.add(((HyperKey)entries.get(i)).clone());
      }
      bag.put(DATA_KEY, vec);
   }

   /**
    * Replaces the list with clones of the stored snapshot, so a snapshot can be restored more than
    * once. A Vector must already be stored under DATA_KEY, or vec.size() throws a
    * NullPointerException. When both the current list and the snapshot are empty, nothing is
    * redrawn and modified stays as it was.
    */
   void restoreState(StateStore bag) {
      boolean hasChanged = false;
      if (!entries.isEmpty()) {
         entries.clear();
         hasChanged = true;
      }

      Vector vec = (Vector)bag.get(DATA_KEY);
      int n = vec.size();
      if (n > 0) {
         hasChanged = true;
         for (int i = 0; i < n; i++) {
            HyperKey entry = (HyperKey)vec.get(i);
            entries.add(entry.clone());
         }
      }

      if (hasChanged) {
         AbstractTableModel tm = tableModel;
         tm.fireTableDataChanged();
         modified = true;
      }
   }

   void clearEntries() {
      // Clearing an already empty list neither redraws the table nor sets modified.
      if (!entries.isEmpty()) {
         entries.clear();
         tableModel.fireTableDataChanged();
         modified = true;
      }
   }
}
