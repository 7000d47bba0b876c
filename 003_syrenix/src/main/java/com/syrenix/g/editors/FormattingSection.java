/*
 * Tabbed formatting editor for a Section. The constructor creates FormattingOptions, which reads
 * this object's package-private settings and context fields and later calls back into
 * syncActivePanel. It then adds the paragraph tab (except for section types 8 and 17), the
 * text-flow and style tabs, and finally the per-element-type sub-panels. syncActivePanel reads
 * property 1929379840 from the options editor, uses it as an index into subPanels, and swaps the
 * matching sub-panel into tab position 1; it also marks property 1912602624 whenever its value
 * differs from that format. As a PropertyProvider, the class answers attribute lookups through
 * resolveAttribute.
 */
package com.syrenix.g.editors;

import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.gui.components.TabbedPanel;
import com.syrenix.ui.style.ListItemPanel;
import com.syrenix.ui.style.ListPanel;
import com.syrenix.ui.style.ParagraphPanel;
import com.syrenix.ui.style.StyleEditorPanel;
import com.syrenix.ui.style.TablePropertiesPanel;
import com.syrenix.ui.style.TableRowPanel;
import com.syrenix.ui.style.TextFlowPanel;
import com.syrenix.element.FormulaControl;
import com.syrenix.section.NodeKinds;
import com.syrenix.element.Section;
import com.syrenix.util.ArrayUtil;
import com.syrenix.inspector.Property;
import com.syrenix.model.PropertyProvider;

public class FormattingSection extends TabbedPanel
                               implements PropertyProvider
{
    /**
     * Identifier returned by getTabId.
     */
    public static final String sectionId = "03101521";

    /**
     * Package-private so that FormattingOptions can read settings and context directly.
     */
    Section settings;
    FormulaControl context;

    private FormattingOptions formatPanel;

    // Table mapping output element type to sub-panel.
    private SettingsPanel[] subPanels;

    // Currently active sub-panel.
    private SettingsPanel activePanel = null;

// ----------------------------------------------------------------------------
// Initialises this class.
// ----------------------------------------------------------------------------

    public FormattingSection(AppContext app, Section settings,
                             boolean sectEnabled)
    {
        super(app, "Formatting");
        this.settings = settings;
        // Must be set before FormattingOptions is constructed, because that constructor reads this
        // field.
        this.context = settings.getElementAttributes();

        // Create the basic formatting options panel.

        formatPanel = new FormattingOptions(this);
        // Only the options tab follows sectEnabled.
        setTabEnabled(formatPanel, sectEnabled);

        // Section types 8 and 17 get no paragraph tab; every other type does.
        switch (settings.getSectionType())
        {
        case 8:
        case 17:
            break;

        default: // Other types
            addTab(new ParagraphPanel(appContext, context, this));
            break;
        }

        addTab(new TextFlowPanel  (appContext, context, this));
        addTab(new StyleEditorPanel(app, context, this));

        // Create specific panels (for element options).
        createSubPanels();
        // createSubPanels has to run first because syncActivePanel indexes subPanels; this call
        // installs the initial sub-panel.
        syncActivePanel();
    }

// ----------------------------------------------------------------------------
// Returns the identifier for this tab panel.
// ----------------------------------------------------------------------------

    @Override
    public String getTabId()
    {
        return sectionId;
    }

// ----------------------------------------------------------------------------
// Called when a property changes on a tab panel.
// ----------------------------------------------------------------------------

    @Override
    protected void onPropertyChanged(String prop, 
                                     Object oldVal, Object newVal)
    {
        if (prop == "output_allowed") 
            setEnabled(((Boolean) oldVal).booleanValue());

        super.onPropertyChanged(prop, oldVal, newVal);
    }

// ----------------------------------------------------------------------------
// Returns the value of the specified context attribute.
// ----------------------------------------------------------------------------

    public Object resolveAttribute(int index)
    {
        // Ids 236978177 and 236978178 always resolve to ArrayUtil.ZERO_FLOAT. Id 1912602624
        // resolves to the current value of property 1929379840, with 16 mapped to 2, so 16 gives
        // Integer 2 and 5 gives 5. Every other id resolves to null.
        switch (index)
        {
        case 236978177:
        case 236978178:
            return ArrayUtil.ZERO_FLOAT;

        case 1912602624:
            Property prop = formatPanel.getEditor().getProperty(
                                            1929379840);
            // Without the property, break leaves the switch and the method returns null.
            if (prop == null) break;

            int elemType = prop.getIntValue();
            if (elemType == 16)
                elemType  = 2;
            return ArrayUtil.toInteger(elemType);
        }
        return null;
    }

// ----------------------------------------------------------------------------
// Creates the sub-panels for various type of elements.
// ----------------------------------------------------------------------------

    private void createSubPanels()
    {
        // Sized to NodeKinds.KINDS; only slots 4, 5, 12, 15 and 16 are filled, and a null slot
        // means that format has no sub-panel.
        subPanels = new SettingsPanel[NodeKinds.KINDS.length];

        ListItemPanel lip = new ListItemPanel(appContext, context);
        subPanels[12] = new
                TableRowPanel(appContext, context, settings);
        subPanels[4]  = new
                TablePropertiesPanel(appContext, context, this);
        subPanels[5]  = new
                ListPanel(appContext, context, this);
        // Slots 15 and 16 hold the same ListItemPanel instance, so switching between those two
        // formats leaves the tabs unchanged.
        subPanels[15] = lip;
        subPanels[16] = lip;
    }

// ----------------------------------------------------------------------------
// Selects the correct element format panel (if any) based on the current
// properties.
// ----------------------------------------------------------------------------

    void syncActivePanel()
    {
        // The value is used directly as an index into subPanels, so it must lie between 0 and
        // NodeKinds.KINDS.length - 1.
        int format = formatPanel.getEditor().getIntValue(
                                        1929379840);
        Property toggleProp =
              formatPanel.getEditor().getProperty(1912602624);

        // The editor is refreshed only when the mark flips; while the values keep differing,
        // update alone is called. For example, with a toggle of 5 and a format of 4, the first
        // call sets the mark and refreshes, and later calls only update.
        if (toggleProp.getIntValue() != format)
        {
            // The property value differs from the current format:
            // mark the property.

            if (!toggleProp.isMarked())
            {
                toggleProp.setMarked(true);
                formatPanel.getEditor().refresh();
            }
            else
                toggleProp.update();
        }
        else if (toggleProp.isMarked())
        {
            // The values match again: clear the mark.
            toggleProp.setMarked(false);
            formatPanel.getEditor().refresh();
        }

        SettingsPanel panel = subPanels[format];

        // Compares by identity, so a move from format 15 to 16, which share one instance, changes
        // nothing.
        if (activePanel != panel)
        {
            // Change the active panel.

            if (activePanel != null)
                removeTab(activePanel);

            // A null entry removes the old tab without inserting a new one.
            if (panel != null) 
                insertTabAt(panel, 1);
            activePanel = panel;
        }
    }
}
