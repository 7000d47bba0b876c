/*
 * Paints a raised frame. A one-pixel dark line runs along the top, the bottom and the right, each
 * drawn one pixel in from the edge. A highlight line then runs along the outermost bottom and
 * right pixels.
 */
package com.syrenix.ui;

import com.syrenix.util.SwingUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.plaf.metal.MetalLookAndFeel;

//=====================================================================
/**
 *  A shadow border drawn with the Metal look-and-feel's
 *  'controlDarkShadow' color, the highlight - by 'controlHighlight'.
 */
//=====================================================================

public final class ShadowBorder extends SwingUtils.BorderWrapper {

    /**
     * The insets match the lines drawn: 1 at the top for the dark line, 2 at the bottom and right
     * for a dark line plus a highlight, and 0 on the left, where nothing is drawn.
     */
    public ShadowBorder() { super(new Insets(1, 0, 2, 2)); }

    public void paintBorder(Component c,
                            Graphics g, int x, int y, int width, int height) {
        // Drawing is done relative to the border's origin. For width 10, the dark right line falls
        // at x 8 and the highlight at x 9. The translation is undone at the end so the caller's
        // Graphics keeps its origin.
        g.translate(x, y);
        g.setColor(MetalLookAndFeel.getControlDarkShadow());
        g.drawLine(0, 0, width - 2, 0);
        g.drawLine(0, height - 2, width - 2, height - 2);
        g.drawLine(width - 2, 0, width - 2, height - 2);
        g.setColor(MetalLookAndFeel.getControlHighlight());
        g.drawLine(0, height - 1, width - 1, height - 1);
        g.drawLine(width - 1, 0, width - 1, height - 1);
        g.translate(-x, -y);
    }
}
