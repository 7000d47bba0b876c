/*
 * Shows the links of one document element in an editable table and keeps them in a working list of
 * clones, so edits reach the document only when validateInput runs and the dirty flag is set.
 * Buttons, a right-click menu and the "New..." popup all route through actionPerformed, which
 * dispatches on the event source or action command to helpers that change the working list. Each
 * helper fires the matching table-model event and recomputes row heights. New and edited links
 * open a tabbed dialog per link kind, and that dialog reports back through the same
 * actionPerformed. LinkTableModel renders every cell as a Vector of lines, and
 * AlternativeLinkEditor adds an "Alternative" checkbox to the shared enabling-context page.
 */
package com.syrenix.entryeditor;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.ElementList;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.element.Element2;
import com.syrenix.element.HyperKey;
import com.syrenix.element.DocHyperlink;
import com.syrenix.element.BaseLink;
import com.syrenix.element.ParamConstants;
import com.syrenix.element.UrlHyperlink;
import com.syrenix.data.ElementType;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.Clipboard;
import com.syrenix.ui.Flags;
import com.syrenix.ui.context.DescriptionPanel;
import com.syrenix.ui.context.EnablingContextPanel;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.gui.components.MultiLineCellRenderer;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.gui.components.TabbedDialog;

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

class LinkEditorPanel extends SettingsPanel implements ListSelectionListener {
//-----------------
// Constants
//

    public static final String TYPE_ID = "03101524";

//-----------------
// Fields
//

    /** The document to be edited */
    private Element2 document2;

    /** True if data was modified */
    private boolean dirty = false;

    /** The link list (working copy) */
    private ElementList links;

    /** The link table model */
    private LinkTableModel tableModel;

    /** The link table */
    private JTable table;
    /**
     * Shared by the table and updateRowHeight, so row heights are measured with the same renderer
     * that paints the cells.
     */
    private MultiLineCellRenderer cellRenderer;

    /**
     * Field references let actionPerformed tell buttons apart by event source and let
     * updateButtonStates enable or disable them.
     */
    private JButton newButton;
    private JButton editButton;
    private JButton copyButton;
    private JButton cloneButton;
    private JButton pasteButton;
    private JButton deleteButton;
    private JButton moveUpButton;
    private JButton moveDownButton;

    /**
     * Popup of "new link" items shown above the New button; it is built once and reused, unlike
     * the right-click menu, which is rebuilt on each show.
     */
    private SwingUtils.ContextPopup contextPopup;

//-----------------
// Constructor
//

    LinkEditorPanel(AppContext app, Element2 document2) {
        super(app);
        setHelpTopic("Links");

        // Keeps both the element, to read and write its links, and its element type, which the
        // dialogs' context panels receive.
        this.document2 = document2;
        this.document = document2.getElementType();

        setLayout(new BorderLayout(0, 6));
        setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));

        // createTable must run before updateButtonStates because that method reads the table's
        // selection as well as the buttons.
        add(new JScrollPane(createTable()), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);

        updateButtonStates();
    }

    @Override
    public String getTypeId() {
        return TYPE_ID;
    }

//-----------------
// Initialization Methods
//

    private static final String DOCUMENT_LINK_LABEL = "Document Link...";
    private static final String URL_LINK_LABEL = "URL Link...";
    private static final String CONTEXT_DETAIL_LABEL = "to Context Element's Detail...";
    private static final String CONTEXT_SUMMARY_LABEL = "to Context Element's Summary...";
    private static final String CONTEXT_IMAGE_LABEL = "to Context Element's Image...";
    private static final String IMAGE_MAP_DETAIL_LABEL = "to Image Map Element's Detail...";

    /**
     * Creates the link table panel.
     */
    private JTable createTable() {
        // Working copy: each link is cloned, so changes made here or in a dialog leave the
        // document's own links untouched until validateInput calls setLinks.
        links = new ElementList();
        for (Enumeration en = document2.getLinks().elements(); en.hasMoreElements(); ) {
            BaseLink link = (BaseLink)en.nextElement();
            links.add(link.clone());
        }
        tableModel = new LinkTableModel();
        table = new JTable(tableModel);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setShowGrid(true);

        // Using a multi line renderer
        cellRenderer = new MultiLineCellRenderer() {
            public Component getTableCellRendererComponent(
                    JTable table,
                    Object value,
                    boolean isSelected,
                    boolean hasFocus,
                    int row,
                    int column) {

                // Column 3 holds the condition icon and gets a gap of 1; the other columns get 0.
                setGap(column == 3 ? 1 : 0);
                // Passes false for hasFocus so that no focus border is drawn on the clicked cell.
                Component comp = super.getTableCellRendererComponent(
                        table, value, isSelected, false/*hasFocus*/, row, column);

                // Rows of disabled links render as disabled components, which greys them out while
                // they stay selectable.
                comp.setEnabled(!((BaseLink)links.get(row)).isDisabled());
                return comp;
            }
        };
        // The model reports VECTOR_CLASS for every column, so this one renderer paints all four
        // columns.
        table.setDefaultRenderer(FlexQueryTypes.VECTOR_CLASS, cellRenderer);

        JTableHeader tableHeader = table.getTableHeader();
        tableHeader.setResizingAllowed(true);
        tableHeader.setReorderingAllowed(false);

        TableColumnModel colModel = table.getColumnModel();
        // Preferred widths 40/400/100/20 give the description column most of the room;
        // AUTO_RESIZE_NEXT_COLUMN means dragging a border takes width only from the neighbouring
        // column.
        colModel.getColumn(0).setPreferredWidth(40);
        colModel.getColumn(1).setPreferredWidth(400);
        colModel.getColumn(2).setPreferredWidth(100);
        colModel.getColumn(3).setPreferredWidth(20);

        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        selectionModel.addListSelectionListener(this);

        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent event) {
                // A right click on an unselected row first makes it the only selection; a right
                // click inside an existing multi-selection keeps that selection, so the menu acts
                // on all those rows.
                if (SwingUtilities.isRightMouseButton(event) || event.isPopupTrigger()) {
                    int row = table.rowAtPoint(event.getPoint());
                    if (row >= 0 && !table.isRowSelected(row)) {
                        table.setRowSelectionInterval(row, row);
                    }
                }
                // The popup check runs on both press and release because Swing platforms differ in
                // which event has isPopupTrigger set.
                handlePopup(event);
            }

            public void mouseReleased(MouseEvent event) {
                handlePopup(event);
            }

            private void handlePopup(MouseEvent event) {
                // No menu appears over an empty table or with nothing selected, so the menu's
                // row-based items can assume a selected row.
                if (event.isPopupTrigger() && table.getSelectedRow() >= 0) {
                    table.requestFocus();
                    SwingUtils.showPopup(createContextMenu(),
                                         event.getComponent(), event.getX(), event.getY());
                }
            }

            public void mouseClicked(MouseEvent event) {
                if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() > 1) {
                    // double click
                    editSelected();
                }
            }
        });
        // Make the table taller
        Dimension size = table.getPreferredScrollableViewportSize();
        // Sets the visible height to five rows; with a row height of 16 the viewport is 80 pixels
        // tall, and the preferred width is left as it was.
        size.height = table.getRowHeight() * 5;
        table.setPreferredScrollableViewportSize(size);

        // Update the row heights of the multi line renderer
        int rowCount = tableModel.getRowCount();
        // Initial heights must be set row by row because JTable uses one fixed height unless
        // setRowHeight(row, h) is called for each row.
        for (int row = 0; row < rowCount; row++) {
            updateRowHeight(row);
        }
        return table;
    }

    /**
     * Scrolls to the given row, making it visible.
     */
    private void scrollToRow(int row) {
        // Uses the cell rectangle of column 0 including spacing; only its vertical position
        // matters for bringing the row into view.
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    /**
     * Selects the given row and scrolls to it, making it visible.
     */
    private void selectRow(int row) {
        // A negative row, such as getSelectedRow() with no selection, is ignored, which lets
        // addLink restore an empty previous selection without special handling.
        if (row >= 0) {
            table.setRowSelectionInterval(row, row);
            scrollToRow(row);
        }
    }

    /**
     * Updates a row's height for the multi line renderer.
     */
    private void updateRowHeight(int row) {
        // Only column 1 is measured, since it is the column that can hold many lines (description
        // plus one line per key); other columns are assumed to fit in that height.
        Object cellValue = tableModel.getValueAt(row, 1);
        Component comp = cellRenderer.getTableCellRendererComponent(table, cellValue, false, false, row, 1);
        table.setRowHeight(row, comp.getPreferredSize().height);
    }

    private static final int NO_ROW = 0;

    private JPopupMenu createContextMenu() {
        // Items that act on one link (Disabled, Edit, Clone, Move) are enabled only for a single
        // selection; Copy and Delete stay enabled and work on every selected row.
        boolean only1Selected = table.getSelectedRowCount() == 1;
        int row = table.getSelectedRow();

        JPopupMenu menu = new JPopupMenu();

        JMenu newMenu = new JMenu("New");
        addLinkPatternItems(newMenu);
        menu.add(newMenu);

        menu.addSeparator();

        // The check state is read from the first selected row only when exactly one row is
        // selected; otherwise the item shows unchecked and is disabled.
        JMenuItem item = new JCheckBoxMenuItem("Disabled",
                only1Selected && ((BaseLink)links.get(row)).isDisabled());
        item.setActionCommand("Disabled");
        item.addActionListener(this);
        item.setEnabled(only1Selected);
        menu.add(item);

        item = new JMenuItem("Edit...");
        item.setActionCommand("Edit...");
        item.addActionListener(this);
        item.setEnabled(only1Selected);
        menu.add(item);

        menu.addSeparator();

        item = new JMenuItem("Move Up", app.icons.UP_ARROW);
        item.setActionCommand("Move Up");
        item.addActionListener(this);
        item.setEnabled(only1Selected && row > 0);
        menu.add(item);

        item = new JMenuItem("Move Down", app.icons.DOWN_ARROW);
        item.setActionCommand("Move Down");
        item.addActionListener(this);
        // Move Down is allowed for every row except the last; for 4 links, rows 0 to 2 qualify.
        item.setEnabled(only1Selected && row < links.size() - 1);  // not last
        menu.add(item);

        menu.addSeparator();

        item = new JMenuItem("Copy");
        item.setActionCommand("Copy");
        item.addActionListener(this);
        menu.add(item);

        item = new JMenuItem("Clone");
        item.setActionCommand("Clone");
        item.addActionListener(this);
        item.setEnabled(only1Selected);
        menu.add(item);

        item = new JMenuItem("Paste");
        item.setActionCommand("Paste");
        item.addActionListener(this);
        // Paste is enabled only when the application clipboard holds items carrying LINK_FLAG.
        item.setEnabled(app.getClipboard().hasItems(Flags.LINK_FLAG));
        menu.add(item);

        menu.addSeparator();

        item = new JMenuItem("Delete");
        item.setActionCommand("Delete");
        item.addActionListener(this);
        menu.add(item);

        return menu;
    }

    /**
     * Adds the pattern items to the given menu.
     */
    private void addLinkPatternItems(JComponent menu) {
        JMenu patternMenu = new JMenu("Link by Pattern");
        menu.add(patternMenu);

        JMenuItem item = new JMenuItem(CONTEXT_DETAIL_LABEL);
        // The label doubles as the action command, and actionPerformed compares commands by
        // reference against these same constants.
        item.setActionCommand(CONTEXT_DETAIL_LABEL);
        item.addActionListener(this);
        patternMenu.add(item);

        item = new JMenuItem(CONTEXT_SUMMARY_LABEL);
        item.setActionCommand(CONTEXT_SUMMARY_LABEL);
        item.addActionListener(this);
        patternMenu.add(item);

        item = new JMenuItem(CONTEXT_IMAGE_LABEL);
        item.setActionCommand(CONTEXT_IMAGE_LABEL);
        item.addActionListener(this);
        patternMenu.add(item);

        item = new JMenuItem(IMAGE_MAP_DETAIL_LABEL);
        item.setActionCommand(IMAGE_MAP_DETAIL_LABEL);
        item.addActionListener(this);
        patternMenu.add(item);

        // JComponent has no addSeparator, so the call goes to the concrete menu type; any other
        // component type would fail the JPopupMenu cast.
        if (menu instanceof JMenu) {
            ((JMenu)menu).addSeparator();
        } else {
            ((JPopupMenu)menu).addSeparator();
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

    /**
     * Creates the button panel.
     */
    private JPanel createButtonPanel() {
        contextPopup = new SwingUtils.ContextPopup();
        addLinkPatternItems(contextPopup);

        newButton = new JButton("New...") {
            // While the popup is showing, key events reaching the focused button are forwarded to
            // the popup, so the keyboard can navigate its items.
            protected void processKeyEvent(KeyEvent event) {
                if (contextPopup.isVisible()) {
                    contextPopup.processKeyEvent(event);
                } else {
                    super.processKeyEvent(event);
                }
            }
        };
        editButton = new JButton("Edit...");
        copyButton = new JButton("Copy");
        cloneButton = new JButton("Clone");
        pasteButton = new JButton("Paste");
        deleteButton = new JButton("Delete");
        moveUpButton = new JButton("Up");
        moveDownButton = new JButton("Down");

        JButton[] buttons = { newButton, editButton, copyButton, cloneButton,
                pasteButton, deleteButton, moveUpButton, moveDownButton };

        // button margins
        Insets margin = new Insets(1, 7, 1, 7);

        Box buttonBox = Box.createHorizontalBox();
        // Each button gets the shared narrow margin and this panel as listener, with a 5-pixel
        // strut between neighbours and none before the first.
        for (int i = 0; i < buttons.length; i++) {
            JButton button = buttons[i];
            button.setMargin(margin);
            button.addActionListener(this);
            if (i > 0) buttonBox.add(Box.createHorizontalStrut(5));
            buttonBox.add(button);
        }

        JPanel panel = new JPanel(new ColumnLayout(1, 4));
        panel.add(buttonBox);
        return panel;
    }

    /**
     * Updates enablement of the buttons in the following situations:
     * - no selection
     * - single selection
     * - multiple selection
     * - the first item is selected
     */
    private void updateButtonStates() {

        int rowCount = table.getSelectedRowCount();
        boolean hasSelection = rowCount > 0;
        copyButton.setEnabled(hasSelection);
        deleteButton.setEnabled(hasSelection);

        boolean singleSelection = rowCount == 1;
        cloneButton.setEnabled(singleSelection);
        editButton.setEnabled(singleSelection);

        // Up and Down need one selected row with a neighbour on that side; with 3 links and row 0
        // selected, only Down is enabled.
        if (singleSelection) {
            int row = table.getSelectedRow();

            moveUpButton.setEnabled(row > 0);                   // not first
            moveDownButton.setEnabled(row < links.size() - 1);  // not last
        } else {
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
        }
        // Recomputed on every selection change because the clipboard can be filled by other parts
        // of the application.
        pasteButton.setEnabled(app.getClipboard().hasItems(Flags.LINK_FLAG));
    }

//-----------------
// Business Methods
//

    /**
     * Adds the given link at the end of the link list
     * if the link dialog is not canceled, otherwise removes it from the list.
     */
    private void addLink(BaseLink link) {
        int prevRow = table.getSelectedRow();

        int row = links.size();
        links.add(link);
        tableModel.fireTableRowsInserted(row, row);
        updateRowHeight(row);
        selectRow(row);

        TabbedDialog dialog = createLinkDialog(link, true);
        dialog.display(true);
        // On cancel the new row is removed again and the earlier selection restored; if nothing
        // was selected before, prevRow is -1 and selectRow does nothing.
        if (!dialog.isFinished()) {
            // Was canceled
            links.remove(link);
            tableModel.fireTableRowsDeleted(row, row);
            selectRow(prevRow);
        }
        table.requestFocus();
    }

    /**
     * Opens the current link in the edit dialog.
     */
    private void editSelected() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            // The dialog edits the link object held in the working list directly, so its changes
            // show in the table without copying back.
            createLinkDialog((BaseLink)links.get(row), false).display(false);
            table.requestFocus();
        }
    }

    /**
     * Creates an edit/view dialog for the given link element.
     */
    private TabbedDialog createLinkDialog(BaseLink link, boolean newElement) {
        TabbedDialog dialog = null;
        int winHeight = 500;
        AppContext app = getApp();
        // Link kind 0 gets a document-link dialog with a key-settings page and kind 1 a URL dialog
        // with a URL page; both share the description and alternative/enabling pages.
        switch (link.getLinkKind()) {
            case 0:
                dialog = new TabbedDialog(app, "Document Hypertext Link");
                dialog.addPage(new DescriptionPanel(app, link));
                dialog.addPage(new AlternativeLinkEditor(app, link, document));
                dialog.setPageEnabled(new LinkKeysSettingsPanel(this, (DocHyperlink)link, newElement), newElement);
                // The document-link dialog asks for a taller window (556 instead of 500) to fit
                // its key page.
                winHeight = 556;
                break;

            case 1:
                dialog = new TabbedDialog(app, "URL Hypertext Link");
                dialog.addPage(new DescriptionPanel(app, link));
                dialog.addPage(new AlternativeLinkEditor(app, link, document));
                dialog.setPageEnabled(new UrlSettingsPanel(this, (UrlHyperlink)link, newElement), newElement);
                break;
        }
        dialog.addActionListener(this);
        // Uses the title as the dialog id, so the two link kinds get distinct ids.
        dialog.setDialogId(dialog.getTitle());
        dialog.placeWindow(winHeight, 530, 750, 650);
        return dialog;
    }

    /**
     * Clones the selected link and inserts the copy right after it.
     */
    private void copySelected() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            BaseLink link = (BaseLink)links.get(row);
            // The clone goes directly below its source; for row 2 it lands at index 2+1 = 3, is
            // selected there, and rows after it shift down by one.
            links.add(row + 1, link.clone());
            tableModel.fireTableRowsInserted(row + 1, row + 1);
            updateRowHeight(row + 1);
            selectRow(row + 1);
            table.requestFocus();
            dirty = true;
        }
    }

    /**
     * Copies the selected links and places them into the
     * system clipboard and application clipboard.
     */
    private void copyToClipboard() {
        int[] rows = table.getSelectedRows();
        Clipboard clipboard = app.getClipboard();
        // Clearing first means the clipboard holds only the links copied now, and every selected
        // link of any kind is added as a clone.
        clipboard.clear();
        clipboard.setOwner(app);

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < rows.length; i++) {
            BaseLink link = (BaseLink)links.get(rows[i]);
            clipboard.add(link.clone());

            if (link instanceof DocHyperlink) {
                // Copy the link if a hyperlink
                DocHyperlink hlink = (DocHyperlink)link;
                appendHyperTarget(buf, hlink);
            }
        }
        // Text goes to the system clipboard only when at least one document link was selected;
        // copying only URL links changes just the application clipboard.
        if (buf.length() > 0) {
            // Place the link into the system clipboard
            SwingUtils.copyText(buf.toString());
        }
        // Paste can be enabled right away since links were just put on the application clipboard.
        pasteButton.setEnabled(true);
    }

    /**
     * Appends a hyperlink -- a flexQuery function call --
     * to the given StringBuffer.
     */
    private void appendHyperTarget(StringBuffer buf, DocHyperlink link) {
        HyperKey[] entries = link.getEntries();
        int entryCount = entries.length;

        // Stays 0 unless relation is 2, so the count is written only for that relation.
        int mustSelect1 = 0;    // number of flagged entries
        int relation = link.getRelation();
        if (relation == 2) {
            // Sort the flagged entries to the front
            entries = (HyperKey[])entries.clone();
            for (int i = 0; i < entryCount; i++) {
                HyperKey fname = entries[i];
                if (fname.hasFlagOne()) {
                    if (mustSelect1 < i) {
                        entries[i] = entries[mustSelect1];
                        entries[mustSelect1] = fname;
                    }
                    mustSelect1++;
                }
            }
        }
        buf.append("findHyperTarget (\n");
        buf.append("  Array (\n");
        // Each label is indented four spaces and separated by a comma and newline, with no comma
        // after the last one.
        for (int i = 0; i < entries.length; i++) {
            if (i > 0) buf.append(",\n");
            Messages.appendRepeated(buf, ' ', 4);
            buf.append(entries[i].label);
        }
        buf.append("\n  )");
        if (relation != 0) {
            buf.append(",\n");
            Messages.appendRepeated(buf, ' ', 2);
            // The relation value is used directly as an index into SET_RELATION_NAMES.
            buf.append('"').append(ParamConstants.SET_RELATION_NAMES[relation]).append('"');
            if (mustSelect1 > 0)
                buf.append(", ").append(String.valueOf(mustSelect1));
        }
        buf.append("\n)\n");
    }

    /**
     * Pastes the current clipboard links into the link list.
     */
    private void pasteLinks() {
        // Pasting stops silently when the application refuses a paste into this panel.
        if (!app.canPasteInto(this)) return;

        // Determine insert location
        int[] rows = table.getSelectedRows();
        // Inserts after the last selected row, or at the end of the list when nothing is selected
        // (row starts at size - 1).
        int row = rows.length > 0 ? rows[rows.length - 1] : links.size() - 1;

        // This local Vector shadows the links field, so the code below uses this.links for the
        // working list and links for the clipboard items.
        Vector links = app.getClipboard().getItems(Flags.LINK_FLAG);
        for (int i = 0; i < links.size(); i++) {
            BaseLink link = (BaseLink)links.get(i);
            // Each clipboard item is cloned and the index is pre-incremented, so the items keep
            // their order; with the last selected row 4 and three items, they go to 5, 6 and 7.
            this.links.add(++row, link.clone());
            tableModel.fireTableRowsInserted(row, row);
            updateRowHeight(row);
        }
        // Select inserted items
        table.setRowSelectionInterval(row - links.size() + 1, row);
        scrollToRow(row - links.size() + 1);
        table.requestFocus();
        dirty = true;
    }

    /**
     * Deletes the selected links after confirmation.
     */
    private void deleteSelected() {
        int[] sel = table.getSelectedRows();
        // Collects the link objects before the list changes, because removing by index would shift
        // later rows and break the remaining indices.
        Vector sobjs = new Vector();
        for (int i = 0; i < sel.length; i++)
            sobjs.add((BaseLink)links.get(sel[i]));

        // Confirm delete
        String msg = (sel.length == 1)
                ? "Delete HyperLink?"
                : Messages.format("%1% HyperLinks will be deleted !\n\n" +
                                         "Would you like to continue?", String.valueOf(sel.length));

        // Anything but an explicit Yes, including closing the dialog, leaves the list unchanged.
        if (JOptionPane.showConfirmDialog(this, msg, "Confirmation",
                          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }
        // The selected indices are sorted, and --k walks them from highest to lowest, giving one
        // row-deleted event per removed link; for selected rows 1 and 3, events fire for 3 and
        // then 1.
        Vector isel = ArrayUtil.toVector(sel);
        Collections.sort(isel);

        // Delete links
        int k = isel.size();
        for (Enumeration en = sobjs.elements(); en.hasMoreElements(); ) {
            BaseLink link = (BaseLink)en.nextElement();
            links.remove(link);
            int index = ((Integer)isel.get(--k)).intValue();
            tableModel.fireTableRowsDeleted(index, index);
        }
        dirty = true;
    }

    /**
     * Moves a link up or down the list.
     *
     * @param from the old link's position
     * @param to the new link's position
     */
    private void moveRow(int from, int to) {
        // Both rows are refreshed and re-measured because their contents, and so their heights,
        // trade places.
        ArrayUtil.swap(links, from, to);
        tableModel.fireTableRowsUpdated(from, from);
        updateRowHeight(from);
        tableModel.fireTableRowsUpdated(to, to);
        updateRowHeight(to);
        selectRow(to);
        table.requestFocus();
        dirty = true;
    }

    /**
     * Handles the actions of the buttons, menu items and link dialogs.
     */
    public void actionPerformed(ActionEvent event) {
        Object src = event.getSource();
        // Any action event from a link dialog is treated as an edit of the selected row: the row
        // is redrawn, re-measured and the panel marked dirty.
        if (src instanceof BaseDialog) {
            int row = table.getSelectedRow();
            tableModel.fireTableRowsUpdated(row, row);
            updateRowHeight(row);
            dirty = true;
            return;
        }

        String action = event.getActionCommand();
        if (src == newButton) {
            // A negative y places the popup directly above the New button, its bottom edge on the
            // button's top edge.
            SwingUtils.showPopup(contextPopup, newButton, 0, -contextPopup.getPreferredSize().height);

        } else if (action == "Disabled") {
            int row = table.getSelectedRow();
            BaseLink link = (BaseLink)links.get(row);
            // Toggles the selected link's disabled flag; the renderer then greys the row and the
            // "?" column's icon follows the flag.
            link.setDisabled(!link.isDisabled());
            tableModel.fireTableRowsUpdated(row, row);
            dirty = true;

        } else if (src == editButton || action == "Edit...") {
            editSelected();

        } else if (src == cloneButton || action == "Clone") {
            copySelected();

        } else if (src == copyButton || action == "Copy") {
            copyToClipboard();

        } else if (src == pasteButton || action == "Paste") {
            pasteLinks();

        } else if (src == deleteButton || action == "Delete") {
            deleteSelected();

        } else if (src == moveUpButton || action == "Move Up") {
            // Move Up and Move Down are reached only while they are enabled, so the selected row
            // always has a neighbour on that side.
            moveRow(table.getSelectedRow(), table.getSelectedRow() - 1);

        } else if (src == moveDownButton || action == "Move Down") {
            moveRow(table.getSelectedRow(), table.getSelectedRow() + 1);

        } else if (action == DOCUMENT_LINK_LABEL) {
            addLink(new DocHyperlink());

        } else if (action == URL_LINK_LABEL) {
            addLink(new UrlHyperlink());

        } else if (action == CONTEXT_DETAIL_LABEL) {
            // Each pattern item builds a document link with two preset key expressions, an element
            // id and a quoted string literal, then opens it like any new link.
            DocHyperlink link = new DocHyperlink();
            link.setEntries(new HyperKey[] {
                new HyperKey("contextElement.id"),
                new HyperKey("\"detail\"")
            });
            addLink(link);

        } else if (action == CONTEXT_SUMMARY_LABEL) {
            DocHyperlink link = new DocHyperlink();
            link.setEntries(new HyperKey[] {
                new HyperKey("contextElement.id"),
                new HyperKey("\"summary\"")
            });
            addLink(link);

        } else if (action == CONTEXT_IMAGE_LABEL) {
            DocHyperlink link = new DocHyperlink();
            link.setEntries(new HyperKey[] {
                new HyperKey("contextElement.id"),
                new HyperKey("\"image\"")
            });
            addLink(link);

        } else if (action == IMAGE_MAP_DETAIL_LABEL) {
            DocHyperlink link = new DocHyperlink();
            link.setEntries(new HyperKey[] {
                new HyperKey("imageMapElement.id"),
                new HyperKey("\"detail\"")
            });
            addLink(link);

        } else {
            // Other commands are handled by the superclass
            super.actionPerformed(event);
        }
    }

    /**
     * Updates the button states when the table selection has changed.
     */
    public void valueChanged(ListSelectionEvent event) {
        updateButtonStates();
    }

//-----------------
// Overridden at the SettingsPanel
//

    @Override
    protected void onInit() {
        // Refreshes enablement when the panel is initialised, for example when the clipboard has
        // changed since it was built.
        updateButtonStates();
    }

    /**
     * Stores the edited links into the document if they were modified.
     */
    @Override
    public boolean validateInput() {
        // The working list itself is given to the document, not a copy; returning dirty tells the
        // caller whether anything changed.
        if (dirty) {
            document2.setLinks(links);
        }
        return dirty;
    }

    /**
     * Collects current settings into the given StateStore.
     */
    @Override
    protected void collectSettings(StateStore pb) {
        // Stores clones so the saved state does not change when the working list is edited later.
        int count = links.size();
        ElementList items = new ElementList(count);
        for (int i = 0; i < count; i++) {
            BaseLink link = (BaseLink)links.get(i);
            items.add(link.clone());
        }
        // The whole list is kept under key 0 of the StateStore, and applySettings reads it back
        // from the same key.
        pb.put(0, items);
    }

    /**
     * Applies settings from the given StateStore to this dialog.
     */
    @Override
    protected void applySettings(StateStore pb) {
        int size = links.size();
        // Clears existing rows with one deletion event covering 0..size-1; an empty list fires no
        // event, so the range is never reversed.
        if (size > 0) {
            links.clear();
            tableModel.fireTableRowsDeleted(0, size - 1);
            dirty = true;
        }
        ElementList savedLinks = (ElementList)pb.get(0);
        // Each saved link is cloned again, so applying the same state twice never leaves two rows
        // pointing at the same object.
        if ((size = savedLinks.size()) > 0) {
            for (int i = 0; i < size; i++) {
                BaseLink link = (BaseLink)savedLinks.get(i);
                links.add(link.clone());
                tableModel.fireTableRowsInserted(i, i);
                updateRowHeight(i);
            }
            dirty = true;
        }
    }

    /**
     * Resets settings to the default value.
     */
    @Override
    public void resetSettings() {
        int size = links.size();
        // Resetting means no links at all; it marks dirty only when there was something to remove.
        if (size > 0) {
            links.clear();
            tableModel.fireTableRowsDeleted(0, size - 1);
            dirty = true;
        }
    }

//=================
// Inner Class
//

/**
 * TableModel for the template items.
 */
private class LinkTableModel extends AbstractTableModel {
    private String[] columnNames = {
        "Type", "Description/Expression(s)", "Frame", "?"
    };

    /**
     * Created lazily on the first row that has a description and then reused for every row.
     */
    private Color highlightColor = null;

//-----------------
// Overridden Stuff
//

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Class getColumnClass(int col) {
        // Each column returns the same class, so JTable picks the panel's multi-line renderer for
        // all cells.
        return FlexQueryTypes.VECTOR_CLASS;
    }

    public int getRowCount() {
        return links.size();
    }

    public Object getValueAt(int row, int col) {
        // Each call builds a new Vector of lines; the renderer draws one line per element.
        BaseLink link = (BaseLink)links.get(row);
        Vector values = new Vector();

        switch (col) {
          case 0:
            // The link kind is used directly as an index into LINK_KINDS.
            values.add(ParamConstants.LINK_KINDS[link.getLinkKind()]);
            break;

          case 1:
            String str = link.getDescription();
            // The trimmed, translated description becomes the first line, drawn in the highlight
            // colour, and is left out when there is no text.
            if (Messages.hasText(str)) {
                str = Messages.translate(str.trim());
                if (highlightColor == null) {
                    highlightColor = new Color(0x338080);
                }
                values.add(new MultiLineCellRenderer.Segment(
                        str, highlightColor));
            }
            switch (link.getLinkKind()) {
                case 0:
                    HyperKey[] entries = ((DocHyperlink)link).getEntries();
                    if (entries != null) {
                        for (int i = 0; i < entries.length; i++) {
                            HyperKey fname = entries[i];
                            str = SwingPainter.localize(fname.label);
                            if (str == null) str = "???";
                            // With several keys each line is numbered from 1, so the second key
                            // shows as "key2  { ... }"; a single key shows as "key  { ... }".
                            if (entries.length > 1) {
                                str = Messages.format("key%2%  { %1% }",
                                        str, String.valueOf(i+1));
                            } else {
                                str = Messages.format("key  { %1% }", str);
                            }
                            // Flagged keys are wrapped in a Segment with style value 4 instead of
                            // being added as plain text.
                            if (fname.hasFlagOne()) {
                                values.add(new MultiLineCellRenderer.Segment(str, 4));
                            } else {
                                values.add(str);
                            }
                        }
                    }
                    // "???" appears only when a document link has neither a description nor any
                    // keys.
                    if (values.isEmpty()) {
                        values.add("???");
                    }
                    break;

                case 1:
                    // A URL that localizes to null is shown as "???".
                    str = SwingPainter.localize(((UrlHyperlink)link).getUrl());
                    if (str == null) str = "???";
                    values.add(str);
                    break;
            }
            break;

          case 2:
            // The frame column holds the localized target-frame expression.
            values.add(SwingPainter.localize(link.getTargetFrameExpr()));
            break;

          case 3:
            // The "?" column stays empty for links without a condition; otherwise it shows a
            // checked icon for a disabled link and an unchecked one for an enabled link.
            if (link.hasCondition()) {
                values.add(link.isDisabled() ? app.icons.CHECKED : app.icons.UNCHECKED);
            }
            break;
        }
        return values;
    }
}

//======================
// Inner Class
//

/**
 * Enabling context panel with an additional checkbox
 * for the link's "Alternative" flag.
 */
private static class AlternativeLinkEditor extends EnablingContextPanel {
    private JCheckBox alternativeCheckBox;

//-----------------------
// Constructor
//

    AlternativeLinkEditor(AppContext appContext, BaseLink element, ElementType document) {
        super(appContext, element, document);
    }

//-----------------
// Overridden stuff
//

    @Override
    protected JPanel createEnablingPanel() {
        // The superclass builds enablingPanel; the checkbox is added to its contents after that
        // call, so it appears after the inherited controls.
        super.createEnablingPanel();

        // The checkbox starts from the link's current alternative flag.
        alternativeCheckBox = new JCheckBox("Alternative", ((BaseLink)element).isAltHyperlink());
        alternativeCheckBox.setToolTipText("Used only when no hyperlinks generated before it");

        enablingPanel.contents.add(Box.createHorizontalStrut(4));
        enablingPanel.contents.add(alternativeCheckBox);

        return enablingPanel;
    }

    /**
     * Performs validation of this panel.
     */
    @Override
    public boolean validateInput() {
        // The flag is written back only when the checkbox differs from the link, and a change
        // forces an update even if the inherited fields were unchanged.
        boolean needsUpdate = super.validateInput();
        BaseLink linkElem = (BaseLink)element;
        if (alternativeCheckBox.isSelected() != linkElem.isAltHyperlink()) {
            linkElem.setAltHyperlink(alternativeCheckBox.isSelected());
            needsUpdate = true;
        }
        return needsUpdate;
    }

    /**
     * Collects current settings into the given StateStore.
     */
    @Override
    protected void collectSettings(StateStore pb) {
        super.collectSettings(pb);
        // Stored under its own key next to the superclass settings, so both survive a save and
        // restore.
        pb.put(KEY_MARKER_ALTERNATIVE, alternativeCheckBox.isSelected());
    }

    /**
     * Applies settings from the given StateStore to this dialog.
     */
    @Override
    protected void applySettings(StateStore pb) {
        super.applySettings(pb);
        // The key is read only when present, so state stored without it leaves the checkbox as it
        // is.
        if (pb.contains(KEY_MARKER_ALTERNATIVE)) {
            alternativeCheckBox.setSelected(pb.getBoolean(KEY_MARKER_ALTERNATIVE));
        }
    }

    /**
     * Resets settings to the default value.
     */
    @Override
    public void resetSettings() {
        super.resetSettings();
        // The default for the alternative flag is off.
        alternativeCheckBox.setSelected(false);
    }

//-----------------
// Constants
//

    private static final int KEY_MARKER_ALTERNATIVE = 10;
}

}
