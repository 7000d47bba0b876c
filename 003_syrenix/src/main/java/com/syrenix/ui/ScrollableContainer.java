/*
 * Scrollable, focusable holder for one ItemRowBox, which sits at the top of a BorderLayout inside
 * a horizontal box with a 6-pixel gap on its right. Gaining focus asks the controller to restore
 * its selection. An optional Overlay is painted over the children after normal painting.
 * getScrollPane returns null until createScrollPane has wrapped this component.
 */
package com.syrenix.ui;

import com.syrenix.gui.components.ButtonBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;

class ScrollableContainer extends JComponent
                       implements FocusListener, Scrollable, TreeModel2 {

    /**
     * Added to the preferred height together with a fixed 4 pixels.
     */
    int extraHeight = 0;

    private SyncSplitPane controller;
    private JScrollPane   scrollPane;
    private Overlay       overlay = null;

    ScrollableContainer(SyncSplitPane controller, ItemRowBox panel) {
        Box header = new Box(BoxLayout.X_AXIS);
        header.add(panel);
        header.add(Box.createHorizontalStrut(6));

        setLayout(new BorderLayout());
        add(header, BorderLayout.NORTH);

        this.controller = controller;

        // Activating the row here sets its header indentation before the container is laid out.
        panel.activate();
        addFocusListener(this);
        setRequestFocusEnabled(true);
    }

    public boolean isFocusTraversable() {
        return true;
    }

    public void focusGained(FocusEvent e) {
        controller.restoreSelection();
    }

    public void focusLost(FocusEvent e) {
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (d != null) {
            d = new Dimension(d.width, d.height + extraHeight + 4);
        }
        return d;
    }

    /**
     * Matching the preferred size keeps layouts from stretching this component.
     */
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    JScrollPane createScrollPane() {
        scrollPane = new JScrollPane(this);
        scrollPane.setBorder(new ButtonBorder());
        return scrollPane;
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle rect, int orientation, int direction) {
        // Orientation 1 is SwingConstants.VERTICAL, so a unit is 8 pixels vertically and 4
        // horizontally; a block scrolls one full visible height or width.
        return orientation == 1 ? 8 : 4;
    }

    public int getScrollableBlockIncrement(Rectangle rect, int orientation, int direction) {
        return orientation == 1 ? rect.height : rect.width;
    }

    /**
     * Neither dimension follows the viewport, so the component keeps its preferred size and the
     * scroll pane adds scrollbars when it is larger.
     */
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public void paint(Graphics gr) {
        super.paint(gr);
        if (overlay != null) {
            overlay.paintOverlay(gr);
        }
    }
}
