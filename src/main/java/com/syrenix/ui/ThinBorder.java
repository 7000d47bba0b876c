/*
 * Paints a one-pixel outline in the Metal dark shadow color and reserves one pixel per side for
 * it.
 */
package com.syrenix.ui;

import com.syrenix.util.SwingUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.plaf.metal.MetalLookAndFeel;

//=====================================================================
/**
 *  A one-pixel frame drawn with the Metal look-and-feel's
 *  'controlDarkShadow' color, put around previews.
 */
//=====================================================================

public final class ThinBorder extends SwingUtils.BorderWrapper {

    public ThinBorder() { super(new Insets(1, 1, 1, 1)); }

    public void paintBorder(Component c,
                            Graphics g, int x, int y, int width, int height) {
        g.setColor(MetalLookAndFeel.getControlDarkShadow());
        // drawRect spans width+1 pixels, so the minus one keeps the outline inside; a 10-wide area
        // draws from x to x+9.
        g.drawRect(x, y, width - 1, height - 1);
    }
}
