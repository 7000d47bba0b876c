/*
 * Edits a Section's parent-block break mode and its output notification expression. Three radio
 * buttons map to break levels 0, 1 and 2: selectBreakMode turns a level into a selection, and
 * currentBreakMode turns the selection back into a level. When the section is in a table, every
 * control is disabled and validateInput, collectSettings, applySettings and resetSettings all skip
 * their work, so the section's values are left untouched. The expression editor checks its input
 * against the owner's context type, and isEnabledInTab fails while an enabled editor holds an
 * invalid expression.
 */
package com.syrenix.g.editors;

import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.Section;
import com.syrenix.util.StackLayout;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FlowControlPanel extends SettingsPanel
{
    /**
     * Identifier returned by getTabId.
     */
    public static final String panelId = "08071101";

    /**
     * Section being edited; isInTable is consulted by the constructor and by every settings
     * method.
     */
    private Section section;
    private ExpressionEditorPanel outputExpression;
    /**
     * All three buttons share one ButtonGroup, so at most one is selected at a time.
     */
    private JRadioButton neverRadio;
    private JRadioButton executedRadio;
    private JRadioButton outputRadio;

    // Indexes of the settings in the StateStore.

    private final static int indexBreakMode  = 0;
    /**
     * Fixed StateStore slots; collectSettings and applySettings must use the same ones.
     */
    private final static int indexOutputExpr = 1;

// ----------------------------------------------------------------------------
// Initialises this panel.
// ----------------------------------------------------------------------------

    public FlowControlPanel(AppContext pc, Section s)
    {
        super(pc);
        section = s;
        setLayout(new BorderLayout(0, 1));
        setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));
        setHelpTopic("Flow Control");
        add(createRadioPanel(), BorderLayout.NORTH);

        // Create output notification panel.

        outputExpression = new ExpressionEditorPanel(pc,
                                            s.getOutputExpr());
        outputExpression.setTitledBorder("Output Notification Expression "+
                "(executed when this section produced an output)");
        outputExpression.setInvalidText("Invalid Output Notification Expression");
        // The expression is checked against the context type of the section's owner.
        outputExpression.setExpectedType(
                                s.getOwner().getContextType());
        add(outputExpression, BorderLayout.CENTER);

        // Inside a table the expression is cleared and disabled, which also removes it from the
        // check in isEnabledInTab.
        if (section.isInTable())
        {
            outputExpression.setText(null);
            outputExpression.setEnabled(false);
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
// Initialises the panel's upper half.
// ----------------------------------------------------------------------------

    private JPanel createRadioPanel()
    {
        JPanel panel = new JPanel(new
                                  StackLayout());
        // StackLayout places the three buttons one above another under a single titled border.
        panel.setBorder(SwingUtils.createTitledBorder("Break Parent Section Block", 0, 0, 4, 4));

        ButtonGroup group = new ButtonGroup();

        neverRadio = new JRadioButton("Never");
        group.add(neverRadio);
        panel.add(neverRadio);

        executedRadio = new JRadioButton("When this section was executed");
        group.add(executedRadio);
        panel.add(executedRadio);

        outputRadio = new JRadioButton("When this section produced an output");
        group.add(outputRadio);
        panel.add(outputRadio);

        // In a table, selectBreakMode is never called, so no button is selected.
        if (section.isInTable())
        {
            // The break mode cannot be chosen here.

            neverRadio.setEnabled(false);
            executedRadio.setEnabled(false);
            outputRadio.setEnabled(false);
        }
        else
        {
            // Shows the section's stored level.
            selectBreakMode(section.getBreakLevel());
        }

        return panel;
    }

// ----------------------------------------------------------------------------
// Selects the specified break mode.
// ----------------------------------------------------------------------------

    private void selectBreakMode(int mode)
    {
        // There is no default case, so a level other than 0, 1 or 2 leaves every button as it was;
        // currentBreakMode then reads a panel with no selection as 0.
        switch (mode)
        {
        case 0: neverRadio.setSelected(true);    break;
        case 1: executedRadio.setSelected(true); break;
        case 2: outputRadio.setSelected(true);   break;
        }
    }

// ----------------------------------------------------------------------------
// Returns the current break mode depending on the selected radio button.
// ----------------------------------------------------------------------------

    private int currentBreakMode()
    {
        // Checks the buttons in a fixed order; if none is selected, the result is 0, the same as
        // "Never".
        return executedRadio.isSelected() ? 1 :
               outputRadio.isSelected() ? 2 : 0;
    }

// ----------------------------------------------------------------------------
// Checks whether the panel's input is valid.
// ----------------------------------------------------------------------------

    @Override
    public boolean isEnabledInTab()
    {
        // Only an enabled editor is checked, so inside a table this method always returns true.
        if (outputExpression.isEnabled() && !outputExpression.checkExpression())
            return false;
        return true;
    }


// ----------------------------------------------------------------------------
// Copies the data from the panel's input fields to the section parameters.
// ----------------------------------------------------------------------------

    @Override
    public boolean validateInput()
    {
        boolean changed = false;

        // Inside a table nothing is copied and the method returns false.
        if (!section.isInTable())
        {
            // Copy the break mode.

            int mode = currentBreakMode();
            if (section.getBreakLevel() != mode)
            {
                section.setBreakLevel(mode);
                changed = true;
            }

            // Set the Output Notification Expression.

            String outExpr = outputExpression.getText();

            // Compares the editor text with the stored expression exactly, so a whitespace-only
            // difference still counts as a change.
            if (!outExpr.equals(section.getOutputExpr()))
            {
                section.setOutputExpr(outExpr);
                changed = true;
            }
        }

        return changed;
    }

// ----------------------------------------------------------------------------
// Stores the settings in the specified StateStore.
// ----------------------------------------------------------------------------

    @Override
    protected void collectSettings(StateStore pb)
    {
        if (!section.isInTable())
        {
            // Slot 0 holds the break level as an int and slot 1 the expression text; applySettings
            // reads the same slots.
            pb.put(indexBreakMode, currentBreakMode());
            pb.put(indexOutputExpr, outputExpression.getText());
        }
    }

// ----------------------------------------------------------------------------
// Restores settings stored in the specified StateStore.
// ----------------------------------------------------------------------------

    @Override
    protected void applySettings(StateStore pb)
    {
        if (!section.isInTable())
        {
            // If no level was stored, the current selection is kept.
            if (pb.contains(indexBreakMode))
            {
                int mode = pb.getInt(indexBreakMode);
                selectBreakMode(mode);
            }

            // The expression slot is read without a contains check.
            outputExpression.setText(pb.getString(indexOutputExpr));
        }
    }

// ----------------------------------------------------------------------------
// Restores settings to their defaults.
// ----------------------------------------------------------------------------

    @Override
    public void resetSettings()
    {
        if (!section.isInTable())
        {
            // Defaults are level 0 ("Never") and an empty expression.
            selectBreakMode(0);
            outputExpression.setText(null);
        }
    }
}
