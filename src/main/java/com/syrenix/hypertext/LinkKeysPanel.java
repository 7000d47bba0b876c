/*
 * Key list for a hyperlink, built on KeyEditorPanel, with a combo that picks how link keys are
 * matched to target keys. The mode field mirrors the combo's selected index. Mode 2 is the only
 * one in which each key's 'required' bit (flag 1) is shown as stored and can be edited. In other
 * modes the table shows every key as required, isModified treats any set bit as a change, and
 * getEntries clears the bit, so the flag survives only in mode 2. The combo index is saved, loaded
 * and reset together with the entries.
 */
package com.syrenix.hypertext;

import static com.syrenix.api.flexquery.FlexQueryTypes.BOOLEAN_CLASS;
import static com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS;
import static com.syrenix.element.ParamConstants.SUBSET_NAMES;
import static com.syrenix.element.ParamConstants.SUBSET_SYMBOLS;

import com.syrenix.editor.MainWindow;
import com.syrenix.ui.SwingUtils;
import com.syrenix.element.HyperKey;
import com.syrenix.data.ElementType;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

/** The panel for editing a hyperlink's keys with matching mode.
  */
  @SuppressWarnings("serial")
  class LinkKeysPanel extends KeyEditorPanel
{
//---------------------------------------------------------------
// LINK-SPECIFIC
//---------------------------------------------------------------

   /** Link keys matching mode (the index in the mode selector).
     * Only in mode 2 the 'required' flags of the keys are editable.
     */
    int mode; // LINK-SPECIFIC

   /** Matching mode selector. */
    private JComboBox modeCombo = null; // LINK-SPECIFIC

//---------------------------------------------------------------
// CONSTANTS
//---------------------------------------------------------------

    private static final int
      ROW_KEY = 101;

//---------------------------------------------------------------
// INTERFACING
//---------------------------------------------------------------

  LinkKeysPanel(MainWindow owner, HyperKey[] items, int mode,
                ElementType context)
  {
    super(owner, items, context);
    // mode is set before the table model is built, because the model's values and editable cells
    // depend on it.
    this.mode = mode;

    add(new JScrollPane(createTable(new LinkKeyTableModel())), BorderLayout.CENTER);

    modeCombo = new JComboBox(); // LINK-SPECIFIC
    // One item per SUBSET_NAMES entry, labelled with the SUBSET_SYMBOLS entry at the same index,
    // so the symbols array must be at least as long.
    for(int m = 0; m < SUBSET_NAMES.length; m++) modeCombo.addItem(
      Messages.format(" link keys %1% target keys", SUBSET_SYMBOLS[m]));
    modeCombo.setToolTipText("Matching link keys to target keys");
    // The incoming mode must be a valid item index, or JComboBox rejects it; the listener is added
    // afterwards, so this first selection does not reach actionPerformed.
    modeCombo.setSelectedIndex(mode);
    modeCombo.addActionListener(this);

    JPanel bottomPanel = new JPanel(new BorderLayout());
    bottomPanel.add(modeCombo, BorderLayout.WEST);
    bottomPanel.add(createButtonPanel(), BorderLayout.CENTER);

    add(bottomPanel, BorderLayout.SOUTH);

    // The combo keeps its own width but takes newButton's height so it lines up with the buttons
    // beside it.
    modeCombo.setPreferredSize(new Dimension(
      modeCombo.getPreferredSize().width,
      newButton.getPreferredSize().height));

    setMinimumSize(getPreferredSize());
    updateButtonStates();
  }

//---------------------------------------------------------------
// DERIVED
//---------------------------------------------------------------

  protected String getTitle() { return "Link Keys"; }
  /**
   * The expression column is 500 wide, the Required column 60.
   */
  protected int getColumnWidth(int col) { return (col == 0? 500:60); }
  protected boolean isEditingEnabled()
  {
    return (mode == 2); // LINK-SPECIFIC
  }

//---------------------------------------------------------------
// ACTIONS
//---------------------------------------------------------------

   public void actionPerformed(ActionEvent event)
   {
     if (event.getSource() == modeCombo) // LINK-SPECIFIC
     {
       // The table is refreshed only when mode 2 is entered or left: for example 0 to 1 leaves it
       // as it is, while 1 to 2 or 2 to 0 refreshes it.
       int old = mode;
       mode = getMode();
       // the table changes only when entering or leaving mode 2
       if (mode != old && (mode == 2 || old == 2))
         refreshTable();
     }
     else
     super.actionPerformed(event);
   }

//---------------------------------------------------------------
// DATA ACCESS
//---------------------------------------------------------------

  /** Return the mode of matching link keys to target's keys.
    @see #mode
   */
  int getMode() { return (modeCombo != null? modeCombo.getSelectedIndex():-1); }

  /** Return the number of keys in the list. */
  int getKeyCount() { return entries.size(); }

  /** Count the 'required' keys in the list. */
  int countRequiredKeys() // LINK-SPECIFIC
  {
    int n = 0;
    // Counts bit 1 on every key whatever the mode, so outside mode 2 it may count keys whose bit
    // getEntries would clear.
    for(int k = entries.size(); --k >= 0; ) {
      HyperKey key = (HyperKey)entries.get(k);
      if ((key.flags & 1) != 0) n++; // 'required' flag
    }
    return n;
  }

  boolean isModified() { // LINK-SPECIFIC
    if (modified) return true;
    if (mode == 2) return false;
    /* Outside mode 2 a 'required' key still counts as a change,
       since its flag is cleared when the entries are taken. */
    for(int k = entries.size(); --k >= 0; ) {
      HyperKey key = (HyperKey)entries.get(k);
      if ((key.flags & 1) != 0) return true;
    }
    return false;
  }

  HyperKey[] getEntries() { // LINK-SPECIFIC
    // A null result passes through unchanged; otherwise, outside mode 2, only bit 1 is cleared on
    // each returned key and other bits stay.
    HyperKey[] defs = super.getEntries();
    if (defs != null && mode != 2)
      for(int k = defs.length; --k >= 0; ) defs[k].flags &= ~1;
    return defs;
  }

  void saveEntries(StateStore state)
  {
    super.saveEntries(state);
    // ROW_KEY 101 keeps the mode apart from the base settings keys 10 to 12 used by
    // LinkSettingsPanel.
    state.put(ROW_KEY, modeCombo.getSelectedIndex());
  }

  void loadEntries(StateStore state)
  {
    super.loadEntries(state);
    // Only a non-negative index is applied; selecting it fires the combo's action event, so
    // actionPerformed updates mode and refreshes the table when needed.
    int row = state.getInt(ROW_KEY);
    if (row >= 0) modeCombo.setSelectedIndex(row);
  }

  void clearEntries()
  {
    super.clearEntries();
    // Returning to mode 0 also fires the combo's action event, so mode and the table follow it.
    modeCombo.setSelectedIndex(0);
  }

  boolean hasEntries()
  {
    // A mode other than 0 counts as content even when the list has no keys.
    return (super.hasEntries() || modeCombo.getSelectedIndex() != 0);
  }

//---------------------------------------------------------------
// INNER TABLE MODEL
//---------------------------------------------------------------

  @SuppressWarnings("serial")
  private class LinkKeyTableModel extends AbstractTableModel
  {
    private String[] columnNames = new String[]
     { "Key Expression", "Required" };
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
          // LINK-SPECIFIC
          value = (mode != 2 || xkey.isRequired()? Boolean.TRUE:Boolean.FALSE);
          break;
      }
      return value;
    }

    public void setValueAt(Object obj, int row, int col)
    {
      HyperKey xkey = (HyperKey)entries.get(row);
      if (col == 1)
      {
        // obj is the Boolean from the checkbox cell; only bit 1 is set or cleared, and the list is
        // marked modified so isDataValid copies the keys.
        if (((Boolean)obj).booleanValue())
          xkey.flags |= 1;
        else
          xkey.flags &= ~1;
        modified = true;
      }
    }

    public boolean isCellEditable(int row, int col)
    {
      // LINK-SPECIFIC
      return (mode == 2 && col == 1);
    }
  }

//---------------------------------------------------------------
} // class LinkKeysPanel
//---------------------------------------------------------------
