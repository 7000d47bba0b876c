package com.syrenix.editor.style;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.FlexQueryCompiler;
import com.syrenix.api.generator.DefaultGOMContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateOptions;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.SelectionState;
import com.syrenix.element.ParamList;
import com.syrenix.element.TemplateParameter;
import com.syrenix.util.Messages;
import com.syrenix.util.Selectable;
import com.syrenix.util.SwingUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

final class ParameterTable extends JTable implements ActionListener, ListSelectionListener, MouseListener, Selectable
{
    ParametersPanel owner;
    private MainWindow context;

    /**
     * The parameter list being edited.
     */
    ParamList document;

    /**
     * The status flag indicating that the parameter list is modified.
     */
    boolean modified = false;

    private ParameterTableModel model;
    private ConditionCellRenderer renderer;

    /**
     * Active mouse dragging flag.<br>
     * Set to 'true' when a mouse press toggled a folder icon,
     * so that mouse motion events are not processed until the button is released.
     */
    private boolean dragging = false;

    /**
     * The maximum number of entries for which the list is printed in full.
     */
    private final static int LIST_LIMIT = 20;

    /**
     * Cached generator handle for the usage in {@linkplain #getGenerator(TemplateParameter)}.
     */
    private FlexQueryCompiler generatorHandle = null;

//--------
// INIT
//--------
    /**
     * Creates the table for template parameter editing.
     */
    ParameterTable(ParametersPanel panel)
    {
        super();
        this.owner = panel;
        context = panel.getApplication();
        document = panel.parameterList;

        // Setup the model
        model = new ParameterTableModel(document);
        setModel(model);
        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(false);
        // Resizing a column takes width only from the next one, so the total width stays fixed.
        setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        setShowGrid(true);
        setRowHeight(18);

        // Setup the icon-renderer for rows
        renderer = new ConditionCellRenderer(this, context.toolIcons.nodeIcon);
        // The renderer registered below applies to every column whose class in the model is
        // ICON_CLASS.
        Class iconClass = FlexQueryTypes.OBJECT_CLASS;

        // Register the Cellrenderer
        setDefaultRenderer(iconClass, renderer);

        // Get the table header and prevent column reordering
        JTableHeader header = getTableHeader();
        header.setResizingAllowed(true);
        // Reordering is disabled because the code addresses columns by fixed index, such as column
        // 0 holding the folder icon in the mouse handlers.
        header.setReorderingAllowed(false);

        // Set the desired column widths
        TableColumnModel colModel = getColumnModel();
        colModel.getColumn(0).setPreferredWidth(260);
        colModel.getColumn(1).setPreferredWidth(260);
        colModel.getColumn(2).setPreferredWidth(70);
        colModel.getColumn(3).setPreferredWidth(20);

        // Make the selection of multiple rows possible
        ListSelectionModel m = getSelectionModel();
        m.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m.addListSelectionListener(this);

        // Attach mouse-handler (popup-menu + unfolding of child structures)
        addMouseListener(this);

        // Setup size
        Dimension d = getPreferredScrollableViewportSize();
        // Leaves room for LIST_LIMIT + 1 rows: with the row height set above, 18 px * 21 = 378 px
        // of viewport height.
        d.height = getRowHeight() * (LIST_LIMIT + 1);
        setPreferredScrollableViewportSize(d);
    }

//-------------------
// LOGIC - SUPPORT
//-------------------
    /**
     * Toggles the folding state of the given node, selects it and scrolls it into view.
     *
     * @param rootNode the tree node whose folding state is toggled
     */
    private void revealEntry(ParameterNode rootNode)
    {
        if (rootNode.isEnabled())
        {
            rootNode.toggleState();
            // The row mapping must be recomputed before visibleIndex is read below, since toggling
            // changes which rows are visible. The data-changed event then lets the table see the
            // new row count before a row is selected.
            model.computeVisibleRows(); // update the row mapping
            model.fireTableDataChanged();

            // Select and scroll
            int index = rootNode.visibleIndex;
            setRowSelectionInterval(index, index); // Select the row
            Rectangle rect = getCellRect(index, 0, true);

            // Include the visible children, if any
            if (rootNode.isCollapsed())
            {
                int rows = model.getRowCount();
                int depth = rootNode.depth;
                // The rows right after the node with a greater depth are its visible subtree. The
                // scan stops at the first row that is not deeper, or at the end of the table.
                for (++index; (index < rows) && (model.getRow(index).depth > depth); index++)
                {
                    rect.add(getCellRect(index, 0, true));
                }
            }
            scrollRectToVisible(rect);
        }
    }

    /**
     * Rebuilds the table model after a change of the parameter list.
     */
    void refreshRows()
    {
        model.rebuild();
        model.fireTableDataChanged();
    }

    /**
     * Returns the data-model entry selected by highlight/selection.
     *
     * @return the selected entry in the tree structure or 'null' if selection empty
     */
    ParameterNode selectedEntry()
    {
        // Look up the model row for the current selection
        int viewIndex = getSelectedRow();
        // getSelectedRow returns the lowest selected row, so with several rows selected these
        // methods report the first one.
        return (viewIndex >= 0) ? model.getRow(viewIndex) : null;
    }

    /**
     * Returns the Parameter belonging to the data-model row selected by highlight/selection.
     *
     * @return the Parameter assigned to selected entry or 'null' if selection empty
     */
    TemplateParameter selectedParameter()
    {
        // Look up the model row for the current selection
        int viewIndex = getSelectedRow();
        return (viewIndex >= 0) ? model.getRow(viewIndex).parameter : null;
    }

    /**
     * Returns the ordinal number of the Parameter belonging to
     * the data-model row selected by highlight/selection.
     *
     * @return the Parameter ordinal or -1
     */
    private int selectedIndex()
    {
        // Look up the model row for the current selection
        int viewIndex = getSelectedRow();
        return (viewIndex >= 0) ? model.getRow(viewIndex).row : -1;
    }

    /**
     * Selects row corresponding to the given Parameter.<br>
     * When the row is outside visible region
     * (because its parents are not expanded),
     * the parents are expanded and the visible rows are recomputed.
     *
     * @param param the Parameter to select
     */
    void selectParameter(TemplateParameter param)
    {
        if (param == null) return;

        // Get the model node describing the parameter and its
        // position in the view
        ParameterNode node = (ParameterNode) param.getUserData();
        // Parameters without a node attached as user data are not in the table and are ignored.
        if (node != null)
        {
            int index = node.visibleIndex;
            // A negative visibleIndex means the row is hidden under a folded ancestor. Every
            // ancestor up to the root is opened, the mapping is recomputed and the index is read
            // again.
            if (index < 0)
            { // open the folder to see the leaf node
                ParameterNode pn = node.parentNode;
                while (pn != null)
                {
                    pn.setState(0); // open the parent folder
                    pn = pn.parentNode;
                }
                model.computeVisibleRows(); // update the row mapping
                model.fireTableDataChanged();
                index = node.visibleIndex;
            } // It is now visible
            setRowSelectionInterval(index, index); // Select the row
            scrollRectToVisible(getCellRect(index, 0, true));
        }
    }

    /**
     * Adds the given Parameters to the selection and scrolls them into view.<br>
     * When requested, the parents of rows outside the visible region
     * are expanded first.
     *
     * @param params     the array of Parameters to select
     * @param updateList if 'true' hidden rows are revealed before selection
     */
    private void selectParameters(TemplateParameter[] params,
            boolean updateList)
    {
        ParameterNode node;
        int index;
        int changes = 0;
        Rectangle rect = null; // Union of the selected cells

        if (updateList)
        { // update the row mapping
            for (int i = 0; i < params.length; i++)
            {
                node = (ParameterNode) params[i].getUserData();
                if (node != null)
                {
                    index = node.visibleIndex;
                    if (index < 0)
                    {
                        changes++;
                        ParameterNode pn = node.parentNode;
                        while (pn != null)
                        {
                            pn.setState(0);
                            pn = pn.parentNode;
                        }
                    }
                }
            }
            // Ancestors of all hidden parameters are opened first, so the mapping is recomputed
            // once for the whole array rather than once per parameter.
            if (changes > 0)
            {
                model.computeVisibleRows();
                model.fireTableDataChanged();
            }
        }

        // Compute intervals
        for (int i = 0; i < params.length; i++)
        {
            node = (ParameterNode) params[i].getUserData();
            if (node != null)
            {
                index = node.visibleIndex;
                if (index >= 0)
                { // It is visible
                    // Intervals are added to the current selection rather than replacing it. After
                    // refreshRows, the data-changed event has cleared the selection, so the added
                    // rows become the whole selection.
                    addRowSelectionInterval(index, index); // extends the list
                    Rectangle r = getCellRect(index, 0, true);
                    if (rect != null)
                    {
                        rect.add(r);
                    } else
                    {
                        rect = r;
                    }
                }
            }
        }
        scrollRectToVisible(rect);
    }

    /**
     * Makes the row with specified ordinal the sole selection point.
     * <p>
     * Assumes up-to-date table model.
     *
     * @param viewIndex the index of the row in the table view to be selected
     */
    private void selectRow(int viewIndex)
    {
        // A negative index means no row, and the call is ignored.
        if (viewIndex >= 0)
        {
            setRowSelectionInterval(viewIndex, viewIndex); // Select the row
            scrollRectToVisible(getCellRect(viewIndex, 0, true));
        }
    }

//---------
// EVENTS
//---------
    /**
     * Ignores mouse motion while a folder toggle is in progress.
     */
    protected void processMouseMotionEvent(MouseEvent e)
    {
        // While a folder icon press is held, drag events are swallowed, so the selection set by
        // revealEntry is not extended.
        if (!dragging)
        {
            super.processMouseMotionEvent(e);
        }
    }

    /**
     * Provides popup-menus for the tree entry actions.<br>
     * Toggles the folding state when the folder icon is clicked.
     * <p>
     *
     * @param e the mouse event received
     */
    public void mousePressed(MouseEvent e)
    {
        // A right-click on an unselected row selects that row alone. A click inside an existing
        // multi-row selection keeps it, so the menu acts on all of those rows. Popup triggers
        // arrive on press or on release depending on the platform, so both handlers check
        // isPopupTrigger.
        if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
        {
            int row = rowAtPoint(e.getPoint());
            if (row >= 0 && !isRowSelected(row))
            {
                setRowSelectionInterval(row, row);
            }
            requestFocus();
            if (e.isPopupTrigger())
            {
                showContextMenu(e);
                return;
            }
        }
        if (SwingUtilities.isLeftMouseButton(e))
        {
            // if the point is on Icon area to the left, reveal/toggle the subsequent entries
            Point p = e.getPoint();
            int row = rowAtPoint(p);
            int column = columnAtPoint(p);
            // View column 0 is model column 0, since column reordering is disabled.
            if (row >= 0 && column == 0)
            {
                ParameterNode node = model.getRow(row);
                if (node.isEnabled() && renderer.hitsIcon(p, row, column, node))
                {
                    revealEntry(node);
                    // This is set after the toggle so that the drag following this press is not
                    // turned into a selection change by JTable; mouseReleased clears it.
                    dragging = true;
                }
            }
        }
    }

    /**
     * Ends a folder toggle and shows the popup menu where it is triggered on release.
     *
     * @param e the mouse event received
     */
    public void mouseReleased(MouseEvent e)
    {
        dragging = false;
        if (e.isPopupTrigger())
        {
            showContextMenu(e);
        }
    }

    public void mouseClicked(MouseEvent e)
    {
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1)
        {
            Point p = e.getPoint();
            int row = rowAtPoint(p);
            int column = columnAtPoint(p);
            ParameterNode node = model.getRow(row);
            // Avoid opening edit on double-click to open Folder.
            if (!node.isEnabled() || !renderer.hitsIcon(p, row, column, node))
            {
                editParameter();
            }
        }
    }

    public void mouseEntered(MouseEvent e)
    {
        // Has no meaning
    }

    public void mouseExited(MouseEvent e)
    {
        // Has no meaning
    }

    private void showContextMenu(MouseEvent e)
    {
        TemplateParameter param;
        int selectionSize = getSelectedRowCount();
        // param is looked up only when exactly one row is selected. The '&&' in the Move items
        // below keeps getPrevSibling and getNextSibling from being called with null.
        boolean oneRowSelected = (selectionSize == 1);

        if (oneRowSelected)
        {
            int viewIndex = getSelectedRow();
            param = (viewIndex >= 0) ? model.getRow(viewIndex).parameter : null;
        } else
        {
            param = null; // no selection or multiple rows selected
        }

        // Setup the menu items 'based on tree content and current selection'
        JPopupMenu popup = new JPopupMenu();

        JMenuItem menuItem = new JMenuItem("New...");
        menuItem.setActionCommand("New...");
        menuItem.addActionListener(this);
        popup.add(menuItem);

        menuItem = new JMenuItem("Edit...");
        menuItem.setActionCommand("Edit...");
        menuItem.addActionListener(this);
        menuItem.setEnabled(oneRowSelected);
        popup.add(menuItem);
        popup.addSeparator();

        menuItem = new JMenuItem("Move Up", context.toolIcons.moveUpIcon);
        menuItem.setActionCommand("Move Up");
        menuItem.addActionListener(this);
        menuItem.setEnabled(oneRowSelected && document.getPrevSibling(param) != null);
        popup.add(menuItem);

        menuItem = new JMenuItem("Move Down", context.toolIcons.moveDownIcon);
        menuItem.setActionCommand("Move Down");
        menuItem.addActionListener(this);
        menuItem.setEnabled(oneRowSelected && document.getNextSibling(param) != null);
        popup.add(menuItem);
        popup.addSeparator();

        menuItem = new JMenuItem("Copy");
        menuItem.setActionCommand("Copy");
        menuItem.addActionListener(this);
        menuItem.setEnabled(selectionSize > 0); // selection is not empty
        popup.add(menuItem);

        menuItem = new JMenuItem("Clone");
        menuItem.setActionCommand("Clone");
        menuItem.addActionListener(this);
        menuItem.setEnabled(oneRowSelected); // can clone only a single selected row
        popup.add(menuItem);

        menuItem = new JMenuItem("Paste");
        menuItem.setActionCommand("Paste");
        menuItem.addActionListener(this);
        // Paste is NOT enabled - when clipboard does not contain compatible entries
        menuItem.setEnabled(context.getSelection().anyMatch(this));
        popup.add(menuItem);
        popup.addSeparator();

        menuItem = new JMenuItem("Delete");
        menuItem.setActionCommand("Delete");
        menuItem.addActionListener(this);
        menuItem.setEnabled(selectionSize > 0); // selection is not empty
        popup.add(menuItem);
        popup.addSeparator();

        menuItem = new JMenuItem("Preview...");
        menuItem.setActionCommand("Preview...");
        menuItem.addActionListener(this);
        popup.add(menuItem);

        SwingUtils.showPopup(popup,
                e.getComponent(), e.getX(), e.getY());
    }

//----------
// ACTIONS
//----------
    /**
     * Dispatches the commands of the popup menu.
     *
     * @param e the event to be processed
     */
    public void actionPerformed(ActionEvent e)
    {
        String action = e.getActionCommand();
        if (action == "New...") // insert after current
        {
            newParameter();
        } else if (action == "Edit...")
        {
            editParameter();
        } else if (action == "Clone")
        {
            cloneSelected();
        } else if (action == "Copy")
        {
            copySelected();
        } else if (action == "Paste")
        {
            pasteParameters();
        } else if (action == "Delete") // delete selected
        {
            deleteSelected();
        } else if (action == "Move Up")
        { // Swap selected Parameter with previous
            moveSelected(true);
        } else if (action == "Move Down")
        { // Swap selected Parameter with next
            moveSelected(false);
        } else if (action == "Preview...")
        {
            owner.showParametersDialog(2, true);
        }
    }

    /**
     * Appends the quoted display names of the parameters in the vector, one per line.
     * Lists longer than {@code LIST_LIMIT} are shortened to their first and last halves of the limit.
     *
     * @param text  a StringBuffer to append to
     * @param param a Vector of TemplateParameter objects representing the list
     */
    void appendParameterNames(StringBuffer text, Vector param)
    {
        TemplateParameter p;

        int size = param.size();
        int i = 0;
        if (size > LIST_LIMIT)
        { // list up to the limit
            // Example with LIST_LIMIT 20 and 50 entries: indices 0 to 9 are listed, then ". . .",
            // then indices 40 to 49. With 21 entries, index 10 is the one left out. Each name is
            // preceded by a newline, so the list starts on a new line after the caller's header.
            for (int limit = LIST_LIMIT / 2; i < limit; ) // i < limit
            {
                text.append('\n');
                p = (TemplateParameter) param.get(i++);
                text.append('\'').append(p.getDisplayName()).append('\'');
            }
            text.append('\n');
            text.append(". . .");
            // Size minus 10 makes the common loop below list only the last ten entries.
            i = size - (LIST_LIMIT / 2); // show last limit/2
        }
        for (; i < size; ) // list all entries (or last limit/2)
        {
            text.append('\n');
            p = (TemplateParameter) param.get(i++);
            text.append('\'').append(p.getDisplayName()).append('\'');
        }
    }

    /**
     * Creates a new TemplateParameter and inserts it after the selected one.
     */
    void newParameter()
    {
        TemplateParameter selected = null;
        TemplateParameter newParam = new TemplateParameter();

        selected = selectedParameter();
        if (selected != null)
        { // generate unique name after selected
            // Without a selection, the parameter keeps the name given by its constructor.
            newParam.setDisplayName(document.uniqueName(selected.getDisplayName()));
        }
        document.insertAfter(selected, newParam);
        document.sortAndReindex();

        refreshRows();
        selectParameter(newParam);

        // Create dialog for parameter editing
        context.setQueryContext(getGenerator(newParam));
        TemplateParameterDialog pDialog = new TemplateParameterDialog(this, newParam);
        pDialog.show();
        context.setQueryContext(null);
        // When the dialog was not applied, the inserted parameter is removed again and the
        // previous selection restored. selectParameter ignores null, so nothing is selected if
        // nothing was before.
        if (!pDialog.isApplied())
        { // cancelled
            document.removeParam(newParam);
            refreshRows();
            selectParameter(selected);
        }
        requestFocus(); // return the focus to the table
    }

    /**
     * Opens a {@linkplain TemplateParameterDialog} basing on selection.
     */
    void editParameter()
    {
        TemplateParameter selected = selectedParameter();
        if (selected != null)
        {
            context.setQueryContext(getGenerator(selected));
            new TemplateParameterDialog(this, selected).show();
            context.setQueryContext(null);
            requestFocus();
        }
    }

    /**
     * Applies the changes performed in the ParameterDialog.<br>
     * If needed reorders the list, updates the table rows and selection.
     *
     * @param param       original selected TemplateParameter (will be renamed)
     * @param userName    the new name of the initially selected TemplateParameter
     * @param typeChanged whether the parameter type was changed
     */
    void updateParameter(TemplateParameter param, String userName, boolean typeChanged)
    {
        // The ordinal is read before renaming, because renaming and sorting may move the
        // parameter; the comparison below detects that move.
        int curIndex = selectedIndex();

        int changes = document.renameParam(param, userName, typeChanged);
        // sortAndReindex must stay on the left of the '||' so that it always runs. If the operands
        // were swapped, a rename with changes > 1 would skip the sort. needUpdate is true when
        // sorting moved something or renameParam reported more than one change.
        boolean needUpdate = document.sortAndReindex() || (changes > 1);
        if (curIndex != document.indexOf((TemplateOptions) param) || needUpdate)
        { // either order changed; or references were updated
            refreshRows();
            selectParameter(param);
        } else
        { // same order and index
            // With the same position and no extra changes, only this row is repainted and the
            // selection stays. Buttons are updated here because no selection event fires.
            int viewIndex = getSelectedRow();
            model.fireTableRowsUpdated(viewIndex, viewIndex);
            owner.updateButtons();
        }
        modified = true;
    }

    /**
     * Creates a clone of selected parameter (or of all parameters of an expanded folder)
     * and inserts it after the selected one.
     */
    void cloneSelected()
    {
        TemplateParameter[] params;

        // Get the node which is selected
        ParameterNode node = selectedEntry();
        if (node == null) return;

        // An enabled, expanded node stands for a folder, and its whole subtree is cloned. Any
        // other node clones just its own parameter under a unique name.
        if (node.isEnabled() && node.isExpanded())
        { // folder - duplicate fully expanded COMPLETE SUBTREE
            Vector vector = new Vector();

            int count = document.collectUnder(vector, node.getName());

            // Clone and insert
            params = new TemplateParameter[count];
            for (int i = 0; i < count; i++)
            {
                params[i] = (TemplateParameter) ((TemplateParameter) vector.get(i)).clone();
            }
            // node.row is the folder row's ordinal, so the clones are inserted right after it.
            // false is the same flag that paste passes as allowOverwrite.
            document.addAll(node.row + 1, params, false);
            document.sortAndReindex();
            refreshRows();
            selectParameters(params, false); // do not update the list again
        } else
        { // selected node is Parameter
            TemplateParameter selected = node.parameter;
            TemplateParameter newParam = (TemplateParameter) selected.clone();

            // generate unique name
            newParam.setDisplayName(document.uniqueName(selected.getDisplayName()));
            document.insertAfter(selected, newParam);

            // Refresh tree
            document.sortAndReindex();
            refreshRows();
            selectParameter(newParam);
        }
        requestFocus();
        modified = true;
    }

    /**
     * Copies the selected parameters to the selection buffer.
     */
    void copySelected()
    {
        ParameterNode node;
        TemplateParameter param;
        ParamList dataRoot;
        Vector vector = null;

        int[] indices = getSelectedRows();
        SelectionState selection = context.getSelection();

        // The previous clipboard content is discarded before the clones of this selection are
        // added.
        selection.reset();
        selection.setContext(context);

        for (int i = 0; i < indices.length; i++)
        {
            node = model.getRow(indices[i]);
            if (node.isEnabled() && node.isExpanded())
            { // folder - copy fully expanded COMPLETE SUBTREE
                if (vector == null)
                { // lazy
                    vector = new Vector();
                }
                dataRoot = document;
                int count = dataRoot.collectUnder(vector, node.getName());
                for (int k = 0; k < count; k++)
                {
                    param = (TemplateParameter) vector.get(k);
                    selection.add(param.clone());
                }
                // collectUnder appends to the vector, and the loop above reads indices 0 to
                // count-1, so the vector must be empty before the next folder is collected.
                vector.clear();
            } else
            { // selected node is Parameter (either 'disabled' or not expanded)
                param = node.parameter;
                selection.add(param.clone());
            }
        }
        owner.updatePasteButton();
    }

    /**
     * Pastes to selected position from clipboard all available parameters.
     */
    void pasteParameters()
    {
        // Check whether the clipboard content can be pasted here
        if (!context.checkStockChanges(this)) return;

        // Parameters from the clipboard
        Vector paramBucket = context.getSelection().filter(this);

        // Check for existence of paramBucket parameters
        Vector existingOnly = new Vector(); // already existing parameters
        int count = paramBucket.size();
        for (int i = 0; i < count; i++)
        {
            TemplateParameter param = (TemplateParameter) paramBucket.get(i);
            if (document.containsName(param.getDisplayName()))
            { // existing parameter name
                existingOnly.add(param);
            }
        }

        // Ask how to replace already existing parameters
        boolean allowOverwrite = false;
        // Yes passes true as allowOverwrite to addAll, and No passes false; the dialog text states
        // what each choice does to a duplicate name.
        int size = existingOnly.size();
        if (size > 0)
        {
            StringBuffer text = new StringBuffer(); // message template
            if (size == 1)
            {
                text.append("1 parameter to be pasted already exists:\n\n");
                text.append(((TemplateParameter) existingOnly.firstElement()).getDisplayName());
                text.append("\n\nWould you like to replace the existing parameter?");
                text.append("\n(Yes - replace, No - paste under a modified name)");
            } else
            {
                Messages.appendFormat(text, "%1% parameters to be pasted already exist:\n",
                        String.valueOf(size));
                appendParameterNames(text, existingOnly);
                text.append("\n\nWould you like to replace the existing parameters?");
                text.append("\n(Yes - replace, No - paste under modified names)");
            }
            int yesNoOption = JOptionPane.showConfirmDialog(owner,
                    text.toString(), "Confirmation",
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Both Cancel and closing the dialog end the paste before anything is inserted.
            switch (yesNoOption)
            {
                case JOptionPane.YES_OPTION:
                    allowOverwrite = true;
                    break;
                case JOptionPane.NO_OPTION:
                    allowOverwrite = false;
                    break;
                case JOptionPane.CANCEL_OPTION:
                default:
                    return;
            }
        }

        // Clone and insert
        TemplateParameter[] params = new TemplateParameter[count];
        for (int i = 0; i < count; i++)
        {
            params[i] = (TemplateParameter) ((TemplateParameter) paramBucket.get(i)).clone();
        }

        // selectedIndex returns the ordinal of the first selected row, so the parameters go right
        // after it. With no selection it returns -1, and the paste starts at position 0.
        int viewIndex = selectedIndex() + 1;
        if (viewIndex <= 0) viewIndex = 0;
        document.addAll(viewIndex, params, allowOverwrite);
        document.sortAndReindex();

        // Refresh tree while showing the new inserted parameters
        refreshRows();
        selectParameters(params, false);
        requestFocus();
        modified = true;
    }

    /**
     * Deletes the Parameters currently highlighted/selected in the TreeTable.
     */
    void deleteSelected()
    {
        ParameterNode node;

        int[] indices = getSelectedRows();
        Vector vector = new Vector(); // of TemplateParameter

        for (int i = 0; i < indices.length; i++)
        {
            node = model.getRow(indices[i]);
            if (node.isEnabled() && node.isExpanded())
            { // folder - delete fully expanded COMPLETE SUBTREE
                ParamList dataRoot = document;
                // collectUnder appends to the same vector, so parameters from all selected rows
                // accumulate into one list for the prompt and the removal.
                dataRoot.collectUnder(vector, node.getName());
            } else
            { // selected node is Parameter (either 'disabled' or not expanded)
                vector.add(node.parameter);
            }
        }
        int size = vector.size();

        // Ask for confirmation
        StringBuffer text = new StringBuffer();
        Messages.appendFormat(text, "%1% parameter(s) will be deleted:\n",
                String.valueOf(size));
        appendParameterNames(text, vector);
        text.append('\n').append('\n');
        text.append("Would you like to continue?");
        int response = JOptionPane.showConfirmDialog(owner,
                text.toString(), "Confirmation",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (response != JOptionPane.YES_OPTION)
        { // NO or CLOSE/ESC
            return;
        } // INVARIANT: continue with deletion

        // Remove selection (and all unselected children in selected folders)
        TemplateParameter param;
        for (int i = 0; i < size; i++)
        {
            param = (TemplateParameter) vector.get(i);
            document.removeParam(param);
        }
        // The order of the remaining parameters does not change, so reindexing without sorting is
        // enough.
        document.reindex();

        // Update tree structure
        refreshRows();
        modified = true;

        // Select first node near that one where selection started
        int viewIndex = indices[0];
        if (viewIndex >= model.getRowCount())
        {
            viewIndex = model.getRowCount() - 1;
        }
        if (viewIndex >= 0)
        {
            selectRow(viewIndex);
            requestFocus();
        }
    }

    /**
     * Moves selected parameter to the other position (swaps positions).
     * <p>
     * Button enablement is determined by {@link #valueChanged(javax.swing.event.ListSelectionEvent)}.
     *
     * @param up the flag indicating the direction: 'true'=up, 'false'=down
     */
    void moveSelected(boolean up)
    {
        TemplateParameter selected = selectedParameter();
        if (selected == null) return;

        // Swap index
        TemplateParameter nearby = ((up) ?
                document.getPrevSibling(selected) : document.getNextSibling(selected));
        // Swapping the two ordinals and then sorting moves the parameter by one sibling. The popup
        // enables Move Up and Move Down only for a single row with a sibling in that direction, so
        // nearby is expected to be non-null.
        int index = selected.getIndex();
        selected.setIndex(nearby.getIndex());
        nearby.setIndex(index);

        // Refresh rows and select
        document.sortAndReindex();
        refreshRows();
        selectParameter(selected);
        requestFocus();
        modified = true;
    }

//--------------------
// ListSelectionListener
//--------------------
    public void valueChanged(ListSelectionEvent e)
    {
        // The super call keeps JTable's own handling of the selection change, such as repainting
        // the changed rows.
        super.valueChanged(e);
        owner.updateButtons(); // notify each selection-change
    }

//----------------
// Selectable
//----------------
    public boolean accepts(Object data)
    {
        // The clipboard selection uses this to filter and match entries for this table; only
        // TemplateParameter instances are accepted.
        return data instanceof TemplateParameter;
    }

//----------------
// INTERNAL
//----------------
    /**
     * Returns the {@code Generator} (see {@link #generatorHandle})
     * made-up of {@link ParameterGenerator}.
     */
    private FlexQueryCompiler getGenerator(TemplateParameter pending)
    {
        // The generator is created once on first use and then reused. The same ParameterGenerator
        // serves as both template context and GOM context, and it keeps the parameter list given
        // at creation.
        if (generatorHandle == null)
        {
            generatorHandle = context.getTypeRegistry().createCompiler(GOMContext.CLASS);
            ParameterGenerator generator = new ParameterGenerator(document);
            generatorHandle.attachParamContext(generator);
            generatorHandle.attachContext(generator);
        }

        // Set the parameter to be the default reference when it's the empty reference
        ParameterGenerator generator = (ParameterGenerator) generatorHandle.getGenContext();
        generator.setPendingParameter(pending);

        return generatorHandle;
    }

    /**
     * Generator context that resolves parameter references against the edited parameter list;
     * an empty reference resolves to the pending parameter.
     */
    private static final class ParameterGenerator
            extends DefaultGOMContext
    {
        private ParamList document;
        private TemplateParameter pendingParameter = null;

        ParameterGenerator(ParamList document)
        {
            this.document = document;
        }

        void setPendingParameter(TemplateParameter pending)
        {
            pendingParameter = pending;
        }

        /**
         * Returns the template that owns the parameter list.
         *
         * @return the template being edited
         */
        public Template getTemplate()
        {
            return document.getOwner();
        }

        /**
         * Resolves the given parameter reference and returns TemplateParameter instance
         * pointed to (if exists).
         *
         * @param id the identifier of the parameter
         * @return the parameter found for the given identifier
         */
        public TemplateOptions getParameter(String id)
        {
            // An empty id resolves to the pending parameter when one is set; otherwise it is
            // looked up in the list like any other id. id must not be null.
            if (id.length() == 0 && pendingParameter != null)
            {
                return pendingParameter;
            }
            return document.getParam(id);
        }

        /**
         * Returns 'true' if it is a dynamic generator, false otherwise.
         *
         * @return 'false'
         */
        public boolean isEvaluating()
        {
            return false;
        }

        /**
         * Returns the value for the given key.
         *
         * @param source the key
         * @return 'null' always
         */
        public Object getValue(String source)
        {
            return null;
        }
    }
}
