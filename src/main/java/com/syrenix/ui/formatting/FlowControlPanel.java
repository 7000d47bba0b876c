package com.syrenix.ui.formatting;

import com.syrenix.element.Section;
import com.syrenix.editor.MainWindow;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StackLayout;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Provides editor panel to configure flow control settings of a document section.
 * Supports section break property and output notification expression.
 */
public class FlowControlPanel extends SettingsPanel
{
    /** Panel ID */
    public static final String PANEL_ID = "08071101";

    /** Section associated with this panel */
    private Section section;

    /** Expression editor for output notification expression */
    private ExpressionEditorPanel notificationEditor;

    /**
     * All three buttons share one ButtonGroup, so at most one is selected. With none selected,
     * getSelectedBreakOption reports 0.
     */
    private JRadioButton neverRadio;
    private JRadioButton whenExecutedRadio;
    private JRadioButton whenOutputRadio;

    // indices of setting values to save
    private static final int NEVER_INDEX = 0;
    /**
     * Despite the names, slot NEVER_INDEX stores the break level as an int and slot
     * WHEN_EXECUTED_INDEX stores the notification expression text.
     */
    private static final int WHEN_EXECUTED_INDEX = 1;

    /**
     * Creates editor panel to configure flow control settings of a section.
     *
     * @param   mainWindow  Application window
     * @param   section     Section which data source to be used
     */
    public FlowControlPanel(MainWindow mainWindow, Section section)
    {
        super(mainWindow);
        this.section = section;
        setLayout(new BorderLayout(0, 1));
        setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));
        setTabName("Flow Control");

        add(createBreakPanel(), BorderLayout.NORTH);

        notificationEditor = new ExpressionEditorPanel(mainWindow, section.getOutputExpr());
        notificationEditor.setCaptionTitled(
                "Output Notification Expression (executed when this section produced an output)");
        notificationEditor.setInvalidMessage("Invalid Output Notification Expression");
        // The expression context is the root rule of a new binding of the section.
        notificationEditor.setContextType(section.createBinding().getRootRule());
        add(notificationEditor, BorderLayout.CENTER);

        // For in-stock sections the expression is cleared and disabled, and save, load, reset,
        // isDataValid and canCopy all leave the section untouched.
        if(section.isInStock())
        {
            notificationEditor.setText(null);
            notificationEditor.setEnabled(false);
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
     * Creates panel containing section break options.
     *
     * @return  panel with section break editor
     */
    private JPanel createBreakPanel()
    {
        JPanel breakPanel = new JPanel(new StackLayout());
        breakPanel.setBorder(SwingUtils.createTitledBorder("Break Parent Section Block", 0, 0, 4, 4));

        ButtonGroup sectionBreakGroup = new ButtonGroup();

        // creates and initializes section break setting
        neverRadio = new JRadioButton("Never");
        sectionBreakGroup.add(neverRadio);
        breakPanel.add(neverRadio);

        whenExecutedRadio = new JRadioButton("When this section was executed");
        sectionBreakGroup.add(whenExecutedRadio);
        breakPanel.add(whenExecutedRadio);

        whenOutputRadio = new JRadioButton("When this section produced an output");
        sectionBreakGroup.add(whenOutputRadio);
        breakPanel.add(whenOutputRadio);

        if(section.isInStock())
        {
            neverRadio.setEnabled(false);
            whenExecutedRadio.setEnabled(false);
            whenOutputRadio.setEnabled(false);
        }
        else
        {
            // No radio is selected for in-stock sections.
            selectBreakOption(section.getBreakLevel());
        }

        return breakPanel;
    }

    /**
     * Selects break option radio according to break level constant.
     *
     * @param   option  break level constant of option to select
     */
    private void selectBreakOption(int option)
    {
        // Values other than 0, 1 and 2 select nothing and keep the current selection.
        switch(option)
        {
            case 0:
            {
                neverRadio.setSelected(true);
                break;
            }

            case 1:
            {
                whenExecutedRadio.setSelected(true);
                break;
            }

            case 2:
            {
                whenOutputRadio.setSelected(true);
                break;
            }
        }
    }

    /**
     * Returns break level constant of selected option radio.
     */
    private int getSelectedBreakOption()
    {
        // 1 takes priority over 2; no selection and Never both give 0.
        int option;
        if(whenExecutedRadio.isSelected())
        {
            option = 1;
        }
        else if(whenOutputRadio.isSelected())
        {
            option = 2;
        }
        else
        {
            option = 0;
        }
        return option;
    }

    /**
     * Checks if options available.
     *
     * @return  true if data available
     */
    @Override
    public boolean isAvailable()
    {
        // A disabled editor, as for in-stock sections, skips validation and always passes.
        if(notificationEditor.isEnabled() && !notificationEditor.saveExpression())
        {
            return false;
        }

        return true;
    }

    /**
     * Assigns settings from the controls to the associated section.
     *
     * @return  true if property values changed
     */
    @Override
    public boolean isDataValid()
    {
        boolean changed = false;
        // In-stock sections report no change and write nothing.
        if(section.isInStock())
        {
            return changed;
        }

        // saves section break property

        int selectedOption = getSelectedBreakOption();
        if(section.getBreakLevel() != selectedOption)
        {
            section.setBreakLevel(selectedOption);
            changed = true;
        }

        // saves output notification expression

        String text = notificationEditor.getText();
        if(!text.equals(section.getOutputExpr()))
        {
            section.setOutputExpr(text);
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
        if(section.isInStock())
        {
            return;
        }

        state.put(NEVER_INDEX, getSelectedBreakOption());

        state.putString(WHEN_EXECUTED_INDEX, notificationEditor.getText());
    }

    /**
     * Loads panel setting from supplied state object.
     *
     * @param   state   State to restore settings from.
     */
    @Override
    protected void loadSettingsFrom(StateStore state)
    {
        if(section.isInStock())
        {
            return;
        }

        // The break level is restored only if stored, and a missing slot keeps the current
        // selection. The expression text is set unconditionally.
        if(state.contains(NEVER_INDEX))
        {
            selectBreakOption(state.getInt(NEVER_INDEX));
        }

        notificationEditor.setText(state.getString(WHEN_EXECUTED_INDEX));
    }

    /**
     * Resets panel to its factory default settings.
     */
    @Override
    public void resetSettings()
    {
        if(section.isInStock())
        {
            return;
        }

        // Level 0 selects Never, the factory default that canCopy tests against.
        selectBreakOption(0);

        notificationEditor.setText(null);
    }

    /**
     * Checks whether panel settings may be copied.
     *
     * @return  true if panel not in factory default state
     */
    @Override
    public boolean canCopy()
    {
        // In-stock sections are never copyable; otherwise any non-Never break or non-empty
        // expression is enough.
        return !section.isInStock()
                && (getSelectedBreakOption() != 0 || notificationEditor.isTextNonEmpty());
    }
}
