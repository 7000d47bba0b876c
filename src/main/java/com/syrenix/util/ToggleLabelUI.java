/*
 * A label UI that keeps checked and underlined flags for each instance and draws the text through
 * SwingUtils.drawLabelText with them.
 */
package com.syrenix.util;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicLabelUI;

public class ToggleLabelUI extends BasicLabelUI 
{
    private boolean checked = false;
    private boolean underlined = false;
    
    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setUnderlined(boolean underlined)
    {
        this.underlined = underlined;
    }

    public boolean isUnderlined()
    {
        return underlined;
    }
    
    protected void paintEnabledText(JLabel lbl, Graphics g, String text,
      int x, int y)
    {
        g.setColor(lbl.getForeground());
        SwingUtils.drawLabelText(g, text, x, y, checked, underlined);
    }
    
    protected void paintDisabledText(JLabel lbl, Graphics g, String text,
      int x, int y)
    {
        // Disabled text uses the look and feel's Label.disabledForeground color instead of the
        // label's foreground, with the same flags.
        g.setColor(UIManager.getColor("Label.disabledForeground"));
        SwingUtils.drawLabelText(g, text, x, y, checked, underlined);
    }
}
