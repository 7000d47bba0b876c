/*
 * Edits the hyperlink list of one HypertextHolder as a settings page: the constructor copies
 * clones of the holder's links into a working list, and a JTable shows that list through
 * LinkTableModel, with one multi-line cell per column. Buttons, the right-click menu and the "New"
 * popup all send action commands to actionPerformed, which dispatches to methods that add, edit,
 * clone, copy, paste, replace, delete or move rows. Each of these keeps the working list, the
 * table events and the row heights in step. Changes set linksModified, and isDataValid hands the
 * working list back to the holder only when that flag is set. saveSettingsTo and loadSettingsFrom
 * store and restore cloned snapshots under key 0, and the nested AlternativeLinkPanel adds an
 * "Alternative" check box to each link's context-element page.
 */
package com.syrenix.hypertext;

import com.syrenix.data.ElementType;
import com.syrenix.editor.EditFlags;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.SelectionState;
import com.syrenix.gui.settings.ContextElementEditor;
import com.syrenix.gui.settings.DescriptionEditor;
import com.syrenix.ui.BaseDialog;
import com.syrenix.ui.MultiLineCellRenderer;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.element.BaseLink;
import com.syrenix.element.DocHyperlink;
import com.syrenix.element.HypertextHolder;
import com.syrenix.element.HyperKey;
import com.syrenix.element.ParamConstants;
import com.syrenix.element.UrlHyperlink;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.ElementList;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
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

class LinkListPanel extends SettingsPanel implements ListSelectionListener {

	/**
	 * Returned unchanged by getDisplayName as this panel's identifier.
	 */
	public static final String panelId = "03101524";

	/**
	 * element owning the edited links
	 */
	private HypertextHolder linkSource;

	/**
	 * flag to show if any changes have been applied
	 */
	private boolean linksModified = false;

	/**
	 * Working copy of the holder's links; a table row index is always the index into this list, so
	 * every mutation must fire the matching table event.
	 */
	private ElementList links;
	private LinkTableModel tableModel;
	private JTable table;
	/**
	 * Kept as a field so updateRowHeight can measure rows with the same renderer the table paints
	 * with.
	 */
	private MultiLineCellRenderer cellRenderer;

	private JButton newButton, editButton, copyButton, cloneButton,
			pasteButton, deleteButton, upButton, downButton;

	private static final String DOCUMENT_LINK_LABEL = "Document Link...";
	private static final String URL_LINK_LABEL = "URL Link...";

	private static final String CONTEXT_DETAIL_LABEL = "to Context Element's Detail...";
	private static final String CONTEXT_SUMMARY_LABEL = "to Context Element's Summary...";
	private static final String CONTEXT_IMAGE_LABEL = "to Context Element's Image...";
	private static final String IMAGE_MAP_DETAIL_LABEL = "to Image Map Element's Detail...";

	/**
	 * Popup listing the link kinds, shown above the New button and fed its key events while
	 * visible.
	 */
	private SwingUtils.PopupMenu newMenu;

	private static final int defaultKind = 0;

	/**
	 * The table must exist before updateButtonStates runs, because it reads the table selection as
	 * well as the buttons.
	 */
	LinkListPanel(MainWindow owner, HypertextHolder element) {
		super(owner);
		setTabName("Links");
		linkSource = element;
		// The root rule becomes the context handed to every AlternativeLinkPanel this panel opens.
		context = element.getRootRule();

		setLayout(new BorderLayout(0, 6));
		setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));

		add(new JScrollPane(createTable()), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
		updateButtonStates();
	}

	public String getDisplayName() {
		return panelId;
	}

	// table

	private JTable createTable() {
		links = new ElementList();

		// Links are cloned so edits in this panel leave the holder untouched until isDataValid
		// writes the list back.
		Enumeration e = linkSource.getLinks().elements();
		while (e.hasMoreElements()) {
			BaseLink link = (BaseLink) e.nextElement();
			links.add(link.clone()); // clone - links may be changed
		}

		tableModel = new LinkTableModel();
		table = new JTable(tableModel);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		table.setShowGrid(true);

		// One renderer serves every column; it gives column 3 (the flag icon) a spacing of 1,
		// always passes hasFocus as false, and greys out any row whose link has the "Disabled"
		// flag (isSplittable) set.
		cellRenderer = new MultiLineCellRenderer() {
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean selected, boolean hasFocus,
					int row, int column) {

				setSpacing(column == 3 ? 1 : 0);

				Component com = super.getTableCellRendererComponent(table,
						value, selected, false, row, column);

				// disabled link
				com.setEnabled(((BaseLink) links.get(row)).isSplittable() == false);
				return com;
			}
		};
		// getColumnClass returns Vector for every column, so this default renderer paints every
		// cell.
		table.setDefaultRenderer(Vector.class, cellRenderer);

		JTableHeader header = table.getTableHeader();
		header.setResizingAllowed(true);
		header.setReorderingAllowed(false);

		TableColumnModel cm = table.getColumnModel();
		// Preferred widths 40/400/100/20 give most of the room to the description column.
		cm.getColumn(0).setPreferredWidth(40);
		cm.getColumn(1).setPreferredWidth(400);
		cm.getColumn(2).setPreferredWidth(100);
		cm.getColumn(3).setPreferredWidth(20);

		ListSelectionModel sm = table.getSelectionModel();
		sm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		sm.addListSelectionListener(this);

		// A right press on an unselected row selects just that row, so the popup acts on it; a
		// right press on an already selected row keeps a multi-row selection intact.
		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
					int row = table.rowAtPoint(e.getPoint());
					// row = -1 if right-click out of area
					if (row >= 0 && table.isRowSelected(row) == false) {
						table.setRowSelectionInterval(row, row);
					}
				}
				// The popup trigger is checked on both press and release because platforms differ
				// in which event carries it.
				showPopupIfTriggered(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopupIfTriggered(e);
			}

			private void showPopupIfTriggered(MouseEvent e) {
				// No popup without a selected row, which is why Copy and Delete in the menu need
				// no enable check.
				if (e.isPopupTrigger() && table.getSelectedRow() >= 0) {
					table.requestFocus();

					SwingUtils.showPopup(createContextMenu(), e
							.getComponent(), e.getX(), e.getY());
				}
			}

			// A left double-click opens the editor for the selected row.
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1) {
					editSelectedLink();
				}
			}
		});

		// Initial viewport height is five rows at the table's default row height.
		Dimension d = table.getPreferredScrollableViewportSize();
		d.height = table.getRowHeight() * 5;
		table.setPreferredScrollableViewportSize(d);

		// update height
		for (int row = 0, n = tableModel.getRowCount(); row < n; row++) {
			updateRowHeight(row);
		}
		return table;
	}

	private void scrollToRow(int row) {
		table.scrollRectToVisible(table.getCellRect(row, 0, true));
	}

	private void selectRow(int row) {
		if (row >= 0) {
			table.setRowSelectionInterval(row, row);
			scrollToRow(row);
		}
	}

	/**
	 * Only column 1 holds multi-line content, so its rendered preferred height sets the row
	 * height; for example a description plus two keys renders three lines.
	 */
	private void updateRowHeight(int row) {
		Object value = tableModel.getValueAt(row, 1);
		Component com = cellRenderer.getTableCellRendererComponent(table,
				value, /* isSelected = */false, /* hasFocus = */false, row,
				/* column = */1);

		table.setRowHeight(row, com.getPreferredSize().height);
	}

	// for right-click
	private JPopupMenu createContextMenu() {
		// The menu is rebuilt on every popup so enablement reflects the current selection and
		// clipboard.
		boolean singleSelected = table.getSelectedRowCount() == 1;
		int row = table.getSelectedRow();

		boolean clipboardChecked = (application.getSelection()
				.hasAnyInstance(EditFlags.CLIPBOARD_TYPE));

		JPopupMenu menu = new JPopupMenu();

		JMenu newMenu = new JMenu("New");
		addLinkMenuItems(newMenu);
		menu.add(newMenu);

		menu.addSeparator();

		JMenuItem disabledItem = new JCheckBoxMenuItem("Disabled",
				singleSelected ? ((BaseLink) links.get(row)).isSplittable() : false);
		disabledItem.setActionCommand("Disabled");
		disabledItem.addActionListener(this);
		disabledItem.setEnabled(singleSelected);
		menu.add(disabledItem);

		JMenuItem editItem = new JMenuItem("Edit...");
		editItem.setActionCommand("Edit...");
		editItem.addActionListener(this);
		editItem.setEnabled(singleSelected);
		menu.add(editItem);

		menu.addSeparator();

		JMenuItem moveUpItem = new JMenuItem("Move Up", application.toolIcons.moveUpIcon);
				
		moveUpItem.setActionCommand("Move Up");
		moveUpItem.addActionListener(this);
		moveUpItem.setEnabled(singleSelected && row > 0);
		menu.add(moveUpItem);

		JMenuItem moveDownItem = new JMenuItem("Move Down", application.toolIcons.moveDownIcon);		
		moveDownItem.setActionCommand("Move Down");
		moveDownItem.addActionListener(this);
		moveDownItem.setEnabled(singleSelected && row < (links.size() - 1));
		menu.add(moveDownItem);

		menu.addSeparator();

		JMenuItem copyItem = new JMenuItem("Copy");
		copyItem.setActionCommand("Copy");
		copyItem.addActionListener(this);
		menu.add(copyItem);

		JMenuItem cloneItem = new JMenuItem("Clone");
		cloneItem.setActionCommand("Clone");
		cloneItem.addActionListener(this);
		cloneItem.setEnabled(singleSelected);
		menu.add(cloneItem);

		JMenuItem pasteItem = new JMenuItem("Paste");
		pasteItem.setActionCommand("Paste");
		pasteItem.addActionListener(this);
		pasteItem.setEnabled(clipboardChecked);
		menu.add(pasteItem);

		JMenuItem swapItem = new JMenuItem("Replace");
		swapItem.setActionCommand("Replace");
		swapItem.addActionListener(this);
		swapItem.setEnabled(clipboardChecked && singleSelected);
		menu.add(swapItem);

		menu.addSeparator();

		JMenuItem deleteItem = new JMenuItem("Delete");
		deleteItem.setActionCommand("Delete");
		deleteItem.addActionListener(this);
		menu.add(deleteItem);

		return menu;
	}

	/**
	 * Fills either the context menu's "New" submenu or the button's popup; each item's action
	 * command is its label constant, and actionPerformed compares commands with those same
	 * constants by reference.
	 */
	private void addLinkMenuItems(JComponent menu) {
		JMenu byPatternMenu = new JMenu("Link by Pattern");
		menu.add(byPatternMenu);

		JMenuItem item = new JMenuItem(CONTEXT_DETAIL_LABEL);
		item.setActionCommand(CONTEXT_DETAIL_LABEL);
		item.addActionListener(this);
		byPatternMenu.add(item);

		item = new JMenuItem(CONTEXT_SUMMARY_LABEL);
		item.setActionCommand(CONTEXT_SUMMARY_LABEL);
		item.addActionListener(this);
		byPatternMenu.add(item);

		item = new JMenuItem(CONTEXT_IMAGE_LABEL);
		item.setActionCommand(CONTEXT_IMAGE_LABEL);
		item.addActionListener(this);
		byPatternMenu.add(item);

		item = new JMenuItem(IMAGE_MAP_DETAIL_LABEL);
		item.setActionCommand(IMAGE_MAP_DETAIL_LABEL);
		item.addActionListener(this);
		byPatternMenu.add(item);

		// JComponent has no addSeparator, so the call is made on the concrete menu type.
		if (menu instanceof JMenu) {
			((JMenu) menu).addSeparator();
		}
		else {
			((JPopupMenu) menu).addSeparator();
		}

		item = new JMenuItem(DOCUMENT_LINK_LABEL);
		item.setActionCommand(DOCUMENT_LINK_LABEL);
		item.addActionListener(this);
		menu.add(item);

		item = new JMenuItem(URL_LINK_LABEL);
		item.setActionCommand(URL_LINK_LABEL);
		item.addActionListener(this);
		menu.add(item);
	}

	// button panel

	private JPanel createButtonPanel() {
		newMenu = new SwingUtils.PopupMenu();
		addLinkMenuItems(newMenu);

		// While the popup is visible, the button forwards its key events to it so the menu can be
		// driven from the keyboard.
		newButton = new JButton("New...") {
			protected void processKeyEvent(KeyEvent e) {
				if (newMenu.isVisible()) {
					newMenu.processKeyEvent(e);
				}
				else {
					super.processKeyEvent(e);
				}
			}
		};
		editButton = new JButton("Edit...");

		copyButton = new JButton("Copy");
		cloneButton = new JButton("Clone");
		pasteButton = new JButton("Paste");

		deleteButton = new JButton("Delete");

		upButton = new JButton("Up");
		downButton = new JButton("Down");

		JButton[] b = { newButton, editButton, copyButton, cloneButton,
				pasteButton, deleteButton, upButton, downButton };

		Insets margin = new Insets(1, 7, 1, 7);
		Box box = Box.createHorizontalBox();
		// A 5-pixel strut goes between buttons but not before the first.
		for (int i = 0; i < b.length; i++) {
			JButton button = b[i];
			button.setMargin(margin);
			button.addActionListener(this);

			if (i > 0) {
				box.add(Box.createHorizontalStrut(5));
			}
			box.add(button);
		}

		JPanel panel = new JPanel(new ColumnLayout(1, 4));
		panel.add(box);
		return panel;
	}

	/**
	 * Copy and Delete need at least one selected row; Edit, Clone and the moves need exactly one.
	 * Example: with three links and row 0 selected, Up is disabled and Down enabled. Paste follows
	 * whether the shared selection holds clipboard-type items.
	 */
	private void updateButtonStates() {
		int n = table.getSelectedRowCount();

		boolean b = (n > 0);
		copyButton.setEnabled(b);
		deleteButton.setEnabled(b);

		b = (n == 1);
		cloneButton.setEnabled(b);
		editButton.setEnabled(b);

		if (b) {
			int row = table.getSelectedRow();
			upButton.setEnabled(row > 0);
			downButton.setEnabled(row < links.size() - 1);
		}
		else {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}
		pasteButton
				.setEnabled((application.getSelection()
						.hasAnyInstance(EditFlags.CLIPBOARD_TYPE)));
	}

	// data operation

	private void addLink(BaseLink newLink) {
		// The previous selection is remembered so it can be restored if the new link is discarded;
		// -1 restores nothing because selectRow ignores negative rows.
		int oldRow = table.getSelectedRow(); // for cancel
		int row = links.size();

		// The new link is appended and selected before the editor opens, so the editor's events,
		// which actionPerformed applies to the selected row, refresh this row.
		links.add(newLink);
		tableModel.fireTableRowsInserted(row, row);
		updateRowHeight(row);

		selectRow(row);

		TabbedDialog dialog = createLinkEditor(newLink, true);
		dialog.displayDialog(true);

		// A link whose editor was not applied is removed again. linksModified is not set here; it
		// is set when the editor reports to actionPerformed.
		if (!dialog.isApplied()) { // cancel editor
			links.remove(newLink);
			tableModel.fireTableRowsDeleted(row, row);
			selectRow(oldRow);
		}
		table.requestFocus();
	}

	/**
	 * Does nothing without a selected row; the editor works on the link in the working list
	 * itself, not on a copy.
	 */
	private void editSelectedLink() {
		int row = table.getSelectedRow();
		if (row >= 0) {
			BaseLink editedLink = (BaseLink) links.get(row);
			createLinkEditor(editedLink, /* newLink = */false).displayDialog(
					false);

			table.requestFocus();
		} // if
	}

	// for every type of hyperlink
	// returns a TabbedDialog
	private TabbedDialog createLinkEditor(BaseLink link, boolean newLink) {
		// Type 0 opens the document-link editor, 1 the URL editor; the document editor gets 556
		// pixels of width instead of 500.
		TabbedDialog linkEditor = null;
		int width = 500;
		MainWindow mainWindow = getApplication();

		switch (link.getType()) {
		case 0: { // document link
			linkEditor = new TabbedDialog(mainWindow, "Document Hypertext Link");
			linkEditor.addPage(new DescriptionEditor(mainWindow, link));
			linkEditor.addPage(new AlternativeLinkPanel(mainWindow, link,
					context));
			linkEditor.addPageWithFlag(new HyperlinkSettingsPanel(this,
					(DocHyperlink) link, newLink), newLink);

			width = 556;
			break;
		}
		case 1: { // URL link
			linkEditor = new TabbedDialog(mainWindow, "URL Hypertext Link");
			linkEditor.addPage(new DescriptionEditor(mainWindow, link));
			linkEditor.addPage(new AlternativeLinkPanel(mainWindow, link,
					context));
			linkEditor.addPageWithFlag(new UrlSettingsPanel(this,
					(UrlHyperlink) link, newLink), newLink);
			break;
		}
		}

		// Registering this panel makes the editor's events reach actionPerformed, which refreshes
		// the selected row and sets linksModified.
		linkEditor.addDialogListener(this);
		linkEditor.setLayoutKey(linkEditor.getTitle());
		linkEditor.restoreBounds(width, 530, 750, 650);
		return linkEditor;
	}

	private void duplicateSelectedLink() {
		int row = table.getSelectedRow();

		if (row >= 0) {
			BaseLink oldLink = (BaseLink) links.get(row);
			// The clone goes directly below the original: cloning row 2 inserts the copy at row 3
			// and selects it.
			links.add(++row, oldLink.clone());
			tableModel.fireTableRowsInserted(row, row);
			updateRowHeight(row);

			selectRow(row);
			table.requestFocus();

			linksModified = true;
		} // if
	}

	// copies all selected links
	private void copySelectedLinks() {
		// The shared application selection is cleared and refilled with clones, so later edits
		// here do not change what will be pasted.
		int[] selRows = table.getSelectedRows(); // sorted
		SelectionState selection = application.getSelection();

		selection.reset();
		selection.setContext(application);

		StringBuffer logBuf = new StringBuffer();

		for (int i = 0; i < selRows.length; i++) {
			BaseLink link = (BaseLink) links.get(selRows[i]);
			selection.add(link.clone()); // clone for pasting

			if (link instanceof DocHyperlink) {
				appendFindHyperTarget(logBuf, (DocHyperlink) link);
			}
		}

		// also copies the findHyperTarget expressions as text
		if (logBuf.length() > 0) {
			SwingUtils.copyToClipboard(logBuf.toString());
		}
		pasteButton.setEnabled(true);
	}

	// builds a findHyperTarget expression for the link
	private void appendFindHyperTarget(StringBuffer buffer, DocHyperlink link) {
		// With match mode 2, required keys are moved to the front of a cloned array, so the link's
		// own key order is untouched, and lang counts them. Required keys keep their relative
		// order; the others may not. Example: [A, B(req), C(req)] becomes [B, A, C] and then [B,
		// C, A], with lang 2.
		HyperKey[] items = link.getItems(); // an array of hyper-keys

		int n = items.length;
		int lang = 0;
		int matching = link.getMatchMode();
		if (matching == 2) {
			items = items.clone();

			for (int j = 0; j < n; j++) {
				HyperKey key = items[j];
				if (key.isRequired()) {
					if (lang < j) {
						items[j] = items[lang];
						items[lang] = key;
					}
					lang++;
				}
			}
		}

		// Sort out language dependent keys !
		// "items.clone()" becouse of swapping for reorder sake !

		buffer.append("findHyperTarget (\n");
		buffer.append("  Array (\n");
		for (int j = 0; j < items.length; j++) {
			if (j > 0)
				buffer.append(",\n");
			Messages.appendRepeated(buffer, ' ', 4);
			buffer.append(items[j].expression);
		}
		buffer.append("\n  )"); // Array

		if (matching != 0) {
			buffer.append(",\n");
			Messages.appendRepeated(buffer, ' ', 2);

			// matching mode name, quoted
			buffer.append('"').append(ParamConstants.SUBSET_NAMES[matching]);

			if (0 < lang) {
				buffer.append("\", ").append(String.valueOf(lang));
			} else {
				buffer.append('"');
			}
		}
		buffer.append("\n)\n");
	}

	// "Paste" button
	private void pasteLinks() {
		// Nothing is pasted when application.checkStockChanges refuses.
		if (!application.checkStockChanges(this)) {
			return;
		}

		int[] selRows = table.getSelectedRows();
		// Pasted links go after the last selected row, or at the end without a selection. Example:
		// rows 1 and 3 selected and two clipboard items gives inserts at 4 and 5, with rows 4 to 5
		// then selected.
		int destRow = (selRows.length > 0) ? selRows[selRows.length - 1]
				: links.size() - 1;
		int startRow = destRow + 1;

		Vector clipboard = application.getSelection()
				.filterByClasses(EditFlags.CLIPBOARD_TYPE);
		for (int i = 0; i < clipboard.size(); i++) {

			BaseLink link = (BaseLink) clipboard.get(i);
			// Each item is cloned, so the same clipboard can be pasted again without sharing link
			// objects between rows.
			links.add(++destRow, link.clone()); // clone for repasting !
			tableModel.fireTableRowsInserted(destRow, destRow);
			updateRowHeight(destRow);
		}

		table.setRowSelectionInterval(startRow, destRow);
		scrollToRow(startRow);
		table.requestFocus();

		linksModified = true;
	}

	/**
	 * Confirmation is asked before the stock check. The first clipboard item overwrites the
	 * selected row and the rest are inserted after it; replacing row 2 with three items fills rows
	 * 2 to 4 and selects them.
	 */
	private void replaceWithClipboard() {
		// confirm
		int ref = JOptionPane.showConfirmDialog(this,
				"Replace HyperLink?","Confirmation", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (ref != JOptionPane.YES_OPTION) {
			return;
		}
		if (!application.checkStockChanges(this)) {
			return;
		}

		int orgRow = table.getSelectedRow();
		int destRow = orgRow;

		Vector clipboard = application
				.getSelection().filterByClasses(EditFlags.CLIPBOARD_TYPE);

		for (int i = 0; i < clipboard.size(); i++) {

			BaseLink link = (BaseLink) clipboard.get(i);
			if (i == 0) {
				links.set(orgRow, link.clone());
				tableModel.fireTableRowsUpdated(orgRow, orgRow);
				updateRowHeight(orgRow);
			} else {
				links.add(++destRow, link.clone());
				tableModel.fireTableRowsInserted(destRow, destRow);
				updateRowHeight(destRow);
			}
		}

		table.setRowSelectionInterval(orgRow, destRow > orgRow ? destRow : orgRow);
		scrollToRow(orgRow);
		table.requestFocus();

		linksModified = true;
	}

	private void deleteSelectedLinks() {
		int[] selRows = table.getSelectedRows(); // sorted

		// The link objects are collected before any removal, because removing one shifts the
		// indices of the rows after it.
		Vector selectedLinks = new Vector();
		for (int i = 0; i < selRows.length; i++) {
			selectedLinks.add((BaseLink) links.get(selRows[i]));
		}
		String message;

		if (selRows.length == 1) {
			message = "Delete HyperLink?";
		} else {
			message = Messages.format(
							"%1% HyperLinks will be deleted !\n\n"
							+ "Would you like to continue?",
							String.valueOf(selRows.length));
		}

		// confirm
		int ref = JOptionPane.showConfirmDialog(this, message,
				"Confirmation", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);

		if (ref != JOptionPane.YES_OPTION) {
			return;
		}

		Vector indices = ArrayUtil.toVector(selRows);
		Collections.sort(indices); // ascending
		// for synchronizing table

		int index = indices.size();
		for (Enumeration e = selectedLinks.elements(); e.hasMoreElements();) {

			BaseLink element = (BaseLink) e.nextElement();
			links.remove(element);

			int row = ((Integer) indices.get(--index)).intValue();
			tableModel.fireTableRowsDeleted(row, row);
		}

		linksModified = true;
	}

	// swaps two rows
	private void swapRows(int selectedRow, int targetRow) {
		// Callers pass the selected row and its neighbour; the Up and Down controls are enabled
		// only when that neighbour exists.
		ArrayUtil.swap(links, selectedRow, targetRow);

		tableModel.fireTableRowsUpdated(selectedRow, selectedRow);
		updateRowHeight(selectedRow);

		tableModel.fireTableRowsUpdated(targetRow, targetRow);
		updateRowHeight(targetRow);

		selectRow(targetRow);
		table.requestFocus();

		linksModified = true;
	}

	// standard methods

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// Editors only ever open on the selected row (addLink selects the new row first), so a
		// dialog event refreshes that row's text and height.
		if (source instanceof BaseDialog) { // from linkEditor
			int selectedRow = table.getSelectedRow();
			tableModel.fireTableRowsUpdated(selectedRow, selectedRow);
			updateRowHeight(selectedRow);
			linksModified = true;
			return;
		}

		String command = e.getActionCommand();

		if (source == newButton) {
			// A negative y equal to the menu height places the popup directly above the button.
			SwingUtils.showPopup(newMenu, newButton, 0,
					-newMenu.getPreferredSize().height);
			return;
		}

		else if (command == "Disabled") { // a check box
			int row = table.getSelectedRow();

			BaseLink link = (BaseLink) links.get(row);
			link.setSplittable(!link.isSplittable());

			tableModel.fireTableRowsUpdated(row, row);

			linksModified = true;
			return;
		}

		else if (source == editButton || command == "Edit...") {
			editSelectedLink();
		}

		else if (source == cloneButton || command == "Clone") {
			duplicateSelectedLink();
		}

		else if (source == copyButton || command == "Copy") {
			copySelectedLinks();
		}

		else if (source == pasteButton || command == "Paste") {
			pasteLinks();
		}

		else if (command == "Replace") {
			replaceWithClipboard();
			return;
		}

		else if (source == deleteButton || command == "Delete") {
			deleteSelectedLinks();
		}

		else if (source == upButton || command == "Move Up") {
			swapRows(table.getSelectedRow(), table.getSelectedRow() - 1);
		}

		else if (source == downButton || command == "Move Down") {
			swapRows(table.getSelectedRow(), table.getSelectedRow() + 1);
		}

		else if (command == DOCUMENT_LINK_LABEL) {
			addLink(new DocHyperlink());
			return;
		}

		else if (command == URL_LINK_LABEL) {
			addLink(new UrlHyperlink());
			return;
		}

		else if (command == CONTEXT_DETAIL_LABEL) {
			DocHyperlink link = new DocHyperlink();

			link.setItems(new HyperKey[] {
					new HyperKey("contextElement.id"),
					new HyperKey("\"detail\"") });

			addLink(link);
			return;
		}

		else if (command == CONTEXT_SUMMARY_LABEL) {
			DocHyperlink link = new DocHyperlink();

			link.setItems(new HyperKey[] {
					new HyperKey("contextElement.id"),
					new HyperKey("\"summary\"") });

			addLink(link);
			return;
		}

		else if (command == CONTEXT_IMAGE_LABEL) {
			DocHyperlink link = new DocHyperlink();

			link.setItems(new HyperKey[] {
					new HyperKey("contextElement.id"),
					new HyperKey("\"image\"") });

			addLink(link);
			return;
		}

		else if (command == IMAGE_MAP_DETAIL_LABEL) {
			DocHyperlink link = new DocHyperlink();

			link.setItems(new HyperKey[] {
					new HyperKey("imageMapElement.id"),
					new HyperKey("\"detail\"") });

			addLink(link);
			return;
		}

		else {
			// Commands this panel does not handle go to SettingsPanel.
			super.actionPerformed(e);
			return;
		}
	}

	/**
	 * updates buttons when having new selection
	 */
	public void valueChanged(ListSelectionEvent e) {
		updateButtonStates();
	}

	protected void onActivate() {
		updateButtonStates();
	}

	/**
	 * Returns true and hands the working list to the holder only when something changed; otherwise
	 * the holder keeps its own links.
	 */
	public boolean isDataValid() {
		if (linksModified) {
			linkSource.setLinks(links);
			return true;
		}
		return false;
	}

	/**
	 * Stores clones so later edits in this panel cannot alter the saved snapshot.
	 */
	protected void saveSettingsTo(StateStore store) {
		int n = links.size();
		ElementList list = new ElementList(n); // capacity

		for (int i = 0; i < n; i++) {
			BaseLink element = (BaseLink) ((BaseLink) links.get(i)).clone();
			list.add(element);
		}
		store.put(0, list);
	}

	/**
	 * Replaces the whole working list with clones of the stored list under key 0, firing a delete
	 * event for the old rows and an insert event per new row; linksModified is set whenever either
	 * step changed the list.
	 */
	protected void loadSettingsFrom(StateStore store) {
		ElementList elementList;

		int n = links.size();
		if (n > 0) {
			links.clear();
			tableModel.fireTableRowsDeleted(0, n - 1);
			linksModified = true;
		}

		elementList = (ElementList) store
				.get(0);

		n = elementList.size();
		if (n > 0) {
			for (int i = 0; i < n; i++) {
				BaseLink element = (BaseLink) elementList.get(i);
				links.add(element.clone());

				tableModel.fireTableRowsInserted(i, i);
				updateRowHeight(i);
			}
			linksModified = true;
		}
	}

	/**
	 * Empties the list; an already empty list leaves linksModified unchanged.
	 */
	public void resetSettings() {
		int n = links.size();
		if (n > 0) {
			links.clear();
			tableModel.fireTableRowsDeleted(0, n - 1);
			linksModified = true;
		}
	}

	/**
	 * Copying is offered only when at least one link exists.
	 */
	public boolean canCopy() {
		return (links.size() > 0);
	}

	// nested classes

	private class LinkTableModel extends AbstractTableModel {
		private String[] columnNames = { "Type", "Description/Expression(s)",
				"Frame", "?" };

		/**
		 * Created lazily on first use and then reused for every description line.
		 */
		private java.awt.Color descriptionColor = null;

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		// JTable uses this method to determine the default renderer/editor for
		// each cell
		public Class getColumnClass(int col) {
			return Vector.class;
		}

		public int getRowCount() {
			return links.size();
		}

		public Object getValueAt(int row, int col) {
			BaseLink link = (BaseLink) links.get(row);
			Vector vector = new Vector();

			switch (col) {
			case 0: { // type
				vector.add(ParamConstants.SOURCE_NAMES[link.getType()]);
				break;
			}

			case 1: { // description/expression(s)

				// A non-blank description from getTypeName becomes the first, coloured line of
				// column 1.
				String p = link.getTypeName();
				if (Messages.hasText(p)) {
					String desc = Messages.toDisplayText(p.trim());

					if (descriptionColor == null) {
						descriptionColor = new java.awt.Color(0x338080);
					}
					vector.add(new MultiLineCellRenderer.StyledText(desc, descriptionColor));
				}

				switch (link.getType()) {
				case 0: {
					DocHyperlink docLink = (DocHyperlink) link;
					HyperKey[] keys = docLink.getItems();
					String keyWord;

					if (keys != null) {
						for (int i = 0; i < keys.length; i++) {

							HyperKey key = keys[i];
							String keyStr = com.syrenix.ui.SwingUtils
									.toDisplayText((key.expression));

							if (keyStr == null) {
								keyStr = "???"; // undefined
							}

							// Keys are numbered from 1 only when there are several, e.g. "key2  {
							// ... }"; a single key is shown as "key  { ... }".
							if (keys.length > 1) {
								keyWord = Messages
										.format(
												"key%2%  { %1% }",
												keyStr, String.valueOf(i + 1));
							}
							else {
								keyWord = Messages
										.format("key  { %1% }", keyStr);
							}

							// Required keys get a styled line; these are the keys
							// appendFindHyperTarget moves to the front.
							if (key.isRequired() == true) {
								// language-dependent key
								vector.add(new MultiLineCellRenderer.StyledText(keyWord, 4));
							}
							else {
								vector.add(keyWord);
							}
						}
					}

					// A document link with no description and no keys still shows "???" so the row
					// is not blank.
					if (vector.isEmpty()) {
						vector.add("???");
					}
					break;
				} // document link

				case 1: {
					String url = ((UrlHyperlink) link).getUrl();

					String urlStr = com.syrenix.ui.SwingUtils
							.toDisplayText(url);
					if (urlStr == null) {
						urlStr = "???"; // undefined
					}

					vector.add(urlStr);
					break;
				}
				} // switch link-type
				break;
			} // col 1

			case 2: { // frame
				String frame = link.getTargetFrameExpression();

				String frameStr = com.syrenix.ui.SwingUtils
						.toDisplayText(frame);

				vector.add(frameStr);
				break;
			}

			case 3: { // flag icon
				// The icon appears only for keep-together links, checked when the link's
				// isSplittable flag is set.
				if (link.isKeepTogether()) {
					Icon flagIcon = (link.isSplittable() ? application.toolIcons.checkedIcon
							: application.toolIcons.uncheckedIcon);

					vector.add(flagIcon);
				}
				break;
			}
			}
			// end of switch

			return vector;
		}
	} // LinkTableModel

	/**
	 * Link page built on the context-element editor that adds an "Alternative" check box beside
	 * the editor's other check boxes and writes its state to the link in isDataValid.
	 */
	private static class AlternativeLinkPanel extends ContextElementEditor {
		private JCheckBox alternativeBox;

		AlternativeLinkPanel(MainWindow owner, BaseLink link,
				ElementType context) {
			super(owner, link, context);
		}

		protected JPanel createEnablingPanel() {
			super.createEnablingPanel();

			alternativeBox = new JCheckBox("Alternative", (((BaseLink) element)
					.isAlternative()));
			alternativeBox.setToolTipText("Used only when no hyperlinks "
					+ "generated before it");

			enablingEditor.checkBoxRow.add(Box.createHorizontalStrut(4));
			enablingEditor.checkBoxRow.add(alternativeBox);
			return enablingEditor;
		}

		/**
		 * Reports a change when either the base editor or the check box changed something, and
		 * copies the box state onto the link only when it differs.
		 */
		public boolean isDataValid() {
			boolean modified = super.isDataValid();

			BaseLink link = (BaseLink) element;

			boolean b = alternativeBox.isSelected();
			if (b != link.isAlternative()) {
				link.setAlternative(b);
				modified = true;
			}
			return modified;
		}

		private static final int ALTERNATIVE_KEY = 10;

		protected void saveSettingsTo(StateStore store) {
			super.saveSettingsTo(store);
			store.put(ALTERNATIVE_KEY, alternativeBox.isSelected());
		}

		protected void loadSettingsFrom(StateStore store) {
			super.loadSettingsFrom(store);
			// A store saved without this key leaves the check box as it is.
			if (store.contains(ALTERNATIVE_KEY)) {
				alternativeBox.setSelected(store.getBoolean(ALTERNATIVE_KEY));
			}
		}

		public void resetSettings() {
			super.resetSettings();
			alternativeBox.setSelected(false);
		}
	} // AlternativeLinkPanel

} // LinkListPanel
