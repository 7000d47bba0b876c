/*
 * A tabbed pane of SettingsPanel tabs, owned either by a TabbedDialog (host) or by a parent
 * SettingsPanel (ownerTab) for nested tabs. Each constructor sets one of the two, and the
 * accessors pick by testing host. Each tab is told its container when added. The bulk methods loop
 * over the tabs, mostly only enabled ones, calling one panel hook and, for checks, combining the
 * results. The selected tab name is saved in user data slot 1 of the engine under the owner's
 * names and brought back by restoreSelection; broadcast sends events from the root container to
 * its own tabs.
 */
package com.syrenix.ui;

import com.syrenix.editor.MainWindow;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.SwingUtils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabbedContainer extends JTabbedPane
implements ChangeListener, MouseListener
{
	private TabbedDialog  host = null;
	private SettingsPanel ownerTab = null;
	
	
	public TabbedContainer(TabbedDialog host)
	{
		this.host = host;
		addChangeListener(this);
		addMouseListener(this);
	}			

	
	public TabbedContainer(SettingsPanel ownerTab)
	{
		this.ownerTab = ownerTab;
		addChangeListener(this);
		addMouseListener(this);
	}			
	
	
	/**
	 * The enclosing window is cast to BaseDialog, so this container must sit inside one.
	 */
	public BaseDialog getDialog()
	{
		return (BaseDialog)SwingUtils.findWindow(this);
	}
	
	
	public MainWindow getContext()
	{
		return host != null ? host.getContext() : ownerTab.getApplication();
	}
	
	
	public TabbedContainer getRootTabs()
	{
		return host != null ? host.getTabs() : ownerTab.getRootContainer();
	}
	

	public void appendTab(SettingsPanel tab)
	{
		// The index is taken before adding, so it is the new tab's index; a disabled tab is still
		// added, with its tab disabled.
		int index = getTabCount();
		tab.setContainer(this);
		add(tab.getTabName(), tab);
		setToolTipTextAt(index, tab.getToolTipText());
		if (!tab.isEnabled())
			setEnabledAt(index, false);
	}
	
	
	public void appendTabSelected(SettingsPanel tab, boolean validity)
	{
		appendTab(tab);
		// The validity argument is stored straight into the tab's modified flag.
		tab.modified = validity;
	}
	
	
	public void insertTabAt(SettingsPanel tab, int index)
	{
		tab.setContainer(this);
		insertTab(tab.getTabName(), null, tab, null, index);
	}
	
	
	public void insertTabAfter(SettingsPanel after, SettingsPanel tab)
	{
		tab.setContainer(this);
		// If after is not in this pane, indexOfComponent gives -1, so the new tab goes in at index
		// 0 and is selected.
		int index = indexOfComponent(after) + 1;
		insertTab(tab.getTabName(), null, tab, null, index);
		setSelectedIndex(index);
	}
	
	
	public void removeTab(SettingsPanel tab)
	{
		remove(tab);
	}
	
	
	public void selectTab(SettingsPanel tab)
	{
		setSelectedComponent(tab);		
		// A nested container also calls deactivateInContainer on its owner tab.
		if (ownerTab != null)
			ownerTab.deactivateInContainer();
	}
		
	
	public SettingsPanel findTab(String name)
	{
		// Searches by display name from the last tab down, recursing into TabContainer tabs; the
		// first match found that way is returned.
		for(int i = getTabCount(); --i >= 0;)
		{
			SettingsPanel tab = (SettingsPanel)getComponentAt(i);
			if (tab.getDisplayName().equals(name))
				return tab;
			if (tab instanceof TabContainer)
			{
				tab = ((TabContainer)tab).findTab(name);
				if (tab != null)
					return tab;
			}
		}
		return null;
	}


	public void selectTabByName(String tabName)
	{
		for(int i = getTabCount(); --i >= 0;)
		{
			SettingsPanel tab = (SettingsPanel)getComponentAt(i);
			// Only the tab whose display name matches gets modified set to true; all others are
			// set to false.
			tab.modified = tab.getDisplayName().equals(tabName);
		}
	}
		
	
	public void selectTabPath(String[] titles, int level)
	{
		// titles[level] marks the matching tab at this level, and each TabContainer tab gets
		// addTabs for level + 1; a level past the end does nothing.
		if (level < titles.length)
		{
			String title = titles[level];
			for(int i = getTabCount(); --i >= 0;)
			{
				SettingsPanel tab = (SettingsPanel)getComponentAt(i);
				tab.modified = tab.getDisplayName().equals(title);
				if (tab instanceof TabContainer)
					((TabContainer)tab).addTabs(titles, level + 1);
			}
		}
	}
		
	
	public int indexOfTab(SettingsPanel tab)
	{
		 return indexOfComponent(tab);
	}

		
	public void stateChanged(ChangeEvent e)
	{
		// The newly selected tab is activated, then focus moves to the tab pane.
		SettingsPanel tab = (SettingsPanel)getSelectedComponent();
		if (tab != null)
			tab.onActivate();
		requestFocus();
	}		


	public void restoreSelection(boolean validateChecked)
	{
		// With no tabs there is nothing to select, and setSelectedIndex(0) below would fail.
		if (getTabCount() == 0) 
			return;
			
		String tabName;
		String rootName;
		if (host != null)
		{
			tabName = host.getSubtitle();
			rootName = host.getTitle();
		}
		else
		{
			tabName = ownerTab.getTabName();
			rootName = ownerTab.getDisplayName();
		}

		DocumentEngine prefs = getContext().getEngine();
		// Both lookups use user data slot 1, the same slot saveSelection writes.
		String selectedName = (String)prefs.getUserDataEntry(1, tabName);
		String selectedRoot = (String)prefs.getUserDataEntry(1, rootName);
		
		int selectedIndex = -1;
		int topIndex = -1;
		int checkedIndex = -1;
		// Going downward, each match overwrites the index, so the lowest matching index wins for
		// each kind.
		for(int i = getTabCount(); --i >= 0;)
		{
			SettingsPanel tab = (SettingsPanel)getComponentAt(i);
			// onDeactivate runs on every tab, disabled ones included, before the enabled check.
			tab.onDeactivate(validateChecked);
			if (!tab.isEnabled()) 
				continue;
			if (tab.getTabName().equals(selectedName))
				selectedIndex = indexOfComponent(tab);
			if (tab.getTabName().equals(selectedRoot))
				topIndex = indexOfComponent(tab);
			if (tab.modified) 
				checkedIndex = indexOfComponent(tab);
		}

		// When validateChecked is true, the saved names are ignored and only the modified tab or
		// the first tab is chosen.
		if (!validateChecked)
		{
			if (selectedIndex >= 0)
			{
				setSelectedIndex(selectedIndex);
				return;
			}
			
			if (topIndex >= 0)
			{
				setSelectedIndex(topIndex);
				return;
			}
		}
		
		// Fallback: the lowest enabled tab with modified set, otherwise tab 0.
		if (checkedIndex >= 0)
			setSelectedIndex(checkedIndex);
		else
			setSelectedIndex(0);
	}


	public void saveSelection()
	{
		int tabCount = 0;
		for (int i = getTabCount(); --i >= 0;)
		{
			SettingsPanel tab = (SettingsPanel)getComponentAt(i);
			if (!tab.isEnabled()) 
				continue;
			// onLoad runs on every enabled tab even when the selection is not saved.
			tab.onLoad();
			tabCount++;
		}
		 
		// If there is just single tab in the dialog,
		// don't save it as the default selected one. 
		if (tabCount <= 1)
			return;
		SettingsPanel currentTab = (SettingsPanel)getSelectedComponent();
		if (currentTab != null)
		{
			String tabName;
			String rootName;
			if (host != null)
			{
				tabName = host.getSubtitle();
				rootName = host.getTitle();
			}
			else
			{
				tabName = ownerTab.getTabName();
				rootName = ownerTab.getDisplayName();
			}
			
			DocumentEngine prefs = getContext().getEngine();
			// The same current tab name is stored under both the subtitle key and the title key.
			prefs.putUserData(1, tabName, currentTab.getTabName());
			prefs.putUserData(1, rootName, currentTab.getTabName());
		}
	}
	

	public boolean allTabsValid()
	{
		for (int i = 0, count = getTabCount(); i < count; i++)
		{
			SettingsPanel tab = (SettingsPanel)getComponentAt(i);
			// Stops at the first enabled tab whose isAvailable returns false.
			if (tab.isEnabled()  && !tab.isAvailable())
				return false;
		}
		return true;
	}	

	
	public boolean anyTabModified()
	{
		boolean isChanged = false;
		// No early exit, so isDataValid is called on every enabled tab.
		for (int i = 0, count = getTabCount(); i < count; i++)
		{
			SettingsPanel tab = (SettingsPanel)getComponentAt(i);
			if (tab.isEnabled() && tab.isDataValid())
				isChanged = true;
		}
		return isChanged;
	}	


	public void commitAll()
	{
		for (int i = 0, count = getTabCount(); i < count; i++)
		{
			SettingsPanel tab = (SettingsPanel)getComponentAt(i);
			if (tab.isEnabled())
				tab.onShow();
		}
	}
		
			
	public void broadcast(String event, Object src, Object target)
	{
	  // Events always start from the root container, whichever nested container received them.
	  getRootTabs().dispatchToTabs(event, src, target);
	}
	
	
	void dispatchToTabs(String event, Object src, Object target)
	{
	  // Only this container's direct tabs get onEvent, from the last tab to the first.
	  for (int i = getTabCount(); --i >= 0;)
	  {
		  SettingsPanel tab = (SettingsPanel)getComponentAt(i);
	    tab.onEvent(event, src, target);
	  }
	}
	
	               
  private void showPopup(MouseEvent e)
  {
	  // Called on both press and release because the popup trigger is reported on one or the
	  // other, depending on the platform.
	  if (e.isPopupTrigger())
	  {
		  SettingsPanel tab = (SettingsPanel)getSelectedComponent();
		  if (tab != null)
		  {
	  		JPopupMenu popup = tab.createPopupMenu();
		    if (popup != null)
		    {
		      SwingUtils.showPopup(
	          popup, this, e.getX(), e.getY());
			  }
		  }
	  }
	}
	
	    
  public void mousePressed(MouseEvent e)
  {
  	showPopup(e);
  }
  
  
  public void mouseReleased(MouseEvent e)
  {
  	showPopup(e);
  }
	
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	

	public void resetAll()
	{
		// Calls copySettings on each enabled tab, in tab order.
		for (int i = 0, count = getTabCount(); i < count; i++)
		{
			SettingsPanel tab = (SettingsPanel)getComponentAt(i);
			if (tab.isEnabled()) 
				tab.copySettings();
		}
	}

	
	public boolean allTabsClean()
	{
		for (int i = 0, count = getTabCount(); i < count; i++)
		{
			SettingsPanel tab = (SettingsPanel)getComponentAt(i);
			// Only enabled tabs count; the first one whose canPaste is false ends the check.
			if (tab.isEnabled())
			if (!tab.canPaste()) 
				return false;
		}
		return true;
	}	
	

	public void initAll()
	{
		// getTabCount is read again on each pass, so the loop follows any change to the tab count.
		for (int i = 0; i < getTabCount(); i++)
		{
			SettingsPanel tab = (SettingsPanel)getComponentAt(i);
			if (tab.isEnabled()) 
				tab.pasteSettings();
		}		
	}	

	
	public void refreshIfNeeded()
	{
		for (int i = 0; i < getTabCount(); i++)
		{
			SettingsPanel tab = (SettingsPanel)getComponentAt(i);
			// resetSettings runs only on enabled tabs whose canReset returns true.
			if (tab.isEnabled() && tab.canReset()) 
				tab.resetSettings();	
		}		
	}
	

	public boolean anyTabNeedsAttention()
	{
		for (int i = 0; i < getTabCount(); i++)
		{
			SettingsPanel tab = (SettingsPanel)getComponentAt(i);
			// True as soon as one enabled tab's canCopy returns true.
			if (tab.isEnabled() && tab.canCopy())
				return true;
		}		
		return false;
	}
	
	
}
