/*
 * Passed Parameters tab: it keeps a working list of StyleName entries taken from the call
 * settings, shows each entry's name and expression in a table, and edits them through buttons, a
 * right-click menu and double-click. Add and edit open PassedParamDialog, which changes the entry
 * in place and calls paramUpdated. Clone, paste, delete and move change the list directly. Every
 * change sets modified, and only then does isDataValid write the list back to the settings. Copy
 * and paste go through the application's shared selection state, which accepts limits to StyleName
 * objects. saveSettingsTo and loadSettingsFrom exchange cloned snapshots under one StateStore key.
 */
package com.syrenix.callparam;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.element.OutputSettings;
import com.syrenix.element.StyleName;
import com.syrenix.element.TemplateImpl;
import com.syrenix.editor.SelectionState;
import com.syrenix.ui.SelectionTooltipRenderer;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.StateStore;
import com.syrenix.util.Selectable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.table.TableColumnModel;

/**
 * This class implements 'Passed Parameters' sub-tab in
 * the Call Template component settings dialog.
 * <p>
 * You can use this sub-tab to specify what values to pass from the calling
 * template to named parameters in the called one.
 */
public class PassedParamsPanel extends SettingsPanel
	implements ActionListener, ListSelectionListener, Selectable {

	public static final String typeId = "03101506";

	private CallSettingsDialog owner;

	/**
	 * Settings object the list is read from here and written back to in isDataValid.
	 */
	private OutputSettings paramSource;

	/**
	 * Working list; table rows index directly into it, so every structural change is followed by a
	 * table-model event.
	 */
	private Vector params;
	/**
	 * Set by any change to the list or an entry; it gates the write-back in isDataValid.
	 */
	private boolean modified = false;

	private ParamTableModel tableModel;
	private JTable table;

	private JButton addButton;
	private JButton editButton;
	private JButton copyButton;
	private JButton cloneButton;
	private JButton pasteButton;
	private JButton deleteButton;
	private JButton upButton;
	private JButton downButton;

	/**
	 * The single key under which saveSettingsTo and loadSettingsFrom keep their snapshot.
	 */
	private static final int unusedIndex = 0;

	public PassedParamsPanel(CallSettingsDialog owner) {
		super(owner.getApplication());

		this.owner = owner;

		paramSource = owner.template;

		context = paramSource.getDocument();

		// New Vector with its own element order, so adds, removes and moves stay local until
		// isDataValid.
		params = new Vector(paramSource.getParams());

		setTabName("Passed Parameters");

		setLayout(new BorderLayout(0, 6));
		setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));

		add(new JScrollPane(buildTable()), BorderLayout.CENTER);
		add(buildButtonPanel(), BorderLayout.SOUTH);

		updateButtons();
	}

	public String getDisplayName() {
		return typeId;
	}

	private JTable buildTable() {
		tableModel = new ParamTableModel();

		table = new JTable(tableModel);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);

		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

		table.setShowGrid(true);
		table.setRowHeight(18);

		table.setDefaultRenderer(FlexQueryTypes.STRING_CLASS, new SelectionTooltipRenderer(false));

		JTableHeader header = table.getTableHeader();
		header.setResizingAllowed(true);
		header.setReorderingAllowed(false);

		TableColumnModel colModel = table.getColumnModel();

		colModel.getColumn(0).setPreferredWidth(100);
		colModel.getColumn(1).setPreferredWidth(300);

		ListSelectionModel selModel = table.getSelectionModel();
		selModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		selModel.addListSelectionListener(this);
		// A right press on an unselected row first selects just that row, so the menu acts on the
		// row under the pointer. The popup is tried on both press and release because platforms
		// differ on which one is the popup trigger.
		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent ev) {
				if(SwingUtilities.isRightMouseButton(ev) || ev.isPopupTrigger()) {
					int row = table.rowAtPoint(ev.getPoint());
					if(row >= 0 && !table.isRowSelected(row)) {
						table.setRowSelectionInterval(row, row);
					}
				}
				showPopup(ev);
			}

			public void mouseReleased(MouseEvent ev) {
				showPopup(ev);
			}

			private void showPopup(MouseEvent ev) {
				// No menu appears without a selected row, which is why Copy and Delete carry no
				// enable condition in the menu.
				if(ev.isPopupTrigger() && table.getSelectedRow() >= 0) {
					table.requestFocus();
					JPopupMenu menu = buildPopupMenu();
					SwingUtils.showPopup(menu, ev.getComponent(), ev.getX(), ev.getY());
				}
			}

			public void mouseClicked(MouseEvent ev) {
				// A double left click edits the single selected row.
				if(SwingUtilities.isLeftMouseButton(ev) && ev.getClickCount() > 1)
					editParam();
			}
		});

		Dimension d = table.getPreferredScrollableViewportSize();
		// Limits the initial viewport to five rows, which is 90 pixels at 18-pixel rows.
		d.height = table.getRowHeight() * 5;
		table.setPreferredScrollableViewportSize(d);

		return table;
	}

	private void scrollToRow(int row) {
		table.scrollRectToVisible(table.getCellRect(row, 0, true));
	}

	private void selectRow(int row) {
		// A negative row is ignored, which covers cancelling an add with nothing selected and
		// deleting the last entry.
		if(row >= 0) {
			table.setRowSelectionInterval(row, row);
			scrollToRow(row);
		}
	}

	private JPopupMenu buildPopupMenu() {
		boolean oneSelection = (table.getSelectedRowCount() == 1);
		int row = table.getSelectedRow();

		JPopupMenu menu = new JPopupMenu();

		JMenuItem it = new JMenuItem("Add...");
		it.setActionCommand("Add...");
		it.addActionListener(this);
		menu.add(it);

		menu.addSeparator();

		it = new JMenuItem("Edit...");
		it.setActionCommand("Edit...");
		it.addActionListener(this);
		it.setEnabled(oneSelection);
		menu.add(it);

		menu.addSeparator();

		it = new JMenuItem("Move Up", application.toolIcons.moveUpIcon);
		it.setActionCommand("Move Up");
		it.addActionListener(this);
		it.setEnabled(oneSelection && row > 0);
		menu.add(it);

		it = new JMenuItem("Move Down", application.toolIcons.moveDownIcon);
		it.setActionCommand("Move Down");
		it.addActionListener(this);
		// Move Down is disabled on the last row, so moveParam never gets an index past the end.
		it.setEnabled(oneSelection && row < params.size() - 1);
		menu.add(it);

		menu.addSeparator();

		it = new JMenuItem("Copy");
		it.setActionCommand("Copy");
		it.addActionListener(this);
		menu.add(it);

		it = new JMenuItem("Clone");
		it.setActionCommand("Clone");
		it.addActionListener(this);
		it.setEnabled(oneSelection);
		menu.add(it);

		it = new JMenuItem("Paste");
		it.setActionCommand("Paste");
		it.addActionListener(this);
		it.setEnabled(application.getSelectionState().anyMatch(this));
		menu.add(it);

		menu.addSeparator();

		it = new JMenuItem("Delete");
		it.setActionCommand("Delete");
		it.addActionListener(this);
		menu.add(it);

		return menu;
	}

	private JPanel buildButtonPanel() {
		addButton = new JButton("Add...");
		editButton = new JButton("Edit...");
		copyButton = new JButton("Copy");
		cloneButton = new JButton("Clone");
		pasteButton = new JButton("Paste");
		deleteButton = new JButton("Delete");
		upButton = new JButton("Up");
		downButton = new JButton("Down");

		JButton[] buttons = {
			addButton, editButton, copyButton, cloneButton,
			pasteButton, deleteButton, upButton, downButton
		};

		Insets buttonMargin = new Insets(1, 8, 1, 8);

		Box box = Box.createHorizontalBox();
		for(int i = 0; i < buttons.length; i++) {
			JButton btn = buttons[i];
			btn.setMargin(buttonMargin);
			btn.addActionListener(this);
			if(i > 0) box.add(Box.createHorizontalStrut(5));
			box.add(btn);
		}

		JPanel panel = new JPanel(new ColumnLayout(1, 4));

		panel.add(box);

		return panel;
	}

	/**
	 * Copy and Delete need at least one selected row; Clone and Edit need exactly one. Up and Down
	 * need a single row not already at that end. Paste follows whether the shared selection holds
	 * anything this panel accepts.
	 */
	private void updateButtons() {
		int n = table.getSelectedRowCount();
		boolean nonEmpty = (n > 0);

		copyButton.setEnabled(nonEmpty);
		deleteButton.setEnabled(nonEmpty);

		boolean singleSelection = (n == 1);

		cloneButton.setEnabled(singleSelection);
		editButton.setEnabled(singleSelection);

		if(singleSelection) {
			int row = table.getSelectedRow();
			upButton.setEnabled(row > 0);
			downButton.setEnabled(row < params.size() - 1);
		} else {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}

		pasteButton.setEnabled(application.getSelectionState().anyMatch(this));
	}

	/**
	 * Inserts an empty entry after the selected row, or at the end, and opens the dialog on it.
	 * The entry is removed again unless the dialog reports it applied. For example, with rows 0-2
	 * and row 1 selected, the entry goes to index 2; on cancel, index 2 is removed and row 1 is
	 * reselected.
	 */
	private void addParam() {
		StyleName param = new StyleName();

		String defaultParam = null;

		int selected = table.getSelectedRow();
		int n = selected;
		if(n >= 0) {
			n++;
			StyleName p = (StyleName)params.get(n - 1);
			// Suggests the selected row's name, which the dialog prefix-matches against the
			// template's parameters.
			defaultParam = p.getName();
		} else {
			n = params.size();
		}

		params.add(n, param);
		tableModel.fireTableDataChanged();
		// Selects the new row so paramUpdated refreshes that row when the dialog applies.
		selectRow(n);

		PassedParamDialog dlg =
			new PassedParamDialog(this, param, defaultParam);
		dlg.show();

		if(!dlg.isApplied()) {
			params.remove(n);
			tableModel.fireTableDataChanged();
			selectRow(selected);
		}

		table.requestFocus();
	}

	private void editParam() {
		int n = table.getSelectedRow();
		if(n >= 0) {
			// The dialog edits this entry in place; cancelling leaves it untouched, so no rollback
			// is needed.
			StyleName param = (StyleName)params.get(n);

			PassedParamDialog dlg =
				new PassedParamDialog(this, param, null);
			dlg.show();

			table.requestFocus();
		}
	}

	void paramUpdated(StyleName localParam, String oldKey) {
		// Refreshes the selected row; addParam and editParam both select the edited row before
		// opening the dialog.
		int row = table.getSelectedRow();
		tableModel.fireTableRowsUpdated(row, row);
		modified = true;
	}

	private void cloneParam() {
		int n = table.getSelectedRow();
		if(n >= 0) {
			StyleName param = (StyleName)params.get(n);

			StyleName clone = (StyleName)param.clone();
			// The clone goes right after the original with a free name; for example, cloning
			// "Width" gives "Width1".
			clone.setName(uniqueName(param.getName()));

			params.add(n + 1, clone);

			tableModel.fireTableDataChanged();
			selectRow(n + 1);

			modified = true;
		}
	}

	private void copyParams() {
		int[] rows = table.getSelectedRows();

		SelectionState sel = application.getSelectionState();
		// Reset drops any earlier copy, so the shared selection holds only these rows.
		sel.reset();
		sel.setContext(application);

		for(int i = 0; i < rows.length; i++) {
			StyleName param = (StyleName)params.get(rows[i]);
			// Each selected entry is stored as a clone rather than the entry in the list.
			sel.add(param.clone());
		}

		pasteButton.setEnabled(true);
	}

	private void pasteParams() {
		if(!application.checkStockChanges(this)) return;

		// Inserts after the selected row; with no selection, getSelectedRow is -1, so pasting
		// starts at index 0.
		int row = table.getSelectedRow() + 1;

		Vector pasted =  application.getSelectionState().filter(this);
		int n = pasted.size();

		for(int i = 0; i < n; i++) {
			StyleName param = (StyleName)pasted.get(i);
			StyleName clone = (StyleName)param.clone();
			// Names are checked against a list that already holds earlier pasted entries. For
			// example, pasting two "A" entries into a list with "A" yields "A1" then "A2".
			clone.setName(uniqueName(param.getName()));
			params.add(row + i, clone);
		}

		tableModel.fireTableDataChanged();
		table.addRowSelectionInterval(row, row + n - 1);
		scrollToRow(row);
		table.requestFocus();

		modified = true;
	}

	private void deleteParams() {
		int rows[] = table.getSelectedRows();
		// Entries are collected as objects and removed only after confirmation, so earlier
		// removals cannot shift the indices of later ones.
		Vector toBeRemoved = new Vector();
		StringBuffer sb = new StringBuffer();

		if(rows.length == 1)
			sb.append(
			"The following passed parameter will be deleted:");
		else
			Messages.appendFormat(sb,
			"The following %1% passed parameters will be deleted:",
			String.valueOf(rows.length));
		sb.append('\n');

		// only the first 20 names are listed
		for(int i = 0; i < rows.length; i++) {
			StyleName param = (StyleName)params.get(rows[i]);
			toBeRemoved.add(param);

			sb.append('\n');
			// Only 20 names are listed. At the 21st, the inner loop queues the remaining rows
			// without listing them, then breaks. With 25 selected rows, the message shows 20 names
			// and ". . .", and all 25 are queued.
			if(i < 20) {
				sb.append('\'').append(param.getName()).append('\'');
			} else {
				sb.append(". . .");
				for(i++; i < rows.length; i++)
					toBeRemoved.add(params.get(rows[i]));
				break;
			}
		}

		sb.append('\n').append('\n').
			append("Would you like to continue?");

		int resp = JOptionPane.showConfirmDialog(
			this, sb.toString(), "Confirmation", JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE);

		if(resp != JOptionPane.YES_OPTION) return;

		for(int i = 0; i < toBeRemoved.size(); i++) {
			params.remove(toBeRemoved.get(i));
		}

		tableModel.fireTableDataChanged();
		modified = true;

		// Selection moves to the first deleted index, clamped to the new end. For example,
		// deleting rows 3-4 of 5 selects row 2; emptying the list selects nothing.
		int row = rows[0];
		if(row >= params.size())
			row = params.size() - 1;

		if(row >= 0) {
			selectRow(row);
			table.requestFocus();
		}
	}

	private void moveParam(int oldpos, int newpos) {
		ArrayUtil.move(params, oldpos, newpos);

		// Only the two affected rows are refreshed, which covers the one-step moves that
		// actionPerformed makes.
		tableModel.fireTableRowsUpdated(oldpos, oldpos);
		tableModel.fireTableRowsUpdated(newpos, newpos);
		selectRow(newpos);

		table.requestFocus();

		modified = true;
	}

	// Other public methods

	StyleName findParam(String name) {
		// Scans backwards and ignores case, skipping entries with no name; it returns null when
		// nothing matches.
		for(int i = params.size(); --i >= 0; ) {
			StyleName ref = (StyleName)params.get(i);
			String s = ref.getName();
			if(s != null && s.equalsIgnoreCase(name))
				return ref;
		}

		return null;
	}

	private String uniqueName(String name) {
		// A null or blank name falls back to "Param".
		String s = (name != null) ? name.trim() : "";
		if(s.length() == 0) s = "Param";

		// A free name is returned unchanged.
		if(findParam(s) == null) return s;

		// strip the trailing number and count up from it
		int i = s.length();
		// Walks back over trailing digits, so "Col9" splits into base "Col" and suffix "9".
		for(--i; i >= 0 && Character.isDigit(s.charAt(i)); i--)
			;
		String base = s.substring(0, i + 1);

		int j = 0;
		try {
			// An empty suffix, or one too long for an int, fails to parse and leaves j at 0. So a
			// taken "X" gives "X1", and a taken "Col9" counts up to "Col10".
			j = Integer.parseInt(s.substring(i + 1));
		} catch(NumberFormatException ex) {}

		do {
			s = new StringBuffer(base).append(String.valueOf(++j)).toString();
		} while(findParam(s) != null);

		return s;
	}

	TemplateImpl getTemplate() {
		// Loads the template through the owner on every call.
		return owner.loadTemplate();
	}

	OutputSettings getParamSource() {
		return owner.template;
	}

	// Overridden Parent methods

	public void actionPerformed(ActionEvent ev) {
		Object source = ev.getSource();
		String cmd = ev.getActionCommand();

		// Buttons are matched by source and menu items by action command; anything else goes to
		// SettingsPanel.
		if(source == addButton || cmd == "Add...") {
			addParam();
		} else

		if(source == editButton || cmd == "Edit...") {
			editParam();
		} else

		if(source == cloneButton || cmd == "Clone") {
			cloneParam();
		} else

		if(source == copyButton || cmd == "Copy") {
			copyParams();
		} else

		if(source == pasteButton || cmd == "Paste") {
			pasteParams();
		} else

		if(source == deleteButton || cmd == "Delete") {
			deleteParams();
		} else

		if(source == upButton || cmd == "Move Up") {
			// The Up and Down enable rules ensure a single selected row with a neighbour on that
			// side.
			moveParam(table.getSelectedRow(), table.getSelectedRow() - 1);
		} else

		if(source == downButton || cmd == "Move Down") {
			moveParam(table.getSelectedRow(), table.getSelectedRow() + 1);
		} else super.actionPerformed(ev);
	}

	public void valueChanged(ListSelectionEvent ev) {
		updateButtons();
	}

	// Selectable implementation

	public boolean accepts(Object obj) {
		// Only StyleName objects count as pasteable, which drives Paste's enabling through
		// anyMatch.
		return obj instanceof StyleName;
	}

	protected void onActivate() {
		updateButtons();
	}

	// SettingsPanel overrides

	public boolean isDataValid() {
		if(modified) {
			// Pushes the working list to the settings only when something changed; the return
			// value reports whether it did.
			paramSource.setParams(params.elements());
		}

		return modified;
	}

	protected void saveSettingsTo(StateStore dst) {
		int size = params.size();
		Vector v = new Vector(size);
		for(int i = 0; i < size; i++) {
			StyleName param = (StyleName)params.get(i);
			// The snapshot holds clones, not the entries of the working list.
			v.add(param.clone());
		}

		dst.put(unusedIndex, v);
	}

	protected void loadSettingsFrom(StateStore src) {
		boolean update = false;

		// Sets modified if the list had entries or the snapshot adds some; an empty snapshot
		// loaded into an empty list changes nothing.
		if(!params.isEmpty()) {
			params.clear();
			update = true;
		}

		Vector v = (Vector)src.get(unusedIndex);
		int size = v.size();
		if(size > 0) {
			for(int i = 0; i < size; i++) {
				StyleName param = (StyleName)v.get(i);
				params.add(param.clone());
			}

			update = true;
		}

		if(update) {
			tableModel.fireTableDataChanged();
			modified = true;
		}
	}

	public void resetSettings() {
		if(!params.isEmpty()) {
			params.clear();
			tableModel.fireTableDataChanged();
			modified = true;
		}
	}

	public boolean canCopy() {
		return !params.isEmpty();
	}

	// INNER CLASSES

	private class ParamTableModel extends AbstractTableModel {
		private String[] columnNames = {
			"Parameter",
			"Expression for Passed Value",
		};

		private Class[] columnClasses = {
			FlexQueryTypes.STRING_CLASS,
			FlexQueryTypes.STRING_CLASS
		};

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int index) {
			return columnNames[index];
		}

		public Class getColumnClass(int index) {
			return columnClasses[index];
		}

		public int getRowCount() {
			return params.size();
		}

		/**
		 * A null name, or a null display text for the expression, is shown as "???".
		 */
		public Object getValueAt(int row, int col) {
			StyleName param = (StyleName)params.get(row);

			String s = null;

			switch(col) {
			case 0:
				s = param.getName();
				if(s == null) s = "???";
				break;
			case 1:
				s = com.syrenix.ui.SwingUtils.toDisplayText(param.getDefaultName());
				if(s == null) s = "???";
				break;
			}

			return s;
		}
	}

}
