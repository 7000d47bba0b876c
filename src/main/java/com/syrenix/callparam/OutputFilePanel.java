package com.syrenix.callparam;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.element.OutputSettings;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Provides editor panel to configure the output file.
 * Supports output file directory and file name expressions,
 * 'do not create file with empty output' and 'plain text file' modes.
 */
public class OutputFilePanel extends SettingsPanel
{
    /** Panel ID */
    public static final String PANEL_ID = "06032601";

    /** Settings associated with this panel */
    private OutputSettings settings;

    /** Expression editor for output directory */
    private ExpressionEditorPanel directoryExpression;
    /** Expression editor for output file name */
    private ExpressionEditorPanel fileNameExpression;
    /** Control 'do not create file with empty output' mode */
    private JCheckBox emptyOutputCheck;
    /** Control 'generate plain text file' mode */
    private JCheckBox plainTextCheck;

    // indices of setting values to save
    private static final int DIRECTORY_KEY = 0;
    /**
     * Each key is a slot in the StateStore. saveSettingsTo and loadSettingsFrom must use the same
     * key for the same control, and renumbering sends stored values to different controls.
     */
    private static final int FILE_NAME_KEY = 1;
    private static final int EMPTY_OUTPUT_KEY = 2;
    private static final int PLAIN_TEXT_KEY = 3;

    /**
     * Creates editor panel to configure the output file.
     *
     * @param   parent  panel which data source is to be used
     */
    public OutputFilePanel(OutputSettingsPanel parent)
    {
        // The panel edits the parent's OutputSettings object directly, so isDataValid writes its
        // changes there.
        super(parent.getApplication());
        settings = parent.settings;

        setLayout(new BorderLayout());
        setTabName("Output File");
        setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));

        // context element type of both expressions
        ElementType document = settings.getDocument();

        // Both editors start from the current settings and expect a string result. The document
        // type is their context until onContextLoaded replaces it.
        directoryExpression = new ExpressionEditorPanel(application, settings.getOutputDir());
        directoryExpression.setCaptionTitled("Expression for Output Directory");
        directoryExpression.setRows(2);
        directoryExpression.setExpressionClass(FlexQueryTypes.STRING_CLASS);
        directoryExpression.setInvalidMessage("Invalid Expression for Output Directory");
        directoryExpression.setContextType(document);

        fileNameExpression = new ExpressionEditorPanel(application, settings.getFileName());
        fileNameExpression.setCaptionTitled("Expression for Output File Name");
        fileNameExpression.setRows(2);
        fileNameExpression.setExpressionClass(FlexQueryTypes.STRING_CLASS);
        fileNameExpression.setInvalidMessage("Invalid Expression for Output File Name");
        fileNameExpression.setContextType(document);

        // Directory and file name editors share the centre area in one split pane; the check boxes
        // go below.
        add(SwingUtils.createSplitPane((Component) directoryExpression, (Component) fileNameExpression),
                BorderLayout.CENTER);

        emptyOutputCheck = new JCheckBox(
                "Do not create file with empty output", settings.isSuppressEmpty());

        plainTextCheck = new JCheckBox(
                "Generate plain text file", settings.isPlainText());

        Box controlsPanel = Box.createHorizontalBox();
        controlsPanel.add(emptyOutputCheck);
        controlsPanel.add(Box.createHorizontalStrut(4));
        controlsPanel.add(plainTextCheck);

        JPanel optionsPanel = new JPanel(new BorderLayout());
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 2));
        optionsPanel.add(controlsPanel, BorderLayout.WEST);

        add(optionsPanel, BorderLayout.SOUTH);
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
     * Handles context loading.
     */
    @Override
    protected void onContextLoaded()
    {
        // The loaded context overrides the document type set in the constructor, for both
        // expressions alike.
        directoryExpression.setContextType(context);
        fileNameExpression.setContextType(context);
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
        // The directory expression is checked first. If it fails, the file name expression is not
        // saved or checked at all.
        if(!directoryExpression.saveExpression())
        {
            return false;
        }

        if(!fileNameExpression.saveExpression())
        {
            return false;
        }

        return true;
    }

    /**
     * Assigns settings from the controls to the associated output settings.
     *
     * @return  true if property values changed
     */
    @Override
    public boolean isDataValid()
    {
        // Despite its name, this method writes the controls into the settings. Each value is
        // compared first, so unchanged values are not set again, and the result is true only if at
        // least one was set.
        boolean changed = false;
            
        String text = directoryExpression.getText();
        if(!text.equals(settings.getOutputDir()))
        {
            settings.setOutputDir(text);
            changed = true;
        }

        text = fileNameExpression.getText();
        if(!text.equals(settings.getFileName()))
        {
            settings.setFileName(text);
            changed = true;
        }

        // Check boxes are compared against the settings in the same way as the texts.
        if(emptyOutputCheck.isSelected() != settings.isSuppressEmpty())
        {
            settings.setSuppressEmpty(emptyOutputCheck.isSelected());
            changed = true;
        }

        if(plainTextCheck.isSelected() != settings.isPlainText())
        {
            settings.setPlainText(plainTextCheck.isSelected());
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
        // Key order matches loadSettingsFrom, so a stored state restores each control to its own
        // value.
        state.putString(DIRECTORY_KEY, directoryExpression.getText());
        state.putString(FILE_NAME_KEY, fileNameExpression.getText());
        state.put(EMPTY_OUTPUT_KEY, emptyOutputCheck.isSelected());
        state.put(PLAIN_TEXT_KEY, plainTextCheck.isSelected());
    }

    /**
     * Loads panel setting from supplied state object.
     *
     * @param   state   State to restore settings from.
     */
    @Override
    protected void loadSettingsFrom(StateStore state)
    {
        directoryExpression.setText(state.getString(DIRECTORY_KEY));
        fileNameExpression.setText(state.getString(FILE_NAME_KEY));
        emptyOutputCheck.setSelected(state.getBoolean(EMPTY_OUTPUT_KEY));
        plainTextCheck.setSelected(state.getBoolean(PLAIN_TEXT_KEY));
    }

    /**
     * Resets panel to its factory default settings.
     */
    @Override
    public void resetSettings()
    {
        // Factory state is null expression text and both boxes cleared; canCopy tests exactly
        // these four controls, so a new control must be added to both.
        directoryExpression.setText(null);
        fileNameExpression.setText(null);
        emptyOutputCheck.setSelected(false);
        plainTextCheck.setSelected(false);
    }

    /**
     * Checks whether panel settings may be copied.
     *
     * @return  true if panel not in factory default state
     */
    @Override
    public boolean canCopy()
    {
        // Any single non-default control is enough to make the panel copyable.
        return directoryExpression.isTextNonEmpty()
               || fileNameExpression.isTextNonEmpty()
               || emptyOutputCheck.isSelected()
               || plainTextCheck.isSelected();
    }
}
