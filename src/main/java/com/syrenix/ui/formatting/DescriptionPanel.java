package com.syrenix.ui.formatting;

import com.syrenix.data.ElementType;
import com.syrenix.element.ContainerElement;
import com.syrenix.editor.MainWindow;
import com.syrenix.gui.settings.EnablingEditor;
import com.syrenix.ui.ElementTypePanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Provides general editor panel of a document section:
 * section description, context element type and enabling editor.
 */
public class DescriptionPanel extends SettingsPanel
{
    /** Panel ID */
    public static final String PANEL_ID = "04051801";

    /** Section which data source is to be used */
    private ContainerElement section;
    /** Context element type of the section */
    private ElementType contextDefinition;

    /** Enabling editor of the section */
    private EnablingEditor contentPanel = null;
    /** Text area for description edit */
    private JTextArea descriptionArea = null;

    // indices of setting values to save
    private static final int TEXT_INDEX = 0;
    /**
     * Slot TEXT_INDEX holds the raw description text and slot OPTIONS_INDEX holds the enabling
     * editor's state object.
     */
    private static final int OPTIONS_INDEX = 1;

    /**
     * Constructs a panel to configure section description.
     *
     * @param   mainWindow  Application window
     * @param   section     Section which data source is to be used
     */
    public DescriptionPanel(MainWindow mainWindow, ContainerElement section)
    {
        super(mainWindow);

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));

        this.section = section;
        // One context type is shared by the type viewer and the enabling editor.
        contextDefinition = section.getRootRule();

        setTabName("General");

        JPanel viewerPanel = new JPanel(new BorderLayout());
        ElementTypePanel definitionTypePanel = new ElementTypePanel(application, contextDefinition);
        viewerPanel.add(definitionTypePanel, BorderLayout.NORTH);

        contentPanel = new EnablingEditor(mainWindow, section, 1);
        contentPanel.setContext(contextDefinition);
        viewerPanel.add(contentPanel, BorderLayout.CENTER);

        add(SwingUtils.createSplitPane(createDescriptionArea(), viewerPanel, 0.0), BorderLayout.CENTER);

        // The struts set minimum preferred sizes: the 400 pixel vertical strut in WEST sets the
        // height, and the 450 pixel horizontal strut in SOUTH sets the width.
        add(Box.createVerticalStrut(400), BorderLayout.WEST);
        add(Box.createHorizontalStrut(450), BorderLayout.SOUTH);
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
     * Creates panel that contains editor for section description.
     *
     * @return  panel with section description editor
     */
    private JPanel createDescriptionArea()
    {
        // The area starts from getTypeName, but edits are written back through setLabel.
        descriptionArea = new JTextArea(section.getTypeName());
        descriptionArea.setRows(4);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setMargin(new Insets(0, 1, 0, 1));

        JPanel descriptionPanel = new JPanel(new BorderLayout());
        descriptionPanel.setBorder(SwingUtils.createTitledBorder("Description", 0, 2, 3, 2));
        descriptionPanel.add(new JScrollPane(descriptionArea), BorderLayout.CENTER);

        return descriptionPanel;
    }

    /**
     * Checks if format data available.
     *
     * @return  true if data available
     */
    @Override
    public boolean isAvailable()
    {
        // Data is available when there is no enabling editor or it reports itself active.
        return contentPanel == null || contentPanel.isActive();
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

        // checks and writes supplied description

        String text = descriptionArea.getText().trim();
        if(!text.equals(section.getTypeName()))
        {
            section.setLabel(text);
            changed = true;
        }

        // applies changes of the enabling editor

        if(contentPanel != null && contentPanel.applyChanges())
        {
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
        // Untrimmed text is saved here; trimming happens only in isDataValid.
        state.put(TEXT_INDEX, descriptionArea.getText());
        state.put(OPTIONS_INDEX, contentPanel.getState());
    }

    /**
     * Loads panel setting from supplied state object.
     *
     * @param   state   State to restore settings from.
     */
    @Override
    protected void loadSettingsFrom(StateStore state)
    {
        descriptionArea.setText(state.getString(TEXT_INDEX));
        contentPanel.setState(state.get(OPTIONS_INDEX));
    }

    /**
     * Resets panel to its factory default settings.
     */
    @Override
    public void resetSettings()
    {
        descriptionArea.setText(null);
        contentPanel.reset();
    }

    /**
     * Checks whether panel settings may be copied.
     *
     * @return  true if panel not in factory default state
     */
    @Override
    public boolean canCopy()
    {
        // Copyable if the description has text or the enabling editor holds any setting.
        return SwingUtils.hasContent(descriptionArea) || contentPanel.isSet();
    }
}
