package com.syrenix.ui.format;

import com.syrenix.editor.MainWindow;
import com.syrenix.element.StyleConstants;
import com.syrenix.element.ValueModel;
import com.syrenix.ui.style.StylePanel;

/**
 * Formatting page of a vertical spacer: its height and option properties.
 */
public class FormattingPage extends StylePanel
{
    public FormattingPage(MainWindow mainWindow, ValueModel spacer)
    {
        super(mainWindow, spacer.getFormat(), new int[] { StyleConstants.spacerBase }, null);
        setTabName("Formatting");
    }
}
