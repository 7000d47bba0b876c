package com.syrenix.ui.formatting;

import com.syrenix.data.ElementType;
import com.syrenix.element.ElementIterator;
import com.syrenix.element.Picture;
import com.syrenix.editor.MainWindow;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Provides editor panel to enter the step expression.
 */
public class StepExpressionPanel extends SettingsPanel
{
    /** Panel ID */
    public static final String PANEL_ID = "06040103";

    /** Picture associated with this panel */
    private Picture step;

    /** Expression editor for step expression */
    private ExpressionEditorPanel expressionEditor;

    // index of setting value to save
    private static final int EXPRESSION_KEY = 0;

    /**
     * Creates editor panel to enter the step expression.
     *
     * @param   mainWindow  Application window
     * @param   step        Picture containing step expression
     */
    public StepExpressionPanel(MainWindow mainWindow, Picture step)
    {
        super(mainWindow);
        setLayout(new BorderLayout());
        setTabName("Step Expression");
        setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 2));

        this.step = step;

        // The editor starts from the picture's current step expression.
        expressionEditor = new ExpressionEditorPanel(mainWindow, this.step.getStepExpr());
        expressionEditor.setRows(2);
        expressionEditor.setInvalidMessage("Invalid Step Expression");

        // for kind 2 the expression context is the iterator's target
        if(step.getKind() == 2)
        {
            // Kind 2 pictures are cast to ElementIterator; any other class with kind 2 would throw
            // a ClassCastException here.
            expressionEditor.setContextType(((ElementIterator)step).getTarget());
        }
        else
        {
            expressionEditor.setContextType(step.getRootRule());
        }

        add(expressionEditor, BorderLayout.CENTER);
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
     * @param   name    Name of changed property
     * @param   arg0    Event specific argument
     * @param   arg1    Event specific argument
     */
    protected void onEvent(String name, Object arg0, Object arg1)
    {
        // Kind 2 pictures follow only "target_et" events, and the others follow only "context_et".
        // Both names are compared by reference.
        if(step.getKind() == 2)
        {
            // changes expression context type whenever target element was changed
            if(name == "target_et")
            {
                expressionEditor.setContextType((ElementType)arg0);
            }
        }
        else
        {
            if(name == "context_et")
            {
                expressionEditor.setContextType((ElementType)arg0);
            }
        }
    }

    /**
     * Checks if options available.
     * Provides validation of optional expression components.
     *
     * @return  true if data available
     */
    @Override
    public boolean isAvailable()
    {
        // False when saveExpression rejects the entered expression.
        return expressionEditor.saveExpression();
    }

    /**
     * Assigns the entered expression to the associated object.
     *
     * @return  true if property values changed
     */
    @Override
    public boolean isDataValid()
    {
        // The expression is set only when the text differs, so an unchanged text reports no
        // change.
        String text = expressionEditor.getText();
        if(!text.equals(step.getStepExpr()))
        {
            step.setStepExpr(text);
            return true;
        }

        return false;
    }

    /**
     * Stores panel setting in supplied state object.
     *
     * @param   state   State to store step expression in.
     */
    @Override
    protected void saveSettingsTo(StateStore state)
    {
        state.putString(EXPRESSION_KEY, expressionEditor.getText());
    }

    /**
     * Loads panel setting from supplied state object.
     *
     * @param   state   State to restore step expression from.
     */
    @Override
    protected void loadSettingsFrom(StateStore state)
    {
        expressionEditor.setText(state.getString(EXPRESSION_KEY));
    }

    /**
     * Resets panel to its factory default settings.
     */
    @Override
    public void resetSettings()
    {
        // Null text is the factory state that canCopy tests against.
        expressionEditor.setText(null);
    }

    /**
     * Checks whether panel settings may be copied.
     *
     * @return  true if panel not in factory default state
     */
    @Override
    public boolean canCopy()
    {
        return expressionEditor.isTextNonEmpty();
    }
}
