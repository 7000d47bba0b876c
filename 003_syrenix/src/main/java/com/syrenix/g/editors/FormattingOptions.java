package com.syrenix.g.editors;

import com.syrenix.ui.style.BaseStylePanel;
import com.syrenix.util.StateStore;
import com.syrenix.inspector.ChangeEvent2;

/**
 * General formatting tab of a FormattingSection. Its property list is fixed at construction from
 * the section's table mode and block type.
 */
public class FormattingOptions extends BaseStylePanel {
    public static final String formatId = "03101542";

    private FormattingSection page;     // Main (parent) settings section.
    private int blockType;              // Current section block type.

// ----------------------------------------------------------------------------
// Initialises this class.
// ----------------------------------------------------------------------------

    public FormattingOptions(FormattingSection page)
    {
        super(page.getAppContext());
        this.page = page;
        // The block type is read once here; updateDependentControls uses this copy.
        this.blockType = page.settings.getSectionType();

        // Create the property editor for this panel.
        // The trailing zero entries are free slots filled below.

        final int[] properties =
        {
            33554432,
            16777216,
            67108864,
            50331648,
            83886080,
            100663296,
            117440512,
            150994944,
            167772160,
            0,
            0,
            0
        };

        // Index 9 is the first slot after the nine fixed entries. At most three entries are added,
        // so the twelve-slot array never overflows, and unused slots stay zero.
        int x = 9;              // Next index to use.
        int tableMode = page.settings.getTableMode();

        // Table mode 8 adds three entries and takes precedence over the block type.
        if (tableMode == 8)
        {
            properties[x++] = 236978176;
            properties[x++] = 235929600;
            properties[x++] = 238026752;
        }
        else switch (blockType)
        {
        // Block types 2, 9 and 10 add nothing here; all other types add two entries.
        case 2:
        case 9:
        case 10:
            break;

        default:
            properties[x++] = 236978176;
            properties[x++] = 235929600;
            break;
        }

        initEditor(page.context, page, null, properties);
        editor.setColumnWidths(new int[]{210, 350, 60});
        setHelpTopic("General");
    }

// ----------------------------------------------------------------------------
// Returns the identifier for this tab panel.
// ----------------------------------------------------------------------------

    @Override
    public String getTabId()
    {
        return formatId;
    }

// ----------------------------------------------------------------------------
// Updates the dependent controls.
// ----------------------------------------------------------------------------

    @Override
    protected void onCreated()
    {
        updateDependentControls();
    }

// ----------------------------------------------------------------------------
// Updates the controls that depend on other properties.
// ----------------------------------------------------------------------------

    private void updateDependentControls()
    {
        boolean check;

        // Block types other than 2, 9 and 10 have no dependent controls. For 9 and 10, a mismatch
        // disables two properties and stops.
        switch (blockType)
        {
        case 9:
        case 10:

            check = (editor.getIntValue(1929379840) == 12);
            editor.setPropertyEnabled(235929600, check);
            editor.setPropertyEnabled(236978176, check);

            if (!check)
            {
                editor.refresh();
                break;
            }
            // Falls through when the format matches.

        case 2:
            // Table mode 8 leaves the dependent properties out of the editor.
            if (editor.getProperty(236978177) == null)
            {
                editor.refresh();
                break;
            }

            // The two dependent properties are enabled only while this boolean property is set.
            check = editor.getBooleanValue(236978179);
            editor.getProperty(236978177).setEnabled(check);
            editor.getProperty(236978178).setEnabled(check);
            editor.refresh();
            break;
        }
    }

// ----------------------------------------------------------------------------
// Handles a property change event.
// ----------------------------------------------------------------------------

    @Override
    public void handleEvent(ChangeEvent2 e)
    {
        super.handleEvent(e);

        switch (e.getPropertyId())
        {
        case 236978179:
            updateDependentControls();
            break;

        case 1929379840:
            // Switch the element format sub-panel.
            updateDependentControls();
            // The active sub-panel tab must follow the new format value.
            page.syncActivePanel();
            break;
        }
    }

// ----------------------------------------------------------------------------
// Applies settings stored in the specified parameter bag.
// ----------------------------------------------------------------------------

    @Override
    protected void applySettings(StateStore pb)
    {
        // Restored values may change the format, so the sub-panel is re-synced afterwards.
        super.applySettings(pb);
        page.syncActivePanel();
    }

// ----------------------------------------------------------------------------
// Restores the default settings for this page.
// ----------------------------------------------------------------------------

    @Override
    public void resetSettings()
    {
        // Defaults may change the format, so the sub-panel is re-synced afterwards.
        super.resetSettings();
        page.syncActivePanel();
    }
}
