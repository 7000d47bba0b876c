/*
 * Records a main window's size, location, tab divider positions and selected tab, and keeps them
 * in settings. captureWindow reads them from a live window and saveProperties writes them.
 * loadProperties reads them back and applyTo puts them on a window. Each setting key is the
 * caller's prefix plus a fixed suffix. Tabs are identified by stock section name, or by "*" for
 * the template's own tab.
 */
package com.syrenix.editor;

import com.syrenix.api.util.Settings;
import com.syrenix.element.Section;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

class WindowState {

  /**
   * Key suffixes appended to the prefix, e.g. prefix "doc1" gives "doc1.path", "doc1.window",
   * "doc1.tabs" and "doc1.tabs.sel".
   */
  private static final
  String  PATH_SUFFIX         = ".path",
          WINDOW_SUFFIX       = ".window",
          TABS_SUFFIX         = ".tabs",
          SELECTED_TAB_SUFFIX = ".tabs.sel";


  /**
   * Size used when none was saved or the saved fields are missing.
   */
  private static final
  int     DEFAULT_WIDTH   = 700,
          DEFAULT_HEIGHT  = 500;


  String  docPath;

  File    file;

  Dimension
          windowSize      = null;

  Point   windowLocation  = null;

  private Vector
          tabStates       = new Vector();

  private String
          selectedTabName = null;



  WindowState() {
    super();
  }



  void captureWindow(MainWindow app) {

    docPath         = app.getTemplate().getFullPath();
    file            = app.getTemplateFile();
    windowSize      = app.getSize();
    windowLocation  = app.getLocation();
    // Negative coordinates are clamped because loadProperties treats any negative coordinate as
    // "no location" and would centre the window instead.
    if (windowLocation.x < 0) {
      windowLocation.x = 0;
    }
    if (windowLocation.y < 0) {
      windowLocation.y = 0;
    }

    // Cleared first so repeated captures do not pile up tab states.
    tabStates.clear();
    for (
        Enumeration en = app.tabsEnumeration();
        en.hasMoreElements(); ) {

      SyncSplitPane pane = (SyncSplitPane) en.nextElement();
      TabState state = new TabState();
      state.captureFrom(pane);
      tabStates.add(state);
    }

    SyncSplitPane
        selectedTab = app.selectedTab();

    // Only a stock section tab is remembered by name; otherwise null makes applyTo fall back to
    // the template's tab.
    selectedTabName = selectedTab.isStockSection() ?  
        ((Section) selectedTab.getSection()).getName() : null;
  }




  void applyTo(MainWindow app) {

    int width,  height;
    if (windowSize != null) {
      width   = windowSize.width;
      height  = windowSize.height;
    }else {
      width   = DEFAULT_WIDTH;
      height  = DEFAULT_HEIGHT;
    }

    int x,  y;
    if (windowLocation != null) {
      x   = windowLocation.x;
      y   = windowLocation.y;
    }else {
      Dimension scr = app.getToolkit().getScreenSize();
      // Centres the window, e.g. a 1920x1080 screen and the 700x500 default give x 610, y 290.
      x   = (scr.width  - width)  / 2;
      y   = (scr.height - height) / 2;
    }
    app.setBounds(x, y, width, height);

    // The bounds are set in any case, but tabs can only be restored once a template is open.
    if (app.hasTemplate()) {

      SyncSplitPane  selectedTab = null;

      Enumeration en = tabStates.elements();
      while (en.hasMoreElements()) {
        TabState state = (TabState) en.nextElement();
        if (state.tabName != null) {
          SyncSplitPane pane = state.restoreInto(app);
          if (state.tabName.equals(selectedTabName)) {
            selectedTab = pane;
          }
        }
      }
      // No saved tab matched or was found, so the template's own tab is selected.
      if (selectedTab == null) {          
        selectedTab = app.findTab(
            app.getTemplate()
            );
      }

      app.selectTab(selectedTab);
    }
    app.validate();
  }




  void loadProperties(RecentTemplates store, String prefix) {

    Settings props = store.getSettings();
    docPath = props.getProperty(prefix + PATH_SUFFIX);
    // An empty path means no saved entry; the other fields are left as they were.
    if (Messages.isEmpty(docPath)) {
      docPath  = null;
      return;
    }
    // The path is stored relative with '/' separators, as saveProperties writes it, and is
    // resolved against the store's base name.
    docPath  = docPath.replace('/', File.separatorChar);
    docPath  = FileUtils.resolvePath(store.getBaseName(), docPath);
    file      = new File(docPath);

    int     width,  height,
            x,      y;
    String  winState  = props.getProperty(prefix + WINDOW_SUFFIX);
    // Value is "width,height[,x,y]", e.g. "800,600" gives an 800x600 window with no location,
    // which applyTo centres; missing fields take the defaults.
    String[] values   = Messages.split(winState, ',');

            width   = (values.length > 0 ? Messages.parseInt(values[0], DEFAULT_WIDTH) : DEFAULT_WIDTH);
            height  = (values.length > 1 ? Messages.parseInt(values[1], DEFAULT_HEIGHT) : DEFAULT_HEIGHT);
    windowSize      = new Dimension(width, height);

            x       = (values.length > 2 ? Messages.parseInt(values[2], -1) : -1);
            y       = (values.length > 3 ? Messages.parseInt(values[3], -1) : -1);
    windowLocation  = (x < 0 || y < 0) ? null :
            new Point(x, y);


    String tabsState  = props.getProperty(prefix + TABS_SUFFIX);

    TabState  state;
    for (
        Enumeration en = Messages.splitList(tabsState, ';').elements();
        en.hasMoreElements(); ) {

      state = new TabState();
      state.parseState((String) en.nextElement());
      // Entries without a name are dropped so applyTo never looks up a null tab.
      if (state.tabName != null) {
        tabStates.add(state);
      }
    }
    selectedTabName = props.getProperty(prefix + SELECTED_TAB_SUFFIX);
  }



  void saveProperties(RecentTemplates store, String prefix) {

    Settings props = store.getSettings();

    // Without a path, nothing is written for this prefix.
    if (Messages.isEmpty(docPath)) {
      return;
    }

    String path = FileUtils.relativePath(store.getBaseName(), docPath);
    props.setProperty(prefix + PATH_SUFFIX, path.replace(File.separatorChar, '/'));

    StringBuffer      buf = new StringBuffer();

    buf.setLength(0);
    // windowSize must already be set by captureWindow or loadProperties. Without a location, the
    // value ends with a comma after the height.
    buf.append(String.valueOf(windowSize.width)).append(',')
       .append(String.valueOf(windowSize.height)).append(',');
    if (windowLocation != null) {
      buf.append(String.valueOf(windowLocation.x)).append(',')
         .append(String.valueOf(windowLocation.y));
    }
    props.setProperty(prefix + WINDOW_SUFFIX, buf.toString());

    // When there are no tabs or no selection, the key is not written and any older value under it
    // stays.
    if (! tabStates.isEmpty()) {
      props.setProperty(prefix + TABS_SUFFIX, Messages.join(tabStates, ';'));
    }

    if (selectedTabName != null) {
      props.setProperty(prefix + SELECTED_TAB_SUFFIX, selectedTabName);
    }

  }



  private static
      class TabState {

    // marks the tab of the main template (not a stock section)
    private static final
    String  ANY_TAB_MARK    = "*";


    String  tabName         = null;

    int     dividerLocation = 0;



    TabState() {
      super();
    }


    void captureFrom(SyncSplitPane pane) {

      if (pane.isStockSection()) {
        tabName = ((Section) pane.getSection()).getName();
      }else {
        tabName = ANY_TAB_MARK;
      }

      dividerLocation = pane.getDividerLocation();
    }


    SyncSplitPane restoreInto(MainWindow app) {

      // "*" maps to the template's own tab; any other name is looked up as a section tab and may
      // yield null.
      SyncSplitPane pane = tabName.equals(ANY_TAB_MARK) ?
          app.findTab(
              app.getTemplate()
              )
          :  app.findTabForSection(tabName);
      // A divider of 0, the parse default, keeps the pane's current divider.
      if (pane != null && dividerLocation > 0) {
        pane.setDividerLocation(dividerLocation);
      }

      return pane;
    }




    /**
     * Gives "name,divider", e.g. "Props,150", the form parseState reads back.
     */
    public String toString() {

      StringBuffer      buf = new StringBuffer();

      buf.append(tabName)
         .append(',')
         .append(String.valueOf(dividerLocation));

      return buf.toString();
    }



    void parseState(String str) {

      String[] values = Messages.split(str, ',');

      tabName = values.length > 0 ? values[0] : null;
      // A missing divider field gives 0, which restoreInto ignores.
      dividerLocation = 
          values.length > 1 ? Messages.parseInt(values[1], 0) : 0;
    }

  }
}
