package com.syrenix.ui;

import com.syrenix.data.ElementType;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.SelectionState;
import com.syrenix.editor.TemplateManager;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.ErrorReporter;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/** Base class for tab panels.<br>
  * Provides reset/copy/paste of the tab's settings
  */
public abstract class SettingsPanel extends JPanel implements ActionListener {

  protected MainWindow application;
  protected ElementType context=null;
  private String customName = null;
  private TabbedContainer container;
  private String tabName;
  private String toolTipText=null;
  boolean modified=false;


  public SettingsPanel(MainWindow wnd) {
    this.application = wnd;
  }

  public String getDisplayName() {
    // Defaults to the class name. This name is also the key for copied settings, so panels of the
    // same class with no custom name share one clipboard entry.
    return (customName != null) ? customName : this.getClass().getName();
  }

  public void setCustomName(String name) {
    customName = name;
  }

  /**Sets container tabsheet where the page is located  */
  public void setContainer(TabbedContainer cont) {
    this.container = cont;
  }

  /**@return Container tabs list for this page*/
  public TabbedContainer getContainer() {
    return container;
  }

  /**@return Dialog of the container, or null if there is no container*/
  public BaseDialog getTabPage() {
    return (container != null)? container.getDialog() : null;
  }

  /** Return linked application window component  */
  public MainWindow getApplication() {
    return application;
  }

  /** Returns TemplateManager of the application window */
  public TemplateManager getSettings() {
    return application.getController();
  }

  /** Returns document engine of the application window */
  public DocumentEngine getOptions() {
    return application.getEngine();
  }

  /** Returns context ElementType for this page, set by the "context_et" event; null until then
    */
  public ElementType getContext() {
    return context;
  }

  /**@return Root (parent) tab list for this page*/
  public TabbedContainer getRootContainer() {
    // Requires setContainer to have been called.
    return container.getRootTabs();
  }

  /**Indicates if the page should be accessible (by default returns true) */
  public boolean isAvailable() {
    return true;
  }

  /**Validates data entered in this tab.
    * @return true if entered data are valid, false - otherwise.
    */
  public abstract boolean isDataValid();

  /**Hook for subclasses; does nothing by default.*/
  public void onShow() {
  }

  /**Returns true if the tab may be left (by default returns true).
    */
  public boolean canLeave() {
    return true;
  }

  /**Hook for subclasses; called by the default #onDeactivate implementation.*/
  public void onHide() {
  }

  /**Called when the tabsheet is deactivated.<br>
    * Default implementation just invokes #onHide.
    */
  public void onDeactivate(boolean forced) {
    onHide();
  }

  /**Hook for subclasses; does nothing by default. */
  public void onLoad() {
  }

  /**Updates OK button of the dialog hosting this page */
  public void refreshPage() {
    // Requires a container whose dialog is a TabbedDialog.
    TabbedDialog dialog = (TabbedDialog)getTabPage();
    dialog.updateOkButton();
  }

  /**Selects this page in its container*/
  public void deactivateInContainer() {
    container.selectTab(this);
  }

  /**Shows message */
  public void showMessage(Component focus, String msg) {
    // Selects this tab first, so the focus target is showing before it is asked for focus.
    deactivateInContainer();
    focus.requestFocus();
    ErrorReporter.showInfoDialog(this, msg, "SyreNix");
  }

  /**Shows Yes/No confirmation dialog */
  public boolean confirm(Component focus, String msg) {
    deactivateInContainer();
    focus.requestFocus();
    // Wraps the message at 120 characters.
    return (javax.swing.JOptionPane.showConfirmDialog(this, Messages.wrapText(msg, 120), "SyreNix",
            javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.WARNING_MESSAGE) == javax.swing.JOptionPane.YES_OPTION);
  }

  /**Shows exception */
  public void showException(Component focus, Throwable t) {
    deactivateInContainer();
    focus.requestFocus();
    application.getFormatter().showThrowableIn(this,t);
  }

  /**@return Tab name for this panel*/
  public String getTabName() {
    return tabName;
  }

  /**Sets caption (name) for this tab*/
  public void setTabName(String n) {
    tabName=n;
  }

  public String getToolTipText() {
    return toolTipText;
  }

  public void setToolTipText(String s) {
    toolTipText=s;
  }

  public void setEnabled(boolean enable) {
    if (container != null) {
      // Before a container is set, only the component's own enabled state changes.
      container.setEnabledAt(container.indexOfTab(this), enable);
    }
    super.setEnabled(enable);
  }

  /**Hook for subclasses; does nothing by default.*/
  protected void onActivate() {
  }

  /**Called when the event "tag" is occured.
    * "tag" contains a name of event; "evData" and "evData2" may contain objects associated with the event
    */
  protected void onEvent(String tag, Object evData, Object evData2) {
    //handle special event "context_et" - notify that the context is loaded and available
    if (tag == "context_et") {
      // evData must be an ElementType or null. onContextLoaded runs only after the context field
      // is assigned.
      context = (ElementType)evData;
      onContextLoaded();
    }
  }

  /**Called when the context ElementType is set by the "context_et" event
    */
  protected void onContextLoaded() {
  }

  /* Broadcasts event through the tab container.
    */
  public void fireEvent(String tag, Object evData, Object evData2) {
    // Without a container, events are dropped silently.
    if (container != null)
      container.broadcast(tag, evData, evData2);
  }

  public void fireEventValue(String tag, Object value) {
    if (container != null)
      container.broadcast(tag, value, null);
  }

  /* Broadcasts simple event through the tab container.
    */
  public void fireSimpleEvent(String tag) {
    if (container != null)
      container.broadcast(tag, null, null);
  }
  
// ----------------------------- Helper Methods ----------------------------------------------
  
  /** Builds generic context menu to allow tab's options reset/copy/paste */
  protected JPopupMenu createPopupMenu() {

    JPopupMenu menu= new JPopupMenu();

    // Menu order: reset, separator, copy, paste.
    addResetItem(menu);

    menu.addSeparator();

    addCopyItem(menu);
    addPasteItem(menu);
    return menu;
  }

  protected void addResetItem(JPopupMenu menu) {
    JMenuItem mi = new JMenuItem(RESET_CMD);
    menu.add(mi);
    mi.setEnabled(canReset());
    mi.setActionCommand(RESET_CMD);
    mi.addActionListener(this);
  }

  protected void addCopyItem(JPopupMenu menu) {
    JMenuItem mi = new JMenuItem(COPY_CMD);
    menu.add(mi);
    mi.setActionCommand(COPY_CMD);
    mi.addActionListener(this);
    mi.setEnabled(canCopy());
  }

  protected void addPasteItem(JPopupMenu menu) {
    JMenuItem mi = new JMenuItem(PASTE_CMD);
    menu.add(mi);
    mi.setActionCommand(PASTE_CMD);
    mi.addActionListener(this);
    mi.setEnabled(canPaste());
  }

  public static final String RESET_CMD = "Reset Settings";
  public static final String COPY_CMD = "Copy Settings";
  public static final String PASTE_CMD = "Paste Settings";
  
  /** Default implementation performs reset/copy/paste operations for tab settings.
    */
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand(); 
    
    if (command.equals(RESET_CMD)) {
      // create confirmation dialog
      String question = "Reset settings in '%1%' tab?\n"+
          "All current settings in this tab will be lost !\n\nWould you like to proceed?";
      String message = Messages.format(question, getTabName());
      int isOk = JOptionPane.showConfirmDialog( this, message, "Confirmation",
                                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (isOk == JOptionPane.YES_OPTION) {
        resetSettings();
      }
    }
    else if (command.equals(COPY_CMD)) {
      SelectionState sel = application.getSelectionState();
      // Copying first resets the application's selection state and sets its context to the window,
      // then stores this tab's settings.
      sel.reset();
      sel.setContext(application);
      copySettings();
    }
    else if (command.equals(PASTE_CMD)) {
      // Only tabs that support copying ask for confirmation; the others paste directly.
      if (canCopy()) {
        // create confirmation dialog
        String message = Messages.format("Paste new settings into '%1%' tab?\n"+
            "All current settings in this tab will be lost !\n\nWould you like to proceed?", getTabName());
        int isOk = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (isOk != JOptionPane.YES_OPTION)
          return;
      }
      pasteSettings();
    }
  }
  
  /** Resets tab settings; overridden in derived classes */
  public void resetSettings() {
  }

  /** Puts a new StateStore containing tab's settings into selection state of the application window */
  public void copySettings() {
    // Each copy builds a fresh store, filled by the subclass's saveSettingsTo.
    StateStore data = new StateStore();
    saveSettingsTo(data);
    // Stored under getDisplayName(), the same key canPaste and pasteSettings look up.
    application.getSelectionState().putAttribute(getDisplayName(), data);
  }
  
  /** Checks selection state for a StateStore containing copied settings of this tab */
  public boolean canPaste() {
    return application.getSelectionState().hasAttribute(getDisplayName());
  }
  
  /** Finds StateStore containing this tab's settings in selection state and applies 
    * it by overriding current tab's settings */
  public void pasteSettings() {
    StateStore data = (StateStore)application.getSelectionState().getAttribute(getDisplayName());
    // Nothing changes unless copied data exists and the application's checkStockChanges accepts
    // this tab.
    if (data != null && application.checkStockChanges(this)) {
      loadSettingsFrom(data);
    }
  }

  /** overriden in derived classes to save settings of this tab to state store item */
  protected void saveSettingsTo(StateStore data) {}
  
  /** overriden in derived classes to load settings of this tab from state store item */
  protected void loadSettingsFrom(StateStore data) {}
  
  /** returns true if this tab supports restoring default settings        (default is true)*/
  public boolean canReset() { return true; }
  
  /** returns true if this tab supports copying settings to/from clipboard (default is true)*/
  public boolean canCopy() { return true; }
}
