/*
 * Edits a composite key, an Ordering made of ordered AttributeKey subkeys, as a table with buttons
 * for new, edit, copy, clone, paste, delete, up and down, and a check box for whether the whole
 * key must be unique. The subkeys Vector is the single list behind the table: the model reads rows
 * straight from it, so each action changes the list and then fires the matching model event.
 * readValue wraps the current list and the check box into a new Ordering. Copy and paste go
 * through the application clipboard using clones, and save and restore keep cloned snapshots under
 * keys 700 and 701.
 */
package com.syrenix.locationrule;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.expression.AbstractSorter;
import com.syrenix.expression.AttributeKey;
import com.syrenix.expression.Ordering;
import com.syrenix.ui.Clipboard;
import com.syrenix.path.LocationPath;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class SubkeyPanel extends AttributeEditorPanel
    implements ActionListener, MouseListener, ListSelectionListener
{  
    private JCheckBox entireKeyUnique = null;     
   
    /**
     * Enabled states are kept in step with the table selection by updateButtons.
     */
    private JButton newButton, editButton, copyButton, 
                    cloneButton, pasteButton, deleteButton,
                    upButton, downButton;
    
    /**
     * Shared with SubkeyTableModel, which reads row count and cell values from it; each change
     * must be followed by a table model event.
     */
    private java.util.Vector subkeys;

    private SubkeyTableModel tableModel;
    
    private JTable table;        
    
    
    SubkeyPanel(SortingPanel owner)
    {
        super(owner);
        
        //-- get key data
        AbstractSorter s = valueHolder.getSortingKey();
        // Starts from the owner's current key, or from an empty Ordering when there is none.
        Ordering ordering = (s != null) ? s.getKey() : new Ordering();
        
        //-- build UI
        setLayout(new BorderLayout());
        
        add(createPanel(ordering), BorderLayout.CENTER);
        
        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 3, 0));
        
        Box uniqueBox = Box.createHorizontalBox();
        southPanel.add(uniqueBox, BorderLayout.WEST);
        
        entireKeyUnique = new JCheckBox("Entire key must be unique", 
                                         ordering.isUnique());        
        uniqueBox.add(entireKeyUnique);
        
        add(southPanel, BorderLayout.SOUTH);        
    }        
    
    
    private JPanel createPanel(Ordering ordering)
    {
        JPanel panel = new JPanel(new BorderLayout(0, 6));
        
        CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0),
                                                                   SwingUtils.createTitledBorder("Subkeys", 0, 2, 3, 2));
        panel.setBorder(border);
        
        // createTable fills subkeys, so it runs before the first-row selection below reads them.
        JScrollPane scrollPane = new JScrollPane(createTable(ordering.getSubkeys()));
        panel.add(scrollPane, BorderLayout.CENTER);
        
        panel.add(createButtonPanel(), BorderLayout.SOUTH);
        
        // updateButtons runs only after createButtonPanel has made the buttons, because it sets
        // their enabled state.
        if (!subkeys.isEmpty()) table.setRowSelectionInterval(0, 0);
        updateButtons();
        
        return panel;
    }  

    
    @Override
    AbstractSorter readValue()    
    {
        Ordering ordering = new Ordering(subkeys);
        // The check box is built after createPanel, so this check guards against a call before the
        // constructor finishes.
        if (entireKeyUnique != null) ordering.setUnique(entireKeyUnique.isSelected());
        
        return ordering;
    }
   
    
    private JPanel createButtonPanel()    
    {        
        newButton = new JButton("New...");
        editButton = new JButton("Edit...");
        copyButton = new JButton("Copy");
        cloneButton = new JButton("Clone");
        pasteButton = new JButton("Paste");
        deleteButton = new JButton("Delete");
        upButton = new JButton("Up");
        downButton = new JButton("Down");

        JButton[] buttons = new JButton[] {
                                            newButton, editButton, copyButton, 
                                            cloneButton, pasteButton, deleteButton,
                                            upButton, downButton
                                          };
                
        Insets margin = new Insets(0, 7, 0, 7); 

        Box box = Box.createHorizontalBox();
        
        for (int i = 0; i < buttons.length; i++)
        {
           JButton button = buttons[i];
           button.setMargin(margin);
           button.addActionListener(this);
           // A 5-pixel strut goes between buttons, none before the first.
           if (i > 0) box.add(Box.createHorizontalStrut(5));
           box.add(button);
        }
        
        JPanel panel = new JPanel(new ColumnLayout(1, 4));
        panel.add(box);       
        
        return panel;
    }       
    
    
    private void updateButtons()
    {
        // Copy and delete need at least one selected row, edit and clone exactly one, and up or
        // down exactly one row that is not already at that end.
        int n = table.getSelectedRowCount();
        
        boolean enabled = (n > 0);
        copyButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
                
        enabled = (n == 1);
        cloneButton.setEnabled(enabled);
        editButton.setEnabled(enabled);
        
        if (enabled) 
        {
            int i = table.getSelectedRow();
            upButton.setEnabled(i > 0);
            downButton.setEnabled(i < subkeys.size() - 1);
        }
        else
        {
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        }
        
        // Paste depends on the clipboard holding subkeys, not on the selection.
        pasteButton.setEnabled(context.getClipboard().hasItems(AttributeKey.CLIPBOARD_TYPE));
    }
    
        
    private JTable createTable(AttributeKey[] trueOrderingSubkeys)
    {
        subkeys = ArrayUtil.toVector(trueOrderingSubkeys);
        
        // Each subkey is resolved against the current type before the table first reads them.
        resolveAll();

        tableModel = new SubkeyTableModel();
    
        table = new JTable(tableModel)
        {   
            @Override
            public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
            {
                // Whatever cell is clicked, the selection is moved to column 3 with the same row.
                super.changeSelection(rowIndex, 3, toggle, extend);
            }
        };
                   
        table.setDefaultRenderer(CellValue.typeMarker, 
                                 new DefaultTableCellRenderer()
                                 {
                                      @Override
                                      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                                      {
                                        // hasFocus is passed as false, so the focused cell gets no
                                        // focus border; the text is then aligned as the CellValue
                                        // says.
                                        Component c = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
                                        ((JLabel)c).setHorizontalAlignment(((CellValue)value).alignment);                                        
                                        return c;
                                      }                            
                                 }); 
        
        table.setColumnSelectionAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setRowSelectionAllowed(true);
                
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setShowGrid(true);
        table.setRowHeight(18);
        table.addMouseListener(this);
                
        JTableHeader header = table.getTableHeader();
        
        header.setResizingAllowed(true);
        header.setReorderingAllowed(false);
        
        TableColumnModel cols = table.getColumnModel();
        cols.getColumn(0).setPreferredWidth(20);  
        cols.getColumn(1).setPreferredWidth(40); 
        cols.getColumn(2).setPreferredWidth(350); 
        cols.getColumn(3).setPreferredWidth(60);
        cols.getColumn(4).setPreferredWidth(40);
        
        table.getSelectionModel().addListSelectionListener(this);
        
        Dimension d = table.getPreferredScrollableViewportSize();
        // The visible area is sized for two rows, 36 pixels at a row height of 18.
        d.height = table.getRowHeight()*2;
        table.setPreferredScrollableViewportSize(d);
        
        return table;
    }                                             
    
    
    private void resolveAll()
    {
        for (int i = subkeys.size(); --i >= 0;)
        {  
            AttributeKey key = (AttributeKey)subkeys.get(i);
            // A failure is ignored for that subkey alone, so one bad subkey does not stop the
            // others from resolving.
            try { key.resolve(context.getDataStore(), getType(), null, false); } 
            catch (SyreNixException ae) {}
        }      
    }
    
    
    private void scrollToRow(int rowIndex)
    {
        // Uses the row's first cell; scrolling that into view brings the whole row into view
        // vertically.
        Rectangle r = table.getCellRect(rowIndex, 0, true);
        table.scrollRectToVisible(r);        
    }
    
    
    private void addSubkey()
    {
        // A null subkey opens the dialog for a new entry; its result is read as soon as show
        // returns.
        SubkeyDialog dialog = new SubkeyDialog(this, null, getType());        
        dialog.show();
        
        if (dialog.isOk()) 
        {
            subkeys.addElement(dialog.getSubkey());
            tableModel.fireTableChanged(new TableModelEvent(tableModel));
            
            // The new subkey was appended, so the last row is selected.
            int idx = table.getRowCount() - 1;
            table.setRowSelectionInterval(idx, idx);
        }
    }  
    
    
    private void editSubkey()
    {
      int idx = table.getSelectedRow();
      
      if (idx < 0) return;
      
      AttributeKey subkey = (AttributeKey)subkeys.elementAt(idx);
      SubkeyDialog dialog = new SubkeyDialog(this, subkey, getType());        
      dialog.show();
        
      if (dialog.isOk()) 
      {
          // Only the edited row is redrawn.
          subkeys.setElementAt(dialog.getSubkey(), idx);
          tableModel.fireTableChanged(new TableModelEvent(tableModel, idx));
      }      
    } 
    
    
    private void cloneSubkey()
    {
        int idx = table.getSelectedRow();
      
        if (idx < 0) return;
      
        AttributeKey subkey = (AttributeKey)subkeys.elementAt(idx);
        // The clone is inserted right after the original and selected, e.g. cloning row 2 puts the
        // copy at row 3.
        subkey = (AttributeKey)subkey.clone();

        subkeys.insertElementAt(subkey, ++idx);       
        tableModel.fireTableChanged(new TableModelEvent(tableModel));
        table.setRowSelectionInterval(idx, idx);
        table.requestFocus();
    }
        
    
    private void copySubkeys()
    {
        int[] rows = table.getSelectedRows();
        
        Clipboard clipboard = context.getClipboard();
        // The clipboard is emptied and claimed by this context before the selected subkeys are
        // added to it as clones.
        clipboard.clear();
        clipboard.setOwner(context);
        
        for (int i = 0; i < rows.length; i++)
            clipboard.addItem(((AttributeKey)subkeys.get(rows[i])).clone());
    
        // Paste is enabled right away because updateButtons only runs when the selection changes.
        pasteButton.setEnabled(true);
    }
        
    
    private void pasteSubkeys()
    {
      // Pasting stops when checkClipboard returns false.
      if (!context.checkClipboard(this)) return;
      
      int startIdx = subkeys.size();
      int n = startIdx;
      
      java.util.Vector v = context.getClipboard().getItems(AttributeKey.CLIPBOARD_TYPE);      
      
      for (int i = 0; i < v.size(); i++)
      {
          AttributeKey k = (AttributeKey)v.get(i);
          subkeys.add(k.clone());
          // n is passed before it is incremented, so each pasted row announces its own index, e.g.
          // with 3 rows and 2 pasted items the events are for 3 and then 4.
          tableModel.fireTableRowsInserted(n, n++); 
      }
            
      // All pasted rows end up selected, from the first new row to the last.
      table.setRowSelectionInterval(startIdx, subkeys.size()-1);
      
      scrollToRow(startIdx);
      table.requestFocus();
    }
    
    
    private void deleteSubkeys()
    {
        int[] rows = table.getSelectedRows();
        
        // extract subkeys to delete
        java.util.Vector v = new java.util.Vector();     
        for (int i = 0; i < rows.length; i++)
            v.add(subkeys.get(rows[i]));
        
        String what;
        
        if (rows.length == 1)
            what = "Delete Subkey?";
        else
        {
            String msg = "%1% Subkeys will be deleted !\n\nWould you like to continue?";
            // The %1% placeholder is filled with the number of selected rows.
            what = Messages.format(msg, String.valueOf(rows.length));
        }
                    
        int answer = JOptionPane.showConfirmDialog(this, what, "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);      
        // Any answer but Yes, including closing the dialog, leaves the list unchanged.
        if (answer != JOptionPane.YES_OPTION) return;
        
        // get indexes of selected rows to delete
        java.util.Vector indexes = ArrayUtil.toVector(rows);        
        
        // sort them from least to greatest
        Collections.sort(indexes);      
        
        int n = indexes.size();
        
        //-- now delete subkeys one by one, notifying rows from the last index down
        for (Enumeration e = v.elements(); e.hasMoreElements();)
        {            
            // Subkeys are removed by object, using the ones collected before the dialog.
            subkeys.remove(e.nextElement());
            
            //-- refresh corresponding table row            
            n--;
            int idx = ((Integer)indexes.get(n)).intValue();
            tableModel.fireTableRowsDeleted(idx, idx);
        }
    }
        
    
    private void moveUp()
    {
      int i = table.getSelectedRow();
      // With row 2 selected, i becomes 1, rows 1 and 2 swap and row 1 is selected; row 0 or no
      // selection does nothing.
      if (--i < 0) return;
      
      ArrayUtil.swap(subkeys, i, i + 1);
      
      tableModel.fireTableChanged(new TableModelEvent(tableModel, i, i + 1));
      table.setRowSelectionInterval(i, i);      
    } 
    
    
    private void moveDown()
    {
      int i = table.getSelectedRow();
      if (i < 0) return;
      
      int n = subkeys.size();      
      // With row 2 of 5 selected, i becomes 3, rows 2 and 3 swap and row 3 is selected; the last
      // row cannot move down.
      if (++i >= n) return;
      
      ArrayUtil.swap(subkeys, i - 1, i);
      
      tableModel.fireTableChanged(new TableModelEvent(tableModel, i - 1, i));
      table.setRowSelectionInterval(i, i);      
    }
    
    
    public void actionPerformed(ActionEvent event)    
    {
        Object source = event.getSource();
        
        if (source == newButton) 
        {
            addSubkey();
            return;
        }
        
        if (source == editButton) 
        {
            editSubkey();
            return;
        }
        
        if (source == cloneButton) 
        {
            cloneSubkey();
            return;
        }   
        
        if (source == copyButton) 
        {
            copySubkeys();
            return;
        } 
        
        if (source == pasteButton) 
        {
            pasteSubkeys();
            return;
        }         
        
        if (source == deleteButton) 
        {
            deleteSubkeys();
            return;
        }     
        
        if (source == upButton) 
        {
            moveUp();
            return;
        }     
        
        if (source == downButton) 
        {
            moveDown();
            return;
        }    	
    }
    
    
    //-- MouseListener stuff
    public void mouseClicked(MouseEvent mouseEvent) 
    {
          // A double click with the left button edits the selected subkey.
          if (SwingUtilities.isLeftMouseButton(mouseEvent))
              if (mouseEvent.getClickCount() > 1) editSubkey();
    }
    
    public void mousePressed(MouseEvent mouseEvent) {}
    public void mouseReleased(MouseEvent mouseEvent) {}
    public void mouseEntered(MouseEvent mouseEvent) {}
    public void mouseExited(MouseEvent mouseEvent) {}   
    
        
    //-- ListSelectionListener stuff
    public void valueChanged(ListSelectionEvent e)
    {
        updateButtons();
    }

        
    /**************************************************
     * 
     * VALIDATION
     */            
    @Override
    void refresh()
    {
        // Subkeys are resolved again because the element type may have changed, and the whole
        // table is redrawn.
        resolveAll();
        tableModel.fireTableChanged(new TableModelEvent(tableModel));
    }
    
        
    @Override
    boolean isComplete()
    {        
        if (subkeys.isEmpty())
        {
            String s = Messages.format("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?", "No subkeys specified !");
            // With no subkeys the user is asked whether to save anyway, and whatever dispatchQuery
            // returns is the result.
            return com.syrenix.gui.components.SwingPainter.dispatchQuery(newButton, s);
        }
        
        return true;
    }
           
    
    /*******************************************************
     *
     * STORING/RESTORING USER INPUT
     */    
    private static final int KEY_SUBKEYS = 700;
    private static final int KEY_UNIQUE = 701;      
         
    
     @Override
     protected void save(StateStore p)
     {
        super.save(p);
        
        //-- create new Vector of cloned elements
        int n = subkeys.size();
        // Clones are stored so later edits in the table cannot change the saved snapshot.
        Vector v = new Vector(n);
        for (int i = 0; i < n; i++)
            v.add(((AttributeKey)subkeys.get(i)).clone());
        
        p.put(KEY_SUBKEYS, v);
        
        p.put(KEY_UNIQUE, entireKeyUnique.isSelected());
        
     }
        
        
     @Override
     protected void restore(StateStore p)
     {
        super.restore(p);
        
        //-- set properties to the UI and clone all elements before entering to subkeys
        java.util.Vector v = (java.util.Vector)p.get(KEY_SUBKEYS);
        
        int n = v.size();
        subkeys.clear();        
                
        for (int i = 0; i < n; i++)
        {
            AttributeKey key = (AttributeKey)v.get(i);
            // Clones again, so editing the restored list leaves the stored snapshot unchanged for
            // later restores.
            subkeys.add(key.clone());
        }
        
        tableModel.fireTableDataChanged();        
         
        entireKeyUnique.setSelected(p.getBoolean(KEY_UNIQUE));
     }
        
        
     @Override
     protected void reset()
     {
        super.reset(); 
         
        subkeys.clear();        
        tableModel.fireTableDataChanged();
        entireKeyUnique.setSelected(false);
     }
    
  ///////////////////////////////////////////////////////////////////////////
  //
  //                      INNER CLASSES
  ///////////////////////////////////////////////////////////////////////////
  //
    
    private class SubkeyTableModel extends AbstractTableModel
    {
       /**
        * Column order here matches the cases in getValueAt and the widths set in createTable.
        */
       private String[] columnNames = new String[] {"#", "Type", "Value", "Result", "Order"};
    
       /**
        * Column 3 uses CellValue's class so the custom renderer handles it; column 4 holds icons.
        */
       private Class[] columnClasses = new Class[] {FlexQueryTypes.STRING_CLASS, 
                                                    FlexQueryTypes.STRING_CLASS, 
                                                    FlexQueryTypes.STRING_CLASS,
                                                    CellValue.typeMarker,
                                                    ImageIcon.class};
            
       
       public int getColumnCount() { return columnNames.length; }
       @Override
       public String getColumnName(int colIdx) { return columnNames[colIdx]; }
       @Override
       public Class getColumnClass(int colIdx) { return columnClasses[colIdx]; }
       public int getRowCount() { return subkeys.size(); }
       public Object getValueAt(int rowIdx, int colIdx)
       {
           AttributeKey subkey = (AttributeKey)subkeys.elementAt(rowIdx);
           // Cells with a key type or order not handled below show Messages.EMPTY.
           Object result = Messages.EMPTY;
           
           switch (colIdx)
           {
               case 0 : // index
                   // Row numbers are shown from 1 with a leading space, e.g. row index 0 shows "
                   // 1".
                   result = ' ' + String.valueOf(rowIdx + 1);
                   break;
                   
               case 1 : // type
                   switch (subkey.getKeyType())
                   {                          
                       case 2 :
                           result = "LPath";
                           break;
                           
                       case 0 :
                           result = "Expr";
                           break;

                       default :
                           break;
                   }
                   break;
                   
               case 2 : // value
                   switch (subkey.getKeyType())
                   {                          
                       case 2 :
                           LocationPath[] path = subkey.getLocationPaths();
                           // A subkey with no paths or an empty expression shows "???".
                           result = (path.length > 0) 
                                    ? Messages.toDisplayText(LocationPath.toPathString(getType(), path))
                                    : "???";
                           break;
                        
                       case 0 :
                           String expression = subkey.getExpression().trim();
                           result = (expression.length() > 0) 
                                    ? Messages.toDisplayText(expression)
                                    : "???";
                           break;

                       default :
                           break;
                   }
                   break;
                   
                   
               case 3 : // result                   
                   result = new CellValue(subkey.getResultText(), SwingConstants.CENTER);
                   break;
                   
               case 4: //order
                   // Order 0 shows the ascending icon and 1 the descending icon.
                   switch (subkey.getOrder())
                   {
                       case 0 :
                           result = ascendingIcon;
                           break;
                           
                       case 1 :
                           result = descendingIcon;
                           break;                    

                       default :
                           break;
                   }
                   break;

               default :
                   break;
           }
           
           return result;
       }       
    }    
    
    private static class CellValue
    {
       /**
        * The class of a CellValue is registered as column 3's class so that its renderer is
        * applied to the Result column.
        */
       static final Class typeMarker = new CellValue().getClass();
       
       String text;
       int alignment;
       
       private CellValue() {}
       
       CellValue(String text, int alignment)
       {
           this.text = text;
           this.alignment = alignment;
       }
       
       @Override
       public String toString() { return text; }
    }    
}
