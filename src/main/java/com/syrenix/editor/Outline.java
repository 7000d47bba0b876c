package com.syrenix.editor;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JScrollPane;

/**
 * The scrollable editing surface of a tab (the section tree pane or an area's content), on which
 * a resize drag paints its feedback.
 */
interface Outline
{
    JScrollPane getScrollPane();

    void setOverlay(ResizeDragHandler overlay);

    ResizeDragHandler getOverlay();

    int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction);

    Dimension getSize();

    Rectangle getVisibleRect();

    void repaint();

    void repaint(int x, int y, int width, int height);

    void requestFocus();
}
