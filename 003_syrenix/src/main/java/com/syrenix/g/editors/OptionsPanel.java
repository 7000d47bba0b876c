/*
 * Check boxes for three processing flags of a Picture. The two iteration boxes are created only
 * when the type index is 2, and the header/footer box only when the editor mode is not 2. A box
 * that is not created stays null, and every later method tests for null, so only existing boxes
 * are copied, stored, restored or reset. validateInput writes each flag whose box differs from the
 * stored value and returns true if at least one was written.
 */
package com.syrenix.g.editors;

import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.element.Picture;
import com.syrenix.util.StackLayout;
import com.syrenix.util.StateStore;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

public class OptionsPanel extends SettingsPanel
{
    /**
     * Identifier returned by getTabId.
     */
    public static final String panelId = "06040104";

    private Picture settings;
    /**
     * Each box stays null unless the constructor's condition for it holds.
     */
    private JCheckBox iterateFirstBox = null;
    private JCheckBox untilFirstNonEmptyBox = null;
    private JCheckBox alwaysProcessBox = null;

    /**
     * StateStore slots, one per box; a box that does not exist leaves its slot unwritten.
     */
    private static final int indexIterateFirst   = 0;
    private static final int indexUntilFirst   = 1;
    private static final int indexAlwaysProcess   = 2;

// ----------------------------------------------------------------------------
// Initialises this panel.
// ----------------------------------------------------------------------------

    public OptionsPanel(AppContext app, Picture pSettings)
    {
        super(app);
        settings = pSettings;
        setLayout(new StackLayout());
        setBorder(BorderFactory.createEmptyBorder(7, 5, 7, 2));
        setHelpTopic("Options");

        // Only type index 2 gets the two iteration boxes.
        if (settings.getTypeIndex() == 2)
        {
            // Show options only for iterators.

            // Iterate only first element of set
            // ---------------------------------

            iterateFirstBox = new JCheckBox(
                    "Iterate only first element", settings.isFirstItemOnly());
            add(iterateFirstBox);

            // Until first output
            // ------------------

            untilFirstNonEmptyBox = new JCheckBox(
                    "Iterate until first non-empty output only",
                    settings.isUntilFirstOutput());
            add(untilFirstNonEmptyBox);
        }

        // Editor mode 2 hides the header/footer box; every other mode shows it.
        if (appContext.getEditorMode() != 2)
        {
            alwaysProcessBox = new JCheckBox(
                    "Always process header/footer (if any defined)",
                    settings.isAlwaysProcHeaderFooter());
            add(alwaysProcessBox);
        }
    }

// ----------------------------------------------------------------------------
// Returns the panel's id.
// ----------------------------------------------------------------------------

    @Override
    public String getTabId()
    {
        return panelId;
    }

// ----------------------------------------------------------------------------
// Copies the data from the panel's input fields to the section parameters.
// ----------------------------------------------------------------------------

    @Override
    public boolean validateInput()
    {
        boolean changed = false;

        // Writes a flag only when it differs; for example, a checked box against a stored false
        // sets the flag to true and marks the panel changed.
        if (iterateFirstBox != null &&
            iterateFirstBox.isSelected() != settings.isFirstItemOnly())
        {
            // Copy the "first element only" flag.

            settings.setFirstItemOnly(iterateFirstBox.isSelected());
            changed = true;
        }

        if (untilFirstNonEmptyBox != null &&
            untilFirstNonEmptyBox.isSelected() != settings.isUntilFirstOutput())
        {
            // Copy the "until first non-empty output" flag.

            settings.setUntilFirstOutput(untilFirstNonEmptyBox.isSelected());
            changed = true;
        }

        if (alwaysProcessBox != null &&
            alwaysProcessBox.isSelected() != settings.isAlwaysProcHeaderFooter())
        {
            // Copy the "Always process header and footer" flag.

            settings.setAlwaysProcHeaderFooter(alwaysProcessBox.isSelected());
            changed = true;
        }

        // True if any of the three flags was written.
        return changed;
    }

// ----------------------------------------------------------------------------
// Stores the settings in the specified StateStore.
// ----------------------------------------------------------------------------

    @Override
    protected void collectSettings(StateStore pb)
    {
        // Absent boxes put nothing, so their slots stay empty.
        if (iterateFirstBox != null)
            pb.put(indexIterateFirst, iterateFirstBox.isSelected());

        if (untilFirstNonEmptyBox != null)
            pb.put(indexUntilFirst, untilFirstNonEmptyBox.isSelected());

        if (alwaysProcessBox != null)
            pb.put(indexAlwaysProcess,
                    alwaysProcessBox.isSelected());
    }

// ----------------------------------------------------------------------------
// Restores settings stored in the specified StateStore.
// ----------------------------------------------------------------------------

    @Override
    protected void applySettings(StateStore pb)
    {
        // The contains check keeps a box as it is when its slot was never stored, for example by a
        // panel built without that box.
        if (iterateFirstBox != null && pb.contains(indexIterateFirst))
            iterateFirstBox.setSelected(pb.getBoolean(indexIterateFirst));

        if (untilFirstNonEmptyBox != null && pb.contains(indexUntilFirst))
            untilFirstNonEmptyBox.setSelected(pb.getBoolean(indexUntilFirst));

        if (alwaysProcessBox != null && pb.contains(indexAlwaysProcess))
            alwaysProcessBox.setSelected(pb.getBoolean(indexAlwaysProcess));
    }

// ----------------------------------------------------------------------------
// Restores settings to their defaults.
// ----------------------------------------------------------------------------

    @Override
    public void resetSettings()
    {
        // The default for every existing box is unchecked.
        if (iterateFirstBox != null)
            iterateFirstBox.setSelected(false);

        if (untilFirstNonEmptyBox != null)
            untilFirstNonEmptyBox.setSelected(false);

        if (alwaysProcessBox != null)
            alwaysProcessBox.setSelected(false);
    }
}
