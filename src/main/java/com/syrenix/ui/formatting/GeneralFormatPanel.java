package com.syrenix.ui.formatting;

import com.syrenix.ui.style.StylePanel;
import com.syrenix.util.StateStore;
import com.syrenix.c.inspector.RowChangeEvent;

/**
 * Provides editor panel with general formatting settings of a section.
 */
public class GeneralFormatPanel extends StylePanel
{
    /** Panel ID */
    public static final String PANEL_ID = "03101542";

    /** Type classification of section */
    private int sectionType;
    /** Formatting section containing this panel */
    private FormattingSection formattingSection;

    /**
     * Creates the general formatting panel.
     *
     * @param   formattingSection   Section containing this panel
     */
    public GeneralFormatPanel(FormattingSection formattingSection)
    {
        super(formattingSection.getApplication());

        this.formattingSection = formattingSection;
        sectionType = formattingSection.section.getTypeCode();

        // The first nine option IDs are always present. Slots 9 to 11 start as 0 and are filled
        // below depending on the section; unfilled slots stay 0.
        int[] optionIds =
        {
            33554432, 16777216, 67108864,
            50331648, 83886080, 100663296,
            117440512, 150994944, 167772160,
            0, 0, 0
        };

        // the trailing entries are filled depending on the section
        int optionIndex = 9;
        // Format type 8 gets all three extra options, whatever the section type. Otherwise section
        // types 2, 9 and 10 get none, and every other type gets the first two.
        if(formattingSection.section.getFormatType() == 8)
        {
            optionIds[optionIndex++] = 236978176;
            optionIds[optionIndex++] = 235929600;
            optionIds[optionIndex++] = 238026752;
        }
        else
        {
            switch(sectionType)
            {
                // The empty cases fall through to the break, so types 2, 9 and 10 add nothing.
                case 2:
                ;
                case 9: ;
                case 10: break;

                default:
                {
                    optionIds[optionIndex++] = 236978176;
                    optionIds[optionIndex++] = 235929600;
                }
            }
        }

        // optionIds must be complete here; buildUi receives the array as it stands.
        buildUi(formattingSection.sectionInfo, formattingSection, null, optionIds);

        editor.setColumnWidths(new int[] { 210, 350, 60 });

        setTabName("General");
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
     * Applies initial logic rules to flag properties.
     */
    protected void afterLayout()
    {
        applyFormatFlagRules();
    }

    /**
     * Updates property flags before render.
     */
    private void applyFormatFlagRules()
    {
        // Types 9 and 10 enable two rows only when row 1929379840 holds 12; when it does, they
        // fall through into the type 2 rule. Other section types get no rule and no refresh.
        switch(sectionType)
        {
            case 9: ;
            case 10:
            {
                boolean fixedWidth = editor.getInt(1929379840) == 12;
                
                editor.setRowEnabled(235929600, fixedWidth);
                editor.setRowEnabled(236978176, fixedWidth);

                if(!fixedWidth)
                {
                    editor.refresh();
                    break;
                }
            }
            // otherwise continues with the rules below

            case 2:
            {
                // Format type 8 leaves the dependent rows out of the editor.
                if(editor.getVisiblePropertyAt(236978177) == null)
                {
                    editor.refresh();
                    break;
                }

                // The two dependent rows become read-only whenever flag row 236978179 is set.
                boolean readonly = editor.getBoolean(236978179);
                editor.getVisiblePropertyAt(236978177).setReadOnly(readonly);
                editor.getVisiblePropertyAt(236978178).setReadOnly(readonly);
                editor.refresh();
            }
        }
    }

    /**
     * Handles changes in properties.
     *
     * @param   event   Event carrying changed properties
     */
    public void onChanged(RowChangeEvent event)
    {
        super.onChanged(event);
        // super.onChanged runs before the rules are applied again. A change of row 1929379840 also
        // swaps the extra tab of the containing section.
        switch(event.getIndex())
        {
            case 236978179:
            {
                applyFormatFlagRules();
                break;
            }

            case 1929379840:
            {
                applyFormatFlagRules();
                formattingSection.updateActivePanel();
                break;
            }
        }
    }

    /**
     * Restores object settings from supplied state object
     * and updates the active panel of the containing section.
     *
     * @param   state   State to restore formatting settings from
     */
    @Override
    protected void loadSettingsFrom(StateStore state)
    {
        super.loadSettingsFrom(state);
        // After the base load, the extra tab must follow the restored value of row 1929379840.
        formattingSection.updateActivePanel();
    }

    /**
     * Resets formatting settings of object to their factory default values
     * and updates the active panel of the containing section.
     */
    @Override
    public void resetSettings()
    {
        super.resetSettings();
        formattingSection.updateActivePanel();
    }
}
