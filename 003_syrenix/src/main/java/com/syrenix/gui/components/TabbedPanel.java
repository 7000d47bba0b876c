package com.syrenix.gui.components;

import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;

/**
 * TabbedPanel shows a set of settings pages in a tabbed pane and
 * delegates its settings operations to them.
**/
public class TabbedPanel extends SettingsPanel
{
    /**
     * The protected constructor creates the pane but does not add it. Only the public constructor
     * places it in the layout, so subclasses that use the protected constructor must add it
     * themselves.
     */
    protected TabPane tabs;

    /** Create a tabbed panel. */
    protected TabbedPanel(AppContext ctx)
    {
        super(ctx);
        tabs = new TabPane(this);
    }

    public TabbedPanel(AppContext ctx, String topic)
    {
        this(ctx);
        setHelpTopic(topic);
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
    }

    /** Adds a page to the set */
    public void addTab(SettingsPanel page)
    {
        tabs.addPage(page);
    }

    public void setTabEnabled(SettingsPanel page, boolean enable)
    {
        tabs.addPageSelected(page, enable);
    }

    /** Inserts a page at the specified tab index */
    public void insertTabAt(SettingsPanel page, int index)
    {
        tabs.insertPage(page, index);
    }

    public void replaceTab(SettingsPanel thisOne, SettingsPanel replaceWith)
    {
        tabs.insertPageAfter(thisOne, replaceWith);
        tabs.removePage(thisOne);
    }

    /** Removes the indicated page from the set */
    public void removeTab(SettingsPanel page)
    {
        tabs.removePage(page);
    }

    public void detachTab(SettingsPanel page)
    {
        tabs.selectPage(page);
    }

    /** Returns the page of the given name, if present */
    public SettingsPanel findTab(String name)
    {
        return tabs.findPage(name);
    }

    public void setTabTitles(String[] path, int level)
    {
        tabs.selectPath(path, level);
    }

    public int indexOfTab(SettingsPanel page)
    {
        return tabs.indexOfPage(page);
    }

    public int countTabs()
    {
        return tabs.getTabCount();
    }

    @Override
    public void onActivate()
    {
    }

    @Override
    public void setActive(boolean enable)
    {
        // onActivate runs before the tab selection changes. It is empty here, so a subclass can
        // override it to act first.
        onActivate();
        tabs.selectNearestEnabled(enable);
    }

    @Override
    public void onDeactivate()
    {
        tabs.finishAll();
    }

    /** Only the visible page is initialised at this moment */
    @Override
    protected void onInit()
    {
        // Only the page that is selected now is initialised here. The cast assumes every tab
        // component is a SettingsPanel.
        SettingsPanel page = (SettingsPanel)tabs.getSelectedComponent();
        if (page != null) {
            page.onInit();
        }
    }

    @Override
    protected void onPropertyChanged(String key, Object oldValue, Object newValue)
    {
        // A property change is passed to the pages through the tab pane, not handled here.
        tabs.propagateToPages(key, oldValue, newValue);
    }

    @Override
    public boolean isEnabledInTab()
    {
        return tabs.allPagesComplete();
    }

    @Override
    public boolean validateInput()
    {
        return tabs.anyPageModified();
    }

    @Override
    public void refreshPage()
    {
        tabs.refreshPages();
    }

    @Override
    public void copySettings()
    {
        tabs.updatePages();
    }

    @Override
    public boolean hasStoredSettings()
    {
        return tabs.allPagesReady();
    }

    @Override
    public void pasteSettings()
    {
        tabs.resetPages();
    }

    @Override
    public void resetSettings()
    {
        tabs.applyPendingPages();
    }
}
