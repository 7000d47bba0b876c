/*
 * Holds the pages of a settings dialog as tabs, either at top level under a TabbedDialog or nested
 * inside a SettingsPanel, and drives the pages' lifecycle hooks. Every tab component is cast to
 * SettingsPanel, so only SettingsPanel pages may be added. Changing the selection calls the new
 * page's onInit. selectNearestEnabled picks the opening tab from the page remembered in the data
 * store's user data or from the pages' initialized flags, and finishAll deactivates the pages and
 * remembers the selected one. Property changes start at the root pane and go to its pages.
 */
package com.syrenix.gui.components;

import com.syrenix.util.DocumentEngine;
import com.syrenix.util.SwingUtils;
import com.syrenix.ui.AppContext;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabPane extends JTabbedPane implements ChangeListener, MouseListener {
  /**
   * Exactly one of these two is set, depending on the constructor used; getContext, getRootTabs
   * and the remembered-tab keys branch on which one.
   */
  private TabbedDialog host = null;
  private SettingsPanel parentTab = null;

  public TabPane(TabbedDialog host) {
    this.host = host;
    addChangeListener(this);
    addMouseListener(this);
  }

  public TabPane(SettingsPanel parentTab) {
    this.parentTab = parentTab;
    addChangeListener(this);
    addMouseListener(this);
  }

  public BaseDialog getDialog() {
    return (BaseDialog)SwingUtils.getWindow(this);
  }

  public AppContext getContext() {
    return (host != null ? host.getContext() : parentTab.getApp());
  }

  public TabPane getRootTabs() {
    return (host != null ? host.getTabs() : parentTab.getRootContainer());
  }

  /**
   * The tab title is the page's help topic, and the page learns its container before it is added;
   * a disabled page gets a disabled tab.
   */
  public void addPage(SettingsPanel page) {
    int pageIdx = getTabCount();
    page.setContainer(this);
    add(page.getHelpTopic(), page);
    setToolTipTextAt(pageIdx, page.getToolTipText());
    if (!page.isEnabled()) {
      setEnabledAt(pageIdx, false);
    }
  }

  /**
   * initialized marks the page as the preferred choice for selectNearestEnabled.
   */
  public void addPageSelected(SettingsPanel page, boolean selected) {
    addPage(page);
    page.initialized = selected;
  }

  public void insertPage(SettingsPanel page, int pos) {
    page.setContainer(this);
    insertTab(page.getHelpTopic(), null, page, null, pos);
  }

  public void insertPageAfter(SettingsPanel where, SettingsPanel page) {
    page.setContainer(this);
    // If where is not in this pane, indexOfComponent returns -1 and the page is inserted first, at
    // index 0.
    int pageIdx = indexOfComponent(where) + 1;
    insertTab(page.getHelpTopic(), null, page, null, pageIdx);
    setSelectedIndex(pageIdx);
  }

  public void removePage(SettingsPanel page) {
    remove(page);
  }

  public void selectPage(SettingsPanel page) {
    setSelectedComponent(page);
    if (parentTab != null) {
      parentTab.detachFromContainer();
    }
  }

  /**
   * Searches from the last tab backwards, matching tab ids and descending into TabbedPanel pages
   * through findTab; the first match in that order wins, and null means no match.
   */
  public SettingsPanel findPage(String title) {
    for (int i = getTabCount(); --i >= 0;) {
      SettingsPanel pg = (SettingsPanel)getComponentAt(i);
      if (pg.getTabId().equals(title)) {
        return pg;
      } else if (pg instanceof TabbedPanel) {
        SettingsPanel foundTab = ((TabbedPanel)pg).findTab(title);
        if (foundTab != null) {
          return foundTab;
        }
      };
    };
    return null;
  }

  /**
   * Leaves the selection as it is: it flags only the page with a matching tab id as initialized
   * and clears every other page, for selectNearestEnabled to use later.
   */
  public void selectPageByTitle(String title) {
    for (int i = getTabCount(); --i >= 0;) {
      SettingsPanel pg = (SettingsPanel)getComponentAt(i);
      pg.initialized = pg.getTabId().equals(title);
    };
  }

  /**
   * path holds tab ids from outer to inner, and elIdx is this pane's level. Each TabbedPanel page
   * receives the next level, so path {A, B} at elIdx 0 flags page A here and passes index 1 to
   * every nested TabbedPanel.
   */
  public void selectPath(String[] path, int elIdx) {
    if (elIdx < path.length) {
      String title = path[elIdx];
      for (int i = getTabCount(); --i >= 0;) {
        SettingsPanel pg = (SettingsPanel)getComponentAt(i);
        pg.initialized = pg.getTabId().equals(title);
        if (pg instanceof TabbedPanel) {
          ((TabbedPanel)pg).setTabTitles(path, elIdx + 1);
        }
      };
    };
  }

  public int indexOfPage(SettingsPanel page) {
    return indexOfComponent(page);
  }

  /**
   * Runs on each selection change and calls onInit on the page that is now selected; focus then
   * moves to the tab strip.
   */
  public void stateChanged(ChangeEvent e) {
    SettingsPanel page = (SettingsPanel)getSelectedComponent();
    if (page != null) {
      page.onInit();
    };
    requestFocus();
  }

  /**
   * The keys are the dialog's heading and title, or for a nested pane the parent page's help topic
   * and tab id; finishAll stores the selected page's help topic under both. Each page gets
   * setActive(peek). Unless peek is set, a remembered enabled page under the first key wins, then
   * one under the second; otherwise the lowest-index enabled initialized page is chosen, or tab 0.
   */
  public void selectNearestEnabled(boolean peek) {
    if (getTabCount() == 0) {
      return; // no pages
    };

    String tabId;
    String caption;
    if (host != null) {
      tabId = host.getHeading();
      caption = host.getTitle();
    } else {
      tabId = parentTab.getHelpTopic();
      caption = parentTab.getTabId();
    };

    DocumentEngine db = getContext().getApplication();
    String lastTabId = (String)db.getUserDataEntry(1, tabId);
    String lastCaption = (String)db.getUserDataEntry(1, caption);
    int previousId = -1;
    int previousCaption = -1;
    int nearestIdx = -1;

    // Counting down leaves nearestIdx at the lowest matching index.
    for (int i = getTabCount(); --i >= 0;) {
      SettingsPanel pg = (SettingsPanel)getComponentAt(i);
      pg.setActive(peek);
      if (pg.isEnabled()) {
        if (pg.getHelpTopic().equals(lastTabId)) {
          previousId = indexOfComponent(pg);
        };
        if (pg.getHelpTopic().equals(lastCaption)) {
          previousCaption = indexOfComponent(pg);
        };
        if (pg.initialized) {
          nearestIdx = indexOfComponent(pg);
        }
      }
    };

    if (!peek) {
      if (previousId >= 0) {
        setSelectedIndex(previousId);
        return;
      } else if (previousCaption >= 0) {
        setSelectedIndex(previousCaption);
        return;
      }
    };

    if (nearestIdx >= 0) {
      setSelectedIndex(nearestIdx);
    } else {
      setSelectedIndex(0);
    }
  }

  /**
   * Calls onDeactivate on each enabled page. The selected page is remembered only when more than
   * one page is enabled; with one or none, nothing is stored.
   */
  public void finishAll() {
    int enabledCount = 0;
    for (int i = getTabCount(); --i >= 0;) {
      SettingsPanel pg = (SettingsPanel)getComponentAt(i);
      if (pg.isEnabled()) {
        pg.onDeactivate();
        enabledCount++;
      }
    };
    if (enabledCount > 1) {
      SettingsPanel current = (SettingsPanel)getSelectedComponent();
      if (current != null) {
        String tabId;
        String caption;
        if (host != null) {
          tabId = host.getHeading();
          caption = host.getTitle();
        } else {
          tabId = parentTab.getHelpTopic();
          caption = parentTab.getTabId();
        };

        DocumentEngine db = getContext().getApplication();
        db.putUserData(1, tabId, current.getHelpTopic());
        db.putUserData(1, caption, current.getHelpTopic());
      }
    }
  }

  /**
   * Returns false at the first enabled page whose isEnabledInTab is false; an empty pane gives
   * true.
   */
  public boolean allPagesComplete() {
    for (int i = 0, n = getTabCount(); i < n; i++) {
      SettingsPanel pg = (SettingsPanel)getComponentAt(i);
      if (pg.isEnabled() && !pg.isEnabledInTab()) {
        return false;
      }
    };
    return true;
  }

  /**
   * Never stops early, so validateInput runs on every enabled page; the result is true if any of
   * them returns true.
   */
  public boolean anyPageModified() {
    boolean modified = false;
    for (int i = 0, n = getTabCount(); i < n; i++) {
      SettingsPanel pg = (SettingsPanel)getComponentAt(i);
      if (pg.isEnabled()) {
        if (pg.validateInput()) {
          modified = true;
        }
      }
    };
    return modified;
  }

  public void refreshPages() {
    for (int i = 0, n = getTabCount(); i < n; i++) {
      SettingsPanel pg = (SettingsPanel)getComponentAt(i);
      if (pg.isEnabled()) {
        pg.onTabSelected();
      }
    }
  }

  /**
   * Starts at the root tab pane, so the change reaches the top-level pages whichever nested pane
   * fired it.
   */
  public void firePropertyToPages(String property, Object oldValue, Object newValue) {
    getRootTabs().propagateToPages(property, oldValue, newValue);
  }

  /**
   * Goes one level only: each direct page gets onPropertyChanged, disabled pages included.
   */
  void propagateToPages(String property, Object oldValue, Object newValue) {
    for (int i = getTabCount(); --i >= 0;) {
      SettingsPanel pg = (SettingsPanel)getComponentAt(i);
      pg.onPropertyChanged(property, oldValue, newValue);
    }
  }

  /**
   * Called on both press and release because platforms differ in which of the two is the popup
   * trigger; the selected page supplies the menu, and null means no menu.
   */
  private void showPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      SettingsPanel current = (SettingsPanel)getSelectedComponent();
      if (current != null) {
        JPopupMenu popup = current.createSettingsMenu();
        if (popup != null) {
          SwingUtils.showPopup(popup, this, e.getX(), e.getY());
        }
      }
    }
  }

  public void mousePressed(MouseEvent e) {
    showPopup(e);
  }

  public void mouseReleased(MouseEvent e) {
    showPopup(e);
  }

  public void mouseClicked(MouseEvent e) {
    // do nothing
  }

  public void mouseEntered(MouseEvent e) {
    // do nothing
  }

  public void mouseExited(MouseEvent e) {
    // do nothing
  }

  /**
   * Calls copySettings on each enabled page in tab order.
   */
  public void updatePages() {
    for (int i = 0, n = getTabCount(); i < n; i++) {
      SettingsPanel pg = (SettingsPanel)getComponentAt(i);
      if (pg.isEnabled()) {
        pg.copySettings();
      }
    }
  }

  /**
   * True when every enabled page reports stored settings; an empty pane gives true.
   */
  public boolean allPagesReady() {
    for (int i = 0, n = getTabCount(); i < n; i++) {
      SettingsPanel pg = (SettingsPanel)getComponentAt(i);
      if (pg.isEnabled()) {
        if (!pg.hasStoredSettings()) {
          return false;
        }
      }
    };
    return true;
  }

  /**
   * Calls pasteSettings on each enabled page in tab order.
   */
  public void resetPages() {
    for (int i = 0; i < getTabCount(); i++) {
      SettingsPanel pg = (SettingsPanel)getComponentAt(i);
      if (pg.isEnabled()) {
        pg.pasteSettings();
      }
    }
  }

  /**
   * Calls resetSettings only on pages that are enabled and report canReset.
   */
  public void applyPendingPages() {
    for (int i = 0; i < getTabCount(); i++) {
      SettingsPanel pg = (SettingsPanel)getComponentAt(i);
      if (pg.isEnabled() && pg.canReset()) {
        pg.resetSettings();
      }
    }
  }
}
