/*
 * A Swing settings tab that lists template parameters in a table and lets the user add, edit,
 * clone, copy, paste, delete, reorder and preview them. The constructor takes a clone of the root
 * element's header list as the working list. The table model, the cell renderer and the flex-query
 * context all read that one ParamList by row index. Buttons, popup items, settings-menu items and
 * double-clicks all lead to actionPerformed or editParameter, which change the list. Each change
 * calls commit or refresh, fires a table-model event, reselects the affected rows and sets
 * modified. validateInput hands the list to the application's parameter store only when modified
 * is set.
 */
package com.syrenix.g.parameters;

import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.DefaultGOMContext;
import com.syrenix.api.template.TemplateOptions;
import com.syrenix.api.template.Template;
import com.syrenix.util.Selectable;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.element.TemplateImpl;
import com.syrenix.element.ParamList;
import com.syrenix.section.ParameterPickerDialog;
import com.syrenix.element.RootElement;
import com.syrenix.element.TemplateParameter;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.Clipboard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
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

/*
    Settings panel listing the template parameters.
 */
public class ParameterListPanel extends SettingsPanel implements ActionListener,
    ListSelectionListener, MouseListener, Selectable {

    /**
     * Returned by getTabId as this tab's identifier.
     */
    public static final String panelId = "03101501";

    /**
     * The owning options panel. The constructor makes this panel its menuHandler, and
     * showParameterDialog reads its template and root-type panels.
     */
    private GeneralOptionsPanel host;
    // Working copy of the template parameters edited by this panel
    ParamList parameters;

    /**
     * Set to true by each method that changes the list. validateInput saves only while it is set,
     * and returns it.
     */
    private boolean modified = false;
    /**
     * Created on first use by getFlexQuery, then reused for every parameter dialog.
     */
    private FlexQueryEvaluator flexQuery = null;

    /**
     * Both are assigned in createTable, which the constructor runs before any method that reads
     * them.
     */
    private ParameterTableModel tableModel;
    private JTable table;

    /**
     * Action commands for the popup menu's group items. No button carries these, so
     * actionPerformed matches them by command alone.
     */
    private static final String COPY_GROUP_TEXT   = "Copy Group";
    private static final String CLONE_GROUP_TEXT  = "Clone Group";
    private static final String DELETE_GROUP_TEXT = "Delete Group";

    /**
     * Created in createButtonPanel. actionPerformed tells them apart by event source, and
     * updateButtonStates enables them according to the selection.
     */
    private JButton newButton;
    private JButton editButton;
    private JButton copyButton;
    private JButton cloneButton;
    private JButton pasteButton;
    private JButton deleteButton;
    private JButton upButton;
    private JButton downButton;

    /**
     * updateButtonStates does not touch this button, so its enabled state never follows the
     * selection.
     */
    private JButton previewButton;

    /**
     * Insertion index pasteParameters uses when no row is selected.
     */
    private static final int FIRST_ROW = 0;

    public ParameterListPanel(AppContext app, GeneralOptionsPanel host) {
        super(app);
        this.host = host;
        // Registers this panel as the host's menu handler before any components are built.
        host.menuHandler = this;
        setHelpTopic("Parameters");

        RootElement root = app.getRootElement();
        this.document = root.resolveModel();
        // Edits go to the result of clone() on the root's header list. validateInput is what
        // passes this list to the parameter store.
        this.parameters = (ParamList) root.getHeaders().clone();

        setLayout(new BorderLayout(0, 6));
        setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));

        // Must run before createButtonPanel's caller reaches updateButtonStates, because it
        // assigns the table field that method reads. The local variable refers to the same table.
        JTable table = createTable();
        JScrollPane scroller = new JScrollPane(table);
        scroller.addMouseListener(this);
        add(scroller, BorderLayout.CENTER);

        // Add button panel below the main parameter list table
        JPanel buttonPanel = createButtonPanel();
        add(buttonPanel, BorderLayout.SOUTH);

        // With nothing selected yet, Copy, Delete, Edit, Clone, Up and Down start disabled. Paste
        // depends on the clipboard.
        updateButtonStates();
    }

    @Override
    public String getTabId() {
        return panelId;
    }

    /**
     * Builds the evaluator for GOMContext.CLASS once. It attaches a single
     * ParameterTemplateContext as both the evaluator's context and its parameter context. That
     * context holds the working list itself, so later edits are visible to expressions.
     */
    private FlexQueryEvaluator getFlexQuery() {
        if (flexQuery == null) {
            flexQuery = app.getFlexQueryFactory().createQuery(GOMContext.CLASS);
            ParameterTemplateContext context = new ParameterTemplateContext(parameters);
            flexQuery.attachContext(context);
            flexQuery.attachParamContext(context);
        }
        return flexQuery;
    }

    private JTable createTable() {
        // Configure the table and install the data model alongside for handling updates to the table
        tableModel = new ParameterTableModel(parameters, app.icons.warning);
        // The model and the renderer are given the same ParamList, so both read a row index
        // against the same order.
        table = new JTable(tableModel);

        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false); // no cell/region selections, use rows
        // With AUTO_RESIZE_NEXT_COLUMN, dragging a column border shifts width only between that
        // column and its right neighbour.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

        table.setShowGrid(true);
        // The renderer's 1-pixel top and bottom border fits in this row height. The viewport
        // height below is also derived from it.
        table.setRowHeight(18);

        // Install a custom renderer which handles display of the proper icons,
        // font styles, proper tooltips, etc.
        ParameterCellRenderer cellRenderer = new ParameterCellRenderer(table, parameters);
        // The above renderer will be used for all columns
        table.setDefaultRenderer(FlexQueryTypes.OBJECT_CLASS, cellRenderer);

        // Setup table header
        JTableHeader tableHeader = table.getTableHeader();
        tableHeader.setResizingAllowed(true);
        // Reordering is off because the renderer compares the view column index with 0 and 1. That
        // index matches the model's columns only while the columns stay in place.
        tableHeader.setReorderingAllowed(false);

        // Setup preferred column widths
        TableColumnModel columnModel = table.getColumnModel();
        // Name and title share most of the width. Column 3 only ever holds the condition icon.
        columnModel.getColumn(0).setPreferredWidth(260);
        columnModel.getColumn(1).setPreferredWidth(260);
        columnModel.getColumn(2).setPreferredWidth(70);
        columnModel.getColumn(3).setPreferredWidth(20);

        // Setup handling of row selection changes
        ListSelectionModel rowSM = table.getSelectionModel();
        // Multiple intervals let Copy and Delete act on scattered rows. Single-row actions check
        // getSelectedRowCount for exactly one.
        rowSM.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        rowSM.addListSelectionListener(this);

        // Setup handling of mouse events (for handling popup menu and double-click events)
        table.addMouseListener(this);

        // Fix display height of the table
        Dimension d = table.getPreferredScrollableViewportSize();
        // Fixes the visible height at 21 rows, 21 * 18 = 378 pixels. The preferred width is kept
        // as computed.
        d.height = table.getRowHeight() * 21;
        table.setPreferredScrollableViewportSize(d);

        return table;
    }

    private void scrollToRow(int row) {
        // The rectangle of column 0 in that row covers the row's full height. Scrolling it into
        // view therefore shows the whole row vertically.
        Rectangle cellRect = table.getCellRect(row, 0, true);
        table.scrollRectToVisible(cellRect);
    }

    /**
     * Replaces the selection with one row and scrolls to it. A negative index does nothing and
     * leaves the selection as it was, so callers can pass an indexOf result or -1 straight in.
     */
    private void selectRow(int row) {
        if (row >= 0) {
            table.setRowSelectionInterval(row, row);
            scrollToRow(row);
        }
    }

    // Selects all rows which correspond to the given parameters
    // and scrolls them into view.

    private void selectParameters(TemplateParameter[] selection) {
        // Adds to the current selection rather than replacing it. Callers call it just after
        // fireTableDataChanged, which makes JTable clear the selection, so only the given
        // parameters end up selected. The cell rectangles are unioned so one scroll shows them
        // all. For example, rows 4 and 9 give one rectangle from the top of row 4 to the bottom of
        // row 9.
        Rectangle cellToDisplay = null;
        int row;

        for (int i = 0; i < selection.length; i++) {
            row = parameters.indexOf(selection[i]);
            table.addRowSelectionInterval(row, row);
            Rectangle cell = table.getCellRect(row, 0, true);
            if (cellToDisplay != null) {
                cellToDisplay.add(cell);
            }
            else {
                cellToDisplay = cell;
            }
        }
        table.scrollRectToVisible(cellToDisplay);
    }

    /**
     * Built anew for each popup so item states reflect the selection at that moment. p is looked
     * up only for a single selection, and every use of p sits behind a singleSelect check, which
     * is evaluated first.
     */
    private JPopupMenu createPopupMenu() {
        int nsel = table.getSelectedRowCount();
        boolean singleSelect = (nsel == 1);
        TemplateParameter p = (singleSelect) ? parameters.get(table.getSelectedRow()) : null;

        JPopupMenu menu = new JPopupMenu();
        JMenuItem item;

        item = new JMenuItem("New...");
        // Each action command matches a string that actionPerformed tests, so menu items reach the
        // same handlers as the buttons.
        item.setActionCommand("New...");
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem("Edit...");
        item.setActionCommand("Edit...");
        item.addActionListener(this);
        item.setEnabled(singleSelect);
        menu.add(item);

        menu.addSeparator();

        item = new JMenuItem("Move Up", app.icons.up);
        item.setActionCommand("Move Up");
        item.addActionListener(this);
        // Enabled only when the single selected parameter has a predecessor; Move Down below
        // mirrors this with a successor.
        item.setEnabled(singleSelect && (parameters.getPrevious(p) != null));
        menu.add(item);
        item = new JMenuItem("Move Down", app.icons.down);
        item.setActionCommand("Move Down");
        item.addActionListener(this);
        item.setEnabled(singleSelect && (parameters.getNext(p) != null));
        menu.add(item);

        menu.addSeparator();

        item = new JMenuItem("Copy");
        item.setActionCommand("Copy");
        item.addActionListener(this);
        item.setEnabled(nsel > 0);
        menu.add(item);
        item = new JMenuItem(COPY_GROUP_TEXT);
        item.setActionCommand(COPY_GROUP_TEXT);
        item.addActionListener(this);
        // The group items need exactly one selected parameter for which isHidden is true. The
        // renderer draws such a name in bold in the group colour.
        item.setEnabled(singleSelect && p.isHidden());
        menu.add(item);
        item = new JMenuItem("Clone");
        item.setActionCommand("Clone");
        item.addActionListener(this);
        item.setEnabled(singleSelect);
        menu.add(item);
        item = new JMenuItem(CLONE_GROUP_TEXT);
        item.setActionCommand(CLONE_GROUP_TEXT);
        item.addActionListener(this);
        item.setEnabled(singleSelect && p.isHidden());
        menu.add(item);
        item = new JMenuItem("Paste");
        item.setActionCommand("Paste");
        item.addActionListener(this);
        // Passes this panel as the target, so the clipboard check can consider what this panel
        // accepts.
        item.setEnabled(app.getClipboard().canPaste(this));
        menu.add(item);

        menu.addSeparator();

        item = new JMenuItem("Delete");
        item.setActionCommand("Delete");
        item.addActionListener(this);
        item.setEnabled(nsel > 0);
        menu.add(item);
        item = new JMenuItem("Delete Group");
        item.setActionCommand(DELETE_GROUP_TEXT);
        item.addActionListener(this);
        item.setEnabled(singleSelect && p.isHidden());
        menu.add(item);

        menu.addSeparator();

        // Preview has no selection condition and is always enabled.
        item = new JMenuItem("Preview...");
        item.setActionCommand("Preview...");
        item.addActionListener(this);
        menu.add(item);

        return menu;
    }

    public void mousePressed(MouseEvent evt) {
        // A right-button press, or any popup trigger, on a row that is not selected selects just
        // that row, so the popup acts on the row under the pointer. A press on a row already in a
        // multi-row selection keeps that selection.
        if (SwingUtilities.isRightMouseButton(evt) || evt.isPopupTrigger()) {
            int r = table.rowAtPoint(evt.getPoint());

            if (r >= 0) {
                if (!table.isRowSelected(r))
                    table.setRowSelectionInterval(r, r);
            }
        }
        // The trigger is tested on both press and release, because platforms differ on which of
        // the two events carries the popup trigger.
        showPopupIfTrigger(evt);
    }

    public void mouseReleased(MouseEvent evt) {
        showPopupIfTrigger(evt);
    }

    private void showPopupIfTrigger(MouseEvent evt) {
        if (evt.isPopupTrigger()) {
            table.requestFocus();
            // The popup is placed relative to the event's own component. The scroll pane is
            // registered as a listener as well as the table, so this covers both.
            SwingUtils.showPopup(createPopupMenu(), evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    public void mouseClicked(MouseEvent evt) {
        // The first click of a double-click has already selected the row, so editParameter opens
        // the row under the pointer.
        if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() > 1)
            editParameter();
    }

    public void mouseEntered(MouseEvent evt)  {}
    public void mouseExited(MouseEvent evt)   {}

    private JPanel createButtonPanel() {
        // Eight buttons go in one horizontal box and all get the same narrow margins. Array order
        // sets their left-to-right order.
        JButton[] buttons = new JButton[8];

        buttons[0] = newButton = new JButton("New...");
        buttons[1] = editButton = new JButton("Edit...");
        buttons[2] = copyButton = new JButton("Copy");
        buttons[3] = cloneButton = new JButton("Clone");
        buttons[4] = pasteButton = new JButton("Paste");
        buttons[5] = deleteButton = new JButton("Delete");
        buttons[6] = upButton = new JButton("Up");
        buttons[7] = downButton = new JButton("Down");

        Insets ins = new Insets(1, 7, 1, 7);
        Box hb = Box.createHorizontalBox();
        JButton button;

        for (int i = 0; i < buttons.length; i++) {
            button = buttons[i];
            button.setMargin(ins);
            button.addActionListener(this);
            // A 5-pixel strut goes only between buttons, so eight buttons get seven gaps.
            if (i > 0)
                hb.add(Box.createHorizontalStrut(5));
            hb.add(button);
        }

        JPanel buttonPanel = new JPanel(new ColumnLayout(1, 4));
        buttonPanel.add(hb);

        // The "Preview..." button sits to the left of the table buttons

        previewButton = new JButton("Preview...");
        previewButton.setMargin(ins);
        previewButton.addActionListener(this);

        JPanel topLevelButtonPanel = new JPanel(new BorderLayout(5, 0));
        // Preview sits at the west edge, and the row of list buttons takes the remaining width.
        topLevelButtonPanel.add(previewButton, BorderLayout.WEST);
        topLevelButtonPanel.add(buttonPanel, BorderLayout.CENTER);

        return topLevelButtonPanel;
    }

    private void updateButtonStates() {
        // Copy and Delete need any selection. Edit, Clone, Up and Down need exactly one row. Up
        // and Down also need a neighbour in that direction, so a selected first row gets Up
        // disabled. New is never disabled here.
        int nsel = table.getSelectedRowCount();
        boolean anySel = (nsel > 0);

        copyButton.setEnabled(anySel);
        deleteButton.setEnabled(anySel);
        if (nsel == 1) {
            cloneButton.setEnabled(true);
            editButton.setEnabled(true);
            TemplateParameter p = parameters.get(table.getSelectedRow());
            upButton.setEnabled(parameters.getPrevious(p) != null);
            downButton.setEnabled(parameters.getNext(p) != null);
        }
        else {
            cloneButton.setEnabled(false);
            editButton.setEnabled(false);
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        }
        // Asked of the clipboard on every call, since its contents can change outside this panel.
        pasteButton.setEnabled(app.getClipboard().canPaste(this));
    }

    private void addParameter() {
        // The blank parameter is inserted before its dialog opens, so the dialog edits a row that
        // already appears and is selected in the table. With no selection, currParam stays null
        // and the new parameter keeps its constructor's name.
        TemplateParameter p = new TemplateParameter();
        TemplateParameter currParam = null;

        int i = table.getSelectedRow();
        if (i >= 0) {
            currParam = parameters.get(i);
            // Seeds the new name from the selected parameter's name through uniqueName.
            p.setName(parameters.uniqueName(currParam.getNameText()));
        }
        parameters.insertAfter(currParam, p);
        // commit comes before the table event and indexOf, so the new row's index reflects the
        // list's settled order.
        parameters.commit();
        tableModel.fireTableDataChanged();
        selectRow(parameters.indexOf(p));

        // The flex query is active only while the dialog is open. The dialog's finished state is
        // read right after show returns.
        app.setActiveQuery(getFlexQuery());
        TemplateParameterDialog dlg = new TemplateParameterDialog(this, p);
        dlg.show();
        app.setActiveQuery((FlexQueryEvaluator) null);

        // Dialog not completed: drop the new parameter again
        if (!dlg.isFinished()) {
            parameters.remove(p);
            tableModel.fireTableDataChanged();
            selectRow(i);
        }
        table.requestFocus();
    }

    private void editParameter() {
        // Opens the dialog on the selected parameter in place. This method itself neither fires
        // table events nor sets modified.
        int i = table.getSelectedRow();
        if (i >= 0) {
            TemplateParameter p = parameters.get(i);
            app.setActiveQuery(getFlexQuery());
            new TemplateParameterDialog(this, p).show();
            app.setActiveQuery((FlexQueryEvaluator) null);
            table.requestFocus();
        }
    }

    // Applies a name change to the given parameter and refreshes the table.
    void updateParameter(TemplateParameter param, String newName, boolean copyData) {
        // rename returns a count and commit reports whether anything moved. Only if the parameter
        // is still on the selected row, at most one rename happened and nothing moved, is that
        // single row repainted. Otherwise, for example with a count of 3, the whole table reloads
        // and the parameter is reselected at its new index.
        int cnt = parameters.rename(param, newName, copyData);
        boolean hasMoved = parameters.commit();
        int oldRow = table.getSelectedRow();
        int row = parameters.indexOf(param);

        // Only the single row is repainted when nothing else has changed

        if (row == oldRow && cnt <= 1 && !hasMoved) {
            tableModel.fireTableRowsUpdated(oldRow, oldRow);
            // A row update raises no selection event, so the button states are refreshed directly.
            updateButtonStates();
        }
        else {
            tableModel.fireTableDataChanged();
            selectRow(parameters.indexOf(param));
        }
        // Set in both branches, because this method runs only when a name change is applied.
        modified = true;
    }

    private void cloneParameter() {
        // The clone gets a name from uniqueName, goes directly after the original and becomes the
        // only selection.
        int i = table.getSelectedRow();
        if (i >= 0) {
            TemplateParameter cur = parameters.get(i);
            TemplateParameter newParam = (TemplateParameter) cur.clone();
            newParam.setName(parameters.uniqueName(cur.getNameText()));
            parameters.insertAfter(cur, newParam);
            parameters.commit();
            tableModel.fireTableDataChanged();
            selectRow(parameters.indexOf(newParam));
            table.requestFocus();
            modified = true;
        }
    }

    private void cloneGroup() {
        // Collects the group members by the selected parameter's name. Their clones keep their
        // names and are inserted just below the selected row, passing false as insertAt's third
        // argument. pasteParameters passes true there only when the user chooses to replace.
        int i = table.getSelectedRow();
        if (i >= 0) {
            TemplateParameter p = parameters.get(i);
            Vector list = parameters.getGroupMembers(p.getNameText());
            int lsize = list.size();
            TemplateParameter[] param = new TemplateParameter[lsize];

            // Clone each parameter found in the list
            for (int j = 0; j < lsize; j++) {
                p = (TemplateParameter) list.get(j);
                param[j] = (TemplateParameter) p.clone();
            }
            parameters.insertAt(table.getSelectedRow() + 1, param, false);
            parameters.commit();
            tableModel.fireTableDataChanged();
            selectParameters(param);
            table.requestFocus();
            modified = true;
        }
    }

    private void copyParameters() {
        // The clipboard is cleared and owned by the application before the selected rows are
        // added. getSelectedRows returns ascending indices, so the clones go in table order.
        int[] rows = table.getSelectedRows();
        Clipboard clipboard = app.getClipboard();

        clipboard.clear();
        clipboard.setOwner(app);

        for (int i = 0; i < rows.length; i++)
            clipboard.add(parameters.get(rows[i]).clone());

        // Paste is enabled directly, without asking the clipboard, since it was just filled with
        // parameters.
        pasteButton.setEnabled(true);
    }

    private void copyGroup() {
        // Fills the clipboard like copyParameters, but with clones of every member of the selected
        // row's group instead of the selected rows.
        int i = table.getSelectedRow();
        if (i >= 0) {
            Clipboard clipboard = app.getClipboard();
            clipboard.clear();
            clipboard.setOwner(app);

            TemplateParameter p = parameters.get(i);
            Vector list = parameters.getGroupMembers(p.getNameText());
            int lsize = list.size();

            // Clone each parameter found in the list and add the clone to our application clipboard
            for (int j = 0; j < lsize; j++) {
                p = (TemplateParameter) list.get(j);
                clipboard.add(p.clone());
            }
            pasteButton.setEnabled(true);
        }
    }

    private void pasteParameters() {
        // Nothing happens unless the application allows pasting into this panel.
        if (!app.canPasteInto(this))
            return;

        Vector nl = app.getClipboard().getContents(this);
        TemplateParameter p;

        int cnt = 0;
        int max = nl.size();
        boolean overwrite = false;
        StringBuffer buf = new StringBuffer();

        // Counts clipboard parameters whose names already exist and lists them one per line in
        // quotes.
        for (int i = 0; i < max; i++) {
            p = (TemplateParameter) nl.get(i);
            TemplateParameter curr = parameters.findByName(p.getNameText());

            if (curr != null) {
                buf.append('\n');
                cnt++;
                // At the 26th clash the list gets ". . ." in place of a name, and the remaining
                // entries are only counted with exists. For example, 30 clashes list 25 names and
                // report 30.
                if (cnt > 25) {
                    buf.append(". . .");
                    for (i++; i < max; i++) {
                        if (parameters.exists(((TemplateParameter) nl.get(i)).getNameText()))
                            cnt++;
                    }
                    break;
                }
                buf.append('\'').append(curr.getNameText()).append('\'');
            }
        }
        if (cnt > 0) {
            String list = buf.toString();
            buf.setLength(0);

            // The message is singular for one clash and plural, with the count formatted in, for
            // more.
            if (cnt == 1) {
                buf.append("1 parameter to be pasted already exists:\n");
                buf.append(list);
                buf.append("\n\nWould you like to replace the existing parameter?");
                buf.append("\n(Yes - replace, No - paste under a modified name)");
            }
            else {
                Messages.appendFormat(buf, "%1% parameters to be pasted already exist:\n", String.valueOf(cnt));
                buf.append(list);
                buf.append("\n\nWould you like to replace the existing parameters?");
                buf.append("\n(Yes - replace, No - paste under modified names)");
            }
            // Yes pastes with replacement and No pastes without it. Cancel, or closing the dialog,
            // hits the default case and leaves the list untouched.
            switch (JOptionPane.showConfirmDialog(this, buf.toString(), "Confirmation", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                case JOptionPane.YES_OPTION:
                    overwrite = true;
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                default:
                    return;
            }
        }

        TemplateParameter list[] = new TemplateParameter[max];
        // Inserts clones rather than the clipboard's own objects, so the same contents can be
        // pasted again.
        for (int i = 0; i < max; i++) {
            p = (TemplateParameter) nl.get(i);
            list[i] = (TemplateParameter) p.clone();
        }

        // Paste AFTER the current selection
        int pos = table.getSelectedRow() + 1;
        // getSelectedRow gives -1 with no selection, so pos becomes 0 and is set to FIRST_ROW.
        // With row 4 selected, the paste goes in at 5.
        if (pos <= 0)
            pos = FIRST_ROW;

        parameters.insertAt(pos, list, overwrite);
        parameters.commit();
        tableModel.fireTableDataChanged();
        selectParameters(list);
        table.requestFocus();
        modified = true;
    }

    private void deleteParameters() {
        // Collects parameter objects rather than row indices, so earlier removals cannot shift the
        // later targets. The confirmation names at most 25 of them.
        int[] rows = table.getSelectedRows();
        Vector list = new Vector();
        StringBuffer buf = new StringBuffer();
        Messages.appendFormat(buf, "%1% parameter(s) will be deleted:\n", String.valueOf(rows.length));
        TemplateParameter p;

        for (int i = 0; i < rows.length; i++) {
            p = parameters.get(rows[i]);
            list.add(p);
            buf.append('\n');
            // From the 26th row on, ". . ." is appended once and the rest are added to the removal
            // list unnamed. For example, 40 rows list 25 names while the header says 40.
            if (i < 25)
                buf.append('\'').append(p.getNameText()).append('\'');
            else {
                buf.append(". . .");
                for (i++; i < rows.length; i++)
                    list.add(parameters.get(rows[i]));
                break;
            }
        }
        buf.append('\n').append('\n');
        buf.append("Would you like to continue?");

        if (JOptionPane.showConfirmDialog(this, buf.toString(), "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                != JOptionPane.YES_OPTION)
            return;

        for (int i = 0; i < list.size(); i++) {
            p = (TemplateParameter) list.get(i);
            parameters.remove(p);
        }
        // Deletions call refresh rather than commit, the call used after inserts and moves.
        parameters.refresh();
        tableModel.fireTableDataChanged();
        modified = true;

        // Reselects at the first deleted row's index, clamped to the new end. Deleting rows 8 and
        // 9 out of 10 leaves 8 rows, so row 7 is selected. An empty list gives -1 and no
        // selection.
        int pos = rows[0];
        if (pos >= parameters.size())
            pos = parameters.size() - 1;

        if (pos >= 0) {
            selectRow(pos);
            table.requestFocus();
        }
    }

    private void deleteGroup() {
        // The confirmation text names the selected parameter. The group members are fetched only
        // after the user confirms.
        int p = table.getSelectedRow();

        if (p >= 0) {
            TemplateParameter grp = parameters.get(p);
            String gn = grp.getNameText();
            String msg = Messages.format("The following will be deleted:\n"
                    + "1). '%1%' parameter/grouping\n"
                    + "2). All parameters whose names start with \"%1%.\"\n\n"
                    + "Would you like to continue?", gn);

            if (JOptionPane.showConfirmDialog(this, msg, "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                    != JOptionPane.YES_OPTION)
                return;

            Vector list = parameters.getGroupMembers(gn);
            int lsize = list.size();
            TemplateParameter param;

            for (int j = 0; j < lsize; j++) {
                param = (TemplateParameter) list.get(j);
                parameters.remove(param);
            }
            parameters.refresh();
            tableModel.fireTableDataChanged();
            modified = true;
            // Keeps the same index, or the last row if the list is now shorter. An empty list
            // gives -1 and skips selection.
            p = (p >= parameters.size()) ? parameters.size() - 1 : p;
            if (p >= 0) {
                selectRow(p);
                table.requestFocus();
            }
        }
    }

    private void moveParameter(boolean moveUp) {
        // Swaps the position values of the selected parameter and its neighbour, then lets commit
        // reorder the list. For example, positions 3 and 4 become 4 and 3. Up and Down are enabled
        // only when that neighbour exists.
        int i = table.getSelectedRow();

        if (i >= 0) {
            TemplateParameter cur = parameters.get(i);
            TemplateParameter other = (moveUp) ? parameters.getPrevious(cur) : parameters.getNext(cur);
            int curOffs = cur.getPosition();
            cur.setPosition(other.getPosition());
            other.setPosition(curOffs);
            parameters.commit();
            tableModel.fireTableDataChanged();
            selectRow(parameters.indexOf(cur));
            table.requestFocus();
            modified = true;
        }
    }

    // Adds a "Preview..." item to the inherited settings menu

    @Override
    protected JPopupMenu createSettingsMenu() {
        // Appends a Preview item to the inherited settings menu. It uses the same action command
        // as the button, so actionPerformed handles both alike.
        JPopupMenu menu = super.createSettingsMenu();

        menu.addSeparator();

        JMenuItem item = new JMenuItem("Preview...");
        item.setActionCommand("Preview...");
        item.addActionListener(this);
        menu.add(item);

        return menu;
    }

    void showParameterDialog(int filter, boolean center) {
        // Centres the containing page dialog before opening the picker on top of it.
        BaseDialog dlg = getPage();
        SwingUtils.centerOnScreen(dlg);
        TemplateImpl doc = app.getDocument();
        // beginEdit here is matched by endEdit after either branch has shown the picker.
        parameters.beginEdit();

        StringBuffer buf = new StringBuffer();
        buf.append("Parameters of ");
        buf.append(doc.getFileName());

        TextPropertyPanel pnl = host.templatePanel;
        ParameterPickerDialog picker = new ParameterPickerDialog(dlg, buf.toString(), parameters);
        // The picker receives the root type and the template panel's name, title and body texts.
        picker.configure(host.rootTypePanel.getRootType(), pnl.getNameText(), pnl.getTitleText(), pnl.getBodyText());

        // When center is true, the selected row is preselected in the picker. If the picker is
        // accepted with a non-null result, that parameter is selected in the table.
        if (center) {
            int r = table.getSelectedRow();
            if (r >= 0) {
                picker.preselect(parameters.get(r));
            }
            picker.show();

            if (picker.isAccepted()) {
                TemplateParameter p = picker.getResult();
                if (p != null)
                    selectRow(parameters.indexOf(p));
            }
        }
        else {
            picker.show();
        }
        parameters.endEdit();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Buttons are matched by source and menu items by action command. Anything unmatched, such
        // as the inherited settings-menu items, goes to the superclass.
        Object src = evt.getSource();
        String ac = evt.getActionCommand();

        if (src == newButton || ac == "New...") {
            addParameter();
        }
        else if (src == editButton || ac == "Edit...") {
            editParameter();
        }
        else if (src == cloneButton || ac == "Clone") {
            cloneParameter();
        }
        else if (ac == CLONE_GROUP_TEXT) {
            cloneGroup();
        }
        else if (src == copyButton || ac == "Copy") {
            copyParameters();
        }
        else if (ac == COPY_GROUP_TEXT) {
            copyGroup();
        }
        else if (src == pasteButton || ac == "Paste") {
            pasteParameters();
        }
        else if (src == deleteButton || ac == "Delete") {
            deleteParameters();
        }
        else if (ac == DELETE_GROUP_TEXT) {
            deleteGroup();
        }
        else if (src == upButton || ac == "Move Up") {
            moveParameter(true);
        }
        else if (src == downButton || ac == "Move Down") {
            moveParameter(false);
        }
        else if (src == previewButton || ac == "Preview...") {
            // The only caller shown, passing true for center.
            this.showParameterDialog(2, true);
        }
        else
            super.actionPerformed(evt);
    }

    public void valueChanged(ListSelectionEvent evt) {
        // Called for every selection change, including those made by selectRow and by clearing in
        // fireTableDataChanged.
        updateButtonStates();
    }

    public boolean accepts(Object value) {
        // Selectable check: only TemplateParameter values belong in this panel.
        return (value instanceof TemplateParameter);
    }

    @Override
    protected void onInit() {
        updateButtonStates();
    }

    // Restore previous selection
    @Override
    public void onActivate() {
        super.onActivate();
        // Restores the row by the name saved in onDeactivate under the same slot and panel key. If
        // indexOf yields a negative index, selectRow leaves the selection as it is.
        String panelSelection = (String) getProjectSettings().get(3, app.getPanelKey());
        selectRow(parameters.indexOf(parameters.getByName(panelSelection)));
    }

    // Save last selection
    @Override
    public void onDeactivate() {
        super.onDeactivate();
        // Stores the selected parameter's name, or null when no row is selected.
        String panelSelection = null;
        int r = table.getSelectedRow();
        if (r >= 0) {
            TemplateParameter p = parameters.get(r);
            panelSelection = p.getNameText();
        }
        getProjectSettings().put(3, app.getPanelKey(), panelSelection);
    }

    @Override
    public boolean validateInput() {
        // Saves the working list, refreshes the current document if there is one, and flushes, all
        // only when modified is set. The return value reports whether anything was saved.
        if (modified) {
            app.getParameterStore().save(parameters);
            if (app.currentDocument != null) {
                app.currentDocument.refresh();
            }
            app.flush();
        }
        return modified;
    }

    @Override
    protected void collectSettings(StateStore target) {
        // Stores clones of all parameters in slot 0, the same slot applySettings reads, so later
        // edits do not alter the stored snapshot.
        int lsize = parameters.size();
        Vector pl = new Vector(lsize);
        for (int i = 0; i < lsize; i++)
            pl.add(parameters.get(i).clone());
        target.put(0, pl);
    }

    @Override
    protected void applySettings(StateStore src) {
        // modef becomes true if the old list was non-empty or the stored one is. Only then is the
        // table reloaded and modified set, so empty replaced by empty changes nothing.
        boolean modef = false;

        if (parameters.size() > 0) {
            parameters.clear();
            modef = true;
        }

        Vector pl = (Vector) src.get(0);
        int lsize = pl.size();

        if (lsize > 0) {
            TemplateParameter param;
            for (int i = 0; i < lsize; i++) {
                param = (TemplateParameter) pl.get(i);
                parameters.add((TemplateParameter) param.clone());
            }
            modef = true;
        }
        if (modef) {
            tableModel.fireTableDataChanged();
            modified = true;
        }
    }

    @Override
    public void resetSettings() {
        // Clears the list only if it holds anything, so resetting an empty list leaves modified
        // untouched.
        if (parameters.size() > 0) {
            parameters.clear();
            tableModel.fireTableDataChanged();
            modified = true;
        }
    }

    // Helper class, subclasses DefaultTableCellRenderer
    private static final class ParameterCellRenderer extends DefaultTableCellRenderer {
        /**
         * Renderer for every column. It reads the parameter by the view row index, which matches
         * the list only because the table is neither sorted nor filtered.
         */
        private ParamList parameters;
        /**
         * Colour for the names of parameters for which isHidden is true.
         */
        private Color groupColor = new Color(0xAA00AA);
        private Border border = new EmptyBorder(1, 2, 1, 2);
        /**
         * Derived once from the table's font so that rendering never creates fonts.
         */
        private Font plainFont, italicFont, boldFont, boldItalicFont;

        ParameterCellRenderer(JTable tree, ParamList parameters) {
            this.parameters = parameters;
            plainFont = tree.getFont().deriveFont(Font.PLAIN);
            italicFont = plainFont.deriveFont(Font.ITALIC);
            boldFont = plainFont.deriveFont(Font.BOLD);
            boldItalicFont = plainFont.deriveFont(Font.BOLD | Font.ITALIC);
        }

        // Shows either the styled text or the condition icon. For text, a tooltip
        // is shown when the text is overflowing the table cell

        @Override
        public Component getTableCellRendererComponent(JTable tbl, Object value,
                                                      boolean isSelected, boolean hasFocus, int row, int column) {
            // The focus flag is passed as false, so the default renderer never draws its
            // focus-cell border.
            Component c = super.getTableCellRendererComponent(tbl, value, isSelected, false, row, column);
            // The renderer component is reused for every cell, so the icon left over from column 3
            // is cleared first.
            setIcon(null);

            if (value instanceof String) {
                TemplateParameter param = parameters.get(row);

                if (column == 1) {
                    // Bit 1 of the flags makes the title bold and bit 2 makes it italic. Flags 3
                    // give bold italic, 2 gives italic, 0 gives plain.
                    int flags = param.getFlags();
                    if ((flags & 1) != 0) {
                        if ((flags & 2) != 0) {
                            setFont(boldItalicFont);
                        }
                        else {
                            setFont(boldFont);
                        }
                    }
                    else {
                        setFont(((flags & 2) != 0) ? italicFont : plainFont);
                    }
                    setForeground(tbl.getForeground());
                }
                else if (column == 0 && param.isHidden()) {
                    setFont(boldFont);
                    setForeground(groupColor);
                }
                else {
                    setFont(plainFont);
                    setForeground(tbl.getForeground());
                }
                // Subtracts the 4 pixels taken by the 2-pixel left and right empty border. The
                // trimmed text becomes the tooltip only when it would be clipped inside that
                // padding.
                Rectangle bounds = tbl.getCellRect(row, column, false);
                bounds.width -= 4;
                String tipText = (SwingUtils.isClipped(this, bounds)) ? ((String) value).trim() : null;

                setToolTipText(tipText);
                setBorder(border);
                setHorizontalAlignment(LEFT);
            }
            else if (value instanceof Icon) {
                setIcon((Icon) value);
                setText(null);
                setHorizontalAlignment(CENTER);
                StringBuffer buf = new StringBuffer();
                TemplateParameter param = parameters.get(row);
                // Joins the two condition labels. A hidden parameter with default-expression text
                // and an enable expression shows "Group Enabling Condition + Parameter Enabling
                // Condition".
                if (param.isHidden() && param.hasDefaultExprText()) {
                    buf.append("Group Enabling Condition");
                }
                if (param.hasEnableExpr()) {
                    if (buf.length() > 0)
                        buf.append(" + ");
                    buf.append("Parameter Enabling Condition");
                }
                setToolTipText(buf.toString());
            }
            else {
                // Covers null values, such as column 3 without an icon, so no stale tooltip stays
                // on the reused component.
                setToolTipText(null);
            }
            return c;
        }
    } // class ParameterCellRenderer

    // Helper class, subclasses AbstractTableModel.

    private static final class ParameterTableModel extends AbstractTableModel {
        private static final String[] COLUMN_NAMES = {"Name", "Title/Description", "Type", "?"};

        /**
         * Every column reports OBJECT_CLASS, so the one renderer registered for that class draws
         * all four.
         */
        private static final Class[] COLUMN_CLASSES = {FlexQueryTypes.OBJECT_CLASS, FlexQueryTypes.OBJECT_CLASS, FlexQueryTypes.OBJECT_CLASS, FlexQueryTypes.OBJECT_CLASS};

        private ParamList parameters;
        private Icon warningIcon;

        ParameterTableModel(ParamList parameters, Icon warningIcon) {
            this.parameters = parameters;
            this.warningIcon = warningIcon;
        }

        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        public String getColumnName(int col) {
            return COLUMN_NAMES[col];
        }

        @Override
        public Class getColumnClass(int col) {
            return COLUMN_CLASSES[col];
        }

        public int getRowCount() {
            // The row count follows the shared list directly. Each change to the list is followed
            // by a table event so the table re-reads it.
            return parameters.size();
        }

        public Object getValueAt(int row, int col) {
            TemplateParameter param = parameters.get(row);
            Object value = null;

            switch (col) {
                case 0:
                    value = param.getNameText();
                    break;
                case 1:
                    // Falls back from title, to the shortened description, to "Expr: " plus the
                    // localized default-expression source. If localize returns null, the cell
                    // value is null and the renderer shows no text.
                    String desc = param.getTitle().trim();
                    if (desc.length() == 0) {
                        desc = param.getDescription().trim();
                        if (desc.length() > 0) {
                            desc = Messages.shortenText(desc);
                        }
                        else {
                            desc = SwingPainter.localize(param.getDefaultExprSource());
                            if (desc != null)
                                desc = "Expr: " + desc;
                        }
                    }
                    value = desc;
                    break;
                case 2:
                    value = param.getTypeName();
                    break;
                case 3:
                    // The warning icon marks an enable expression, or a default expression on a
                    // hidden parameter. The renderer's tooltip names which of the two apply.
                    boolean hasExpr = Messages.hasText(param.getEnableExprText()) ||
                            (param.isHidden() && Messages.hasText(param.getDefaultExprText()));
                    value = (hasExpr) ? warningIcon : null;
                    break;
            }
            return value;
        }
    } // class ParameterTableModel

    /**
     * Context for the flex query evaluator. It resolves the template and parameters by name from
     * the shared working list, reports that no evaluation is running, and returns null for every
     * variable.
     */
    private static final class ParameterTemplateContext extends DefaultGOMContext {
        private ParamList parameters;

        ParameterTemplateContext(ParamList parameters) {
            this.parameters = parameters;
        }

        public Template getTemplate() {
            return parameters.getTemplate();
        }

        public TemplateOptions getParameter(String name) {
            // Looks the name up in the live working list, so expressions see renames and additions
            // made after the evaluator was created.
            return parameters.getByName(name);
        }

        public boolean isEvaluating() {
            return false;
        }

        public Object getValue(String varName) {
            return null;
        }
    }
} // ParameterListPanel
