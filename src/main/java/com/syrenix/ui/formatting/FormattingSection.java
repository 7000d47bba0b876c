package com.syrenix.ui.formatting;

import com.syrenix.element.Constants;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.Section;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.ui.TabContainer;
import com.syrenix.ui.style.ListItemPanel;
import com.syrenix.ui.style.ListPanel;
import com.syrenix.ui.style.ParagraphPanel;
import com.syrenix.ui.style.TableRowStyleEditor;
import com.syrenix.ui.style.TableStyleEditor;
import com.syrenix.ui.style.TextFlowPanel;
import com.syrenix.ui.style.TextStyleEditor;
import com.syrenix.util.ArrayUtil;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.model.PropertyProvider;

/**
 * Provides tabbed pane with formatting panels of a section.
 */
public class FormattingSection extends TabContainer implements PropertyProvider
{
    /** Panel ID */
    public static final String PANEL_ID = "03101521";

    /** Section associated with this panel */
    Section section;
    /** Formatting settings of the section */
    FormulaControl sectionInfo;

    /** Panel with general formatting settings */
    private GeneralFormatPanel generalPanel;
    /** Additional panels for the section, by type */
    private SettingsPanel[] panels;
    /** Additional panel currently shown */
    private SettingsPanel activePanel = null;


    /**
     * Constructs tabbed panel as a formatting section.
     *
     * @param   mainWindow  Application context
     * @param   section     Section which data source is to be used.
     * @param   enabled     enabled flag passed with the general panel
     */
    public FormattingSection(MainWindow mainWindow, Section section, boolean enabled)
    {
        super(mainWindow, "Formatting");
        this.section = section;
        sectionInfo = section.getFormat();

        // section and sectionInfo must be assigned first, since the general panel's constructor
        // reads them. The general panel must exist before updateActivePanel and getOptionValue
        // read its editor.
        generalPanel = new GeneralFormatPanel(this);
        setTabEnabled(generalPanel, enabled);

        // Section types 8 and 17 skip the ParagraphPanel; every other type passes one to
        // removeTab.
        switch(section.getTypeCode())
        {
            case 8: ;
            case 17: break;

            default:
            {
                removeTab(new ParagraphPanel(application, sectionInfo, this));
            }
        }

        removeTab(new TextFlowPanel(application, sectionInfo, this));
        removeTab(new TextStyleEditor(mainWindow, sectionInfo, this));

        // panels must be filled before updateActivePanel indexes it.
        createSubPanels();
        updateActivePanel();
    }

    /**
     * Returns ID of this panel.
     */
    @Override
    public String getDisplayName()
    {
        return PANEL_ID;
    }

    /**
     * Handles change events received by this panel.
     *
     * @param   name    Name of changed object
     * @param   arg0    Event specific argument
     * @param   arg1    Event specific argument
     */
    protected void onEvent(String name, Object arg0, Object arg1)
    {
        // This is a reference comparison, so it matches only when the sender passes the same
        // String instance, such as the same literal.
        if(name == "output_allowed")
        {
            setEnabled((Boolean)arg0);
        }

        super.onEvent(name, arg0, arg1);
    }

    /**
     * Gets value requested by some panel as a property of this container.
     *
     * @param   confId  ID of the option
     */
    public Object getValueById(int confId)
    {
        // Rows 236978177 and 236978178 get ArrayUtil.ZERO_FLOAT. Row 1912602624 gets the value of row
        // 1929379840 with 16 mapped to 2, for example 16 gives 2 and 5 gives 5. Any other ID, or a
        // missing row, gives null.
        switch(confId)
        {
            case 236978177: ;
            case 236978178: return ArrayUtil.ZERO_FLOAT;

            case 1912602624:
            {
                PropertyRow width = generalPanel.getEditor().getVisiblePropertyAt(1929379840);
                if(width != null)
                {
                    int value = width.getInt();
                    return ArrayUtil.toInteger(value == 16 ? 2 : value);
                }
                break;
            }
        }
        return null;
    }

    /**
     * Creates section specific panels for this tabbed pane.
     */
    private void createSubPanels()
    {
        // The array has one slot per entry of Constants.SECTION_TYPES. Unassigned slots stay null,
        // meaning no extra tab. Slots 15 and 16 share one ListItemPanel instance, so switching
        // between those two values keeps the same tab.
        panels = new SettingsPanel[Constants.SECTION_TYPES.length];
        ListItemPanel itemPanel = new ListItemPanel(application, sectionInfo);
        panels[12] = new TableRowStyleEditor(application, sectionInfo, section);
        panels[4] = new TableStyleEditor(application, sectionInfo, this);
        panels[5] = new ListPanel(application, sectionInfo, this);
        panels[15] = itemPanel;
        panels[16] = itemPanel;
    }
    
    /**
     * Updates the state of option row 1912602624 against the value of row 1929379840
     * and shows the additional panel registered for that value.
     */
    void updateActivePanel()
    {
        // This value indexes panels, so it must lie within 0 to SECTION_TYPES.length - 1, or an
        // ArrayIndexOutOfBoundsException follows.
        int type = generalPanel.getEditor().getInt(1929379840);

        PropertyRow optionRow = generalPanel.getEditor().getVisiblePropertyAt(1912602624);
        // The option row is expandable exactly when its value differs from type. The editor is
        // refreshed only when that flag flips; otherwise the row is just notified.
        if(optionRow.getInt() != type)
        {
            if(!optionRow.isExpandable())
            {
                optionRow.setExpandable(true);
                generalPanel.getEditor().refresh();
            }
            else
            {
                optionRow.notifyChanged();
            }
        }
        else
        {
            if(optionRow.isExpandable())
            {
                optionRow.setExpandable(false);
                generalPanel.getEditor().refresh();
            }
        }

        // determines new active panel
        SettingsPanel panel = panels[type];

        // Tabs change only when the panel differs. The old one goes to selectTab, and the new one
        // is inserted at position 1.
        if(activePanel != panel)
        {
            if(activePanel != null)
            {
                selectTab(activePanel);
            }

            if(panel != null)
            {
                insertTab(panel, 1);
            }

            activePanel = panel;
        }
    }
}
