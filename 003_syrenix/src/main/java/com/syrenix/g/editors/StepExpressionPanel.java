/*
 * Edits a Picture's step expression in one ExpressionEditorPanel. The expected type is the context
 * type, except for type index 2, where the Picture is treated as an ElementIterator and its target
 * type is used. onPropertyChanged keeps that type current by listening to the matching property
 * name. isEnabledInTab passes only while the expression checks out, validateInput copies changed
 * text back, and the StateStore methods use slot 0 for the text.
 */
package com.syrenix.g.editors;

import com.syrenix.data.ElementType;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.ElementIterator;
import com.syrenix.element.Picture;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class StepExpressionPanel extends SettingsPanel
{
    /**
     * Identifier returned by getTabId.
     */
    public static final String panelId = "06040103";

    /**
     * The Picture whose step expression is edited.
     */
    private Picture expression;
    private ExpressionEditorPanel editor;

    /**
     * Single StateStore slot holding the expression text.
     */
    private static final int defaultIndex = 0;

// ----------------------------------------------------------------------------
// Initialises this panel.
// ----------------------------------------------------------------------------

    public StepExpressionPanel(AppContext pc, Picture s)
    {
        super(pc);
        setLayout(new BorderLayout());
        setHelpTopic("Step Expression");
        setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 2));
        expression = s;

        // Create the step expression editor.

        editor = new ExpressionEditorPanel(pc, expression.getStepExpr());
        // Two visible rows.
        editor.setRows(2);
        editor.setInvalidText("Invalid Step Expression");

        // Type index 2 is cast to ElementIterator, so any Picture reporting that index must be
        // one, or the cast throws ClassCastException.
        if (s.getTypeIndex() != 2)
            editor.setExpectedType(s.getContextType());
        else 
            editor.setExpectedType(
                        ((ElementIterator) s).getTargetType());

        add(editor, BorderLayout.CENTER);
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
// Called when a property has changed.
// ----------------------------------------------------------------------------

    @Override
    protected void onPropertyChanged(String prop,
                                     Object oldVal, Object newVal)
    {
        // Mirrors the constructor's choice: non-iterators follow "context_et" and type index 2
        // follows "target_et".
        if (expression.getTypeIndex() != 2)
            {if (prop == "context_et")
                 editor.setExpectedType((ElementType) oldVal);}
        else
            {if (prop == "target_et")
                 editor.setExpectedType((ElementType) oldVal);}
    }

// ----------------------------------------------------------------------------
// Checks whether the panel's input is valid.
// ----------------------------------------------------------------------------

    @Override
    public boolean isEnabledInTab()
    {
        // The tab is valid only while the expression passes checkExpression.
        return editor.checkExpression();
    }


// ----------------------------------------------------------------------------
// Copies the data from the panel's input fields to the section parameters.
// ----------------------------------------------------------------------------

    @Override
    public boolean validateInput()
    {
        // Compared without trimming, so a whitespace-only edit counts as a change.
        String se = editor.getText();

        // Copy the step expression (if changed)
        // into the section.

        if (!se.equals(expression.getStepExpr()))
            {expression.setStepExpr(se); return true;}

        return false;
    }

// ----------------------------------------------------------------------------
// Stores the settings in the specified StateStore.
// ----------------------------------------------------------------------------

    @Override
    protected void collectSettings(StateStore pb)
    {
        // collectSettings and applySettings share slot 0.
        pb.put(defaultIndex,editor.getText());
    }

// ----------------------------------------------------------------------------
// Restores settings stored in the specified StateStore.
// ----------------------------------------------------------------------------

    @Override
    protected void applySettings(StateStore pb)
    {
        editor.setText(pb.getString(
                                defaultIndex));
    }

// ----------------------------------------------------------------------------
// Restores settings to their defaults.
// ----------------------------------------------------------------------------

    @Override
    public void resetSettings()
    {
        // Resets the editor to empty text.
        editor.setText(null);
    }
}
