/*
 * An abstract Swing panel that edits a list of HyperKey entries, which subclasses show through a
 * table model they pass to createTable. Buttons and the right-click popup menu both send events to
 * actionPerformed. It dispatches on the event source or action command to add, edit, copy, paste,
 * replace, delete and move operations, and each of these fires table-model events and sets the
 * modified flag. Copy and paste go through the main window's shared SelectionState, and copy also
 * puts a text listing on the clipboard. The table and button fields are set only by createTable
 * and createButtonPanel, so both must run before any operation that touches them.
 */
package com.syrenix.hypertext;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.element.HyperKey;
import com.syrenix.editor.EditFlags;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.SelectionState;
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

abstract class KeyEditorPanel extends JPanel implements ActionListener,
		ListSelectionListener {

	/**
	 * Key under which saveEntries writes the list and loadEntries reads it back from the
	 * StateStore.
	 */
	private static final int ENTRY_TYPE = 100;

	/**
	 * HyperKey objects in table row order; the edit methods take table row i to be entries.get(i).
	 */
	protected Vector entries = new Vector();

	MainWindow context;
	ElementType source;

	/**
	 * Set by each structural change and by each apply event from the edit dialog; read through
	 * isModified.
	 */
	protected boolean modified = false;

	private AbstractTableModel tableModel;
	private JTable table;

	protected JButton newButton;
	private JButton editButton, copyButton, pasteButton, deleteButton;
	private JButton upButton, downButton;

	/**
	 * Stores the clone() of each passed key rather than the caller's objects; a null array leaves
	 * the list empty.
	 */
	KeyEditorPanel(MainWindow c, HyperKey[] objs, ElementType src) {
		super(new BorderLayout(0, 5));
		// getTitle is called here, during construction, before any subclass field initializers
		// have run.
		setBorder(SwingUtils.createTitledBorder(getTitle(), 0, 2, 3, 2));
		context = c;
		source = src;

		if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				entries.add(objs[i].clone());
			}
		}
	}

	protected abstract String getTitle();

	void setSource(ElementType src) {
		source = src;
	}

	protected abstract int getColumnWidth(int i);

	protected boolean isEditingEnabled() {
		return true;
	}

	protected JTable createTable(AbstractTableModel model) {
		tableModel = model;

		table = new JTable(model) {

			// if first column is selected, switch to second instead
			public void changeSelection(int row, int col, boolean toggle,
					boolean extend) {

				// Moves the lead cell off column 0, so a click at (3, 0) becomes
				// changeSelection(3, 1, ...).
				if (col == 0) {
					col = 1;
				}

				super.changeSelection(row, col, toggle, extend);
			}

			public void columnAdded(TableColumnModelEvent e) {
				super.columnAdded(e);

				// fix column width

				TableColumnModel colModel = (TableColumnModel) e.getSource();
				// Each column gets its preferred width from the subclass, looked up by the index
				// it was added at.
				int ci = e.getToIndex();
				colModel.getColumn(ci).setPreferredWidth(getColumnWidth(ci));
			}
		};

		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);

		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		table.setShowGrid(true);

		table.setRowHeight(20);

		// Set renderers: padded strings, check boxes following the editing state

		TableCellRenderer stringRenderer = new DefaultTableCellRenderer() {

			private Border border = BorderFactory.createEmptyBorder(0, 2, 0, 2);

			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {

				// Passing false for hasFocus suppresses the focus border; the empty border pads
				// the text by two pixels on each side.
				JComponent comp = (JComponent) super
						.getTableCellRendererComponent(table, value,
								isSelected, false, row, column);

				comp.setBorder(border);

				return comp;
			}
		};

		table.setDefaultRenderer(FlexQueryTypes.STRING_CLASS, stringRenderer);

		table.setDefaultRenderer(FlexQueryTypes.BOOLEAN_CLASS,
				new TableCellRenderer() {

					// Captures the table's built-in Boolean renderer when this wrapper is created,
					// before setDefaultRenderer replaces it, so the wrapper can delegate to it.
					private TableCellRenderer renderer = table
							.getDefaultRenderer(FlexQueryTypes.BOOLEAN_CLASS);

					public Component getTableCellRendererComponent(
							JTable table, Object value, boolean isSelected,
							boolean hasFocus, int row, int column) {

						JComponent comp = (JComponent) renderer
								.getTableCellRendererComponent(table, value,
										isSelected, false, row, column);
						// Check boxes are painted disabled whenever isEditingEnabled returns
						// false.
						comp.setEnabled(isEditingEnabled());
						return comp;
					}
				});

		// check box editor, always painted as selected
		JCheckBox checkBox = new JCheckBox();
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		checkBox.setBackground(table.getSelectionBackground());
		table.setDefaultEditor(FlexQueryTypes.BOOLEAN_CLASS,
				new DefaultCellEditor(checkBox) {

					public Component getTableCellEditorComponent(JTable table,
							Object value, boolean isSelected, int row,
							int column) {

						// isSelected is forced to true; the check box already has the table's
						// selection background, so the editor looks like a selected cell.
						return super.getTableCellEditorComponent(table, value,
								true, row, column);
					}
				});

		JTableHeader header = table.getTableHeader();
		header.setResizingAllowed(true);
		// With reordering off, view column indexes stay equal to model indexes, which the column 0
		// and column 1 checks in this class rely on.
		header.setReorderingAllowed(false);

		ListSelectionModel lsModel = table.getSelectionModel();
		lsModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Every selection change refreshes the button states through valueChanged.
		lsModel.addListSelectionListener(this);

		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A right-click on an unselected row selects only that row so the popup acts on
				// it; a right-click on a row that is already selected keeps a multi-row selection.
				if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
					int row = table.rowAtPoint(e.getPoint());
					if (row >= 0 && !table.isRowSelected(row)) {
						table.setRowSelectionInterval(row, row);
					}
				}
				// The popup trigger is checked on both press and release because platforms differ
				// on which of the two events carries it.
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(MouseEvent e) {
				// No popup appears while nothing is selected, for example after a right-click
				// below the last row.
				if (e.isPopupTrigger() && table.getSelectedRow() >= 0) {
					table.requestFocus();
					JPopupMenu popup = createContextMenu();
					SwingUtils.showPopup(popup, e.getComponent(), e.getX(), e
							.getY());
				}
			}

			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)
						&& e.getClickCount() > 1) {
					// A double-click on column 1 opens the dialog only when editing is disabled; a
					// double-click on any other column always opens it.
					if (table.columnAtPoint(e.getPoint()) != 1
							|| !isEditingEnabled()) {
						editEntry();
					}
				}
			}
		});

		// Adjust the height of the table viewport
		Dimension size = table.getPreferredScrollableViewportSize();
		// The viewport shows four rows: 4 × 20 = 80 pixels tall.
		size.height = table.getRowHeight() * 4;
		table.setPreferredScrollableViewportSize(size);

		return table;
	}

	protected void refreshTable() {
		// fireTableDataChanged clears the selection, so the old indexes are reselected afterwards
		// by position, not by entry.
		int[] rows = table.getSelectedRows();
		tableModel.fireTableDataChanged();
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			table.addRowSelectionInterval(row, row);
		}
	}

	private void scrollToRow(int row) {
		Rectangle rect = table.getCellRect(row, 0, true);
		table.scrollRectToVisible(rect);
	}

	private void selectRow(int row) {
		if (row >= 0) {
			table.setRowSelectionInterval(row, row);
			scrollToRow(row);
		}
	}

	private JPopupMenu createContextMenu() {
		boolean isSingle = (table.getSelectedRowCount() == 1);
		int row = table.getSelectedRow();
		// Paste and Replace are offered only when the shared selection holds a hyper key instance.
		boolean canPaste = context.getSelectionState().hasInstance(
				EditFlags.HYPER_KEY);

		JPopupMenu popup = new JPopupMenu();
		JMenuItem item;

		item = new JMenuItem("New...");
		item.setActionCommand("New...");
		item.addActionListener(this);
		popup.add(item);

		popup.addSeparator();

		item = new JMenuItem("Edit...");
		item.setActionCommand("Edit...");
		item.addActionListener(this);
		item.setEnabled(isSingle);
		popup.add(item);

		popup.addSeparator();

		item = new JMenuItem("Move Up", context.toolIcons
				.moveUpIcon);
		item.setActionCommand("Move Up");
		item.addActionListener(this);
		item.setEnabled(isSingle && row > 0);
		popup.add(item);

		item = new JMenuItem("Move Down", context.toolIcons
				.moveDownIcon);
		item.setActionCommand("Move Down");
		item.addActionListener(this);
		// Enabled only for a row that is not the last; with 5 entries, row 4 cannot move down.
		item.setEnabled(isSingle && row < (entries.size() - 1));
		popup.add(item);

		popup.addSeparator();

		item = new JMenuItem("Copy");
		item.setActionCommand("Copy");
		item.addActionListener(this);
		popup.add(item);

		item = new JMenuItem("Paste");
		item.setActionCommand("Paste");
		item.addActionListener(this);
		item.setEnabled(canPaste);
		popup.add(item);

		item = new JMenuItem("Replace");
		item.setActionCommand("Replace");
		item.addActionListener(this);
		item.setEnabled(canPaste && isSingle);
		popup.add(item);

		popup.addSeparator();

		item = new JMenuItem("Delete");
		item.setActionCommand("Delete");
		item.addActionListener(this);
		popup.add(item);

		return popup;
	}

	protected JPanel createButtonPanel() {
		newButton = new JButton("New...");
		editButton = new JButton("Edit...");
		copyButton = new JButton("Copy");
		pasteButton = new JButton("Paste");
		deleteButton = new JButton("Del");
		upButton = new JButton("Up");
		downButton = new JButton("Down");

		JButton[] buttons = { newButton, editButton, copyButton, pasteButton,
				deleteButton, upButton, downButton, };

		final Insets margin = new Insets(0, 6, 0, 6);

		Box box = Box.createHorizontalBox();

		for (int i = 0; i < buttons.length; i++) {
			JButton b = buttons[i];
			b.setMargin(margin);
			b.addActionListener(this);
			if (i > 0)
				box.add(Box.createHorizontalStrut(5));
			box.add(b);
		}

		JPanel panel = new JPanel(new ColumnLayout(1, 4));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
		panel.add(box);
		return panel;
	}

	protected void updateButtonStates() {
		int cnt = table.getSelectedRowCount();

		// True for one or more selected rows; Copy and Del work on multiple rows.
		boolean isMultiple = (cnt > 0);
		copyButton.setEnabled(isMultiple);
		deleteButton.setEnabled(isMultiple);

		boolean isSingle = (cnt == 1);
		editButton.setEnabled(isSingle);
		if (isSingle) {
			int row = table.getSelectedRow();
			upButton.setEnabled(row > 0);
			downButton.setEnabled(row < (entries.size() - 1));
		} else {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}

		pasteButton.setEnabled(context.getSelectionState().hasInstance(
				EditFlags.HYPER_KEY));
	}

	private void addEntry() {
		// The new blank key is appended and selected before the dialog opens, so the dialog edits
		// it in place.
		int oldSel = table.getSelectedRow();

		final HyperKey entry = new HyperKey();
		entries.add(entry);
		tableModel.fireTableDataChanged();
		selectRow(entries.indexOf(entry));

		KeyEditDialog dlg = new KeyEditDialog(this, entry);
		dlg.show();

		// isApplied is read once show returns. An unapplied key is removed and the previous
		// selection restored; an oldSel of -1 leaves nothing selected.
		if (!dlg.isApplied()) {
			entries.remove(entry);
			tableModel.fireTableDataChanged();
			selectRow(oldSel);
		}

		table.requestFocus();
	}

	private void editEntry() {
		int row = table.getSelectedRow();
		if (row >= 0) {
			// The selected entry object is edited in place; the row is redrawn when
			// actionPerformed receives the dialog's event.
			final HyperKey entry = (HyperKey) entries.get(row);
			new KeyEditDialog(this, entry).show();

			table.requestFocus();
		}
	}

	private void copyEntries() {

		int[] rows = table.getSelectedRows();

		SelectionState sel = context.getSelectionState();
		// Resetting drops earlier contents, so the shared selection ends up holding clones of
		// exactly the selected rows, in selection order.
		sel.reset();
		sel.setContext(context);

		StringBuffer buff = new StringBuffer();
		buff.append("Array (\n");
		for (int i = 0; i < rows.length; i++) {
			HyperKey entry = (HyperKey) entries.get(rows[i]);
			sel.add(entry.clone());
			if (i > 0) {
				buff.append(",\n");
			}
			// Two rows with expressions a and b produce "Array (\n  a,\n  b\n)".
			buff.append("  ").append(entry.expression);
		}
		buff.append("\n)");

		SwingUtils.copyToClipboard(buff.toString());

		// Enabled directly here, because copying leaves the table selection unchanged and so
		// triggers no selection event.
		pasteButton.setEnabled(true);
	}

	private void pasteEntries() {

		// checkStockChanges can cancel the paste before anything changes.
		if (!context.checkStockChanges(this))
			return;

		// Search the last selected index

		int row;
		// Pastes after the last selected row, or at the end when nothing is selected. With rows 1
		// and 3 selected and three keys pasted, the keys go to rows 4, 5 and 6, and rows 4..6
		// become selected. In an empty table, row is -1 and startRow is 0.
		int[] selRows = table.getSelectedRows();
		if (selRows.length > 0) {
			row = selRows[selRows.length - 1];
		} else {
			row = entries.size() - 1;
		}

		int startRow = row + 1;

		Vector list = context.getSelectionState().filterByClass(
				EditFlags.HYPER_KEY);

		for (int i = 0; i < list.size(); i++) {
			HyperKey entry = (HyperKey) list.get(i);
			entries.add(++row, entry.clone());
		}

		tableModel.fireTableDataChanged();
		table.setRowSelectionInterval(startRow, row);
		scrollToRow(startRow);

		table.requestFocus();
		modified = true;
	}

	private void replaceEntries() {
		// The user must confirm with Yes before anything is replaced.
		if (JOptionPane.showConfirmDialog(this, "Replace Key?", "Confirmation",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			return;
		}

		if (!context.checkStockChanges(this))
			return;

		int startRow = table.getSelectedRow();
		int row = startRow;

		Vector list = context.getSelectionState().filterByClass(
				EditFlags.HYPER_KEY);

		for (int i = 0; i < list.size(); i++) {
			HyperKey entry = (HyperKey) list.get(i);
			if (i == 0) {
				// The first pasted key overwrites the selected row and the rest are inserted after
				// it. With row 2 selected and three keys, row 2 is replaced, rows 3 and 4 are
				// inserted, and rows 2..4 end up selected.
				entries.set(startRow, entry.clone());
			} else {
				entries.add(++row, entry.clone());
			}
		}

		tableModel.fireTableDataChanged();
		table.setRowSelectionInterval(startRow, row);
		scrollToRow(startRow);

		table.requestFocus();
		modified = true;
	}

	private void deleteEntries() {
		int[] selRows = table.getSelectedRows();
		// Entry objects are collected before any removal, so removing by object is not thrown off
		// as indexes shift while the Vector shrinks.
		Vector selEntries = new Vector();
		for (int i = 0; i < selRows.length; i++)
			selEntries.add((HyperKey) entries.get(selRows[i]));

		String message;
		if (selRows.length == 1) {
			message = "Delete Key?";
		} else {
			message = Messages
					.format(
							"%1% keys will be deleted!\n\nWould you like to continue?",
							String.valueOf(selRows.length));
		}

		if (JOptionPane.showConfirmDialog(this, message, "Confirmation",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			return;
		}

		for (Enumeration enm = selEntries.elements(); enm.hasMoreElements();) {
			HyperKey entry = (HyperKey) enm.nextElement();
			entries.remove(entry);
		}

		tableModel.fireTableDataChanged();

		// Reselects at the first deleted position, clamped to the new last row. Deleting rows 3
		// and 4 of 5 leaves 3 entries, so row 3 becomes row 2; an emptied list gives -1 and no
		// selection.
		int row = selRows[0];
		if (row >= entries.size()) {
			row = entries.size() - 1;
		}
		if (row >= 0) {
			selectRow(row);
			table.requestFocus();
		}

		modified = true;
	}

	private void moveEntry(int row1, int row2) {
		// Only the two swapped rows are repainted. The callers pass the selected row and its
		// neighbour, which the button and menu enabling keep in range.
		ArrayUtil.swap(entries, row1, row2);
		tableModel.fireTableRowsUpdated(row1, row1);
		tableModel.fireTableRowsUpdated(row2, row2);

		selectRow(row2);
		table.requestFocus();

		modified = true;
	}

	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();

		// Receive from KeyEditDialog

		if (src instanceof KeyEditDialog) {
			// An event from the dialog means it applied changes to the selected row's entry, so
			// only that row is redrawn.
			int row = table.getSelectedRow();
			tableModel.fireTableRowsUpdated(row, row);
			modified = true;
			return;
		}

		// receive other events

		String cmd = event.getActionCommand();
		// Menu commands are compared with ==, which matches because each one is the same interned
		// literal passed to setActionCommand in createContextMenu; buttons are matched by source
		// instead.
		if (src == newButton || cmd == "New...") {
			addEntry();
		} else if (src == editButton || cmd == "Edit...") {
			editEntry();
		} else if (src == copyButton || cmd == "Copy") {
			copyEntries();
		} else if (src == pasteButton || cmd == "Paste") {
			pasteEntries();
		} else if (cmd == "Replace") {
			replaceEntries();
		} else if (src == deleteButton || cmd == "Delete") {
			deleteEntries();
		} else if (src == upButton || cmd == "Move Up") {
			moveEntry(table.getSelectedRow(), table.getSelectedRow() - 1);
		} else if (src == downButton || cmd == "Move Down") {
			moveEntry(table.getSelectedRow(), table.getSelectedRow() + 1);
		}
	}

	public void valueChanged(ListSelectionEvent event) {
		updateButtonStates();
	}

	boolean isModified() {
		return modified;
	}

	HyperKey[] getEntries() {
		int len = entries.size();
		// Returns null rather than an empty array when there are no entries; the array holds the
		// panel's own objects, not clones.
		return len > 0 ? (HyperKey[]) entries.toArray(new HyperKey[len]) : null;
	}

	void saveEntries(StateStore ss) {
		Vector list = new Vector(entries.size());

		for (int i = 0; i < entries.size(); i++) {
			HyperKey key = (HyperKey) entries.get(i);
			// Stores the clone() of each entry rather than the live objects the table keeps
			// editing.
			list.add(key.clone());
		}

		ss.put(ENTRY_TYPE, list);
	}

	void loadEntries(StateStore ss) {
		boolean doUpdate = false;

		// The modified flag and the refresh happen only if the old list or the stored list was
		// non-empty; empty into empty changes nothing.
		if (!entries.isEmpty()) {
			entries.clear();
			doUpdate = true;
		}

		// Expects a Vector under ENTRY_TYPE, as written by saveEntries; each item is cloned in.
		Vector list = (Vector) ss.get(ENTRY_TYPE);

		int cnt = list.size();
		if (cnt > 0) {
			for (int i = 0; i < cnt; i++) {
				HyperKey entry = (HyperKey) list.get(i);
				entries.add(entry.clone());
			}
			doUpdate = true;
		}

		if (doUpdate) {
			tableModel.fireTableDataChanged();
			modified = true;
		}
	}

	void clearEntries() {
		// An already empty list fires no event and leaves modified unchanged.
		if (!entries.isEmpty()) {
			entries.clear();
			tableModel.fireTableDataChanged();
			modified = true;
		}
	}

	boolean hasEntries() {
		return !entries.isEmpty();
	}

}
