/*
 * Builds the editing view for one area item: a row whose extra component is a RowsPanel over the
 * item's area list, framed on its right and bottom edges by a dark line. The view also serves as
 * that panel's EditorView, giving it a width, a minimum height, colors, mouse handlers and the
 * edit flags that decide its focus border. Resizing the panel, or a call to refreshLayout from
 * RowsPanel.updateLayout, fires a node change so the tree lays out again. applyEdit compares the
 * cached area type with the current one to choose between resetting the parent node and refreshing
 * the rows.
 */
package com.syrenix.ui;

import com.syrenix.element.AreaContainer;
import com.syrenix.element.Area;
import com.syrenix.element.TemplateElement;
import com.syrenix.element.Section;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.SwingUtils.InsetBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;

final class AreaRowView extends ItemRowBox implements ComponentListener, EditorView
{
    private RowsPanel rows;
    /**
     * Area type cached when the rows panel is built; applyEdit compares it with the current type
     * and then stores the new one.
     */
    private int areaType;

    AreaRowView(AreaNodeView snode)
    {
        super(snode);
    }

    @Override
    protected Component createExtraComponent()
    {
        AreaContainer area = (AreaContainer) getDataItem();
        Area items = area.getAreaList();

        areaType = area.getType();

        rows = new RowsPanel(this, items);

        // set a border framing the display panel.
        rows.setBorder(BorderFactory.createCompoundBorder(new InsetBorder(new Insets(0, 0, 1, 1))
        {

            @Override
            public void paintBorder(Component comp, Graphics g, int x, int y, int w, int h)
            {
                // Translating lets the lines use border-local coordinates; the inverse translate
                // restores the Graphics for later painting, and the one-pixel right and bottom
                // insets reserve the space these lines use.
                g.translate(x, y);
                g.setColor(AreaRowView.this.getContext().colors.borderDark);
                g.drawLine(w - 1, 0, w - 1, h - 1);
                g.drawLine(0, h - 1, w - 1, h - 1);
                g.translate(-x, -y);
            }
        }, rows.getBorder()));

        // Resize events from the rows panel reach componentResized, which fires a node change.
        rows.addComponentListener(this);

        return rows;
    }

    RowsPanel getRowsPanel()
    {
        return rows;
    }

    @Override
    protected void applyOption(boolean ascontent)
    {
        // Exactly one of the content view and the rows panel is visible at a time.
        contentView.setVisible(ascontent);
        extraComponent.setVisible(!ascontent);
    }

    @Override
    void repaintView()
    {
        super.repaintView();

        if (extraComponent.isVisible())
        {
            repaint();
        }
    }

    public void componentResized(ComponentEvent e)
    {
        node.fireNodeChanged();
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    public void componentShown(ComponentEvent e)
    {
    }

    public void componentHidden(ComponentEvent e)
    {
    }

    public ModelHolder getPalette()
    {
        return (ModelHolder) node;
    }

    public HostWindow getRootView()
    {
        return controller;
    }

    public TreeModel2 getZoomModel()
    {
        return controller.getTree();
    }

    public MouseListener getMouseHandler()
    {
        return contentView;
    }
    public MouseMotionListener getMouseMotionHandler()
    {
        return contentView;
    }

    /**
     * RowsPanel uses this as its preferred width: the context's content width minus this view's
     * left and right insets, e.g. 500 - (4 + 4) = 492.
     */
    public int getCursorMode()
    {
        Insets in = getInsets();
        return getContext().getContentWidth() - (in.left + in.right);
    }

    public int getGridSize()
    {
        // RowsPanel uses this as its minimum preferred height and draws its dashed line only while
        // the rows' total height + 3 stays below it, e.g. rows totalling 30 give 33 < 38, so the
        // line shows.
        return 38;
    }

    public Color getBackgroundColor()
    {
        // Returning null makes RowsPanel fall back to the context's background color.
        return null;
    }

    public boolean isEditable()
    {
        // Returning true makes RowsPanel install its one-pixel border; whether that border paints
        // depends on isReadOnly below.
        return true;
    }
    public boolean isReadOnly()
    {
        return node.isEditable();
    }

    /**
     * Walks from the data item up through every ancestor and adds to the given insets in place for
     * each Section. Values build up across ancestors: a type 16 section whose left measure
     * converts to 10 adds 24 + 10 = 34 to the left inset. Type 18 adds the 24 only when its flag
     * is set, type 12 adds nothing, and other types contribute only when their maximum child count
     * is 2, 9 or 10.
     */
    public void setMargins(java.awt.Insets insets)
    {
        LengthUnit funit = getContext().getUnit();

        for (TemplateElement owner = getDataItem(); owner != null; owner = owner.getParent())
        {
            if (owner instanceof Section)
            {
                Section section = (Section) owner;
                int type = section.getType();

                switch (type)
                {
                    case 12:
                        break;

                    case 16:
                    case 18:

                        if (type == 16 || section.hasFlag(153092101))
                        {
                            insets.left += 24;
                        }

                        insets.left += funit.toInchesInt(section.getMeasure(153092097));
                        insets.right += funit.toInchesInt(section.getMeasure(153092098));
                        break;

                    default:
                        switch (section.getMaxChildCount())
                        {
                            case 2:
                            case 9:
                            case 10:

                                if (section.hasFlag(236978179))
                                {
                                    insets.left += 24;
                                }
                                else
                                {
                                    insets.left += funit.toInchesInt(section.getMeasure(236978177));
                                    insets.right += funit.toInchesInt(section.getMeasure(236978178));
                                }
                                break;
                        }
                }
            }
        }
    }

    public void refreshLayout()
    {
        // The controller is reset before the node change is fired.
        getController().reset();
        node.fireNodeChanged();
    }

    @Override
    void applyEdit(boolean byUser)
    {
        // The cached type is replaced before branching, so the next edit compares against this
        // one.
        int oldType = areaType;
        areaType = ((AreaContainer) getDataItem()).getType();

        if (areaType != oldType &&
            (areaType == 12 || oldType == 12))
        {
            // switching to or from type 12 resets the parent node.
            ((ModelHolder) node).getParent2().reset();
        }
        else
        {
            // re render with the new appearance.
            super.applyEdit(byUser);
            // Recolors the panel, sets each row selected, then runs updateLayout, which calls back
            // into refreshLayout.
            rows.resetRows();
        }
    }

    @Override
    void refreshIfElement()
    {
        // Calls onActivate on each row, last to first.
        rows.collapseAll();
    }

    @Override
    void refreshIfBlock()
    {
        // Calls onDeactivate on each row, last to first.
        rows.expandAll();
    }
}
