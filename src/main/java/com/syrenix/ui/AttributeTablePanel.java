/*
 * Shows an element type's attributes as a single-selection, two-column table of display name and
 * value type inside a scroll pane, and tracks which attribute is selected. The inner model reads
 * the attributes vector by index, so a table row is the same as a vector position. When a
 * requested attribute is not in the current list, its name is kept as a pending selection.
 * setSource then swaps the list, refreshes the model and reselects by that name. A right-click
 * selects the row under the pointer and opens a menu whose info item shows the attribute's HTML
 * description through actionPerformed.
 */
package com.syrenix.ui;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/** An attribute selection panel consisting of a table
  */
public class AttributeTablePanel extends JPanel implements ActionListener {

  private static final String infoCommand = "info";
  private ElementType source;
  private Vector attributes;
  private AttributeTableModel tableModel;
  private JTable table;
  /**
   * Holds a name that has no matching row: one requested but not found, or the row name saved by
   * setSource. getSelectedName falls back to it when no row is selected, and clear resets it.
   */
  private String pendingSelection = null;

  public AttributeTablePanel(ElementType source) {
    init(source, 5);
  }

  public AttributeTablePanel(ElementType source, int numVisibleRows) {
    init(source, numVisibleRows);
  }

  private void init(ElementType source, int numVisibleRows) {
    this.setLayout(new BorderLayout());
    this.source = source;
    // A null source gives an empty table. The model reads this field on every call, so replacing
    // it later needs a model change event.
    this.attributes = (source != null)? source.getAttributes().getAll() : ArrayUtil.EMPTY_VECTOR;

    // create & init table components
    tableModel = new AttributeTableModel();
    table = new JTable(tableModel);
    table.setRowSelectionAllowed(true);
    table.setColumnSelectionAllowed(false);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    table.setShowGrid(true);
    table.setRowHeight(18);

    // use custom cell renderer that never paints the focused cell border
    TableCellRenderer r = new DefaultTableCellRenderer(){
      public Component getTableCellRendererComponent(JTable table, Object value,
                                                      boolean isSelected, boolean hasFocus, int row, int column){
        // Passes false for hasFocus so the focus border is never drawn.
        return super.getTableCellRendererComponent(table,value,isSelected,false,row,column);
      }
    };
    // Both model columns report STRING_CLASS, so this renderer paints every cell.
    table.setDefaultRenderer(FlexQueryTypes.STRING_CLASS, r);

    // add mouse listener to handle popup menu invocation
    table.addMouseListener(new MouseAdapter() {

      private void showPopupMenu(MouseEvent e) {

        // Depending on the platform, the popup trigger can arrive on press or on release, which is
        // why both mouse handlers call this method.
        if (e.isPopupTrigger()) {

          // give focus to the table
          table.requestFocus();

          AttributeEntry a= getSelectedAttribute();

          // create & show context popup menu
          JPopupMenu menu = new JPopupMenu();

          JMenuItem mi = new JMenuItem("Attribute Info...");
          menu.add(mi);
          mi.setActionCommand("info");
          mi.addActionListener(AttributeTablePanel.this);
          // The item is disabled when no row is selected, so actionPerformed runs the info command
          // only with a selection.
          mi.setEnabled(a != null);

          SwingUtils.showPopup(menu, AttributeTablePanel.this.table, e.getX(), e.getY());
        }
      }

      public void mousePressed(MouseEvent e) {
        // Selecting first makes the menu act on the clicked row. A click below the last row gives
        // rowAtPoint -1 and leaves the selection unchanged.
        if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
          // notify table, then select a row beneath the mouse pointer
          table.requestFocus();
          int ix = table.rowAtPoint(e.getPoint());
          if (ix >= 0) {
            table.setRowSelectionInterval(ix, ix);
          }
        }
        showPopupMenu(e);
      }
      public void mouseReleased(MouseEvent e) {
        showPopupMenu(e);
      }
    });
    
    JTableHeader th = table.getTableHeader();
    th.setResizingAllowed(true);
    th.setReorderingAllowed(false);

    // Set table column widths
    TableColumnModel cmodel = table.getColumnModel();
    // With AUTO_RESIZE_ALL_COLUMNS these widths act roughly as proportions, about 500:90 for name
    // and type.
    cmodel.getColumn(0).setPreferredWidth(500);
    cmodel.getColumn(1).setPreferredWidth(90);
    
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    // Make viewport some tall
    Dimension d = table.getPreferredScrollableViewportSize(); 
    // For example, 18-pixel rows and the default 5 visible rows give a 90-pixel viewport; the
    // width keeps the table's default.
    d.height = table.getRowHeight() * numVisibleRows;
    table.setPreferredScrollableViewportSize(d);
    
    JScrollPane scrollPane = new JScrollPane(table);

    this.add(scrollPane, BorderLayout.CENTER);
  }



  public void addSelectionListener(ListSelectionListener listener) {
    table.getSelectionModel().addListSelectionListener(listener);
  }

  public void setVisibleRowCount(int numVisibleRows) {
    Dimension d = table.getPreferredScrollableViewportSize();
    // Same sum as in init, for example 18 × 10 rows = 180 pixels.
    Dimension pref = new Dimension( d.width, table.getRowHeight() * numVisibleRows );
    table.setPreferredScrollableViewportSize(pref);
  }

  /** Gives focus to this panel */
  public void requestFocus() {
    table.requestFocus();
  }


  // ---------------------------- Component selection methods -----------------------------------

  /** Clears/deselects attribute selection */
  public void clear() {
    pendingSelection = null;
    table.clearSelection();
  }

  /** Returns true if some attribute is selected, otherwise false */
  public boolean hasSelection() {
    return (table.getSelectedRow() >= 0);
  }

  /** Selects specified attribute */
  public void selectAttribute(AttributeEntry attr) {
    if (attr != null) {
      // Matching relies on AttributeEntry equality, and the vector index is also the table row.
      int ix = attributes.indexOf(attr);
      if (ix >= 0) {
        table.setRowSelectionInterval(ix,ix);
        com.syrenix.ui.SwingUtils.scrollRowIntoView(table, ix);
        return;
      }
      // When the entry is not found, its name is kept pending and the selection is cleared. A null
      // argument only clears the selection and keeps any earlier pending name.
      pendingSelection = attr.getAttributeName();
    }
    table.clearSelection();
  }

  /** returns currently selected attribute or null if nothing selected */
  public AttributeEntry getSelectedAttribute() {
    int ix = table.getSelectedRow();
    // Row and vector index coincide because the model neither sorts nor filters.
    return (ix >= 0)? (AttributeEntry) attributes.elementAt(ix) : null;
  }

  public void selectAttributeByName(String attrName) {
    int i = attributes.size();
    // Scans from the last row, so with duplicate names the last one wins. If no name matches, the
    // name is kept as pending and the selection is cleared.
    while(--i >= 0) {
      AttributeEntry a = (AttributeEntry) attributes.elementAt(i);
      if (a.getAttributeName().equals(attrName)) {
        table.setRowSelectionInterval(i,i);
        com.syrenix.ui.SwingUtils.scrollRowIntoView(table, i);
        return;
      }
    }
    pendingSelection = attrName;
    table.clearSelection();
  }

  public String getSelectedName() {
    int ix = table.getSelectedRow();
    // With no row selected, this returns the pending name, or null if there is none.
    return (ix >= 0) ? ((AttributeEntry) attributes.elementAt(ix)).getAttributeName() : pendingSelection;
  }

  public int getSelectedAttributeKind() {
    AttributeEntry a = getSelectedAttribute();
    // Returns 0 when nothing is selected.
    return (a != null)? a.getValueType() : 0;
  }

  public int getAttributeCount() {
    return attributes.size();
  }


  public void setSource(ElementType source) {
    this.source = source;
    int ix = table.getSelectedRow();
    if (ix >= 0) {
      // The row index means nothing for the new list, so the current selection is saved by name
      // first.
      pendingSelection = ((AttributeEntry) attributes.elementAt(ix)).getAttributeName();
    }
    if (source != null) {
      attributes = source.getAttributes().getAll();
      // An event built from only the model marks all rows as changed, so the table re-reads its
      // row count and drops the old row selection.
      tableModel.fireTableChanged(new TableModelEvent(tableModel));
      // Reselects the entry with the same name in the new type. If it is absent, selectAttribute
      // clears the selection and the name stays pending.
      selectAttribute(source.getAttribute(pendingSelection));
    }
    else {
      attributes = ArrayUtil.EMPTY_VECTOR;
      // pendingSelection is left untouched, so a later non-null source can still restore the name.
      tableModel.fireTableChanged(new TableModelEvent(tableModel));
    }
  }


  // ------------------------------ ActionListener Implementation -------------------------------

  public void actionPerformed(ActionEvent e) {
    String c = e.getActionCommand();
    if (c.equals(infoCommand)) {
      // Needs a selected row; the menu item is enabled only in that case.
      HtmlDialog d = new HtmlDialog(this, getSelectedAttribute().getHtmlDescription(source));
      d.setTitle("Attribute Info");
      d.show();
    }
  }



  // ------------------------------ Inner Table Model ---------------------------------------------

  private class AttributeTableModel extends AbstractTableModel {

    private String[] columnNames = new String[]{ "Attribute", "Type" };
    private Class[] columnClasses = new Class[]{ FlexQueryTypes.STRING_CLASS, FlexQueryTypes.STRING_CLASS };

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
      // Reads the outer attributes field on each call, so the row count always follows the current
      // vector.
      return attributes.size();
    }

    public Object getValueAt(int row, int col) {
      AttributeEntry a = (AttributeEntry) attributes.elementAt(row);
      StringBuffer buf= new StringBuffer();
      switch(col) {
        // The leading space keeps the text off the grid line.
        case 0:  buf.append(' ').append(a.getDisplayName());  break;
        // DSMTypeConstants.TYPE_NAMES is indexed by the value type. Multi-valued attributes get "[]", as in "
        // name[]". The leading space keeps the text off the grid line.
        case 1:  buf.append(' ').append(DSMTypeConstants.TYPE_NAMES[a.getValueType()]);
                 if (a.isMultiValued())  buf.append("[]");
      }
      // Returns the StringBuffer itself; the default renderer shows its toString text.
      return buf;
    }
  }

}
