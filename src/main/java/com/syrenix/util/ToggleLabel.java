/*
 * A JLabel that installs its own ToggleLabelUI, keeps its checked state there, and repaints each
 * time that state is set.
 */
package com.syrenix.util;

import javax.swing.JLabel;

public class ToggleLabel extends JLabel 
{
    protected ToggleLabelUI labelUI;
 
    public ToggleLabel()
    {
        labelUI = new ToggleLabelUI();
        setUI(labelUI);
    }
    
    public ToggleLabel(String text)
    {
        this();
        setText(text);
    }
    
    public void setChecked(boolean checked)
    {
        labelUI.setChecked(checked);
        repaint();
    }

    public boolean isChecked()
    {
        return labelUI.isChecked();
    }
}
