/*
 * Shows target HyperKeys in a table with an expression column and a Global column backed by flag
 * bit 2, with the superclass button panel below. It has no matching mode, so Global can always be
 * edited in place.
 */
package com.syrenix.entryeditor;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.element.HyperKey;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

/**
 Table panel for hypertext target keys.
*/
class TargetKeysPanel extends EntryTablePanel {

    TargetKeysPanel (AppContext app, HyperKey[] refKeys, ElementType typeInfo) {
        super (app, refKeys, typeInfo);

        //add the table
        add (new JScrollPane (createTable (new TargetKeyTableModel())), BorderLayout.CENTER);

        //add the button panel
        add (createButtonPanel(), BorderLayout.SOUTH);

        //set minimum size to preferred size and update buttons
        setMinimumSize (getPreferredSize());
        updateButtons();
    }


    @Override
    protected String getBorderTitle() {
	return "Target Keys";
    }

    @Override
    protected int getColumnWidth (int column) {
	// Column 0 holds the expression and gets most of the width.
	return (column==0) ? 400 : 40;
    }



//INNER CLASSES: Table Model

    private class TargetKeyTableModel extends AbstractTableModel {

	private String[] columnNames = { "Key Expression", "Global" };
	private Class[] columnClasses = { FlexQueryTypes.STRING_CLASS, FlexQueryTypes.BOOLEAN_CLASS };

	public int getColumnCount() { return columnNames.length; }
	@Override
	public String getColumnName (int column) { return columnNames[column]; }
	@Override
	public Class getColumnClass (int column) { return columnClasses[column]; }

	/**
	 * Rows come from the inherited entries list, one per key.
	 */
	public int getRowCount() {
	    return entries.size();
	}

	public Object getValueAt (int row, int column) {
            HyperKey el = (HyperKey) entries.get (row);
            Object val = null;
            switch (column) {
                case 0:  //expression column
                    // The label goes through SwingPainter.localize; a null result shows as "???".
                    val = SwingPainter.localize (el.label);
                    if (val == null) val = "???";
                    break;
                case 1:  //global check column
                    val = el.hasFlagTwo() ? Boolean.TRUE : Boolean.FALSE;
                    break;
            }
	    return val;
	}

	@Override
	public void setValueAt (Object value, int row, int column) {
            HyperKey el = (HyperKey) entries.get (row);
            switch (column) {
                case 1:  //global column
                    // Only column 1 is written: it sets or clears bit 2, leaving other bits alone,
                    // and marks the panel modified.
                    if (((Boolean)value).booleanValue())
                        el.flags |= 2;
                    else
                        el.flags &= ~2;
                    modified = true;
                    break;
	    }
	}

	@Override
	public boolean isCellEditable (int rowIndex, int colIndex) {
	    // The expression column is never edited in place; only Global toggles in the table.
	    return (colIndex == 1);
	}
    }

 }
