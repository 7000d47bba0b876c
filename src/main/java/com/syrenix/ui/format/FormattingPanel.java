package com.syrenix.ui.format;

import com.syrenix.editor.MainWindow;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.OptionGroup;
import com.syrenix.element.StyleConstants;
import com.syrenix.ui.TabContainer;
import com.syrenix.ui.style.ParagraphPanel;
import com.syrenix.ui.style.StylePanel;
import com.syrenix.ui.style.TextFlowPanel;
import com.syrenix.ui.style.TextStyleEditor;

/**
 * Provides tabbed pane with formatting panels of a control group (a row of controls).
 */
public class FormattingPanel extends TabContainer
{
    /**
     * Creates the formatting tabs of the given control group.
     *
     * @param   mainWindow  Application context
     * @param   group       Control group whose format is edited
     * @param   enabled     enabled flag passed with the general panel
     */
    public FormattingPanel(MainWindow mainWindow, OptionGroup group, boolean enabled)
    {
        super(mainWindow, "Formatting");
        FormulaControl format = group.getFormat();

        // The general panel shows every property that none of the other tabs shows; the rule and
        // spacer properties do not apply to a control group.
        StylePanel generalPanel = new StylePanel(mainWindow, format, null, new int[] {
            StyleConstants.textStyleBase, StyleConstants.sizeOptionBase,
            StyleConstants.paragraphStyleBase, StyleConstants.paragraphBase,
            StyleConstants.textFlowBase, StyleConstants.ruleBase, StyleConstants.spacerBase
        });
        generalPanel.setTabName("General");
        setTabEnabled(generalPanel, enabled);

        removeTab(new ParagraphPanel(mainWindow, format));
        removeTab(new TextFlowPanel(mainWindow, format));
        removeTab(new TextStyleEditor(mainWindow, format, null));
    }
}
