/*
 * Edits a container element's description text and its enabling-condition expression. The
 * constructor builds a split pane: the upper part is a wrapped text area seeded from the element's
 * description, and the lower part stacks a ContextTypePanel above an EnablingConditionPanel, both
 * bound to the element's context type. validateInput writes the trimmed text back to the element
 * and asks the expression editor to apply its own changes, reporting whether either step changed
 * anything. collectSettings, applySettings and resetSettings move the same two values through
 * StateStore slots 0 and 1.
 */
package com.syrenix.g.editors;

import com.syrenix.data.ElementType;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.ContextTypePanel;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.ui.context.EnablingConditionPanel;
import com.syrenix.element.ContainerElement;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DescriptionPanel extends SettingsPanel
{
    /**
     * Identifier returned by getTabId.
     */
    public static final String panelId = "04051801";

    /**
     * Element being edited; its description is read when the text area is built and written back
     * by validateInput.
     */
    private ContainerElement settings;
    /**
     * Context type read once in the constructor and handed to both the ContextTypePanel and the
     * expression editor.
     */
    private ElementType descriptionExpr;
    private EnablingConditionPanel expressionEditor = null;
    /**
     * Created inside createDescriptionPanel, which the constructor calls, so it is non-null once
     * construction finishes.
     */
    private JTextArea descriptionArea = null;

    /**
     * StateStore slots: kindNone holds the description text and kindSome the expression editor
     * state; kindSome is also the value passed to the EnablingConditionPanel constructor.
     */
    private static final int kindNone = 0;
    private static final int kindSome = 1;

// ----------------------------------------------------------------------------
// Initialises this class.
// ----------------------------------------------------------------------------

    public DescriptionPanel(AppContext app, ContainerElement s)
    {
        super(app);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
        settings = s;
        // Fetched before the lower panel is built because both of its components need it.
        descriptionExpr = s.getContextType();
        setHelpTopic("General");

        // Create the expression builder panel at the bottom.

        JPanel bottom = new JPanel(new BorderLayout());

        bottom.add(new ContextTypePanel(appContext, descriptionExpr), 
                            BorderLayout.NORTH);

        // The editor must exist before createDescriptionPanel runs, so that the panel is fully
        // built before any settings method is called.
        expressionEditor = new EnablingConditionPanel(app, s, kindSome);
        expressionEditor.setContext(descriptionExpr);
        bottom.add(expressionEditor, BorderLayout.CENTER);

        // createDescriptionPanel is called here, so descriptionArea only exists after this line.
        add(SwingUtils.createSplitPane(createDescriptionPanel(), bottom, 0.0), 
                                            BorderLayout.CENTER);

        // Add a fixed size spacer at the west and south sides.

        add(Box.createVerticalStrut(400), BorderLayout.WEST);
        // The west strut is 400 high and the south strut 450 wide, so the panel's preferred size
        // never falls below roughly 400 by 450.
        add(Box.createHorizontalStrut(450), BorderLayout.SOUTH);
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

    private JPanel createDescriptionPanel()
    {
        // Create the description text area.

        descriptionArea = new JTextArea(settings.getDescription());
        // Four visible rows; wrapping at word boundaries means long text grows downward inside the
        // scroll pane rather than sideways.
        descriptionArea.setRows(4);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setMargin(new Insets(0, 1, 0, 1));

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(SwingUtils.createTitledBorder("Description", 0, 2, 3, 2));
        panel.add(new JScrollPane(descriptionArea), 
                                            BorderLayout.CENTER);
        return panel;
    }
    
// ----------------------------------------------------------------------------
// Checks whether the panel's input is valid.
// ----------------------------------------------------------------------------

    @Override
    public boolean isEnabledInTab()
    {
        // With no editor the tab counts as valid; otherwise it is valid only while the editor
        // reports a condition.
        return (expressionEditor == null) || 
                expressionEditor.hasCondition();
    }


// ----------------------------------------------------------------------------
// Copies the data from the panel's input fields to the section parameters.
// ----------------------------------------------------------------------------

    @Override
    public boolean validateInput()
    {
        boolean changed = false;

        // Copy the description.

        String desc = descriptionArea.getText().trim();

        // Text is trimmed first, so input differing only in surrounding whitespace counts as
        // unchanged: "  Intro " against a stored "Intro" writes nothing.
        if (!desc.equals(settings.getDescription()))
            {settings.setDescription(desc); changed = true;}

        // Copy the enabling condition expression.

        if (expressionEditor != null && expressionEditor.applyChanges())
            changed = true;

        // applyChanges runs whenever the editor exists, even if the description already changed,
        // so both edits are applied in one call.
        return changed;
    }

// ----------------------------------------------------------------------------
// Stores the settings in the specified StateStore.
// ----------------------------------------------------------------------------

    @Override
    protected void collectSettings(StateStore pb)
    {
        // Stores the untrimmed text; trimming happens only in validateInput.
        pb.put(kindNone, descriptionArea.getText());
        pb.put(kindSome, expressionEditor.getState());
    }

// ----------------------------------------------------------------------------
// Restores settings stored in the specified StateStore.
// ----------------------------------------------------------------------------

    @Override
    protected void applySettings(StateStore pb)
    {
        // Reads back the same two slots written by collectSettings.
        descriptionArea.setText(pb.getString(kindNone));
        expressionEditor.setState(pb.get(kindSome));
    }

// ----------------------------------------------------------------------------
// Restores settings to their defaults.
// ----------------------------------------------------------------------------

    @Override
    public void resetSettings()
    {
        // A null text leaves the area empty.
        descriptionArea.setText(null);
        expressionEditor.clearState();
    }
}
