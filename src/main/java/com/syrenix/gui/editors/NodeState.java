/*
 * Swing panel that shows a sorting key's subkeys in a five-column table and edits them with New,
 * Edit, Copy, Clone, Paste, Delete, Up and Down buttons plus a uniqueness check box. The table
 * model reads straight from the shared subkeys vector, so every mutation of that vector is
 * followed by a table-model event. Selection changes drive updateButtonStates. Copy and Paste go
 * through the context's SelectionState and store clones rather than the table's own objects.
 * getKeyValue and the onItem hooks turn the vector and check box back into a template or a
 * StateStore entry.
 */
package com.syrenix.gui.editors;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.generator.element.AbstractRenderable;
import com.syrenix.generator.element.SortKey;
import com.syrenix.generator.element.SubkeyTemplate;
import com.syrenix.editor.SelectionState;
import com.syrenix.path.LocationPath;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ColumnLayout;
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
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

// Panel editing the list of subkeys of a sorting key
public class NodeState extends KeyPanelBase
	implements ActionListener, MouseListener, ListSelectionListener {

	private JCheckBox uniqueCheckBox = null;
	
	private JButton newButton;
	private JButton editButton; 
	private JButton copyButton; 
	private JButton cloneButton; 
	private JButton pasteButton; 
	private JButton deleteButton;
	private JButton upButton;
	private JButton downButton;

	/**
	 * Backing list of SortKey objects; row n of the table is always element n of this vector.
	 */
	private Vector subkeys;
	private SubkeyTableModel tableModel;
	private JTable table;

	/**
	 * Cell value carrying its own horizontal alignment, read by the renderer installed in
	 * createTable.
	 */
	private static class AlignedCell {
		/**
		 * Used as a column class so JTable picks the aligned renderer for column 3.
		 */
		static final Class CLASS_TYPE = new AlignedCell().getClass();

		String text;
		int alignment; // like SwingConstants.LEFT
		
		private AlignedCell() { }	
		AlignedCell(String t, int a) { text = t; alignment = a; }
		
		public String toString() { return text; }
	};
	
	private class SubkeyTableModel extends AbstractTableModel {
		private String[] columnNames = { 
			"#", "Type", "Value", "Result", "Order"
		};
		private Class[] columnTypes = {
			FlexQueryTypes.STRING_CLASS, FlexQueryTypes.STRING_CLASS, FlexQueryTypes.STRING_CLASS, 
			AlignedCell.CLASS_TYPE, ImageIcon.class 
		};

		public int getColumnCount() {
			return columnNames.length;
		}
		
		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Class getColumnClass(int col) {
			return columnTypes[col];
		}

		public int getRowCount() {
			return subkeys.size();
		}
		
		/**
		 * Recomputed on every paint from the vector. Kinds other than 0 and 2, and directions
		 * other than 0 and 1, fall through and leave the cell as Messages.EMPTY.
		 */
		public Object getValueAt(int row, int col) {
			final SortKey k = (SortKey)subkeys.elementAt(row);
			Object res = Messages.EMPTY;

			switch (col) {
				case 0:
					// Char plus String concatenates, so row index 2 yields " 3".
					res = ' ' + String.valueOf(row + 1);
					break;
				case 1:
					switch (k.getKind()) {
					case 0:
						res = "Expr"; break;
					case 2:
						res = "LPath"; break;
					}
					break;
				case 2:
					switch (k.getKind()) {
					case 0:
						String expr = k.getExpression().trim();
						// A blank expression or an empty path list shows "???" instead of an empty
						// cell.
						res = expr.length() > 0 ? Messages.toDisplayText(expr) : "???";
						break;
					case 2:
						LocationPath[] plist = k.getFields();
						res = plist.length > 0 ? Messages.toDisplayText(
							LocationPath.formatPaths(plist)) : "???";
						break;
					}
					break;	
				case 3: // result type name
					String tn = k.getTypeName();
					// Alignment 0 is passed to JLabel.setHorizontalAlignment, where 0 means
					// centered.
					res = new AlignedCell(tn, 0); 
					break;

				case 4: // sort order icon
					switch (k.getDirection()) {
					case 0:
						res = ascendingIcon;
						break;
					case 1:
						res = descendingIcon;
						break;	
					}
					break;
			}

			return res;
		}
	}

	NodeState(SortingPanel owner_) {
		super(owner_);
		
		// Without an existing key the panel starts from a fresh template, so the table is empty
		// and the check box follows that template's unique flag.
		final AbstractRenderable oldKey = keyBinding.getSortingKey();
		final SubkeyTemplate k = oldKey != null 
			? oldKey.getSource()
			: new SubkeyTemplate();

		setLayout(new BorderLayout());
		// Must run before the check box exists, which is why getKeyValue tolerates a null
		// uniqueCheckBox.
		add(createSubkeysPanel(k), BorderLayout.CENTER);

		final JPanel uniquePanel = new JPanel(new BorderLayout());
		final Box unpanel = Box.createHorizontalBox(); 
		uniquePanel.add(unpanel, BorderLayout.WEST);
		final Insets i0 = new Insets(4, 4, 3, 0);
		uniquePanel.setBorder(BorderFactory.createEmptyBorder(i0.top, i0.left, i0.bottom, i0.right));

		uniqueCheckBox = new JCheckBox("Entire key must be unique", k.isUnique());
		unpanel.add(uniqueCheckBox);

		add(uniquePanel, BorderLayout.SOUTH);
	}

	private JPanel createSubkeysPanel(final SubkeyTemplate k) {
		final JPanel root = new JPanel(new BorderLayout(0, 6));
		final Border b = BorderFactory.createEmptyBorder(0, 1, 0, 0);
		final Border tb = SwingUtils.createTitledBorder("Subkeys", 0, 2, 3, 2);
		root.setBorder(BorderFactory.createCompoundBorder(b, tb)); 

		// The table is built before the buttons, but rows are selected only after
		// createButtonPanel. Selecting fires valueChanged, and updateButtonStates dereferences
		// every button.
		final JTable tab = createTable(k.getSubkeys());
		root.add(new JScrollPane(tab), BorderLayout.CENTER);
		root.add(createButtonPanel(), BorderLayout.SOUTH);
		if (!subkeys.isEmpty()) {
			table.setRowSelectionInterval(0, 0);
		}
		updateButtonStates();
		return root;
	}

	/**
	 * Builds the result from the live vector and the current check box state.
	 */
	AbstractRenderable getKeyValue() {
		final SubkeyTemplate k = new SubkeyTemplate(subkeys);

		if (uniqueCheckBox != null) {
			k.setUnique(uniqueCheckBox.isSelected());
		}

		return k;
	}

	private JPanel createButtonPanel() {
		newButton = new JButton("New...");
		editButton = new JButton("Edit...");
		copyButton = new JButton("Copy");
		cloneButton = new JButton("Clone");
		pasteButton = new JButton("Paste");
		deleteButton = new JButton("Delete");

		upButton = new JButton("Up");
		downButton = new JButton("Down");

		final JButton[] buts = {
			newButton, editButton, copyButton, cloneButton, 
			pasteButton, deleteButton, upButton, downButton 
		};
		// Left and right margin of each button, in pixels.
		final int hg = 7;
		final Insets i0 = new Insets(0, hg, 0, hg);

		final Box box = Box.createHorizontalBox();
		for (int i=0; i<buts.length; ++i) {
			final JButton b = buts[i];
			b.setMargin(i0);
			b.addActionListener(this);
			if (i > 0) {
				box.add(Box.createHorizontalStrut(5));
			}
			box.add(b);
		}

		// Wrap the box-row into panel with special column layout
		final JPanel p = new JPanel(new ColumnLayout(1, 4));	
		p.add(box);
		return p;
	}

	// Updates the enabled state of the buttons for the current selection

	private void updateButtonStates() {
    	// Copy and Delete need at least one row. Edit, Clone, Up and Down need exactly one. For
    	// example, with 3 rows and row 2 selected, Up is enabled and Down is not.
    	int nsel = table.getSelectedRowCount();
		final boolean nz = nsel > 0;

		copyButton.setEnabled(nz);
    	deleteButton.setEnabled(nz);

    	final boolean one = nsel == 1; 
		cloneButton.setEnabled(one);
		editButton.setEnabled(one);
		
		if (one) {
	
			int row = table.getSelectedRow();
	
			upButton.setEnabled(row > 0);
			downButton.setEnabled(row < subkeys.size() - 1);

		} else {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}

		final SelectionState state = context.getSelectionState();
		// Paste depends only on whether the shared selection state holds SortKey instances, not on
		// the table selection.
		pasteButton.setEnabled(state.hasInstance(SortKey.sortKeyClass));
	}

	private JTable createTable(final SortKey[] keys) {

		// Copy the initial subkeys into a vector

		subkeys = ArrayUtil.toVector(keys);
		// Subkeys are rendered before the model exists so that getTypeName has values for the
		// Result column on first paint.
		refreshSubkeys();

		// Create the table

		tableModel = new SubkeyTableModel();

		// Every selection request is redirected to SUBKEY_COLUMN, so clicking any cell selects its
		// whole row.
		table = new JTable(tableModel) {
			public void changeSelection(int row, int col, boolean toggle, boolean extend) {
				// The selection of individual cells is denied:
				// The code below makes the selected row always fully selected
				super.changeSelection(row, SUBKEY_COLUMN, toggle, extend);
			}
		};
		
		// Set aligned cell CellRenderer 

		table.setDefaultRenderer(AlignedCell.CLASS_TYPE, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable t, 
				Object v, boolean s, boolean f, int r, int c) {
				
				// The focus flag is forced to false so no focus border is drawn on the cell.
				final Component com = super.getTableCellRendererComponent(t, v, s, false, r, c);
				((JLabel)com).setHorizontalAlignment(((AlignedCell)v).alignment);
				return com;
			}
		});
		
		table.setColumnSelectionAllowed(false);
		table.setCellSelectionEnabled(false);
		table.setRowSelectionAllowed(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		table.setShowGrid(true);
		table.setRowHeight(18);

		table.addMouseListener(this);

		// Header
	
		final JTableHeader header = table.getTableHeader();
		header.setResizingAllowed(true);
		header.setReorderingAllowed(false);
		
		// Set column widths

		final TableColumnModel cols = table.getColumnModel();

		cols.getColumn(0).setPreferredWidth(20);
		cols.getColumn(1).setPreferredWidth(40);
		cols.getColumn(2).setPreferredWidth(350);
		cols.getColumn(3).setPreferredWidth(60);
		cols.getColumn(4).setPreferredWidth(40);

		table.getSelectionModel().addListSelectionListener(this);

		final Dimension dim = table.getPreferredScrollableViewportSize();
		// The preferred viewport is two rows high, 18 * 2 = 36 pixels; the scroll pane handles
		// more rows.
		dim.height = table.getRowHeight() * 2;
		table.setPreferredScrollableViewportSize(dim);

		return table;
	}

	/**
	 * Renders every subkey against the current environment and default type. A SyreNixException is
	 * swallowed so that one invalid subkey does not stop the rest from being rendered.
	 */
	private void refreshSubkeys() {
		// Walks the vector from the last element to the first, rendering each key with the
		// template and the default type.
		int i = subkeys.size();

		while (--i >= 0) {
			final SortKey k = (SortKey)subkeys.get(i);

			try {
				// Exceptions are caught per key, so one invalid subkey does not stop the rest from
				// rendering.
				k.render(context.getTemplate(), getDefaultType(), null, false);		
			} catch (SyreNixException dfe) {
				// errors are ignored
			}
		}
	}

	private void scrollToRow(int row) {
		final Rectangle cellrect = table.getCellRect(row, 0, true);
		table.scrollRectToVisible(cellrect);
	}

	//--------------------- 'New...' Button Pressed ------------------------------

	private void addSubkey() {

		final SubkeyDialog dlg = new SubkeyDialog(this, null, getDefaultType());
		dlg.show();
		if (dlg.isOkPressed()) {
			// The new subkey is appended, and the last row is selected so it is visible as
			// current.
			subkeys.addElement(dlg.getSubkey());
			tableModel.fireTableChanged(new TableModelEvent(tableModel));
			final int row = table.getRowCount() - 1;
			table.setRowSelectionInterval(row, row);
		}
	}

	//--------------------- 'Edit...' Button Pressed ------------------------------

	private void editSubkey() {
		int i = table.getSelectedRow();

		if (i < 0) {
			return;
		}

		final SortKey k = (SortKey)subkeys.elementAt(i);

		SubkeyDialog dlg = new SubkeyDialog(this, k, getDefaultType());
		dlg.show();
		if (dlg.isOkPressed()) {
			// Replaces the element in place, and the event refreshes only row i.
			subkeys.setElementAt(dlg.getSubkey(), i);
			tableModel.fireTableChanged(new TableModelEvent(tableModel, i));
		}
	}

	//------------------------- 'Clone' Button Pressed ---------------------------

	private void duplicateSubkey() {
		int i = table.getSelectedRow();

		if (i < 0) {
			return;
		}

		final SortKey orig = (SortKey)subkeys.elementAt(i);
		// The clone goes directly below the original and becomes the selection; cloning row 1
		// inserts at row 2.
		final SortKey k = (SortKey)orig.clone();

		subkeys.insertElementAt(k, ++i);
		tableModel.fireTableChanged(new TableModelEvent(tableModel));
		table.setRowSelectionInterval(i, i);
		table.requestFocus();
	}

	// Copies selected subkeys into the state	

	private void copySelected() {

		int[] idxs = table.getSelectedRows();

		// Clear the old selection state

		final SelectionState state = context.getSelectionState();
		// The previous clipboard content is discarded, so Copy always replaces rather than
		// accumulates.
		state.reset();
		state.setContext(context);

		for (int i=0; i<idxs.length; i++) {
			// Clones are stored, so later edits in this table do not change what will be pasted.
			state.add(((SortKey)subkeys.get(idxs[i])).clone());
		}

		pasteButton.setEnabled(true);
	}

	//------------------------- 'Paste' Button Pressed ---------------------------

    /** Checks if there are valid SortKey objects in the state
		and accepts them */

	private void pasteSubkeys() {
		// First, check whether the selection state can be pasted into this panel
		
		if (!context.checkStockChanges(this)) {
			return;
		}

		// row marks the first appended index and stays fixed for the selection; pos advances once
		// per inserted key.
		int row = subkeys.size();
		int pos = row;

		// Add SortKey objects picked from the state
		final Vector keys = context.getSelectionState().filterByClass(SortKey.sortKeyClass);

		for (int i=0; i<keys.size(); i++) {
			final SortKey key = (SortKey)keys.get(i); 
			// Pasted keys are cloned again, so pasting twice gives independent objects.
			subkeys.add(key.clone());
			// Notify the table model that a single row was added 
			tableModel.fireTableRowsInserted(pos, pos);
			pos++;
		}

		// Selects the whole appended block, from the old size through the new last index.
		table.setRowSelectionInterval(row, subkeys.size()-1);
		scrollToRow(row);

		table.requestFocus();
	}

	//------------------------- 'Delete' Button Pressed ---------------------------

	private void deleteSelected() {

		int[] idxs = table.getSelectedRows();

		// Elements are collected before anything is removed, because removing by index would shift
		// later indexes.
		final Vector subket = new Vector(); 
		for (int i=0; i<idxs.length; i++) {
			subket.add(subkeys.get(idxs[i]));
		}

		final String question = idxs.length == 1
			? "Delete Subkey?"
			: Messages.format("%1% Subkeys will be deleted !\n\nWould you like to continue?",
				String.valueOf(idxs.length));
		final int res = JOptionPane.showConfirmDialog(this,
			question,
			"Confirmation",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE);

		if (res != JOptionPane.YES_OPTION) {
			return;
		}

		final Vector coll = ArrayUtil.toVector(idxs);

		// The list of indexes is sorted, since elements 
		// are deleted bottom-up.
		Collections.sort(coll);

		int j = coll.size();

		for (Enumeration e=subket.elements(); e.hasMoreElements(); ) {
			// Vector.remove(Object) removes the first element that equals the collected one.
			subkeys.remove(e.nextElement());
			j--;
			// Row-deletion events are fired from the highest selected index down. With rows 1 and
			// 3 selected, the events are for 3, then 1.
			int i = ((Integer)coll.get(j)).intValue();
			tableModel.fireTableRowsDeleted(i, i);
		}
	}

	//---------------------- 'Up' Button Pressed ---------------------------------

	private void moveUp() {
		int i = table.getSelectedRow();	
		if (i <= 0) {
			return;
		}
		// Swaps rows i-1 and i. With row 2 selected, rows 1 and 2 are swapped and row 1 becomes
		// selected.
		--i;
		ArrayUtil.swap(subkeys, i, i + 1);	
		// The event covers both swapped rows.
		tableModel.fireTableChanged(new TableModelEvent(tableModel, i, i + 1));
		table.setRowSelectionInterval(i, i);
	}

	//---------------------- 'Down' Button Pressed --------------------------------

	private void moveDown() {
		final int i = table.getSelectedRow();	
		if (i < 0) {
			return;
		}

		int j = i + 1;

		// The last row cannot move down, so the method returns when j would pass the end.
		if (j >= subkeys.size()) {
			return;
		}

		ArrayUtil.swap(subkeys, i, j);
		tableModel.fireTableChanged(new TableModelEvent(tableModel, i, j));
		table.setRowSelectionInterval(j, j);
	}

	//-----------------------------------------------------------------------------

	/**
	 *	An event coming from buttons ...
	 *
	 */
	public void actionPerformed(ActionEvent event) {
		
		// Dispatches by button identity. Each handler returns at once, so only one action runs per
		// event.
		final Object src = event.getSource();

		if (src == newButton) {
			addSubkey();
			return;
		}
		
		if (src == editButton) {
			editSubkey();
			return;
		}

		if (src == cloneButton) {
			duplicateSubkey();
			return;
		}

		if (src == copyButton) {
			copySelected();
			return;
		}

		if (src == pasteButton) {
			pasteSubkeys();
			return;
		}

		if (src == deleteButton) {
			deleteSelected();
			return;
		}

		if (src == upButton) {
			moveUp();
			return;
		}

		if (src == downButton) {
			moveDown();
			return;
		}
	}


	/** MouseListener interface */
	public void mouseClicked(MouseEvent me) {
		// Double click results in calling editSubkey()
		if (SwingUtilities.isLeftMouseButton(me)) {
			if (me.getClickCount() > 1) {
				editSubkey();
				return;
			}
		}
	}

	public void mousePressed (MouseEvent me) { }
	public void mouseReleased(MouseEvent me) { }
	public void mouseEntered (MouseEvent me) { }
	public void mouseExited  (MouseEvent me) { }

	/** Tracking of selection changes */
	public void valueChanged(ListSelectionEvent e) {
		// Fires on every selection change, including those made by code such as
		// setRowSelectionInterval.
		updateButtonStates();
	}

	/**
	 *	Re-renders the subkeys and refreshes the table.
	 */
	void reset() {
		// Re-renders first so the Result column reflects the current template and default type.
		refreshSubkeys();
		tableModel.fireTableChanged(new TableModelEvent(tableModel));
	}
	
	//=========================================================================
	//	Base class overridden methods
	//=========================================================================
	
	/**
	 * Asks whether to continue if no subkeys are specified.
	 */
	boolean isKeyValid() {
		// An empty key is not rejected outright; the user decides, and the method returns that
		// answer.
		if (subkeys.isEmpty()) {
			final String qu = Messages.format(
				"%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?",
				"No subkeys specified !"); 
			return com.syrenix.ui.SwingUtils.queryAncestor(newButton, qu);
		}

		return true;
	}

	/**
		@param ctab [i/o] Copies of the subkeys and the unique flag are stored here
	*/
	protected void onItemAdded(StateStore ctab) {
		super.onItemAdded(ctab);

		final int n = subkeys.size(); 
		final Vector coll = new Vector(n);

		for (int i=0; i<n; ++i) {
			final SortKey k = (SortKey)subkeys.get(i);
			coll.add(k.clone());
		}

		// Stores a vector of clones, so later edits in the panel do not change the stored item.
		ctab.put(SUBKEYS_KEY, coll);
		ctab.put(UNIQUE_KEY, uniqueCheckBox.isSelected());
	}

	/**
		@param itab [IN] An item table to copy the instance from
	*/
	protected void onItemChanged(StateStore itab) {
		super.onItemChanged(itab);

		// Reads back what onItemAdded stored under the same keys, cloning again so the panel never
		// shares objects with the store.
		final Vector subkeys_ = (Vector)itab.get(SUBKEYS_KEY);
		subkeys.clear();

		final int logn = subkeys_.size();

		for (int i=0; i<logn; ++i) {
			final SortKey k = (SortKey)subkeys_.get(i);
			subkeys.add(k.clone());
		}

		// Full data-changed event, because the row count can change arbitrarily.
		tableModel.fireTableDataChanged();
		uniqueCheckBox.setSelected(itab.getBoolean(UNIQUE_KEY));
	}

	/**
	 * Returns the panel to its default: no subkeys and the unique flag cleared, matching
	 * isNonDefault.
	 */
	protected void onReset() {
		super.onReset();
		subkeys.clear();
		tableModel.fireTableDataChanged();
		uniqueCheckBox.setSelected(false);
	}

	protected boolean isNonDefault() {
		// The panel is non-default whenever it holds any subkey or the unique flag is set.
		return super.isNonDefault() || 
			   !subkeys.isEmpty() ||
			   uniqueCheckBox.isSelected(); 
	}

	/**
	 * Column index that changeSelection forces for every row selection.
	 */
	private static final int SUBKEY_COLUMN = 3;

	/**
	 * StateStore keys shared by onItemAdded and onItemChanged; both must use the same values.
	 */
	private static final int SUBKEYS_KEY = 700;
	private static final int UNIQUE_KEY = 701;
}
