package com.syrenix.ui;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree with tooltips for its cells. The tooltip comes from the cell value
 * or the renderer if either implements the CellRenderer interface; otherwise,
 * for a cell that is not fully visible, from the rendering component.
**/
public class ReferenceTree extends JTree {

    public ReferenceTree() {}
    public ReferenceTree(TreeModel model) {
        super(model);
    }

    /** Registers or unregisters the component with the tooltip manager. */
    public void setAutoExpand(boolean enabled)
    {
        // getToolTipText(MouseEvent) is only asked for while the tree is registered.
        if (enabled)
            ToolTipManager.sharedInstance().registerComponent(this);
        else
            ToolTipManager.sharedInstance().unregisterComponent(this);
    }

    /**
     * A tooltip is provided if the cell value or the renderer has tooltips.
     * The detail returned depends on whether the whole cell is visible.
    **/
    public String getToolTipText(MouseEvent evt)
    {
        // A null path means there is no row under the pointer, so no tooltip is shown.
        TreePath path = getPathForLocation(evt.getX(), evt.getY());
        if (path != null) {
            Object object = path.getLastPathComponent();

            Rectangle nodeRect = getPathBounds(path);
            Rectangle visibleRect = getVisibleRect();
            // A node entirely outside the visible area gets no tooltip. hidden is true when the
            // node is only partly visible.
            if (nodeRect.intersects(visibleRect)) {
                boolean hidden = !visibleRect.contains(nodeRect);
                // A tooltip from the value takes priority over one from the renderer. Both receive
                // the value and the hidden flag.
                if (object instanceof CellRenderer) {
                    return ((CellRenderer)object).getTooltipText(object, hidden);
                }
                TreeCellRenderer renderer = getCellRenderer();
                if (renderer instanceof CellRenderer) {
                    return ((CellRenderer)renderer).getTooltipText(object, hidden);
                }
                // Otherwise only a partly hidden cell gets a tooltip: the renderer is set up as
                // for painting this row, and its component's tooltip text is returned.
                if (hidden) {
                    boolean selected = isPathSelected(path);
                    boolean expanded = isExpanded(path);
                    boolean isLeaf = getModel().isLeaf(object);
                    int row = getRowForPath(path);
                    boolean focus = hasFocus();
                    // Rendering component is likely to be shared with others!
                    Component component = renderer.getTreeCellRendererComponent(
                        this, object, selected, expanded, isLeaf, row, focus
                    );
                    if (component instanceof JComponent) {
                        JComponent label = (JComponent)component;
                        return label.getToolTipText();
                    }
                }
            }
        }
        return null;
    }
}
