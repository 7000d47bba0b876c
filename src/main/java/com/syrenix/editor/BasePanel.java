package com.syrenix.editor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Base of the selectable and resizable editor panels.
 * 
 * @see Outline
 * @see RenderableNode
 */
abstract class BasePanel extends JPanel implements MouseListener, MouseMotionListener, RenderableNode
{
    /**
     * Created in initListeners and null before that call. Every mouse handler except mouseEntered
     * and mousePressed uses it.
     */
    protected ResizeDragHandler mouseHandler;

    protected void initListeners()
    {
        addMouseListener(this);
        addMouseMotionListener(this);
        mouseHandler = new ResizeDragHandler(this);
    }

    //////////////////////////////////////////////////
    //
    //      Rendering and MouseEvent handlers
    //
    //////////////////////////////////////////////////

    public void onHover()
    {
        getContext().getStatusBar().setLeftText(toString(), this);
    }

    public abstract MainWindow getContext();

    public void mousePressed(MouseEvent e)
    {
        // A press selects this panel when it is selectable.
        refresh();
    }

    public void mouseReleased(MouseEvent e)
    {
        Component src = (Component)e.getSource();
        // Events may come from child components, such as the content view of ElementPanel. The
        // resize handler always receives coordinates relative to this panel.
        e = SwingUtilities.convertMouseEvent(src, e, this);
        mouseHandler.mouseReleased(e);
    }

    public void mouseEntered(MouseEvent e)
    {
        onHover();
    }

    public void mouseExited(MouseEvent e)
    {
        getContext().getStatusBar().clearBothTexts();
        // Passed on without coordinate conversion, unlike the other handler calls.
        mouseHandler.mouseExited(e);
    }

    public void mouseMoved(MouseEvent e)
    {
        onHover();
        Component src = (Component)e.getSource();
        e = SwingUtilities.convertMouseEvent(src, e, this);
        mouseHandler.mouseMoved(e);
    }

    public void mouseDragged(MouseEvent e)
    {
        Component src = (Component)e.getSource();
        e = SwingUtilities.convertMouseEvent(src, e, this);
        mouseHandler.mouseDragged(e);
    }

    //////////////////////////////////////////////////
    //
    //      Selection
    //
    //////////////////////////////////////////////////

    public abstract ToolBar getEditor();

    /**
     * Returns whether this panel can be selected.
     */
    public boolean isSelectable()
    {
        return true;
    }

    public boolean isSelected()
    {
        return getEditor().isSelected(this);
    }

    /**
     * Selects this panel when it is selectable.
     */
    public void refresh()
    {
        if (isSelectable())
            getEditor().setSelectedItem(this);
    }

    /**
     * Repaints this panel and resets the resize handle; when selected, the owner component gets
     * the focus back.
     */
    public void discardChanges()
    {
        repaint();
        // The drag handle is reset after the repaint is requested. Focus returns to the owner only
        // if this panel is selected.
        mouseHandler.resetHandle();

        if (isSelected())
            getOwnerComponent().requestFocus();
    }

    //////////////////////////////////////////////////
    //
    //      Resize Handlers
    //
    //////////////////////////////////////////////////

    /**
     * Returns a border that reserves the given margins and padding around a one-pixel line, which
     * is drawn as a rectangle while this panel is selected.
     */
    protected Border createSelectionBorder(Insets margins, Insets padding)
    {
        // The insets are the margins, plus one pixel for the selection line, plus the padding. For
        // example, createBorderWithMargins(0, 1) gives 2 pixels on each side.
        final Insets selectableInsets = com.syrenix.util.SwingUtils.mergeInsets(margins, com.syrenix.util.SwingUtils.uniformInsets(1), padding);

        final Insets noInsets = com.syrenix.util.SwingUtils.uniformInsets(0);
        final Insets outerInsets = (margins != null) ? margins : noInsets;

        return new com.syrenix.util.SwingUtils.BorderWrapper() {
            public Insets getBorderInsets(Component c)
            {
                // Panels that cannot be selected reserve no border space at all.
                return isSelectable() ? selectableInsets : noInsets;
            }

            public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
            {
                if (BasePanel.this.isSelected()) {
                    g.setColor(getContext().toolIcons.selectionColor);
                    // The rectangle is drawn inside the outer margins. The width and height are
                    // reduced by 1 because drawRect covers width + 1 by height + 1 pixels.
                    g.drawRect(x + outerInsets.left,
                               y + outerInsets.top,
                               w - outerInsets.left - outerInsets.right - 1,
                               h - outerInsets.top - outerInsets.bottom - 1);
                }
            }
        };
    }

    /**
     * Returns a selection border with the same margins and the same padding on every side.
     */
    protected Border createBorderWithMargins(int margins, int padding)
    {
        return createSelectionBorder(com.syrenix.util.SwingUtils.uniformInsets(margins), com.syrenix.util.SwingUtils.uniformInsets(padding));
    }

    protected Border createDefaultBorder()
    {
        return createSelectionBorder(null, null);
    }

    ///////////////////////////////////////////////////////
    //
    //      RenderableNode
    //
    /////////////////////////////////////////////////////////

    public abstract Outline getOwnerComponent();

    /**
     * Returns the location of this node, always the origin.
     */
    public Point getInnerLocation()
    {
        return new Point();
    }

    /**
     * Returns the size of this panel.
     */ 
    public Dimension getInnerSize()
    {
        return getSize();
    }

    /**
     * Returns the margins of this panel.
     * 
     * @return 2 pixels on each side.
     */
    public Insets getMargin()
    {
        return new Insets(2, 2, 2, 2);
    }

    /**
     * Returns the padding of this panel.
     * 
     * @return 3 pixels on each side
     */  
    public Insets getPadding()
    {
        return new Insets(3, 3, 3, 3);
    }

    /**
     * Returns <code>true</code> if this panel can be resized at the given drag index.
     */
    public boolean isEnabledAt(int index)
    {
        return true;
    }

    /**
     * Returns the minimum size for the given drag index.
     */
    public Dimension getSizeAt(int index)
    {
        return new Dimension(4, 4);
    }

    /**
     * Returns the maximum size for the given drag index.
     */
    public abstract Dimension getPreferredSizeAt(int index);

    /**
     * Returns whether this panel can expand at the given drag index.
     */
    public boolean isExpandableAt(int index)
    {
        return false;
    }

    /**
     * Returns the location for the given drag index, always the origin.
     */
    public Point getLocationAt(int index)
    {
        return new Point();
    }

    /**
     * Returns the width for indexes 0 and 1, the height for 2 and 3, otherwise 0.
     */
    public int getIndentAt(int index)
    {
        int val = 0;
        switch (index) {
        case 0:
        case 1:
            val = getWidth();
            break;

        case 2:
        case 3:
            val = getHeight();
            break;
        }
        return val;
    }

    /**
     * Returns the tip text that shows the size being set.
     * 
     * @see ResizeDragHandler
     * @param index The current drag index
     * @param size The current size
     */
    public abstract String getTextFor(int index, Dimension size);

    /**
     * Applies the size set by dragging.
     * 
     * @see #getSizeAt(int)
     * @see #getPreferredSizeAt(int)
     * @param index The current drag index
     * @param size The new size
     */
    public abstract void setSizeFor(int index, Dimension size);
}
