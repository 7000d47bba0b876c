package com.syrenix.ui;

import com.syrenix.element.StyledElement;
import com.syrenix.section.AreaList;
import com.syrenix.element.BaseElement;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.util.StackLayout;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.SwingUtils.InsetBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**

<h4>RowsPanel</h4>

Panel showing the rows of an area list.
*/

class RowsPanel extends JPanel implements ActionListener
{
    private EditorView owner;
    private AreaList area;
    private JPanel panel; // holds the child cell views.
    Color dividerColor;
    /**
     * Sum of the preferred heights of all row cells. The dashed filler line reads it, and
     * updateLayout recomputes it.
     */
    private int totalHeight;

    RowsPanel(EditorView owner, AreaList area)
    {
        super(new BorderLayout());
        this.owner = owner;
        this.area = area;

        updateColors();

        panel = new JPanel(new StackLayout(0, 3));
        panel.setOpaque(false);

        // Rows sit in North so they keep their preferred height, and the filler added in Center
        // takes the remaining space.
        add(panel, "North");
        totalHeight = 0;

        // One row is made per item, in list order, so panel component i shows area item i. The
        // insert, move and remove methods keep these two orders in step.
        for (Enumeration it = area.getItems().elements(); it.hasMoreElements();)
        {
            AreaRowView2 comp = createRow((StyledElement) it.nextElement());
            CellView cell = comp.getRenderer();

            panel.add(cell.getComponent());

            // rows start unselected.
            comp.setSelected(false);
            totalHeight += cell.getComponent().getPreferredSize().height;
        }

        addMouseListener(owner.getMouseHandler());
        addMouseMotionListener(owner.getMouseMotionHandler());

        // comp draws a thin dashed line below the rows while their total height stays under the grid size.
        JComponent comp = new JComponent()
        {
            private boolean hasLine = false;

            @Override
            public Dimension getPreferredSize()
            {
                Dimension size = new Dimension();

                // The line appears only when there is at least one row and the rows plus 3 stay
                // under the grid size. With a grid of 38, rows of 30 give 33 and draw the line;
                // rows of 35 give 38 and draw none. hasLine is set here and read in
                // paintComponent, so painting follows the last size query.
                if (totalHeight > 0 && totalHeight + 3 < RowsPanel.this.owner.getGridSize())
                {
                    hasLine = true;
                    size.height = 2;
                }
                else
                {
                    hasLine = false;
                    size.height = 0;
                }

                return size;
            }

            @Override
            protected void paintComponent(Graphics g)
            {
                if (hasLine)
                {
                    g.setColor(RowsPanel.this.dividerColor);
                    SwingPainter.paintHorizontalDashes(g, 0, 0, getSize().width, 1);
                }
            }
        };

        if (this.owner.isEditable())
        {
            setBorder(new InsetBorder(new Insets(1, 1, 1, 1))
            {

                @Override
                public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
                {
                    // The focus rectangle is drawn only when the owner's isReadOnly() returns
                    // true.
                    if (RowsPanel.this.owner.isReadOnly())
                    {
                        g.setColor(RowsPanel.this.owner.getContext().colors.focusColor);
                        g.drawRect(x, y, x + w - 1, y + h - 1);
                    }
                }
            });
        }

        // The filler forwards mouse events too, so clicks below the rows reach the same handlers
        // as the panel.
        comp.addMouseListener(owner.getMouseHandler());
        comp.addMouseMotionListener(owner.getMouseMotionHandler());

        add(comp, "Center");
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();

        if (size != null)
        {
            // limit the height of each area to a minimum
            int maxheight = owner.getGridSize();

            // The width always comes from the owner. The height is at least the grid size: content
            // of 20 becomes 38, while 60 stays 60.
            size = new Dimension(owner.getCursorMode(), Math.max(size.height, maxheight));
        }

        return size;
    }

    EditorView getOwner()
    {
        return owner;
    }

    int getInnerWidth()
    {
        Insets in = getInsets();
        return owner.getCursorMode() - (in.left + in.right);
    }

    private void updateColors()
    {
        // set the background color first
        Color bg = owner.getBackgroundColor();

        if (bg == null)
        {
            bg = owner.getContext().colors.background;
        }

        setBackground(bg);

        // set the divider color.
        int lum = SwingUtils.luminance(bg);
        // Very light backgrounds (luminance above 0xEE) get a 0xCC gray divider; all others get
        // white.
        int col = (lum > 0xEE ? 0xCC : 0xFF);

        dividerColor = new Color(col, col, col);
    }

    ModelHolder getAreaControl()
    {
        return SwingPainter.findEnclosingNode(getOwner().getPalette());
    }

    void updateLayout()
    {
        totalHeight = 0;

        for (int i = panel.getComponentCount(); --i >= 0;)
        {
            // Each cell is revalidated before its preferred height is read, so the sum reflects
            // the new layout.
            CellView cell = (CellView) panel.getComponent(i);

            // notify the cell of a change in the layout.
            cell.getComponent().revalidate();
            totalHeight += cell.getComponent().getPreferredSize().height;
        }

        // Revalidate this panel first, then let the owner propagate the new size up to its tree
        // node.
        revalidate();
        owner.refreshLayout();
    }

    void resetRows()
    {
        updateColors();

        for (int i = panel.getComponentCount(); --i >= 0;)
        {
            CellView cell = (CellView) panel.getComponent(i);

            // simply change the mode of each cell view.
            cell.getRowView().setSelected(true);
        }

        updateLayout();
    }

    public void refresh()
    {
        resetRows();
    }

    void collapseAll()
    {
        // collapse all cell view layouts
        for (int i = panel.getComponentCount(); --i >= 0;)
        {
            CellView cell = (CellView) panel.getComponent(i);
            cell.getRowView().onActivate();
        }
    }
    void expandAll()
    {
        for (int i = panel.getComponentCount(); --i >= 0;)
        {
            CellView cell = (CellView) panel.getComponent(i);
            cell.getRowView().onDeactivate();
        }
    }

    AppContext getTheme()
    {
        return owner.getContext();
    }

    public HostWindow getSelectionModel()
    {
        return owner.getRootView();
    }

    TreeModel2 getRowModel()
    {
        return owner.getZoomModel();
    }

    AreaList getAreaModel()
    {
        return area;
    }

    int getRowCount()
    {
        return panel.getComponentCount();
    }

    /**

    Creates a new Row View from the specified document item.
    @param item the document item.
    @return the newly created row view.
    */

    AreaRowView2 createRow(StyledElement item)
    {
        AreaRowView2 row;

        switch (item.getTypeIndex())
        {
            case 6:
                row = new ControlPanel();
                break;

            case 7:
                row = new SeparatorPanel();
                break;

            case 8:
                row = new RowHeightPanel();
                break;

            default:
                row = null;
        }

        row.bind(this, item);

        return row;
    }

    /**

    Creates a new Row View and sets its new mode.
    @param item the document item.
    @param selected the value for the row's new mode.
    @return the newly created row view.
    */

    AreaRowView2 createRowSelected(StyledElement item, boolean selected)
    {
        AreaRowView2 row = createRow(item);
        // The mode is set after bind, on the fully created row.
        row.newMode = selected;

        return row;
    }


    void insertRow(AreaRowView2 row, int index)
    {
        // This only adds the view. The caller must already have put the item into the area list at
        // the same index.
        panel.add(row.getRenderer().getComponent(), index);

        // At depths 4 and 12, a control row (type index 6) resets the enclosing node instead of
        // being deselected. Every other row is deselected.
        switch (area.getDepth())
        {
            case 4:
            case 12:
            {
                if (row.getDocument().getTypeIndex() == 6)
                {
                    getAreaControl().reset();
                    break;
                }

                // otherwise fall through
            }

            default:
                row.setSelected(false);
        }

        updateLayout();
    }

    void removeRow(AreaRowView2 row)
    {
        // The view and the list item are both removed, and the model is marked changed.
        panel.remove(row.getRenderer().getComponent());
        area.remove(row.getArea());
        getTheme().markChanged();

        switch (area.getDepth())
        {
            case 4:
            case 12:
            {
                getAreaControl().reset();
                break;
            }
        }

        updateLayout();
    }

    // moves the specified row to the specified location.

    void moveRow(AreaRowView2 row, int index)
    {
        // The index counts positions after removal in both the panel and the list, so they stay
        // aligned. Moving the row at 1 to 3 among 5 rows puts it at position 3 of the 4 remaining.
        panel.remove(row.getRenderer().getComponent());
        panel.add(row.getRenderer().getComponent(), index);
        area.remove(row.getArea());
        area.insertAt(index, (BaseElement) row.getArea());
        getTheme().markChanged();

        switch (area.getDepth())
        {
            case 4:
            case 12:
            {
                getAreaControl().reset();
                break;
            }
        }

        updateLayout();
        row.scrollToVisible();
    }

    void duplicateRow(AreaRowView2 row)
    {
        // duplicate the specified area;
        int index = row.getIndex() + 1;
        StyledElement copy = (StyledElement) row.getArea().copy();

        area.insertAt(index, (BaseElement) copy);
        getTheme().markChanged();

        // create a new row view for the duplicate
        row = createRow(copy);
        insertRow(row, index);

        row.getRenderer().refresh();
        row.scrollToVisible();
    }



    // insert a copy of the item selected in the tree right after the selected row
    void insertRowAfterSelected()
    {
        if (getTheme().canInsert())
        {
            int index;
            // With no row or cell selected, the copy goes to the top.
            Selectable obj = getSelectionModel().getSelection();

            if (obj instanceof CellView)
            {
                index = ((CellView) obj).getRowView().getIndex() + 1;
            }

            else if (obj instanceof AreaRowView2)
            {
                // display area are also just cell/rows: add the copy below the current.
                index = ((AreaRowView2) obj).getIndex() + 1;
            }

            else
            {
                index = 0;
            }

            // copy the currently selected item in the tree and make a row view of the copy.

            StyledElement copy = (StyledElement) getTheme().getTree().getSelectedAttribute();

            // The row holds the result of copy(), not the object selected in the tree.
            copy = (StyledElement) copy.copy();
            area.insertAt(index, (BaseElement) copy);
            getTheme().markChanged();

            // create a new row view for the duplicate
            AreaRowView2 row = createRow(copy);
            insertRow(row, index);

            row.getRenderer().refresh();
            row.scrollToVisible();
        }
    }


    /**

    Returns a JMenu containing one menu item for each known document sub item type.
    */
    JMenu createMenu(String prefix)
    {
        JMenu menu = new JMenu(prefix);

        for (int i = 0; i < BaseElement.menuTypes.length; i++)
        {
            // menuTypes picks which types appear. Labels are indexed by type, not by position i.
            int type = BaseElement.menuTypes[i];
            String name = BaseElement.menuLabels[type];
            JMenuItem item = new JMenuItem(name, owner.getContext().colors.getIcon(type));

            menu.add(item);

            // The component type is read back in actionPerformed. The action command is the menu
            // title, so only menus titled "New Area Row" or "New Sibling Area Row" create rows.
            item.putClientProperty("compType", ArrayUtil.toInteger(type));
            item.setActionCommand(prefix);
            item.addActionListener(this);
        }

        return menu;
    }

    /**
    Called when any action event (a press on a menu item) has taken place. <BR>
    When the item defines a child area, the corresponding row is created. <BR>

    */

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();

        if (cmd.equals("New Area Row") || cmd.equals("New Sibling Area Row"))
        {
            Object source = e.getSource();
            int type = ((Integer) ((JMenuItem) source).getClientProperty("compType")).intValue();

            addRow(type, cmd);
        }
        else if (cmd.equals("Resize Controls"))
        {
            resizeControls();
        }
    }

    private void addRow(int type, String title)
    {
        int index;
        Selectable obj = getSelectionModel().getSelection();

        if (obj instanceof CellView)
        {
            index = ((CellView) obj).getRowView().getIndex() + 1;
        }
        else if (obj instanceof AreaRowView2)
        {
            // display area are also just cell/rows: add the new item below the current.
            index = ((AreaRowView2) obj).getIndex() + 1;
        }
        else
        {
            // no row selected: insert at the top.
            index = 0;
        }

        // The item enters the area list first and the view second, matching insertRow's
        // precondition.
        StyledElement item = getTheme().createArea(type);

        area.insertAt(index, (BaseElement) item);
        getTheme().markChanged();

        // create a new row view for the new item
        AreaRowView2 row = createRowSelected(item, true);

        row.onInit();
        row.setSelected(false);

        insertRow(row, index);

        row.getRenderer().refresh();
        row.scrollToVisible();

        // The per-type flag arrays are indexed by the component type from the menu item.
        if (Flags.openPropertiesOnAdd[type])
        {
            row.openProperties();
        }

        if (!Flags.keepNewMode[type])
        {
            row.newMode = false;
        }
    }

    void addPopupItems(JPopupMenu popup)
    {
        JMenuItem item = new JMenuItem("Resize Controls");

        popup.add(item);
        item.setActionCommand("Resize Controls");
        item.addActionListener(this);

        boolean hasControls = false;

        // "Resize Controls" is enabled only if some control panel holds at least one control. The
        // loop stops at the first match.
        for (int i = panel.getComponentCount(); --i >= 0;)
        {
            CellView crv = (CellView) panel.getComponent(i);
            AreaRowView2 arv = crv.getRowView();

            if (arv instanceof ControlPanel &&
                ((ControlPanel) arv).getControlCount() > 0)
            {
                hasControls = true;
                break;
            }
        }

        item.setEnabled(hasControls);
    }

    private void resizeControls()
    {
        for (int i = 0, count = panel.getComponentCount(); i < count; i++)
        {
            CellView crv = (CellView) panel.getComponent(i);
            AreaRowView2 arv = crv.getRowView();

            if (arv instanceof ControlPanel)
            {
                ((ControlPanel) arv).resizeControls();
            }
        }
    }
}
