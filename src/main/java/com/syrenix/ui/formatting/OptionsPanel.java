package com.syrenix.ui.formatting;

import com.syrenix.element.Picture;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StackLayout;
import com.syrenix.util.StateStore;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

/**
 * Provides editor panel to configure iteration options of a sub-section.
 */
public class OptionsPanel extends SettingsPanel
{
    /** Panel ID */
    public static final String PANEL_ID = "06040104";

    /** Picture associated with this panel */
    private Picture options;

    /** Selects the section iterates only over the first element */
    private JCheckBox iterateFirstCheck = null;
    /** Selects the section iterates until the first non-empty output */
    private JCheckBox untilFirstNonEmptyCheck = null;
    /** Selects the section always processes header/footer */
    private JCheckBox alwaysProcessCheck = null;

    // indices of setting values to save
    private static final int ITERATE_FIRST_INDEX = 0;
    /**
     * Each slot is written only when its check box exists.
     */
    private static final int UNTIL_NON_EMPTY_INDEX = 1;
    private static final int ALWAYS_PROCESS_INDEX = 2;

    /**
     * Creates editor panel to configure iteration options of a sub-section.
     *
     * @param   mainWindow  Application window
     * @param   options     Picture containing options
     */
    public OptionsPanel(MainWindow mainWindow, Picture options)
    {
        super(mainWindow);

        this.options = options;
        setLayout(new StackLayout());
        setBorder(BorderFactory.createEmptyBorder(7, 5, 7, 2));
        setTabName("Options");

        // Iteration check boxes exist only for kind 2 pictures, and the header/footer box only
        // when the application mode is not 2. Absent boxes stay null, and every method checks for
        // that.
        if(options.getKind() == 2)
        {
            iterateFirstCheck = new JCheckBox(
                        "Iterate only first element", options.isFirstItemOnly());
            add(iterateFirstCheck);

            untilFirstNonEmptyCheck = new JCheckBox(
                        "Iterate until first non-empty output only", options.isUntilFirstOutput());
            add(untilFirstNonEmptyCheck);
        }

        if(application.getTemplateType() != 2)
        {
            alwaysProcessCheck = new JCheckBox(
                        "Always process header/footer (if any defined)", options.isAlwaysProcHeaderFooter());
            add(alwaysProcessCheck);
        }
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
     * Assigns settings from the controls to the associated object.
     *
     * @return  true if property values changed
     */
    @Override
    public boolean isDataValid()
    {
        boolean changed = false;

        // An option is set only when its box exists and differs from the picture.
        if(iterateFirstCheck != null && iterateFirstCheck.isSelected() != options.isFirstItemOnly())
        {
            options.setFirstItemOnly(iterateFirstCheck.isSelected());
            changed = true;
        }

        if(untilFirstNonEmptyCheck != null && untilFirstNonEmptyCheck.isSelected() != options.isUntilFirstOutput())
        {
            options.setUntilFirstOutput(untilFirstNonEmptyCheck.isSelected());
            changed = true;
        }

        if(alwaysProcessCheck != null && alwaysProcessCheck.isSelected() != options.isAlwaysProcHeaderFooter())
        {
            options.setAlwaysProcHeaderFooter(alwaysProcessCheck.isSelected());
            changed = true;
        }

        return changed;
    }

    /**
     * Stores panel setting in supplied state object.
     *
     * @param   state   State to store settings in.
     */
    @Override
    protected void saveSettingsTo(StateStore state)
    {
        if(iterateFirstCheck != null)
        {
            state.put(ITERATE_FIRST_INDEX, iterateFirstCheck.isSelected());
        }

        if(untilFirstNonEmptyCheck != null)
        {
            state.put(UNTIL_NON_EMPTY_INDEX, untilFirstNonEmptyCheck.isSelected());
        }

        if(alwaysProcessCheck != null)
        {
            state.put(ALWAYS_PROCESS_INDEX, alwaysProcessCheck.isSelected());
        }
    }

    /**
     * Loads panel setting from supplied state object.
     *
     * @param   state   State to restore settings from
     */
    @Override
    protected void loadSettingsFrom(StateStore state)
    {
        // hasValue guards each slot. A state saved for a picture of another kind lacks slots 0 and
        // 1, so those boxes keep their current values.
        if(iterateFirstCheck != null && state.contains(ITERATE_FIRST_INDEX))
        {
            iterateFirstCheck.setSelected(state.getBoolean(ITERATE_FIRST_INDEX));
        }

        if(untilFirstNonEmptyCheck != null && state.contains(UNTIL_NON_EMPTY_INDEX))
        {
            untilFirstNonEmptyCheck.setSelected(state.getBoolean(UNTIL_NON_EMPTY_INDEX));
        }

        if(alwaysProcessCheck != null && state.contains(ALWAYS_PROCESS_INDEX))
        {
            alwaysProcessCheck.setSelected(state.getBoolean(ALWAYS_PROCESS_INDEX));
        }
    }

    /**
     * Resets panel to its factory default settings.
     */
    @Override
    public void resetSettings()
    {
        // Every existing box resets to cleared, the state in which canCopy returns false.
        if(iterateFirstCheck != null)
        {
            iterateFirstCheck.setSelected(false);
        }

        if(untilFirstNonEmptyCheck != null)
        {
            untilFirstNonEmptyCheck.setSelected(false);
        }

        if(alwaysProcessCheck != null)
        {
            alwaysProcessCheck.setSelected(false);
        }
    }

    /**
     * Checks whether panel settings may be copied.
     *
     * @return  true if panel not in factory default state
     */
    @Override
    public boolean canCopy()
    {
        // && binds tighter than ||, so each clause means that the box exists and is selected.
        return iterateFirstCheck != null && iterateFirstCheck.isSelected()
               || untilFirstNonEmptyCheck != null && untilFirstNonEmptyCheck.isSelected()
               || alwaysProcessCheck != null && alwaysProcessCheck.isSelected();
    }
}
