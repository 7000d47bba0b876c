/*
 * Edits a list of style overrides, each a NamedBinding that pairs a style name from the called
 * template with a style from this template, shown as a two-column table. The panel works on clones
 * of the settings' links held in styles. The table model reads and writes those objects directly,
 * and only isDataValid writes the list back to OutputSettings when it differs. Buttons and a
 * right-click menu both go through actionPerformed to add, edit, clone, copy, paste, delete and
 * move rows, and every selection change re-runs updateButtonStates. Most actions return at once
 * while a cell is being edited. Whole-list snapshots are kept in slot ZERO of a StateStore.
 */
package com.syrenix.callparam;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.editor.SelectionState;
import com.syrenix.ui.SelectionTooltipRenderer;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.ui.StyledCellRenderer;
import com.syrenix.element.NamedBinding;
import com.syrenix.element.NamedStyle;
import com.syrenix.element.OutputSettings;
import com.syrenix.element.StyleSheet;
import com.syrenix.element.TemplateImpl;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.Selectable;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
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
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StyleOverridesPanel extends SettingsPanel
  implements ActionListener, ListSelectionListener, Selectable {

  public static final String STYLE_PAGE_ID = "13022701";

  private CallSettingsDialog parent;
  private OutputSettings settings;
  /**
   * Working copy edited through the table, in display order; row i of the table is element i.
   */
  Vector/*NamedBinding*/ styles;
  private StyleTableModel tableModel;
  JTable table;

  private JButton addButton;
  private JButton editButton;
  private JButton copyButton;
  private JButton cloneButton;
  private JButton pasteButton;
  private JButton deleteButton;
  private JButton upButton;
  private JButton downButton;

  private final static int ZERO = 0;

  public StyleOverridesPanel(CallSettingsDialog parent) {
    super(parent.getApplication());
    this.parent = parent;
    this.settings = parent.template;
    context = settings.getDocument();
    styles = new Vector();
    // Links are cloned so that table edits leave the settings untouched until isDataValid commits
    // them.
    for (Iterator it = settings.getLinks().iterator(); it.hasNext(); )
      styles.add(((NamedBinding)it.next()).clone());
    setTabName("Style Overrides");
    setLayout(new BorderLayout(ZERO, 6));
    setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));
    JScrollPane css = new JScrollPane(createTable());
    add(css, BorderLayout.CENTER);
    add(createButtonPanel(), BorderLayout.SOUTH);
    updateButtonStates();
  }

  public String getDisplayName() {
    return STYLE_PAGE_ID;
  }

  private JTable createTable() {
    tableModel = new StyleTableModel();
    table = new JTable(tableModel);
    table.setRowSelectionAllowed(true);
    table.setColumnSelectionAllowed(false);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
    table.setShowGrid(true);
    table.setRowHeight(20);

    //Set tooltips for the headers.
    JTableHeader header = new JTableHeader(table.getColumnModel()) {
      public String getToolTipText(java.awt.event.MouseEvent e) {
        String msg = null;
        // Columns 0 and 1 get tooltips. Any other index, including -1 for a point outside every
        // column, gives null, which means no tooltip.
        switch (columnAtPoint(e.getPoint()))
        {
        case 0:
          msg = "Style in called template";
          break;
        case 1:
          msg = "Override with style from this template";
          break;
        default:;
        }
        return msg;
      }
    };
    header.setResizingAllowed(true);
    header.setReorderingAllowed(false);
    table.setTableHeader(header);

    TableColumnModel cm = table.getColumnModel();
    // style name in the called document
    TableColumn tc = cm.getColumn(0);
    tc.setPreferredWidth(100);
    tc.setCellRenderer(new SelectionTooltipRenderer(true));
    tc.setCellEditor(new StyleOverrideCellEditor(this, 0));
    // style to override with
    tc = cm.getColumn(1);
    tc.setPreferredWidth(150);
    tc.setCellRenderer(new StyledCellRenderer(application, true));
    tc.setCellEditor(new StyleOverrideCellEditor(this, 1));

    ListSelectionModel lsm = table.getSelectionModel();
    lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    lsm.addListSelectionListener(this);

    table.addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent ev) {
          if (table.isEditing())
            return;
          // A right press first moves the selection to the clicked row if that row is not already
          // selected, so the menu acts on it. An existing multi-row selection that contains the
          // row is kept.
          if (SwingUtilities.isRightMouseButton(ev) || ev.isPopupTrigger()) {
            int row = table.rowAtPoint(ev.getPoint());
            int col = table.columnAtPoint(ev.getPoint());
            if (row >= 0 && !table.isRowSelected(row))
              table.setRowSelectionInterval(row, row);
            if (col >= 0 && !table.isColumnSelected(col))
              table.setColumnSelectionInterval(col, col);
            showMenu(ev);
          }
        }
        // Some platforms raise the popup trigger on press and others on release, so both handlers
        // reach showMenu, which checks isPopupTrigger.
        public void mouseReleased(MouseEvent ev) {
          if (table.isEditing())
            return;
          showMenu(ev);
        }
        private void showMenu(MouseEvent ev) {
          if (table.isEditing())
            return;
          if (ev.isPopupTrigger() && table.getSelectedRow() >= 0) {
            table.requestFocus();
            JPopupMenu menu = createContextMenu();
            SwingUtils.showPopup(menu, ev.getComponent(), ev.getX(), ev.getY());
          }
        }
      });

    Dimension d = table.getPreferredScrollableViewportSize();
    // Makes the viewport five rows high: 5 × 20 = 100 pixels.
    d.height = table.getRowHeight() * 5;
    table.setPreferredScrollableViewportSize(d);

    return table;
  }

  boolean isEditing() {
    return table.isEditing();
  }

  private void scrollToRow(int row) {
    Rectangle r = table.getCellRect(row, 0, true);
    table.scrollRectToVisible(r);
  }

  private void selectRow(int row) {
    if (row >= 0) {
      table.setRowSelectionInterval(row, row);
      scrollToRow(row);
    }
  }

  private JPopupMenu createContextMenu() {
    boolean oneSelected = table.getSelectedRowCount() == 1;
    int selRow = table.getSelectedRow();
    JPopupMenu menu = new JPopupMenu();
    JMenuItem mi;

    mi = new JMenuItem("Add...");
    mi.setActionCommand(mi.getText());
    mi.addActionListener(this);
    menu.add(mi);

    menu.addSeparator();

    mi = new JMenuItem("Edit...");
    mi.setActionCommand(mi.getText());
    mi.addActionListener(this);
    mi.setEnabled(oneSelected);
    menu.add(mi);

    menu.addSeparator();

    mi = new JMenuItem("Move Up", application.toolIcons.moveUpIcon);
    mi.setActionCommand(mi.getText());
    mi.addActionListener(this);
    // Move Up needs a row above the selection and Move Down needs a row below it;
    // updateButtonStates applies the same rules to the Up and Down buttons.
    mi.setEnabled(oneSelected && selRow > ZERO);
    menu.add(mi);

    mi = new JMenuItem("Move Down", application.toolIcons.moveDownIcon);
    mi.setActionCommand(mi.getText());
    mi.addActionListener(this);
    mi.setEnabled(oneSelected && selRow < styles.size()-1);
    menu.add(mi);

    menu.addSeparator();

    mi = new JMenuItem("Copy");
    mi.setActionCommand(mi.getText());
    mi.addActionListener(this);
    menu.add(mi);

    mi = new JMenuItem("Clone");
    mi.setActionCommand(mi.getText());
    mi.addActionListener(this);
    mi.setEnabled(oneSelected);
    menu.add(mi);

    mi = new JMenuItem("Paste");
    mi.setActionCommand(mi.getText());
    mi.addActionListener(this);
    // Enabled only when the clipboard holds something that accepts takes, that is, a NamedBinding.
    mi.setEnabled(application.getClipboard().anyMatch(this));
    menu.add(mi);

    menu.addSeparator();

    mi = new JMenuItem("Delete");
    mi.setActionCommand(mi.getText());
    mi.addActionListener(this);
    menu.add(mi);

    return menu;
  }

  private JPanel createButtonPanel() {
    addButton = new JButton("Add...");
    editButton = new JButton("Edit...");
    copyButton = new JButton("Copy");
    cloneButton = new JButton("Clone");
    pasteButton = new JButton("Paste");
    deleteButton = new JButton("Delete");
    upButton = new JButton("Up");
    downButton = new JButton("Down");

    JButton[] buttons = {
      addButton, editButton, copyButton,
      cloneButton, pasteButton, deleteButton,
      upButton, downButton };
    Insets insets = new Insets(1, 8, 1, 8);

    Box bb = Box.createHorizontalBox();
    for (int i = 0; i < buttons.length; i++) {
      JButton b = buttons[i];
      b.setMargin(insets);
      b.addActionListener(this);
      // The strut goes between buttons, so none comes before the first one.
      if (i > 0)
        bb.add(Box.createHorizontalStrut(5));
      bb.add(b);
    }

    JPanel p1 = new JPanel(new ColumnLayout(1, 4));
    p1.add(bb);

    return p1;
  }

  private void updateButtonStates() {
    int count = table.getSelectedRowCount();
    boolean some = count > 0;
    copyButton.setEnabled(some);
    deleteButton.setEnabled(some);

    boolean one = count == 1;
    cloneButton.setEnabled(one);
    editButton.setEnabled(one);
    if (one) {
      int sel = table.getSelectedRow();
      upButton.setEnabled(sel > ZERO);
      downButton.setEnabled(sel < styles.size()-1);
    } else {
      upButton.setEnabled(false);
      downButton.setEnabled(false);
    }

    pasteButton.setEnabled(application.getClipboard().anyMatch(this));
  }

  private void addStyle() {
    if (table.isEditing())
      return;
    // The new row goes just after the selected row, or at the end when nothing is selected.
    // Example: with row 2 selected it is inserted at 3; with no selection it goes at
    // styles.size().
    int row = table.getSelectedRow();
    if (row >= 0)
      row ++;
    else
      row = styles.size();
    NamedBinding bnd = new NamedBinding();
    styles.add(row, bnd);
    tableModel.fireTableDataChanged();
    selectRow(row);
    table.setColumnSelectionInterval(0, 0);
    table.requestFocus();
    // Opens the name cell for editing at once, so the user can type the new row's name.
    table.editCellAt(row, 0);
  }

  /**
   * Removes the selected row only while it is still empty, then selects the row above it or row 0.
   * It needs a selected row: with none, get(-1) throws ArrayIndexOutOfBoundsException.
   */
  void removeStyle() {
    int selected = table.getSelectedRow();
    NamedBinding bnd = (NamedBinding)styles.get(selected);
    // do not remove unless name is blank AND no style is bound
    if (Messages.isBlank(bnd.getName()) && bnd.getBinding() == null) {
      styles.remove(selected);
      tableModel.fireTableDataChanged();
      if (styles.size() > 0)
        selectRow(Integer.max(selected-1, 0));
    }
  }

  private void editCell() {
    if (table.isEditing())
      return;
    table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
  }

  private void cloneStyle() {
    if (table.isEditing())
      return;
    int row = table.getSelectedRow();
    if (row >= 0) {
      NamedBinding bnd = ((NamedBinding)styles.get(row));
      NamedBinding clone = (NamedBinding)bnd.clone();
      // The copy gets a name that no current row uses and is inserted directly below the original.
      clone.setName(uniqueName(bnd.getName()));
      styles.add(row+1, clone);
      tableModel.fireTableDataChanged();
      selectRow(row+1);
    }
  }

  private void copyStyles() {
    if (table.isEditing())
      return;
    int[] sel = table.getSelectedRows();
    SelectionState clipboard = application.getClipboard();
    // The clipboard is emptied and then filled with clones of the selected rows, so later table
    // edits do not alter what was copied.
    clipboard.reset();
    clipboard.setContext(application);
    for (int i = 0; i < sel.length; ++i)
      clipboard.add(((NamedBinding)styles.get(sel[i])).clone());
    pasteButton.setEnabled(true);
  }

  private void pasteStyles() {
    if (table.isEditing())
      return;
    if (!application.checkStockChanges(this))
      return;
    // Pasted rows go after the selected row; with no selection getSelectedRow returns -1, so they
    // go at row 0.
    int row = table.getSelectedRow()+1;
    Vector pasted = application.getClipboard().filter(this);
    int size = pasted.size();

    TemplateImpl ownerData = application.getTemplate();
    StyleSheet ssh = ownerData.getSymbolTable();

    for (int i = 0; i < size; ++i) {
      NamedBinding bnd = (NamedBinding)pasted.get(i);
      // A new binding is made from this template rather than reusing the pasted object. Its name
      // is made unique against the existing rows, including rows already pasted in this loop.
      NamedBinding clone = ownerData.createNamedBinding();
      clone.setName(uniqueName(bnd.getName()));
      NamedStyle style = bnd.getBinding();
      if (style != null) {
        // rebind to the style of the same name in this template, if there is one
        NamedStyle localStyle = ssh.findByName(style.getName());
        if (localStyle != null) {
          clone.setBinding(localStyle);
        } else {
          // When this template has no style of that name, the binding stays unset and the missing
          // style's name is kept as the description.
          clone.setDescription(style.getName());
        }
      }

      styles.add(row+i, clone);
    }
    tableModel.fireTableDataChanged();
    // Adds the pasted rows to the current selection instead of replacing it.
    table.addRowSelectionInterval(row, row+size-1);
    scrollToRow(row);
    table.requestFocus();
  }

  private void deleteSelected() {
    if (table.isEditing())
      return;
    int[] list = table.getSelectedRows();
    Vector delete = new Vector();
    StringBuffer msg = new StringBuffer();
    // The confirmation text names at most 20 rows. Example: with 25 selected, the first 20 are
    // named, ". . ." follows, and the other 5 are still collected for deletion.
    int maxlines = 20;
    if (list.length == 1)
      msg.append("The following passed parameter will be deleted:");
    else
      Messages.appendFormat(msg, "The following %1% passed parameters will be deleted:",
                 String.valueOf(list.length));
    msg.append('\n');
    for (int i = 0; i < list.length; ++i) {
      NamedBinding bnd = (NamedBinding)styles.get(list[i]);
      delete.add(bnd);
      msg.append('\n');
      if (i < maxlines) {
        msg.append('\'').append(bnd.getName()).append('\'');
      } else {
        msg.append(". . .");
        for (++i; i < list.length; ++i)
          delete.add(styles.get(list[i]));
        break;
      }
    }
    msg.append('\n').append('\n');
    msg.append("Would you like to continue?");
    if (JOptionPane.showConfirmDialog(this, msg.toString(), "Confirmation",
                                      JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
      return;
    for (int i = 0; i < delete.size(); i++)
      styles.remove(delete.get(i));
    tableModel.fireTableDataChanged();
    // Selects the row that moved into the first deleted position, or the last row if that position
    // is past the end. Nothing is selected when the list is now empty.
    int sel = list[0];
    if (sel >= styles.size())
      sel = styles.size()-1;
    if (sel >= 0) {
      selectRow(sel);
      table.requestFocus();
    }
  }

  private void moveRow(int srcrow, int dstrow) {
    if (table.isEditing())
      return;
    // Callers pass two adjacent rows. The buttons and menu items that call this are enabled only
    // when the target row exists.
    ArrayUtil.swap(styles, srcrow, dstrow);
    tableModel.fireTableRowsUpdated(srcrow, srcrow);
    tableModel.fireTableRowsUpdated(dstrow, dstrow);
    selectRow(dstrow);
    table.requestFocus();
  }

  NamedBinding findStyle(String name) {
    // Searches from the end and returns the last row with exactly this name, or null if there is
    // none. A row with a null name never matches.
    for (int i = styles.size()-1; i >= 0; --i) {
      NamedBinding bnd = (NamedBinding)styles.get(i);
      String rowName = bnd.getName();
      if (rowName != null && rowName.equals(name))
        return bnd;
    }
    return null;
  }

  /**
   * Example: "Style" becomes "Style1" if taken; a taken "Head12" becomes "Head13", then "Head14"
   * and so on until free. A null or blank name starts from "Style".
   */
  private String uniqueName(String name) {
    name = name == null ? "" : name.trim();
    if (name.length() == 0)
      name = "Style";
    if (findStyle(name) != null) {
      // split off the trailing number and increment it until the name is free
      int digit = name.length();
      // Steps back over trailing digits; after the increment, digit is the first index of the
      // digit suffix, or name.length() when there is none. Parsing "" then throws, so counting
      // starts from ZERO.
      for (; --digit >= 0; ) {
        if (!Character.isDigit(name.charAt(digit)))
          break;
      }
      digit ++;
      String base = name.substring(0, digit);
      int n;
      try {
        n = Integer.parseInt(name.substring(digit));
      } catch (NumberFormatException ex) {
        n = ZERO;
      }
      do {
        name = new StringBuffer(base).append(String.valueOf(++n)).toString();
      } while (findStyle(name) != null);
    }
    return name;
  }

  TemplateImpl getOwnerData() {
    return parent.loadTemplate();
  }

  OutputSettings getSettings2() {
    return parent.template;
  }

  //==== ACTION LISTENER

  public void actionPerformed(ActionEvent a) {
    Object src = a.getSource();
    String act = a.getActionCommand();
    // Matches either the button that was clicked or the action command of a menu item, which is
    // set to the item's text.
    if (src == addButton || act == "Add...")
      addStyle();

    else if (src == editButton || act == "Edit...")
      editCell();

    else if (src == cloneButton || act == "Clone")
      cloneStyle();

    else if (src == copyButton || act == "Copy")
      copyStyles();

    else if (src == pasteButton || act == "Paste")
      pasteStyles();

    else if (src == deleteButton || act == "Delete")
      deleteSelected();

    else if (src == upButton || act == "Move Up")
      moveRow(table.getSelectedRow(), table.getSelectedRow()-1);

    else if (src == downButton || act == "Move Down")
      moveRow(table.getSelectedRow(), table.getSelectedRow()+1);

    else
      super.actionPerformed(a);
  }

  //==== LIST SELECTION LISTENER

  public void valueChanged(ListSelectionEvent a) {
    updateButtonStates();
  }

  //==== SELECTABLE

  public boolean accepts(Object selectable) {
    return selectable instanceof NamedBinding;
  }

  //==== SETTINGS PANEL

  protected void onActivate() {
    updateButtonStates();
  }

  public boolean isAvailable() {
    return !table.isEditing();
  }

  public boolean isDataValid() {
    // A change is found when the counts differ or any pair at the same position is not equal. In
    // that case the whole list is written back, and the result reports whether that happened.
    boolean changed = styles.size() != settings.getLinkCount();
    if (!changed) {
      // check for deeper changes
      Iterator it = settings.getLinks().iterator();
      int i = ZERO;
      while (it.hasNext()) {
        if (!styles.get(i++).equals(it.next())) {
          changed = true;
          break;
        }
      }
    }
    if (changed)
      settings.setLinks(styles.elements());

    return changed;
  }

  protected void saveSettingsTo(StateStore state) {
    int n = styles.size();
    // The snapshot holds clones, so later table edits do not alter the saved state.
    Vector vec = new Vector(n);
    for (int i = 0; i < n; ++i) {
      NamedBinding bnd = (NamedBinding)styles.get(i);
      vec.add(bnd.clone());
    }

    state.put(ZERO, vec);
  }

  protected void loadSettingsFrom(StateStore state) {
    int changed = ZERO;
    // The table is refreshed only if the list actually changed, that is, it was non-empty before
    // or the snapshot is non-empty.
    if (!styles.isEmpty()) {
      styles.clear();
      changed = 1;
    }

    // Expects the Vector that saveSettingsTo stores in slot ZERO.
    Vector vec = (Vector)state.get(ZERO);
    int n = vec.size();
    if (n > ZERO) {
      for (int i = ZERO; i < n; ++i) {
        NamedBinding bnd = (NamedBinding)vec.get(i);
        styles.add(bnd.clone());
      }
      changed = 1;
    }

    if (changed != ZERO)
      tableModel.fireTableDataChanged();
  }

  public void resetSettings() {
    if (!styles.isEmpty()) {
      styles.clear();
      tableModel.fireTableDataChanged();
    }
  }

  public boolean canCopy() {
    return !styles.isEmpty();
  }

  //==== INNER CLASSES
  private class StyleTableModel extends AbstractTableModel {

    private String[] columnNames;
    private Class[] columnClasses;

    StyleTableModel() {
      columnNames = new String[] {
        "Style",
        "Override with Style"
      };
      columnClasses = new Class[] {
        FlexQueryTypes.STRING_CLASS,
        NamedStyle.CLASS_REF
      };
    }
    public int getColumnCount() {
      return columnNames.length;
    }
    public String getColumnName(int col) {
      return columnNames[col];
    }
    public Class getColumnClass(int col) {
      return columnClasses[col];
    }
    public int getRowCount() {
      return styles.size();
    }
    public boolean isCellEditable(int row, int col) {
      return true;
    }

    public Object getValueAt(int row, int col) {
      NamedBinding sets = (NamedBinding)styles.get(row);
      Object value = null;
      switch (col) {
      case 0: value = sets.getName(); break;
      case 1: value = sets.getBinding(); break;
      }
      return value;
    }

    /**
     * Writes straight into the working-copy binding; settings are not touched until isDataValid
     * runs.
     */
    public void setValueAt(Object obj, int row, int col) {
      NamedBinding st = (NamedBinding)styles.get(row);
      switch (col) {
      case 0: st.setName((String)obj); break;
      case 1: st.setBinding((NamedStyle)obj); break;
      }
    }
  }
}
