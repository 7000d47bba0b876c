package com.syrenix.ui.format;

import com.syrenix.editor.MainWindow;
import com.syrenix.element.ColoredSection;
import com.syrenix.element.StyleConstants;
import com.syrenix.ui.style.StylePanel;

/**
 * Formatting page of a horizontal rule: its style, thickness, color and sizing properties.
 */
public class OptionsPage extends StylePanel
{
    public OptionsPage(MainWindow mainWindow, ColoredSection rule)
    {
        super(mainWindow, rule.getFormat(), new int[] { StyleConstants.ruleBase }, null);
        setTabName("Formatting");
    }
}
