/*
 * Key list for a hyperlink target, built on KeyEditorPanel, with a two-column table of key
 * expression and 'Global' flag. It has no matching mode, so the Global cell is always editable and
 * shows flag bit 2 of each key directly.
 */
package com.syrenix.hypertext;

import static com.syrenix.api.flexquery.FlexQueryTypes.BOOLEAN_CLASS;
import static com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS;

import com.syrenix.editor.MainWindow;
import com.syrenix.ui.SwingUtils;
import com.syrenix.element.HyperKey;
import com.syrenix.data.ElementType;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
class TargetKeysPanel extends KeyEditorPanel
{
  TargetKeysPanel(MainWindow owner, HyperKey[] items, ElementType context)
  {
    super(owner, items, context);

    // The table fills the centre and the button panel sits below it.
    add(new JScrollPane(createTable(new TargetKeyTableModel())), BorderLayout.CENTER);
    add(createButtonPanel(), BorderLayout.SOUTH);

    // The minimum size is taken after both parts are added, so the panel cannot shrink below its
    // full layout.
    setMinimumSize(getPreferredSize());
    updateButtonStates();
  }

  protected String getTitle() { return "Target Keys"; }
  /**
   * The expression column is 400 wide, the Global column 40.
   */
  protected int getColumnWidth(int col) { return (col == 0? 400:40); }

//---------------------------------------------------------------
// INNER TABLE MODEL
//---------------------------------------------------------------

  @SuppressWarnings("serial")
  private class TargetKeyTableModel extends AbstractTableModel
  {
    private String[] columnNames = new String[]
     { "Key Expression", "Global" };
    private Class[] columnClasses = new Class[]
     { STRING_CLASS, BOOLEAN_CLASS };

    public int getColumnCount() { return 2; }
    public String getColumnName(int col) { return columnNames[col]; }
    public Class getColumnClass(int col) { return columnClasses[col]; }

    public int getRowCount() { return entries.size(); }

    public Object getValueAt(int row, int col)
    {
      HyperKey xkey = (HyperKey)entries.get(row);
      Object value = null;
      switch(col) {
        case 0:
          value = SwingUtils.toDisplayText(xkey.expression);
          // Keys with no display text are shown as "???".
          if (value == null) value = "???";
          break;
        case 1:
          value = (xkey.isGlobal()? Boolean.TRUE:Boolean.FALSE);
          break;
      }
      return value;
    }

    public void setValueAt(Object obj, int row, int col)
    {
      HyperKey xkey = (HyperKey)entries.get(row);
      if (col == 1)
      {
        // flag 2 marks a global key
        if (((Boolean)obj).booleanValue())
          xkey.flags |= 2;
        else
          xkey.flags &= ~2;
        // Marking the list modified makes TargetSettingsPanel copy the keys into the target when
        // data is transferred.
        modified = true;
      }
    }

    public boolean isCellEditable(int row, int col) { return (col == 1); }
  }

//---------------------------------------------------------------
}
