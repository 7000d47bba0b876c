/*
 * Shows the attributes of one ElementType as a two-column, single-selection table inside a scroll
 * pane. The columns are display name and value type. The attributes vector is the shared row
 * source: the inner model reads it by row index, and every selection helper maps the selected
 * table row back into that same vector. When a requested name matches no row, it is kept in
 * selectedName, so getSelectedName can still report it and setClassInfo can try to reselect it
 * after the type changes. A right-click popup offers an info dialog for the selected attribute,
 * handled in actionPerformed.
 */
package com.syrenix.gui.components;

import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.SwingUtils;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;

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
import javax.swing.table.TableColumnModel;

public

class AttributeTablePanel
  extends JPanel
  implements ActionListener
{

  /**
   * Ties the popup's info item to its branch in actionPerformed.
   */
  private static final String INFO_COMMAND = "info";

  /**
   * Row i of the table is element i here, so this vector must only be replaced together with a
   * table-changed event on the model.
   */
  private Vector attributes;

  private JTable table;

  private AttributeTableModel tableModel;

  /**
   * Name remembered when a requested attribute is not a row; getSelectedName returns it while no
   * row is selected.
   */
  private String selectedName = null;

  /**
   * Kept so the info dialog can describe the selected attribute against the current type.
   */
  private ElementType classInfo;

  /**
   * Shows five rows by default.
   */
  public AttributeTablePanel(ElementType classInfo)
  {
    this(classInfo, 5);
  }

  /**
   * nrOfVisibleRows only sets the preferred viewport height, e.g. 8 rows at the row height of 18
   * give 8 * 18 = 144 pixels.
   */
  public AttributeTablePanel(ElementType classInfo, int nrOfVisibleRows)
  {
    buildUi(classInfo, nrOfVisibleRows);
  }

  private void buildUi(ElementType classInfo, int nrOfVisibleRows)
  {
    setLayout(new BorderLayout());

    this.classInfo = classInfo;

    // A null type gives an empty row list rather than a null vector, so getRowCount works from the
    // start.
    attributes = classInfo != null ? classInfo.getAttributes().getAll(): ArrayUtil.EMPTY_VECTOR;

    tableModel = new AttributeTableModel();

    table = new JTable(tableModel);
    table.setRowSelectionAllowed(true);
    table.setColumnSelectionAllowed(false);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    table.setShowGrid(true);
    table.setRowHeight(18);

    // Both columns report the string class, so this renderer draws every cell; passing false for
    // hasFocus suppresses the focus border on the focused cell.
    table.setDefaultRenderer(FlexQueryTypes.STRING_CLASS, new DefaultTableCellRenderer()
    {
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
        return super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
      }
    }
);

    table.addMouseListener(new MouseAdapter()
    {
      private void showPopupMenu(MouseEvent evt)
      {
        // Which event is the popup trigger differs by platform (press or release), so this is
        // called from both mousePressed and mouseReleased.
        if (evt.isPopupTrigger())
        {
          table.requestFocus();
          AttributeEntry attr = getSelectedAttribute();
          JPopupMenu popup = new JPopupMenu();
          JMenuItem item = new JMenuItem("Attribute Info...");
          popup.add(item);
          item.setActionCommand(INFO_COMMAND);
          item.addActionListener(AttributeTablePanel.this);
          // With no selected row the item is still shown but disabled.
          item.setEnabled(attr != null);
          SwingUtils.showPopupMenu(popup, table, evt.getX(), evt.getY());
        }
      }

      public void mousePressed(MouseEvent evt)
      {
        boolean isRight = SwingUtilities.isRightMouseButton(evt);
        // Selects the row under the pointer before the popup is built, so the info item refers to
        // the clicked row and not the earlier selection.
        if (isRight || evt.isPopupTrigger())
        {
          table.requestFocus();
          int row = table.rowAtPoint(evt.getPoint());
          // rowAtPoint gives -1 below the last row, and the selection is left as it was.
          if (row >= 0)
          {
            table.setRowSelectionInterval(row, row);
          }
        }
        showPopupMenu(evt);
      }

      public void mouseReleased(MouseEvent evt)
      {
        showPopupMenu(evt);
      }
    }
);


    JTableHeader header = table.getTableHeader();
    header.setResizingAllowed(true);
    header.setReorderingAllowed(false);

    TableColumnModel columnModel = table.getColumnModel();

    // The name column starts far wider than the type column; AUTO_RESIZE_ALL_COLUMNS then fits
    // both to the available width.
    columnModel.getColumn(0).setPreferredWidth(500);
    columnModel.getColumn(1).setPreferredWidth(90);

    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    Dimension viewportSize = table.getPreferredScrollableViewportSize();

    // Only the height is overridden; the width keeps the table's own preferred value.
    viewportSize.height = table.getRowHeight() * nrOfVisibleRows;

    table.setPreferredScrollableViewportSize(viewportSize);

    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  public void addSelectionListener(ListSelectionListener aListener)
  {
    table.getSelectionModel().addListSelectionListener(aListener);
  }

  /**
   * Uses the same rule as construction: rows times the current row height.
   */
  public void setVisibleRows(int nrOfRows)
  {
    Dimension viewportSize = table.getPreferredScrollableViewportSize();

    Dimension newSize = new Dimension(viewportSize.width, table.getRowHeight() * nrOfRows);

    table.setPreferredScrollableViewportSize(newSize);
  }

  public void requestFocus()
  {
    table.requestFocus();
  }

  /**
   * Also forgets the remembered name, so getSelectedName returns null until a new selection.
   */
  public void clearSelection()
  {
    selectedName = null;

    table.clearSelection();
  }

  /**
   * Finds the row with indexOf, which compares entries with equals. A null argument only clears
   * the selection. An entry that is not a row also clears it but keeps its name.
   */
  public void selectAttribute(AttributeEntry anAttribute)
  {
    if (anAttribute != null)
    {
      int index = attributes.indexOf(anAttribute);
      if (index >= 0)
      {
        table.setRowSelectionInterval(index, index);
        SwingUtils.scrollToRow(table, index);
        return;
      }
      else
      {
        selectedName = anAttribute.getAttributeName();
      }
    }

    table.clearSelection();
  }

  public AttributeEntry getSelectedAttribute()
  {
    int index = table.getSelectedRow();
    // Rows map one-to-one onto vector positions, so the selected row indexes the vector directly.
    return index >= 0 ? (AttributeEntry) attributes.elementAt(index): null;
  }

  public void selectAttributeByName(String attrName)
  {
    // Scans from the end, so if names repeat, the last matching row is selected. If nothing
    // matches, the selection is cleared and the name is remembered.
    for (int index = attributes.size(); --index >= 0;)
    {
      AttributeEntry attr = (AttributeEntry) attributes.elementAt(index);
      if (attr.getAttributeName().equals(attrName))
      {
        table.setRowSelectionInterval(index, index);
        SwingUtils.scrollToRow(table, index);
        return;
      }
    }

    selectedName = attrName;

    table.clearSelection();
  }

  public String getSelectedName()
  {
    int index = table.getSelectedRow();
    // With no row selected, this falls back to the remembered name, which may name no row at all.
    return index >= 0 ? ((AttributeEntry) attributes.elementAt(index)).getAttributeName(): selectedName;
  }


  /**
   * Returns 0 when no row is selected.
   */
  public int getSelectedAttributeTypeIndex()
  {
    AttributeEntry attr = getSelectedAttribute();
    return attr != null ? attr.getValueType(): 0;
  }

  public int getAttributeCount()
  {
    return attributes.size();
  }

  /**
   * Carries the selection across a type change by name: the current row's name is saved before the
   * rows are replaced, then looked up in the new type.
   */
  public void setClassInfo(ElementType newClassInfo)
  {
    classInfo = newClassInfo;

    int row = table.getSelectedRow();
    if (row >= 0)
    {
      // The name must be read before attributes is replaced, because the row index only has
      // meaning in the old vector.
      selectedName = ((AttributeEntry) attributes.elementAt(row)).getAttributeName();
    }

    if (newClassInfo != null)
    {
      attributes = newClassInfo.getAttributes().getAll();
      // The table reloads all rows from the new vector before any row is selected in it.
      tableModel.fireTableChanged(new TableModelEvent(tableModel));
      // When the lookup yields null, selectAttribute clears the selection and selectedName keeps
      // the old name.
      selectAttribute(newClassInfo.getAttribute(selectedName));
    }
    else
    {
      // Rows become empty, but the saved name stays in selectedName.
      attributes = ArrayUtil.EMPTY_VECTOR;

      tableModel.fireTableChanged(new TableModelEvent(tableModel));
    }
  }

  public void actionPerformed(ActionEvent evt)
  {
    String command = evt.getActionCommand();

    // Only the info command is handled; any other command is ignored.
    if (command.equals(INFO_COMMAND))
    {
      AttributeEntry sel = getSelectedAttribute();
      MessageDialog msgDlg = new MessageDialog(this, sel.getHtmlDescription(classInfo));
      msgDlg.setTitle("Attribute Info");
      msgDlg.show();
      return;
    }
  }

// -------------------------------------------------------

  private class AttributeTableModel
    extends AbstractTableModel
  {
    /**
     * The column count and headers come from this array; columnClasses must have the same length.
     */
    private String columnNames[] =
    {
      "Attribute", "Type"
    }
    ;

    private Class columnClasses[] =
    {
      FlexQueryTypes.STRING_CLASS, FlexQueryTypes.STRING_CLASS
    }
;

    public int getColumnCount()
    {
      return columnNames.length;
    }

    public String getColumnName(int aColumn)
    {
      return columnNames[aColumn];
    }

    public Class getColumnClass(int aColumn)
    {
      return columnClasses[aColumn];
    }

    /**
     * Read on every call, so a replaced vector shows up at the next table-changed event.
     */
    public int getRowCount()
    {
      return AttributeTablePanel.this.attributes.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      AttributeEntry attr = (AttributeEntry) AttributeTablePanel.this.attributes.elementAt(rowIndex);

      // Each cell is built anew, with a leading space as left padding; the StringBuffer itself is
      // returned and rendered as its text.
      StringBuffer s = new StringBuffer();
      switch (columnIndex)
      {

        case 0:
        {
          s.append(' ').append(attr.getDisplayName());
          break;
        }


        // The value type is used directly as an index into the type-name table.
        case 1:
        {
          // multi-valued attributes are marked with "[]" after the type name
          s.append(' ').append(DSMTypeConstants.TYPE_NAMES[attr.getValueType()]);
          if (attr.isMultiValued())
          {
            s.append("[]");
          }
          break;
        }

      }

      return s;
    }

  }

}
