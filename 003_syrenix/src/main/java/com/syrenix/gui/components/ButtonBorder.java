package com.syrenix.gui.components;

import com.syrenix.util.SwingUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * ButtonBorder is a simple border for buttons: dark shadow lines
 * with highlight lines below and to the right.
**/
public final class ButtonBorder extends SwingUtils.InsetBorder
{
    public ButtonBorder()
    {
        // Insets are 1 at the top, 0 on the left, and 2 at the bottom and right. This matches the
        // lines drawn: one at the top, two at the bottom and right, none on the left.
        super(new Insets(1, 0, 2, 2));
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        // Drawing is done relative to the border's origin. The translation is undone at the end so
        // the caller's Graphics is left as it was.
        g.translate(x, y);
        g.setColor(MetalLookAndFeel.getControlDarkShadow());
        // Top, inner bottom and inner right lines
        g.drawLine(0, 0, w-2, 0);
        g.drawLine(0, h-2, w-2, h-2);
        g.drawLine(w-2, 0, w-2, h-2);
        g.setColor(MetalLookAndFeel.getControlHighlight());
        // Bottom and right lines
        g.drawLine(0, h-1, w-1, h-1);
        g.drawLine(w-1, 0, w-1, h-1);
        g.translate(-x, -y);
    }
}
