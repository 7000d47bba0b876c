/*
 * Base for a settings page that lives inside a TabPane. It links the page to its container, the
 * application context and the element type being edited, and supplies empty hooks for subclasses.
 * Pages talk to each other through the container's firePropertyToPages. A 'context_et' property
 * reaching onPropertyChanged stores the new ElementType in document and then calls
 * onContextLoaded. The reset, copy and paste popup items route to actionPerformed, which confirms
 * reset and paste before acting. Copy and paste use the application clipboard keyed by getTabId,
 * with collectSettings and applySettings filling and reading a StateStore.
 */
package com.syrenix.gui.components;

import com.syrenix.b.Application;
import com.syrenix.util.MessageDialogs;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.data.ElementType;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.Clipboard;
import com.syrenix.ui.TemplateWorkspace;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public

abstract class SettingsPanel
  extends JPanel
  implements ActionListener
{

  /**
   * Shared context used for the workspace, clipboard, error handler and paste check.
   */
  protected AppContext app;

  /**
   * Element type this page edits; null until a context property arrives.
   */
  protected ElementType document = null;

  /**
   * When set, this replaces the class name as the tab id, so two pages of one class keep separate
   * clipboard entries.
   */
  private String customTabId = null;
  private TabPane container;
  private String helpTopic;

  private String tooltip = null;

  boolean initialized = false;

  public SettingsPanel(AppContext app)
  {
    this.app = app;
  }

  /**
   * Defaults to the subclass's fully qualified class name.
   */
  public String getTabId()
  {
    return customTabId != null ? customTabId: getClass().getName();
  }

  public void setCustomTabId(String tabId)
  {
    customTabId = tabId;
  }

  public void setContainer(TabPane tabPane)
  {
    container = tabPane;
  }

  public TabPane getContainer()
  {
    return container;
  }

  /**
   * Null while the page has no container.
   */
  public BaseDialog getPage()
  {
    return container != null ? container.getDialog(): null;
  }

  public AppContext getApp()
  {
    return app;
  }

  public TemplateWorkspace getFrame()
  {
    return app.getWorkspace();
  }

  public Application getProjectSettings()
  {
    return app.getApplication();
  }

  public ElementType getDataContext()
  {
    return document;
  }

  /**
   * Requires a container to be set.
   */
  public TabPane getRootContainer()
  {
    return container.getRootTabs();
  }

  public boolean isEnabledInTab()
  {
    return true;
  }

  /**
   * Each subclass decides whether the page's current input may be accepted.
   */
  public abstract boolean validateInput();

  public void onTabSelected()
  {
  }

  public boolean canClose()
  {
    return true;
  }

  public void onActivate()
  {
  }

  public void setActive(boolean isActive)
  {
    onActivate();
  }

  public void onDeactivate()
  {
  }

  /**
   * Asks the owning dialog to recompute its OK button state; the page's dialog must be a
   * TabbedDialog.
   */
  public void refreshPage()
  {
    ((TabbedDialog) getPage()).updateOkState();
  }

  /**
   * Selects this page in its container, so the messages below appear over the tab they concern.
   */
  public void detachFromContainer()
  {
    container.selectPage(this);
  }

  /**
   * Selects this page, moves focus to the given component, then shows a modal message; the
   * component must not be null.
   */
  public void showInfo(Component atReqFocus, String msg)
  {
    detachFromContainer();

    atReqFocus.requestFocus();
    MessageDialogs.showMessage(this, msg, "SyreNix");
  }

  public boolean confirm(Component atReqFocus, String msg)
  {
    detachFromContainer();

    atReqFocus.requestFocus();
    int choice =
      JOptionPane.showConfirmDialog(this, Messages.wrapText(msg, 120),
      "SyreNix", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

    // Closing the dialog without choosing returns a value other than YES_OPTION, so it counts as
    // no.
    return choice == JOptionPane.YES_OPTION;
  }

  public void showError(Component atReqFocus, Throwable t)
  {
    detachFromContainer();

    atReqFocus.requestFocus();
    app.getErrorHandler().showError(this, t);
  }


  public String getHelpTopic()
  {
    return helpTopic;
  }

  public void setHelpTopic(String helpTopic)
  {
    this.helpTopic = helpTopic;
  }

  public String getToolTipText()
  {
    return tooltip;
  }

  public void setToolTipText(String toolTip)
  {
    tooltip = toolTip;
  }

  /**
   * When a container is present, the page's tab is disabled along with the panel.
   */
  public void setEnabled(boolean enabled)
  {
    // set the tab enabled state
    if (container != null)
    {
      int pageNo = container.indexOfPage(this);
      container.setEnabledAt(pageNo, enabled);
    }

    super.setEnabled(enabled);
  }


  protected void onInit()
  {
  }

  /**
   * Stores the value as the edited ElementType before calling onContextLoaded, so subclasses
   * already see document set there.
   */
  protected void onPropertyChanged(String name, Object value, Object refValue)
  {
    if (name == "context_et")
    {
      document = (ElementType) value;

      onContextLoaded();
    }
  }

  protected void onContextLoaded()
  {
  }

  /**
   * All three posting methods do nothing while the page has no container; the shorter forms pass
   * null for the missing values.
   */
  public void fireEvent(String name, Object newValue, Object refValue)
  {
    if (container != null)
    {
      container.firePropertyToPages(name, newValue, refValue);
    }
  }

  public void postEventWithValue(String name, Object newValue)
  {
    if (container != null)
    {
      container.firePropertyToPages(name, newValue, null);
    }
  }

  public void postEvent(String name)
  {
    if (container != null)
    {
      container.firePropertyToPages(name, null, null);
    }
  }

  /**
   * Enabled states are read once, when the menu is built, so a menu built earlier keeps stale
   * states.
   */
  protected JPopupMenu createSettingsMenu()
  {
    JPopupMenu menu = new JPopupMenu();

    addResetItem(menu);
    menu.addSeparator();
    addCopyItem(menu);
    addPasteItem(menu);

    return menu;
  }

  protected void addResetItem(JPopupMenu menu)
  {
    JMenuItem resetSettings = new JMenuItem("Reset Settings");
    menu.add(resetSettings);
    resetSettings.setEnabled(canReset());
    resetSettings.setActionCommand("Reset Settings");
    resetSettings.addActionListener(this);
  }

  protected void addCopyItem(JPopupMenu menu)
  {
    JMenuItem copySettings = new JMenuItem("Copy Settings");
    menu.add(copySettings);
    copySettings.setActionCommand("Copy Settings");
    copySettings.addActionListener(this);
  }

  protected void addPasteItem(JPopupMenu menu)
  {
    JMenuItem pasteSettings = new JMenuItem("Paste Settings");
    menu.add(pasteSettings);
    pasteSettings.setActionCommand("Paste Settings");
    pasteSettings.addActionListener(this);
    // Paste is enabled only if the clipboard already holds an entry under this page's tab id.
    pasteSettings.setEnabled(hasStoredSettings());
  }

  public void actionPerformed(ActionEvent evt)
  {
    String command = evt.getActionCommand();

    // These strings must match the action commands set by the add…Item methods.
    if (command.equals("Reset Settings"))
    {
      int result = JOptionPane.showConfirmDialog(this,
        Messages.format("Reset settings in '%1%' tab?\nAll current settings in this tab will be lost !\n\nWould you like to proceed?",
        getHelpTopic()),
        "Confirmation",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE);

      if (result == JOptionPane.YES_OPTION)
      {
        resetSettings();
      }

      return;
    }

    if (command.equals("Copy Settings"))
    {
      // Clearing first leaves only this page's settings on the clipboard, with the application
      // context recorded as their source.
      Clipboard clb = app.getClipboard();
      clb.clear();
      clb.setSource(app);

      copySettings();
      return;
    }

    if (command.equals("Paste Settings"))
    {
      int result = JOptionPane.showConfirmDialog(this, Messages.format("Paste new settings into '%1%' tab?\nAll current settings in this tab will be lost !\n\nWould you like to proceed?",
        getHelpTopic()), "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

      if (result == JOptionPane.YES_OPTION)
      {
        pasteSettings();
      }

      return;
    }
  }

  /**
   * The bag is stored under getTabId, so it can only be pasted into a page with the same tab id.
   */
  public void copySettings()
  {
    StateStore bag = new StateStore();
    collectSettings(bag);

    app.getClipboard().put(getTabId(), bag);
  }

  public boolean hasStoredSettings()
  {
    return app.getClipboard().contains(getTabId());
  }

  /**
   * Does nothing when no entry exists for this tab id or when the application refuses the paste
   * for this page.
   */
  public void pasteSettings()
  {
    StateStore bag = (StateStore) app.getClipboard().get(getTabId());
    if (bag != null)
    {
      if (app.canPaste(this))
      {
        applySettings(bag);
      }
    }
  }

  /**
   * Copies nothing by default; an override should use the same keys that applySettings reads.
   */
  protected void collectSettings(StateStore params)
  {
  }

  protected void applySettings(StateStore params)
  {
  }

  public boolean canReset()
  {
    return true;
  }

  /**
   * Empty by default; the reset menu item still calls it after confirmation.
   */
  public void resetSettings()
  {
  }

}
