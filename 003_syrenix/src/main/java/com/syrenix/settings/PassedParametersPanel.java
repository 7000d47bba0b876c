package com.syrenix.settings;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.template.Template;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.StateStore;
import com.syrenix.util.Selectable;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.ArrayUtil;
import com.syrenix.element.OutputSettings;
import com.syrenix.element.StyleName;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.ui.Clipboard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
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
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Allows to edit list of parameters passed to template.
 */
public class PassedParametersPanel extends SettingsPanel implements ActionListener, ListSelectionListener, Selectable {

	/** Identifier of this settings tab, for reference only. */
	public static final String PANEL_ID = "03101506";
	
	
	/** 'Call Template' panel this panel belongs to. */
	private CallTemplatePanel templatePanel;

	/** Currently edited document model. */
	private OutputSettings documentModel;

	/** List of passed parameters to modify. */
	private Vector parameters;
	
	/** Set when the list of parameters has been changed. */
	private boolean modified = false;

	
	/* Main components */
	private ParameterTableModel tableModel;
	private JTable table;
	private JButton addButton, editButton, copyButton, cloneButton, pasteButton, deleteButton, upButton, downButton;
	
	//-----------------------------------------------------------------------

	/** Index constants */
	private static final int ZERO_INDEX = 0;
	
	//-----------------------------------------------------------------------
	
	public PassedParametersPanel(CallTemplatePanel _callPanel) {
		super(_callPanel.getApp());
		templatePanel = _callPanel;               // save reference for parent panel
		
		// get settings from settings model
		documentModel = templatePanel.settings;
		document = documentModel.getRootType();
		// Works on a copy of the model's list. The model receives the edited list only in
		// validateInput, and only once something has been marked modified.
		parameters = new Vector(documentModel.getPassedParameters());
		
		setHelpTopic("Passed Parameters");
		setLayout(new BorderLayout(0, 6));
		setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));
		
		JScrollPane tableView = new JScrollPane(createTable());
		add(tableView, BorderLayout.CENTER);
		
		JPanel buttonPanel = createButtonPanel();
		add(buttonPanel, BorderLayout.SOUTH);

		// set up buttons and context menu state
		updateButtonStates();
	}
	
	@Override
	public String getTabId() {
		return PANEL_ID;
	}

	//-----------------------------------------------------------------------
	

	/**
	 * Create table with defined structure.
	 */
	private JTable createTable() {
		tableModel = new ParameterTableModel();
		table = new JTable(tableModel);

		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		table.setShowGrid(true);
		table.setRowHeight(18);
		
		// define string column renderer and add tooltip support
		DefaultTableCellRenderer stringRenderer = new DefaultTableCellRenderer() {
			private Border cellBorder = new EmptyBorder(1, 3, 1, 1);
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
					boolean hasFocus, int row, int column) {
				// Passing false for hasFocus keeps the focused cell from getting a focus border.
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
				setBorder(cellBorder);
				// get boundaries of particular cell and set tooltip if text is too long
				Rectangle cellRect = table.getCellRect(row, column, false);
				// Subtracts the 3 + 1 px of horizontal padding in cellBorder, so the clip test
				// uses the width actually left for text.
				cellRect.width -= 4;
				// The cast holds because both columns are declared as strings and getValueAt never
				// returns null for them.
				setToolTipText(SwingUtils.isTextClipped(this, cellRect) ? ((String)value).trim() : null);
				return comp;
			}
		};
		table.setDefaultRenderer(FlexQueryTypes.STRING_CLASS, stringRenderer);

		// prepare table header
		JTableHeader header = table.getTableHeader();
		header.setResizingAllowed(true);
		header.setReorderingAllowed(false);
				
		// adjust column sizes
		TableColumnModel columnModel = table.getColumnModel();
		columnModel.getColumn(0).setPreferredWidth(100);
		columnModel.getColumn(1).setPreferredWidth(300);
		
		// set list selection properties
		ListSelectionModel selectionModel = table.getSelectionModel();
		selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		selectionModel.addListSelectionListener(this);
		
		// add mouse listener for context menu
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				// select row under cursor if it is not selected yet
				if (SwingUtilities.isRightMouseButton(event) || event.isPopupTrigger()) {
					int row = table.rowAtPoint(event.getPoint());
					if (row >= 0 && !table.isRowSelected(row)) 
						table.setRowSelectionInterval(row, row);
				}
				// The popup trigger is checked on both press and release because platforms differ
				// on which of the two carries it.
				showPopup(event);
			}
			@Override
			public void mouseReleased(MouseEvent event) {
				showPopup(event);
			}
			private void showPopup(MouseEvent event) {
				// The menu appears only with at least one selected row, which is why Copy and
				// Delete in the menu need no enabled check of their own.
				if (event.isPopupTrigger() && table.getSelectedRow() >= 0) {
					table.requestFocus();
					// create and show context menu
					JPopupMenu contextMenu = createContextMenu();
					SwingUtils.showPopupMenu(contextMenu, event.getComponent(), event.getX(), event.getY());
				}
			}
			@Override
			public void mouseClicked(MouseEvent event) {
				if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() > 1) 
					editParameter(); 
			}
		});
		
		// set default viewport size for 5 rows
		Dimension d = table.getPreferredScrollableViewportSize();
		// 5 rows at the 18 px row height set earlier give a 90 px tall viewport.
		d.height = table.getRowHeight() * 5; 
		table.setPreferredScrollableViewportSize(d);

		return table;
	}

	//-----------------------------------------------------------------------
	

	/** The table model for parameters list. */
	private class ParameterTableModel extends AbstractTableModel {
		
		/**
		 * The model keeps no data of its own. Every row is read from 'parameters', so each change
		 * to that list must be followed by a fire call.
		 */
		private String[] columnNames = {"Parameter", "Expression for Passed Value"}; 
		private Class[] columnClasses = {FlexQueryTypes.STRING_CLASS, FlexQueryTypes.STRING_CLASS};
		

		/* Mandatory methods of table model */

		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int ix) {
			return columnNames[ix];
		}
		
		@Override
		public Class getColumnClass(int ix) {
			return columnClasses[ix];
		}

		public int getRowCount() {
			return parameters.size();
		}

		public Object getValueAt(int row, int column) {
			StyleName param = (StyleName) parameters.get(row);
			String  value = null;
			switch (column) {
			case 0:  // parameter name
				// A missing name or localized expression is shown as "???" instead of an empty
				// cell.
				if (param.getName() != null) 
					value = param.getName();
				else 
					value = "?" + "??";
				break;
			case 1:	 // passed expression
				String text = SwingPainter.localize(param.getExpression());
				if (text != null) 
					value = text;
				else 
					value = "?" + "??";
				break;
			}
			return value;
		}
		
		
	}
	
	//-----------------------------------------------------------------------

	/** Ensure that specified row of table is visible. */
	private void scrollToRow(int row) {
		table.scrollRectToVisible(table.getCellRect(row, 0, true));
	}
	
	/** Ensure that specified row of table is selected and visible. */
	private void selectRow(int row) {
		// Negative rows are ignored, so callers can pass -1 from getSelectedRow unchanged.
		if (row >= 0) {
			table.setRowSelectionInterval(row, row);
			scrollToRow(row);
		}
	}
	
	//-----------------------------------------------------------------------
	
	/** Create pop-up menu for table of parameters. */
	private JPopupMenu createContextMenu() {
		
		int selCount = table.getSelectedRowCount();
		// Edit, Move and Clone need exactly one selected row, and stay disabled when several rows
		// are selected.
		boolean hasSelection = (selCount == 1);
		int selectedRow = table.getSelectedRow();

		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem m1 = new JMenuItem("Add...");
		m1.setActionCommand("Add...");
		m1.addActionListener(this);
		menu.add(m1);

		menu.addSeparator();
		
		JMenuItem m2 = new JMenuItem("Edit...");
		m2.setActionCommand("Edit...");
		m2.addActionListener(this);
		m2.setEnabled(hasSelection);
		menu.add(m2);

		menu.addSeparator();

		JMenuItem m3 = new JMenuItem("Move Up", app.icons.upArrow);
		m3.setActionCommand("Move Up");
		m3.addActionListener(this);
		m3.setEnabled(hasSelection && (selectedRow > ZERO_INDEX) );
		menu.add(m3);

		JMenuItem m4 = new JMenuItem("Move Down", app.icons.downArrow);
		m4.setActionCommand("Move Down");
		m4.addActionListener(this);
		m4.setEnabled(hasSelection && selectedRow < parameters.size()-1 );
		menu.add(m4);
		
		menu.addSeparator();

		JMenuItem m5 = new JMenuItem("Copy");
		m5.setActionCommand("Copy");
		m5.addActionListener(this);
		menu.add(m5);

		JMenuItem m6 = new JMenuItem("Clone");
		m6.setActionCommand("Clone");
		m6.addActionListener(this);
		m6.setEnabled(hasSelection);
		menu.add(m6);
		
		JMenuItem m7 = new JMenuItem("Paste");
		m7.setActionCommand("Paste");
		m7.addActionListener(this);
		m7.setEnabled(app.getClipboard().hasDataFor(this));
		menu.add(m7);
		
		menu.addSeparator();
		
		JMenuItem m8 = new JMenuItem("Delete");
		m8.setActionCommand("Delete");
		m8.addActionListener(this);
		menu.add(m8);
		
		return menu;
	}

	
	/* 
	 * Bottom buttons handling
	 */
	
	/** Creates panel with tool buttons. */
	private JPanel createButtonPanel() {
		addButton = new JButton("Add...");
		editButton = new JButton("Edit...");
		copyButton = new JButton("Copy");
		cloneButton = new JButton("Clone");
		pasteButton = new JButton("Paste");
		deleteButton = new JButton("Delete");
		upButton = new JButton("Up");
		downButton = new JButton("Down");
		
		JButton[] buttons = {addButton, editButton, copyButton, cloneButton, pasteButton, deleteButton, upButton, downButton};
		
		// set button properties and layout
		Insets buttonMargins = new Insets(1, 8, 1, 8);
		Box buttonBox = Box.createHorizontalBox();
		for (int i = 0; i < buttons.length; i++) {
			JButton b = buttons[i];
			b.setMargin(buttonMargins);
			b.addActionListener(this);
			if (i > 0) buttonBox.add(Box.createHorizontalStrut(5));
			buttonBox.add(b);
		}
		
		JPanel buttonPanel = new JPanel(new ColumnLayout(1, 4));
		buttonPanel.add(buttonBox);
		return buttonPanel;
	}
	
	/** Updates state of buttons and context menu. */
	private void updateButtonStates() {
		int selCount = table.getSelectedRowCount();
		// Copy and Delete work on any number of selected rows, while the others need exactly one.
		boolean hasSelection = (selCount > 0);
		
		copyButton.setEnabled(hasSelection);
		deleteButton.setEnabled(hasSelection);

		boolean singleSelection = (selCount == 1);  
		cloneButton.setEnabled(singleSelection);
		editButton.setEnabled(singleSelection);
		if (singleSelection) {
			int row = table.getSelectedRow();
			upButton.setEnabled(row > ZERO_INDEX);
			downButton.setEnabled(row < parameters.size()-1);
		} else {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}
		
		pasteButton.setEnabled(app.getClipboard().hasDataFor(this));
	}
	
	//-----------------------------------------------------------------------

	
	/**
	 * Adds new parameter definition to the table. 
	 */
	private void addParameter() {
		// determine index to add parameter to
		int selIndex = table.getSelectedRow();
		// With no selection getSelectedRow returns -1, so the new row goes to the end. Otherwise
		// it goes right after the selected row.
		int index = (selIndex >= ZERO_INDEX) ? selIndex + 1 : parameters.size();  // after selected or to the end

		// create new parameter
		StyleName param = new StyleName();
		
		// add it to list
		parameters.add(index, param);
		tableModel.fireTableDataChanged();
		selectRow(index);
		
		// edit it
		CallParamDialog dlg = new CallParamDialog(this, param);
		dlg.show();

		// cancel change if canceled
		if (!dlg.isFinished()) {
			// On cancel the inserted row is removed and the earlier selection restored. With no
			// earlier selection (-1), selectRow does nothing.
			parameters.remove(index);
			tableModel.fireTableDataChanged();
			selectRow(selIndex);         // restore original selection, if any
		}
		
		table.requestFocus();
	}
	
	/**
	 * Constructs edit dialog, passes all needed values and shows it.
	 * Used when 'Edit' button is pressed. 
	 */
	private void editParameter() {
		int row = table.getSelectedRow();
		if (row >= ZERO_INDEX) {
			StyleName parameter = (StyleName) parameters.get(row);
			CallParamDialog dlg = new CallParamDialog(this, parameter);
			dlg.show(); 
			
			table.requestFocus();
		}
	}
	
	/** Call on each change of current parameter settings. */
	void onParameterChanged(StyleName parameter, String oldname) {
		int row = table.getSelectedRow();
		// Assumes the edited parameter is the selected row. addParameter and editParameter both
		// select it before the dialog opens.
		tableModel.fireTableRowsUpdated(row, row);
		modified = true;
	}

	
	/**
	 * Create and add copy of selected parameter.
	 */
	private void cloneParameter() {
		int selIndex = table.getSelectedRow();
		if (selIndex >= ZERO_INDEX) {
			StyleName source = (StyleName) parameters.get(selIndex);
			
			// clone selected parameter
			StyleName param = (StyleName) source.clone();
			// The source is still in the list, so its name always collides and the copy always
			// gets a new one, e.g. "Param2" becomes "Param3" if that is free.
			param.setName(uniqueParameterName(source.getName()));  // find non existing parameter name
			
			// add it to list
			int index = selIndex+1;
			parameters.add(index, param);
			tableModel.fireTableDataChanged();
			selectRow(index);  // scroll to it
			 
			modified = true;
		}
	}
	
	
	/* 
	 * Clipboard operations
	 */
	
	/** Copy selected properties to clipboard. */
	private void copyParameters() {
		int[] rows = table.getSelectedRows();
		Clipboard cb = app.getClipboard();
		
		// reset clipboard contents and set its owner
		cb.clear();
		cb.setOwner(app);
		
		// copy selected parameters to clipboard
		for (int i = 0; i < rows.length; i++) {
			StyleName param = (StyleName) parameters.get(rows[i]);
			// Clones are stored so later edits in the table do not change what sits on the
			// clipboard.
			cb.add(param.clone());
		}

		pasteButton.setEnabled(true);
	}

	/** Paste parameters to current position. */
	private void pasteParameters() {
		if (!app.confirmPaste(this)) return;
		
		// With no selection this is -1 + 1 = 0, so pasted rows go to the top.
		int index = table.getSelectedRow() + 1;	
		Vector data = app.getClipboard().getData(this);
		
		// copy parameters from clipboard to current vector
		int numParams = data.size();
		// Each name is made unique against the list including rows pasted earlier in this loop, so
		// two clipboard entries with the same name come out distinct.
		for (int i = 0; i < numParams; i++) {
			StyleName src = (StyleName) data.get(i);
			// make it a copy to avoid shared instance in clipboard and panel
			StyleName dst = (StyleName) src.clone();
			// check new name uniqueness
			dst.setName(uniqueParameterName(src.getName()));  // find non existing parameter name
			// add it
			parameters.add(index + i, dst);
		}
		// After the refresh the pasted block is added to any selection still present rather than
		// replacing it, e.g. 3 rows pasted at 2 add rows 2 to 4.
		tableModel.fireTableDataChanged();
		
		// select newly added rows
		table.addRowSelectionInterval(index, index + numParams-1); 
		scrollToRow(index);

		table.requestFocus();
		modified = true;
	}

	
	
	/** Unconditionally delete all parameters selected by user, with a prior confirmation. */
	private void deleteParameters() {
		// getSelectedRows returns indexes in ascending order, so rows[0] is the topmost selected
		// row used to place the selection afterwards.
		int[] rows = table.getSelectedRows();

		// get parameters to delete using the same indexes
		Vector paramsToDelete = new Vector();
		
		// prepare confirmation message
		StringBuffer buf = new StringBuffer();
		if (rows.length == 1) {
			buf.append("The following passed parameter will be deleted:");
		} else {
			Messages.appendFormat(buf, "The following %1% passed parameters will be deleted:", String.valueOf(rows.length));
		}
		buf.append('\n');
		
		// The message lists at most 20 names, and from the 21st row on a single ". . ." is shown.
		// Every selected parameter is still collected, e.g. 25 selected rows give 20 names and 25
		// deletions.
		int max = rows.length; 
		for (int i = 0; i < max; i++) {
			StyleName param = (StyleName) parameters.get(rows[i]);
			paramsToDelete.add(param);
		
			buf.append('\n');
			if (i < 20) { 
				buf.append('\'').append(param.getName()).append('\''); 
			} else {
				buf.append(". . .");
				
				// skip rest of items
				for (i++; i < max; i++) paramsToDelete.add(parameters.get(rows[i]));
				break;
			}
		}
		
		// ask confirmation
		buf.append('\n').append('\n');
		buf.append("Would you like to continue?");

		int result = JOptionPane.showConfirmDialog(this, buf.toString(), "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result != 0) {
			return;
		}
		
		{
			// delete selected parameters
			for (int i = 0; i < paramsToDelete.size(); i++) {
				// Removal by element rather than by index keeps earlier removals from shifting the
				// positions of later ones.
				parameters.remove(paramsToDelete.get(i));
			}
			
			tableModel.fireTableDataChanged();
			modified = true;

			// select row at position of first deleted one, or last row
			int selIndex = rows[0];
			// Selects the row that took the first deleted one's place, clamped to the new last
			// row. For example, deleting rows 3 to 5 of 6 leaves 3 rows and selects row 2. If
			// nothing is left the index is -1 and no row is selected.
			if (selIndex >= parameters.size()) selIndex = parameters.size()-1;
			if (selIndex >= ZERO_INDEX) {
				selectRow(selIndex);
				// restore focus
				table.requestFocus();
			}
		}
	}

	//-----------------------------------------------------------------------
	

	 /**
	  * Move selected parameter from position indicated by 'fromIndex' to position indicated by 'toIndex'.
	  * Accepts table row indexes.
	  */
	 private void moveParameter(int fromIndex, int toIndex) {
		 // move list elements
		 ArrayUtil.move(parameters, fromIndex, toIndex);

		 //  update only two rows that were actually moved
		 tableModel.fireTableRowsUpdated(fromIndex, fromIndex);
		 // Up and Down only move between adjacent rows, so only these two rows need repainting.
		 // The button and menu states keep both indexes in range.
		 tableModel.fireTableRowsUpdated(toIndex, toIndex);
		 selectRow(toIndex);

		 table.requestFocus();
		 modified = true;
	 }

	//-----------------------------------------------------------------------

	/**
	 * Search table for parameter with name matching 'testName'.
	 * Return reference to this parameter or <code>null</code> if not found.
	 * Name comparison is case-insensitive at current moment. 
	 */
	StyleName findParameter(String testName) {
		// Scans from the end, so with duplicate names the last match is returned. Parameters
		// without a name never match, and a null testName finds nothing.
		for (int i = parameters.size(); --i >= ZERO_INDEX; ) {
			StyleName param = (StyleName)parameters.get(i);
			String name = param.getName();
			if (name != null && name.equalsIgnoreCase(testName)) {
				return param;
			}
		}
		return null;
	}

	//-----------------------------------------------------------------------

	/** Find unique name for parameter of call template. */
	private String uniqueParameterName(String pname)	{
		String goodName = (pname != null) ? pname.trim() : "";  // get rid of extra spaces at start and end
		if (goodName.length() == 0) {
			goodName = "Param";
		}
		
		// find non existing parameter name   
		if (findParameter(goodName) != null) {
			int i;
			// get rid of digits at the name end to find general prefix
			for (i = goodName.length(); --i >= ZERO_INDEX;)
				if (!Character.isDigit(goodName.charAt(i))) break;
			
			// create base for new name
			String base = goodName.substring(0, i+1);
			int num = 0;
			try {
				num = Integer.parseInt(goodName.substring(i+1));
			} catch (NumberFormatException e) {}
			
			// try adding ascending digits to base until get unique name
			do
				goodName = base + (++num);
			while (findParameter(goodName) != null);
		}
		return goodName;
	}


	//-----------------------------------------------------------------------

	/** Returns the template loaded by the enclosing 'Call Template' panel. */
	Template getTemplate() {
		return templatePanel.loadTemplate();
	}

	
	/** 
	 * Get current input document model from outer panel. 
	 * User shouldn't modify this model contents. 
	 */
	OutputSettings getDocument() {
		return templatePanel.settings;
	}
	
	
	/* 
	 * Main methods of standard SyreNix panel
	 */
	
	@Override
	public void actionPerformed(ActionEvent  event) {
		Object src = event.getSource();
		String command = event.getActionCommand();
		
		// Buttons are matched by source and menu items by command. The command test compares
		// references, which works only because the menu items were given the same string literals,
		// and Java interns identical literals.
		if (src == addButton || command == "Add...") {
			addParameter();
		
		} else if (src == editButton || command == "Edit...") {
			editParameter();
	
		} else if (src == cloneButton || command == "Clone") {
			cloneParameter();

		} else if (src == copyButton || command == "Copy") {
			copyParameters();
		
		} else if (src == pasteButton || command == "Paste") {
			pasteParameters();
		
		} else if (src == deleteButton || command == "Delete") {
			deleteParameters();
		
		} else if (src == upButton || command == "Move Up") {
			// Relies on Up and Down being enabled only for a single selected row that is not at
			// the edge.
			moveParameter(table.getSelectedRow(), table.getSelectedRow()-1);
		
		} else if (src == downButton || command == "Move Down") {
			moveParameter(table.getSelectedRow(), table.getSelectedRow()+1);
		
		} else {
			super.actionPerformed(event);			
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		// update buttons state depending on item selection and number of selected items
		updateButtonStates();
	}
	
	public boolean accepts(Object object) {
		return (object instanceof StyleName);
	}
	
	@Override
	protected void onInit() {
		updateButtonStates();
	}
	
	@Override
	public boolean validateInput() {
		// Writes back only when modified. The return value tells the caller whether anything
		// changed.
		if (modified) documentModel.setPassedParameters(parameters.elements());
		return modified;
	}

	@Override
	protected void collectSettings(StateStore settings) {
		// make and clone vector of parameters
		int size = parameters.size();
		// Clones are stored so the saved settings stay independent of later edits in the table.
		// Slot 0 holds this vector.
		Vector copy = new Vector(size);
		for (int i = 0; i < size; i++) {
			StyleName param = (StyleName) parameters.get(i);
			copy.add(param.clone());
		}
		
		settings.put(ZERO_INDEX, copy);
	}

	@Override
	protected void applySettings(StateStore settings) {
		// This local shadows the field and only decides whether to refresh. The field is set
		// through this.modified. Clearing an empty list and applying an empty vector marks
		// nothing.
		boolean modified = false;
		
		// clear current set of parameters
		if (!parameters.isEmpty()) {
			parameters.clear();
			modified = true;
		}

		// add parameters from settings
		Vector copy = (Vector)settings.get(ZERO_INDEX);
		int num = copy.size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				StyleName param = (StyleName) copy.get(i);
				// Cloned again so the same bag can be applied more than once without sharing
				// instances with the table.
				parameters.add(param.clone());
			}
			modified = true;
		}

		if (modified) {
			tableModel.fireTableDataChanged();
			this.modified = true;
		}
	}

	@Override
	public void resetSettings() {
		// Reset means an empty list. If it is already empty, nothing is marked modified.
		if (!parameters.isEmpty()) {
			parameters.clear();
			tableModel.fireTableDataChanged();
			this.modified = true;
		}
	}
	
	
}
