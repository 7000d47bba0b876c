package com.syrenix.ui;

import com.syrenix.editor.MainWindow;

import java.awt.BorderLayout;

/**
 * TabContainer is a settings panel which takes on the role of a container:  it
 * relegates all of such panel's functionality to the tabs, and itself keeps no
 * state.
 */
public class TabContainer extends SettingsPanel {

    protected TabbedContainer tabs;  // the panel's tabs

/* Construction
 *************************************************************************/

    /**
     *  Creates a new tab container associated with the specified main window
     *  and named with the given string.
     */
    public TabContainer(MainWindow mainWindow, String tabName) {
        // The delegating constructor must run first, because it creates 'tabs' before it is added
        // here.
        this(mainWindow);
        setTabName(tabName);
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
    }

    /** Initialize this settings panel, and create the tab's contents pane.
     */
    protected TabContainer(MainWindow mainWindow){
        // Creates the tabs without adding them to the panel, so a subclass chooses the layout
        // itself.
        super(mainWindow);
        tabs = new TabbedContainer(this);
    }

/* Group tab access
 *************************************************************************/

    public void removeTab(SettingsPanel tab) {
        tabs.appendTab(tab);
    }

    public void setTabEnabled(SettingsPanel tab, boolean enabled) {
        tabs.appendTabSelected(tab, enabled);
    }

    /** Inserts a tab panel into the container at the specified index.
     */
    public void insertTab(SettingsPanel tab, int index) {
        tabs.insertTabAt(tab, index);
    }

    public void replaceTab(SettingsPanel replaceTab, SettingsPanel newTab) {
        tabs.insertTabAfter(replaceTab, newTab);
        tabs.removeTab(replaceTab);
    }

    public void selectTab(SettingsPanel newSelectedTab) {
        tabs.removeTab(newSelectedTab);
    }

    public void addTab(SettingsPanel newTab) {
        tabs.appendTab(newTab);
    }

    /** Return the container tab with the specified name.
     */
    public SettingsPanel findTab(String tabName) {
        return tabs.findTab(tabName);
    }

    /**  Passes a path of tab names to the tabs.
     *  @param    tabPath      List of tab names
     *  @param    depth        # entries in tab path
     */
    public void addTabs(String[] tabPath, int depth) {
        tabs.selectTabPath(tabPath, depth);
    }

    /** Returns the index of the specified tab.
     */
    public int indexOfTab(SettingsPanel tab) {
        return tabs.indexOfTab(tab);
    }

/**
 * Returns the number of tabs.
 */
    public int countTabs() {
        return tabs.getTabCount();
    }

/* Contents methods
 *************************************************************************/

    /**
     *  Does nothing by default; called by 'onDeactivate'.
     */
    public void onHide() { /* empty */ }

    /** Calls 'onHide' and passes the flag on to the tabs.
     */
    public void onDeactivate(boolean notifyContents){
        // 'onHide' runs before the tabs are told about the deactivation.
        onHide();
        tabs.restoreSelection(notifyContents);
    }

    public void onLoad() { 
        tabs.saveSelection();
    }   

    /** Activates the currently selected tab, if any.
     */
    protected void onActivate() {
        // The cast requires every tab component to be a SettingsPanel. The result is null when no
        // tab is selected.
        SettingsPanel selectedTab= (SettingsPanel)tabs.getSelectedComponent();
        if (selectedTab != null) selectedTab.onActivate();
    }

    /** Forwards the event to the tabs.
     */
    protected void onEvent(String prop, Object value, Object source){
        // Only the tabs receive the event; this container has no state of its own to update.
        tabs.dispatchToTabs(prop, value, source);
    }

    public boolean isAvailable() {
        return tabs.allTabsValid();
    }

    public boolean isDataValid(){
        return tabs.anyTabModified();
    }

/* Data exchange
 *************************************************************************/

    public void onShow() { tabs.commitAll(); }

    public void copySettings() { tabs.resetAll(); }

    public boolean canPaste() { return tabs.allTabsClean(); }

    public void pasteSettings() { tabs.initAll(); }

    public void resetSettings() { tabs.refreshIfNeeded(); }

    public boolean canCopy() {
        return tabs.anyTabNeedsAttention();
    }

}

// end of file
