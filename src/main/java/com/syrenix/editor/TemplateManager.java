/*
 * Keeps the set of open editor windows, each of which may hold one template, and carries out every
 * action that spans windows: opening, creating, renaming, saving and closing templates. The
 * windows vector holds all of them, and windowOrder lists them by activation so the most recently
 * activated one can be shown after a close. A RecentTemplates registry stores per-file window
 * state and recent paths. Most operations update it with recordDocument and onFileOpened, then
 * call scheduleSave; closeAllWindows writes it at once instead. A window without a template is
 * reused before a new frame is created.
 */
package com.syrenix.editor;

import com.syrenix.data.DSMTypeRegistry;
import com.syrenix.element.TemplateImpl;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ButtonFactory;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.ErrorReporter;
import com.syrenix.util.FileUtils;
import com.syrenix.util.MessageDialogs;
import com.syrenix.util.Messages;
import com.syrenix.util.ResourceLoader;
import com.syrenix.util.SwingUtils;

import java.awt.Cursor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/** Class for managing open templates
 * and the variety of windows through which they can be edited.
 *
 * This class manages all actions that can be applied to the windows
 * whose scope covers the whole collection of windows.
 */
public class TemplateManager {
  private DocumentEngine app;
  private ButtonFactory designerProperties;
  private Resources icons;
  private SelectionState recentFiles = new SelectionState();
  private ResourceLoader resourceLoader = new ResourceLoader();
  /**
   * Loaded once in the constructor; it supplies the start directory for both file choosers, the
   * recent entry list, and the WindowState kept for each file.
   */
  private RecentTemplates registry;

  /**
   * Loops that remove windows walk this vector from the end, so removing the current element never
   * shifts the indexes still to be visited.
   */
  Vector windows = new Vector();
  /**
   * Holds the same windows ordered by activation; setActive moves a window to the end, so
   * lastElement is the most recently active one.
   */
  private Vector windowOrder = new Vector();
  private MainWindow activeWindow = null;


  /**
   * Loads the designer properties and builds the icons from them, then reads the stored registry
   * using the app's encoding before any window asks for recent entries.
   */
  public TemplateManager (DocumentEngine app) {
    this.app = app;
    designerProperties = new ButtonFactory("com/syrenix/resources/designer.properties");
    icons = new Resources(designerProperties);
    registry = new RecentTemplates(app.getEncoding());
    registry.load();
    if (app.isDebug())
      SwingUtils.init();
  }

  DocumentEngine getApp() {
    return app;
  }

  ButtonFactory getProperties() {
    return designerProperties;
  }

  Resources getIcons() {
    return icons;
  }

  SelectionState getRecentFiles() {
    return recentFiles;
  }

  ResourceLoader getResourceLoader() {
    return resourceLoader;
  }

  /**
   * Casts the app's data source, so a data source of another type throws ClassCastException here.
   */
  DSMTypeRegistry getDesigner() {
    return (DSMTypeRegistry)app.getDataSource();
  }

  /**
   * The registry's first name serves as the starting directory for the open and save choosers.
   */
  public String getLastDirectory() {
    return registry.getFirstName();
  }

  Vector getRecentEntries() {
    return registry.getTopNames();
  }

  /**
   * Calling this again for the window that is already active does nothing. When the active window
   * changes, the previous one's state is recorded first so the registry keeps its latest values. A
   * newly active window that holds a template is then reported to the registry as opened.
   */
  void setActive(MainWindow window) {
    if (activeWindow != window) { // New active window

      if (activeWindow != null) { // Sync state for previous active window
        registry.recordDocument(activeWindow);
      }

      activeWindow = window;

      // Removing before adding keeps each window in windowOrder at most once; Vector.remove on an
      // absent element simply returns false.
      windowOrder.remove(window); // Move this window to the end of the list
      windowOrder.add(window);

      if (window.hasTemplate()) {
        registry.onFileOpened(window.getTemplate());
        registry.scheduleSave();
      }
    }
  }

  /**
   * Every window rebuilds its window list; this is called after windows are added, removed or
   * renamed so that all lists match the current set.
   */
  private void refreshWindows() { // Refresh windows menu etc
    int i = windows.size();
    while (--i >= 0) {
      MainWindow window = (MainWindow)windows.get(i);
      window.rebuildWindowList();
    }
  }

  /**
   * Linear search using File.equals, which compares abstract pathnames, so two spellings of the
   * same file do not match; windows without a template are skipped.
   */
  private MainWindow findWindow(File file) {
    for (Enumeration e = windows.elements(); e.hasMoreElements(); ) {
      MainWindow w = (MainWindow)e.nextElement();
      TemplateImpl t = w.getTemplate();
      if (t != null && file.equals(t.getFile())) {
        return w;
      }
    }
    return null;
  }

  public MainWindow findWindowByPath(String path) {
    return path != null ? findWindow(new File(path)) : null;
  }

  /**
   * Returns the first window that has no template, or null; openNewWindow and addTemplate reuse
   * this window instead of creating a frame.
   */
  private MainWindow findNewWindow() {
    for (Enumeration e = windows.elements(); e.hasMoreElements(); ) {
      MainWindow w = (MainWindow)e.nextElement();
      if (!w.hasTemplate()) {
        return w;
      }
    }
    return null;
  }

  /**
   * A reused blank window keeps its own state, while a newly created one copies the registry's
   * most recent entry before it is shown.
   */
  public void openNewWindow() { // Open a new empty window
    MainWindow w = findNewWindow();
    if (w == null) {
      w = new MainWindow(this);
      if (icons.windowIcon != null)
        w.setIconImage(icons.windowIcon);
      registry.getMostRecent().applyTo(w); // Inherit state from the most recent window
    }
    w.show();
  }

  MainWindow getWindow(int i) {
    return (MainWindow)windows.get(i);
  }

  int getWindowCount() {
    return windows.size();
  }

  public MainWindow getActiveWindow() {
    return activeWindow;
  }

  /**
   * Returns false only when the user cancels the discard prompt. A window with a template has its
   * state recorded and its file reported as opened before disposal. If no windows remain,
   * closeAllWindows finishes the shutdown and saves the registry immediately; otherwise every
   * window refreshes and the most recently activated survivor is shown.
   */
  boolean closeWindow(MainWindow window) {
    if (window.hasTemplate()) {
      if (!window.confirmDiscard()) // Can be cancelled by the user
        return false;

      // Save state and schedule save
      registry.recordDocument(window);
      registry.onFileOpened(window.getTemplate());
      registry.scheduleSave();
    }

    window.dispose();

    windows.remove(window);
    windowOrder.remove(window);

    if (windows.isEmpty())
      closeAllWindows();
    else {
      refreshWindows();
      // Activate the next available window
      MainWindow next = (MainWindow)windowOrder.lastElement();
      next.show();
    }
    return true;
  }

  void closeOtherWindows() {

    // Takes a snapshot of the active window, closes every other window after its discard prompt,
    // and then closes only the active window's template, so that frame stays open. A cancel stops
    // at that point: windows already closed stay closed and scheduleSave is skipped.
    MainWindow activeWindow = this.activeWindow;

    int i = windows.size();
    while (--i >= 0) {
      MainWindow w = (MainWindow)windows.get(i);
      if (w != activeWindow) {
        if (!w.confirmDiscard())
          return; // Cancelled

        registry.recordDocument(w);

        w.dispose();

        windows.remove(w);
        windowOrder.remove(w);
        refreshWindows();
      }
    }

    if (activeWindow != null) {
      if (!activeWindow.confirmDiscard())
        return; // Cancelled
      activeWindow.closeTemplate();
    }

    registry.scheduleSave();

  }

  void setAllStates() {
    int i = windows.size();
    while (--i >= 0) {
      MainWindow window = (MainWindow)windows.get(i);
      window.setState(1);
    }
  }

  /**
   * Closes windows from last to first, each after its discard prompt. A cancel returns at once, so
   * windows already handled stay closed and the registry is not saved. When every window passes,
   * the registry is written immediately instead of being scheduled, and in debug mode the process
   * exits.
   */
  void closeAllWindows() {
    int i = windows.size();
    while (--i >= 0) {
      MainWindow window = (MainWindow)windows.get(i);

      if (!window.confirmDiscard())
        return;

      registry.recordDocument(window);
      window.dispose();

      windows.remove(window);
      windowOrder.remove(window);
    }

    registry.save(); // Save state right now

    // The clears and the reset of activeWindow also drop the active window reference, which the
    // removals in the loop leave untouched.
    windows.clear();
    windowOrder.clear();
    activeWindow = null;

    if (app.isDebug())
      System.exit(0);
  }

  /**
   * Acts only when OK is pressed. The name suffix is one more than the number of open windows
   * whose template is DSM backed; for example, two such windows give Untitled3. The number is
   * recomputed on each call rather than kept as a counter.
   */
  void newTemplate() {
    SwingUtils.prepareForDialog(activeWindow);

    NewTemplateDialog dialog = new NewTemplateDialog(activeWindow);
    dialog.show();
    if (dialog.isOkPressed()) {
      // Count the templates already created in memory
      int count = 0;
      for (int i = windows.size(); --i >= 0;) {
        MainWindow w = (MainWindow)windows.get(i);
        if (w.hasTemplate()) {
          TemplateImpl t = w.getTemplate();
          if (t.isDsmBacked()) {
            count++;
          }
        }
      }
      TemplateImpl template = new TemplateImpl(app, dialog.selectedDsm);
      template.setTemplateType(dialog.templateType);
      template.setTemplateName("Untitled"+(count + 1));
      addTemplate(template);
    }
  }

  /**
   * Returns false when the window has no template, when the dialog is cancelled, or when renameTo
   * throws IOException, which is shown to the user.
   */
  boolean renameTemplate(MainWindow window) {
    TemplateImpl template = window.getTemplate();
    if (template == null) return false;

    SwingUtils.prepareForDialog(activeWindow);
    RenameTemplateDialog dialog = new RenameTemplateDialog(window);
    dialog.show();

    if (!dialog.isOkPressed()) return false;

    File oldFile = template.getFile();

    // The parsing flag is cleared around renameTo so that any change renameTo makes to it can be
    // detected. The finally block restores the saved value, or true if renameTo set it, on both
    // success and failure.
    boolean parsing = template.isParsing();

    template.setParsing(false);
    try {
      template.renameTo(dialog.newTemplateName);
      // If renameTo set the flag, the window enables saving and calls stopTemplates, and true
      // becomes the value restored in finally.
      if (template.isParsing()) {
        window.enableSave();
        window.stopTemplates();
        parsing = true; // Set the new 'parsing' flag
      }
    }
    catch (IOException e) {
      ErrorReporter.showInfoDialog(window,
        Messages.format("Template Renaming Error:\n%1%", e.getMessage()),
        "SyreNix");
      return false;
    }
    finally {
      template.setParsing(parsing); // Force the correct 'parsing' flag
    }

    // The renamed template is saved at once, and then all window lists refresh to show the new
    // name.
    window.saveTemplate();

    refreshWindows();

    String newPath = template.getFullPath();

    // Update the windows entry
    WindowState ws = registry.findEntry(oldFile);
    ws.docPath = newPath;
    ws.file = template.getFile();

    // Update calls in all opened windows
    if (dialog.updateCallsInOpenTemplates) {

      SwingUtils.prepareForDialog(activeWindow);
      Object[] prms = new Object[] { oldFile, newPath };
      for (int i = windows.size(); --i >= 0;) {
        MainWindow w = (MainWindow)windows.get(i);
        TemplateImpl t = w.getTemplate();
        if (t == null) continue; // Window without a template
        boolean f = t.isParsing();
        t.setParsing(false);
        t.broadcastEvent(7, prms);
        if (t.isParsing()) {
          w.enableSave();
          w.stopTemplates();
        }
        else {
          t.setParsing(f);
        }
      }
    }

    return true;
  }

  /**
   * Puts the template in a blank window if one exists, or else in a new frame with the shared
   * icon. A file already in the registry restores its saved window state. An unknown file copies
   * the most recent entry and is then recorded as a new entry. The window is shown only after the
   * registry and all window lists are updated.
   */
  public void addTemplate(TemplateImpl template) {
    MainWindow w = findNewWindow();
    if (w == null) {
      w = new MainWindow(this);
      if (icons.windowIcon != null)
        w.setIconImage(icons.windowIcon); // set the same icon Image for a Template's JFrame
    }

    SwingUtils.prepareForDialog(w);
    w.setTemplate(template);

    // Registry: inherit the state from the entry of this file if available,
    // otherwise from the most recent entry.
    WindowState ws = registry.findEntry(template.getFile());
    if (ws != null) {
      ws.applyTo(w);
    }
    else {
      registry.getMostRecent().applyTo(w);
      registry.recordDocument(w);
    }
    registry.onFileOpened(template);
    registry.scheduleSave();

    refreshWindows();

    w.show();
  }

  /**
   * If the file is already open, its window is shown and the call counts as success. Otherwise the
   * template is loaded first and added only if loading succeeds. Any Throwable is reported and
   * returns false, and a FileNotFoundException also removes the file's registry entry.
   */
  boolean openFile(File file) {
    MainWindow w = findWindow(file);
    if (w != null) {
      w.show();
    }
    else {
      SwingUtils.prepareForDialog(activeWindow);
      TemplateImpl t = new TemplateImpl(app);
      try {
        t.loadFile(file, null);
      }
      catch (Throwable e) {
        app.getFormatter().showTemplateOpenError(w, e, file.toString(), "SyreNix");

        if (e instanceof FileNotFoundException) {
          registry.removeEntry(file);
        }
        return false;
      }
      addTemplate(t);
    }
    return true;
  }

  /**
   * A null path returns false without showing any dialog.
   */
  boolean openPath(String path) {
    if (path == null)
      return false;
    else
      return openFile(new File(path));
  }

  /**
   * The first pass only counts directories and builds their names for the prompt. The second pass
   * opens files and, if the user agreed, walks directories. The first failed open stops the whole
   * batch.
   */
  void openFiles(MainWindow w, File[] files) {

    if (files == null) return;

    // With n = subdirs - NN, the first 20 directories each add a bracketed name line, the 21st
    // adds one '. . .' line, and later ones add nothing; for example, 25 directories list 20 names
    // and one ellipsis.
    int NN = 20; // Display max 20 subdir names
    boolean recursive = false;
    int subdirs = 0;
    StringBuffer sb = null;

    for (int i = 0; i < files.length; i++) {
      File f = files[i];
      if (f.isDirectory()) { // Ask about recursive processing
        if (sb == null) sb = new StringBuffer();
        int n = subdirs - NN;
        if (n <= 0) {
          sb.append('\n');
          if (n < 0) {
            sb.append('[').append(f.getName()).append(']');
          }
          else {
            sb.append(". . .");
          }
        }
        subdirs++;
      }
    }

    int n = subdirs;
    // Directories bring up a Yes/No/Cancel prompt. No still opens the plain files but ignores the
    // directories; Cancel or closing the dialog opens nothing. With no directories there is no
    // prompt and recursive stays false.
    if (n > 0) {
      StringBuffer dialogMessage = new StringBuffer();
      if (n == 1) {
        dialogMessage.append("You have chosen a directory to open as template:\n");
        dialogMessage.append(sb.toString());
        dialogMessage.append("\n\nWould you like to open all templates contained in this directory recursively?");
      }
      else {
        Messages.appendFormat(dialogMessage, "You have chosen %1% directories to open as templates:\n", String.valueOf(n));
        dialogMessage.append(sb.toString());
        dialogMessage.append("\n\nWould you like to open all templates contained in these directories recursively?");
      }
      switch (JOptionPane.showConfirmDialog(w,
          dialogMessage.toString(),
          "Confirmation", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE))
      {
      case JOptionPane.YES_OPTION:
        recursive = true;
        break;
      case JOptionPane.NO_OPTION:
        recursive = false;
        break;
      default:
        return;
      }
    }

    for (int i = 0; i < files.length; i++) {
      File f = files[i];
      if (f.isFile()) {
        // Directly selected files are opened whatever their extension; only the recursive walk
        // filters by .tpl.
        if (!openFile(f)) return;
      }
      else if (recursive && f.isDirectory()) {
        if (!openDirectoryRecursively(f)) return;
      }
    }
  }

  /**
   * Opens this directory's .tpl files, matching the extension case-insensitively, before
   * descending into subdirectories, both in listFiles order. It returns false as soon as one open
   * fails so every caller stops. An unreadable directory, for which listFiles returns null, counts
   * as success.
   */
  private boolean openDirectoryRecursively(File dir) {
    File[] files = dir.listFiles();
    if (files == null) return true; // Directory cannot be read
    // Process files first
    for (int i = 0; i < files.length; i++) {
      File f = files[i];
      if (f.isFile() && f.getName().toLowerCase().endsWith(".tpl")) {
        if (!openFile(f)) return false;
      }
    }
    // Process directories
    for (int i = 0; i < files.length; i++) {
      File f = files[i];
      if (f.isDirectory()) {
        if (!openDirectoryRecursively(f)) return false;
      }
    }
    return true;
  }

  private static final byte[] encodedData = { 0,113,124,-40,65,-56,-56,-47,34,29,26,-2,57,87,49,107,93,-94,-85,104,19,-88,-48,-66,71,-84,44,22,
      26,45,-116,36,-100,71,84,-73,-93,-29,126,-61,100,19,48,-86,117,-27,74,43,63,101,115,27,2,14,-56,75,-18,-41,106,-98,-117,-18,-51,
      94,-81,-38,90,-104,-52,-94,44,72,114,-13,-122,-120,78,-72,-79,-126,112,-40,-2,22,-69,-104,-77,90,94,-81,1,-42,27,12,83,
      6,-43,-38,111,119,67,39,-111,-78,-121,-36,112,-26,-24,-36,-46,-73,-18,37,73,-111,75,-104,-53,45,96,-18,18,-119,14,65,
      -93,119,-52,-65,12,81,-125,-30,37,64,-125,-109,118,-18,108,-26,-39,-120,108,-8,115,-13,-116,99,-56,97,-67,42,-69,-72,106,
      114,-44,-9,-32,117,-36,57,-33,-82,69,118,-64,-110,-81,30,-7,126,17,34,-87,82,15,-80,15,11,11,104,
      93,-40,52,-22,31,-52,48,-20,116,58,-81,88,97,89,-115,-58,-116,-91,119,110,64,15,-102,-104,-73,-57,112,57,93,-75,114,
      -52,-26,-2,40,70,70,-94,-14,42,31,-73,-59,-91,-76,62,-13,81,-60,65,11,-25,104,79,-61,26,33,
      76,-125,-120,-93,-104,36,-71,-15,-3,75,-84,-32,-123,16,-65,18,-85,-52,17,-59,-74,-102,-99,-103,-50,-61,34,-55,103,-106,
      40,116,8,-10,105,119,-115,108,75,87,-112,-114,98,54,72,9,48,83,102,82,79,-8,46,-70,-123,-59,
      -105,25,-16,-40,54,79,49,58,94,-70,4,-19,9,-48,67,92,-70,106,-11,-37,66,42,6,86,-92,106,-24,-53,
      -104,-113,-122,41,-42,-57,79,120,52,-111,18,-127,63,-32,114,68,29,101,53,-34,18,3,-48,-40,-94,-106,-86,126,94,
      -62,-47,89,-82,76,-114,-5,18,22,56,-71,101,-9,77,50,30,67,119,-39,123,62,102,-125,23,-9,-111,4,
      -89,-123,81,53,10,52,84,20,-50,119,-10,44,77,125,-24,-114,31,103,115,30,-108,59,-74,-108,4,20,-122,
      89,-120,-59,-63,64,43,-31,-118,88,-128,106,95,-2,-55,16,102,60,-51,1,84,32,39,6,58,127,-59,80,107,-98,
      -48,28,-16,-54,3,-115,97,26,-65,-12,44,119,56,14,-35,-12,-29,119,-81,-90,-1,70,-24,-54,94,111,-54,-49,-37,
      -5,60,21,102,-43,-99,117,75,-58,-112,-105,-15,-50,47,-36,-108,-17,73,-8,10,-42,-120,107,56,-3,-72,69,92,120,
      -76,104,47,-14,-95,83,104,-65,79,-122,-29,-58,-22,95,74,61,108,-94,53,93,-99,51,-5,12,-116,91,60,
      -116,99,-55,-50,23,-110,56,64,104,33,64,6,-44,24,-106,104,6,78,81,-37,71,20,41,-106,126,27,-2,41,-78,-120,
      -67,46,-111,-96,21,-104,0,46,39,110,48,126,89,-76,-69,19,-15,21,-82,-12,-41,-1,-100,-114,23,-47,-53,-85,23,117,
      -93,-85,-39,-10,-117,-16,-30,6,-60,-78,-109,-2,-43,58,45,-15,127,38,-37,-10,-65,126,-38,-80,41,-95,-32,8,113,
      -38,78,-118,57,41,115,64,-54
  };

  /**
   * Decoded and split on '$' when the instance is constructed; checkRegistration uses element 1 as
   * a message format and element 0 as the dialog title.
   */
  String[] strings = Messages.split(ArrayUtil.decode(encodedData, 85068198), '$');

  /**
   * When the app's current status is 0, shows a message filled with values from the app, the
   * version, the look and feel, and system and display descriptions, then returns false. That
   * result blocks saveChangedWindows and the Yes path of confirmSaveAll. Any other status returns
   * true without a dialog.
   */
  boolean checkRegistration() {
    if (app.getCurrentStatus() == 0) {
      String msg = Messages.format(strings[1], new String[] {
        app.getStringValue(1567343815), ArrayUtil.getVersion(),
        SwingUtils.getLookAndFeel().getName(),
        SwingUtils.describe(SwingUtils.getSystemInfo(255)),
        SwingUtils.describe(SwingUtils.getDisplayInfo()),
        app.getStringValue(1752961658)
      } );
      MessageDialogs.showMessage(activeWindow, 1, msg, strings[0], 1, app);
      return false;
    }
    return true;
  }

  /**
   * A template that is not DSM backed is written to its own file unless Save As was requested, and
   * missing parent directories are created first. A DSM-backed template, or Save As, always goes
   * through the chooser, and a cancelled chooser returns false. IOException and any other
   * Throwable are shown and return false.
   */
  boolean saveTemplate(MainWindow window, boolean saveAs) {
    TemplateImpl template = window.getTemplate();
    if (template == null) return false;

    // Choose file to save to
    File cur = template.getFile();
    File file = null;
    if (!template.isDsmBacked() && !saveAs) { // Save to the existing file
      file = template.getFile();
      FileUtils.ensureParentDirs(file);
    }
    else {
      file = chooseTemplateSaveFile(window, saveAs);
      if (file == null) return false;
      // touchCreatedDate runs only when a new destination is chosen, never on an in-place save.
      template.touchCreatedDate();
    }

    SwingUtils.prepareForDialog(window);
    try {
      template.saveAs(file);
    }
    catch (IOException e) {
      ErrorReporter.showInfoDialog(window,
        Messages.format("Template Writing Error:\n%1%", e.getMessage()),
        "SyreNix");
      return false;
    }
    catch (Throwable e) {
      app.getFormatter().showThrowableIn(window, e);
      return false;
    }

    // The registry and window lists are updated only when the destination differs from the
    // template's previous file, for example after Save As to a new path; an in-place save skips
    // this.
    if (!file.equals(cur)) { // Ensure that metadata is up to date
      registry.recordDocument(window);
      registry.onFileOpened(template);
      registry.scheduleSave();
      refreshWindows();
    }

    window.getStatusBar().setLeftTextUnowned(Messages.format("Template Saved:  %1%", file.getPath()));
    return true;
  }

  /**
   * Saves windows with unsaved changes in vector order and stops at the first saveWindow that
   * returns false; nothing is saved if checkRegistration fails.
   */
  void saveChangedWindows() {
    if (checkRegistration()) { // OK to save
      SwingUtils.prepareForDialog(activeWindow);
      for (Enumeration e = windows.elements(); e.hasMoreElements();) {
        MainWindow w = (MainWindow)e.nextElement();
        if (w.hasUnsavedChanges()) {
          if (!w.saveWindow(false)) break; // Cancelled
        }
      }
    }
  }

  boolean hasModifiedWindows() {
    int i = windows.size();
    while (--i >= 0) {
      MainWindow window = (MainWindow)windows.get(i);
      if (window.hasUnsavedChanges()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Every window's save-all item is enabled or disabled together, depending on whether any window
   * has unsaved changes.
   */
  void updateSaveMenus() {
    boolean enabled = hasModifiedWindows();
    int i = windows.size();
    while (--i >= 0) {
      MainWindow window = (MainWindow)windows.get(i);
      window.saveAllItem.setEnabled(enabled);
    }
  }

  /**
   * Returns true if no template is parsing or DSM backed, or if the user answers No, or if every
   * save succeeds. Returns false on Cancel, on a closed dialog, on a failed checkRegistration, or
   * on the first failed save, which leaves the rest unsaved. Windows are sorted by file name, both
   * for the message and for the saving order.
   */
  boolean confirmSaveAll() {
    Vector v = null;
    for (int i = windows.size(); --i >= 0;) {
      MainWindow w = (MainWindow)windows.get(i);
      TemplateImpl t = w.getTemplate();
      if (t != null && (t.isParsing() || t.isDsmBacked())) { // Unsaved
        if (v == null) v = new Vector();
        v.add(w); // Collect names for message
      }
    }
    if (v != null) { // Have templates that should be saved explicitly
      Collections.sort(v, new Comparator() {
        public int compare(Object a, Object b) {
          MainWindow wa = (MainWindow)a;
          MainWindow wb = (MainWindow)b;
          return wa.getTemplate().getFileName().compareTo(wb.getTemplate().getFileName());
        }
      });
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < v.size(); i++) {
        MainWindow w = (MainWindow)v.get(i);
        if (sb.length() > 0) sb.append('\n');
        sb.append(w.getTemplate().getFileName());
      }
      String msg = Messages.format("The following template(s) have been changed and not saved yet:\n\n%1%\n\n"
          + "To have any changes take effect during the generation, the involved templates must be saved.\n"
          + "Would you like to save all the unsaved templates now?",  sb.toString());
      switch (JOptionPane.showConfirmDialog(activeWindow, msg,
        "Unsaved Template(s)", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE))
      {
      case JOptionPane.YES_OPTION:
        if (!checkRegistration()) {
          return false;
        }
        for (int j = 0; j < v.size(); j++) {
          if (!((MainWindow)v.get(j)).saveWindow(false)) {
            return false;
          }
        }
        break;

      case JOptionPane.NO_OPTION:
        break;

      // default sits with CLOSED_OPTION, so any answer other than Yes or No cancels.
      default:
      case JOptionPane.CLOSED_OPTION:
        return false;
      }
    }
    return true;
  }


  /**
   * Starts in the registry's last directory, resolved against the app root, and allows several
   * files and directories so that openFiles can offer recursion. The status bar is owned by this
   * manager only while the dialog is open. Returns null on cancel.
   */
  File[] chooseTemplatesToOpen(MainWindow window) {
    window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    String lastPath = FileUtils.findDirectory(getLastDirectory(), app.getRootPath());
    JFileChooser chooser = new JFileChooser(lastPath);
    chooser.setDialogTitle("Open Template(s)");
    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    chooser.setMultiSelectionEnabled(true);

    FileUtils.ExtensionFilter filter = FileUtils.createFilter("tpl",
        Messages.format("Template Files (*.%1%)", "tpl"));

    chooser.addChoosableFileFilter(filter);
    chooser.setFileFilter(filter);

    int r;
    // The wait cursor covers only building the chooser and is cleared before the modal dialog
    // appears.
    window.setCursor(null);
    window.getStatusBar().setOwner(this);
    r = chooser.showOpenDialog(window);
    window.getStatusBar().releaseOwner(this);

    return r == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFiles() : null;
  }


  /**
   * Preselects the template's full path. On approval it may append .tpl and asks before replacing
   * an existing file. It returns null on cancel or on a declined replace. For example, choosing
   * report with the filter active returns report.tpl if that file is absent or the user agrees to
   * replace it.
   */
  File chooseTemplateSaveFile(MainWindow window, boolean saveAs) {
    window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    String lastPath = FileUtils.findDirectory(getLastDirectory(), app.getRootPath());
    JFileChooser chooser = new JFileChooser(lastPath);
    chooser.setDialogTitle(saveAs ? "Save Template As" : "Save Template");
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

    FileUtils.ExtensionFilter filter = FileUtils.createFilter("tpl",
        Messages.format("Template Files (*.%1%)", "tpl"));

    chooser.addChoosableFileFilter(filter);
    chooser.setFileFilter(filter);


    File selectedFile = new File(window.getTemplate().getFullPath());
    chooser.setSelectedFile(selectedFile);
    int r;
    String selectedPath = null;
    window.setCursor(null);
    window.getStatusBar().setOwner(this);
    r = chooser.showSaveDialog(window);
    window.getStatusBar().releaseOwner(this);
    if (r == JFileChooser.APPROVE_OPTION) {
      selectedFile = chooser.getSelectedFile();
      selectedPath = selectedFile.getPath();
      // ".tpl" is appended only while the template filter is selected and the file name has no
      // dot; a dot in a directory name does not count.
      if (chooser.getFileFilter() == filter && selectedFile.getName().indexOf('.') < 0)
        selectedPath += ".tpl";

      // The existence check uses the final path, so the replace prompt refers to the name after
      // .tpl is added.
      if (new File(selectedPath).exists()) {
        String msg = Messages.format("File '%1%' already exists.\nDo you want to replace it?", selectedPath);
        r = JOptionPane.showConfirmDialog(window, msg, "SyreNix",
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (r != JOptionPane.YES_OPTION) selectedPath = null;
      }
    }
    return selectedPath != null ? new File(selectedPath) : null;
  }


}
