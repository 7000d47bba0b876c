/*
 * Shows link HyperKeys in a table with a combo box that picks how link keys are matched to target
 * keys; the combo index is the mode. Mode 2 is the only mode in which the Required column is
 * editable and each key's flag bit 1 is kept. In every other mode all keys display as required and
 * getEntries strips bit 1. The combo selection is saved and restored in the StateStore together
 * with the superclass table state.
 */
package com.syrenix.entryeditor;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.element.HyperKey;
import com.syrenix.element.ParamConstants;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

/**
 Table panel for hypertext link keys.
*/
class LinkKeysPanel extends EntryTablePanel {

    /**
     * Read by KeyEditDialog to decide whether Required is selectable; actionPerformed keeps it
     * equal to the combo index.
     */
    int          mode;
    private JComboBox keyModeCombo=null;

    /**
     * Id of the combo selection in the StateStore shared with the superclass state.
     */
    private static final int KEY_MODE_ID = 101;

    LinkKeysPanel (AppContext app, HyperKey[] keys, int mode,
                   ElementType typeInfo) {
        super (app, keys, typeInfo);

        this.mode = mode;

        //table frame
        add (new JScrollPane (createTable (new LinkKeyTableModel())), BorderLayout.CENTER);

        //key comparison mode menu
            //init the key mode combo box
        keyModeCombo = new JComboBox();
        // Each relation becomes one combo item whose index is the mode; SET_RELATION_SYMBOLS needs
        // at least as many entries as SET_RELATION_NAMES.
        for (int i=0; i<ParamConstants.SET_RELATION_NAMES.length; i++)
            keyModeCombo.addItem (Messages.format (" link keys %1% target keys",
                                              ParamConstants.SET_RELATION_SYMBOLS [i]));
        keyModeCombo.setToolTipText ("Matching link keys to target keys");
        keyModeCombo.setSelectedIndex (mode);
        // The listener is attached after the initial selection, so setting the starting mode does
        // not go through actionPerformed.
        keyModeCombo.addActionListener (this);

        JPanel bp = new JPanel (new BorderLayout());
        bp.add (keyModeCombo, BorderLayout.WEST);

        bp.add (createButtonPanel(), BorderLayout.CENTER);
        add (bp, BorderLayout.SOUTH);

        //make same button heights
        keyModeCombo.setPreferredSize (
            new Dimension (keyModeCombo.getPreferredSize().width,
                           newButton.getPreferredSize().height));

        //initial updates
        setMinimumSize (getPreferredSize());
        updateButtons();
    }

    @Override
    protected String getBorderTitle() {
	return "Link Keys";
    }

    @Override
    protected int getColumnWidth (int column) {
	return (column==0) ? 500 : 60;
    }

    @Override
    protected boolean isEditable() {
        return mode == 2;
    }

    @Override
    public void actionPerformed (ActionEvent e) {
        if (e.getSource() == keyModeCombo) {
            int oldMode = mode;
            mode = getSelectedMode();
            // Refreshes only when entering or leaving mode 2, the change that alters editability
            // and the Required column. For example, 0 to 1 does nothing, while 1 to 2 refreshes.
            if (mode != oldMode
                && (mode==2 || oldMode==2))
                refreshSelection();
        } else
            super.actionPerformed (e);
    }

    int getSelectedMode() {
        // Returns -1 while the combo is null.
        return keyModeCombo != null ? keyModeCombo.getSelectedIndex() : -1;
    }

    int getKeyCount() { return entries.size(); }
    /**
     * Counts keys with bit 1 set, whatever the current mode.
     */
    int countRequiredKeys() {
        int num=0;
        for (int i=entries.size(); --i>=0;)
            if ((((HyperKey) entries.get(i)).flags & 1) != 0) num++;
        return num;
    }

    @Override
    boolean isModified() {
        // Outside mode 2, any key still carrying bit 1 counts as a change, since getEntries would
        // strip that bit. In mode 2 only edits recorded in modified count.
        if (modified)  return true;
        if (mode==2)  return false;
        for (int i=entries.size(); --i>=0;)
            if ((((HyperKey) entries.get(i)).flags & 1) != 0) return true;
        return false;
    }

    @Override
    HyperKey[] getEntries() {
        HyperKey[] array = super.getEntries();
        // Bit 1 is cleared on every returned key unless the mode is 2; a null array is returned as
        // is.
        if (array != null  &&  mode!=2)
            for (int i=array.length; --i>=0;)
                array[i].flags &= ~1;
        return array;
    }

    @Override
    void saveState (StateStore p) {
        super.saveState (p);
        p.put (KEY_MODE_ID, keyModeCombo.getSelectedIndex());
    }
    @Override
    void restoreState (StateStore p) {
        super.restoreState (p);
        int n = p.getInt (KEY_MODE_ID);
        // A negative stored mode leaves the current selection as it is.
        if (n >= 0)
            keyModeCombo.setSelectedIndex (n);
    }
    @Override
    void clearEntries() {
        super.clearEntries();
        // Clearing also puts the combo back on the first mode.
        keyModeCombo.setSelectedIndex (0);
    }



//INNER CLASSES: Table Model

    private class LinkKeyTableModel extends AbstractTableModel {

	private String[] columnNames = { "Key Expression", "Required" };
	private Class[] columnClasses = { FlexQueryTypes.STRING_CLASS, FlexQueryTypes.BOOLEAN_CLASS };

	public int getColumnCount() { return columnNames.length; }
	@Override
	public String getColumnName (int column) { return columnNames[column]; }
	@Override
	public Class getColumnClass (int column) { return columnClasses[column]; }

	public int getRowCount() {
	    return entries.size();
	}

	public Object getValueAt (int row, int column) {
            HyperKey el = (HyperKey) entries.get (row);
            Object val = null;
            switch (column) {
               case 0:
                    val = SwingPainter.localize (el.label);
                    if (val == null) val = "???";
                    break;
                case 1:  //required check column
                    // Outside mode 2 every key reads as required, in line with the disabled
                    // Required box in KeyEditDialog.
                    val = (mode!=2 || el.hasFlagOne()) ?
                           Boolean.TRUE : Boolean.FALSE;
                    break;
            }
	    return val;
	}

	@Override
	public void setValueAt (Object value, int row, int column) {
            HyperKey el = (HyperKey) entries.get (row);
            switch (column) {
               case 1:  //required column
                    // Only column 1 is written: it sets or clears bit 1 and marks the panel
                    // modified so isModified reports the edit.
                    if (((Boolean)value).booleanValue())
                        el.flags |= 1;
                    else
                        el.flags &= ~1;
                    modified = true;
                    break;
	    }
	}

	@Override
	public boolean isCellEditable (int rowIndex, int colIndex) {
	    return (mode == 2 &&
                    //only the check column
                    (colIndex == 1) );
	}
    }

}
