/*
 * Shows the sort options that fit a step's current iteration scope. A card layout holds a
 * sort-order panel, a sort-key panel and an instructions card. The scope starts from the step's
 * select mode and then follows "iteration_scope" events, and apply, save and load work only on the
 * panel for the current scope. "context_et" events pass a new context type to both sorting panels.
 */
package com.syrenix.gui.attrs;

import com.syrenix.data.ElementType;
import com.syrenix.element.SortSettings;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SortingTabPanel extends SettingsPanel
{

public static final String PANEL_ID = "03101526";


SortSettings step;
private CardLayout cardLayout;
private JPanel cardPanel;

private int scope;
private SortingPanel sortOrderPanel;
private SortingPanel sortKeyPanel;


public SortingTabPanel(MainWindow app, SortSettings step)
{
super(app);
this.step = step;
this.context = step.getRootRule();
setTabName("Sorting");

setLayout(new BorderLayout());
cardPanel = new JPanel();
add(cardPanel, BorderLayout.CENTER);
cardLayout = new CardLayout();
cardPanel.setLayout(cardLayout);

// Cards are named by scope code: 0 for the order panel, 3 for the key panel and "1" for the
// instructions.
sortOrderPanel = new SortingPanel(this, 0);
cardPanel.add(sortOrderPanel, String.valueOf(0));

sortKeyPanel = new SortingPanel(this, 3);
cardPanel.add(sortKeyPanel, String.valueOf(3));

Box box = Box.createVerticalBox();
box.add(new JLabel("Please, specify the sorting order in \"Selected Attributes\" list-box."));
box.add(new JLabel("Drag list items with the mouse or use local menu."));
JPanel imagePanel = new JPanel(new ColumnLayout());
imagePanel.add(box);

cardPanel.add(imagePanel, "1");

scope = step.getSelectMode();
// Scope 2 reuses card 0, so scopes 0 and 2 share one sort-order panel; scope 4 has no card of its
// own, so CardLayout keeps the card already shown.
cardLayout.show(cardPanel, String.valueOf(scope == 2 ? 0 : scope));
}


public String getDisplayName()
{
return PANEL_ID;
}


protected void onEvent(String type, Object o1, Object o2)
{
if (type == "iteration_scope")
  {
  scope = (Integer)o1;
  cardLayout.show(cardPanel, String.valueOf(scope == 2 ? 0 : scope));
  }
else if (type == "context_et")
  {
  context = (ElementType)o1;
  sortOrderPanel.setContext(context);
  sortKeyPanel.setContext(context);
  }
}


// verify setting
public boolean isAvailable()
{
// Scopes 1 and 4 have nothing to check and pass.
switch (scope)
  {
  case 2:
  case 0:
    return sortOrderPanel.validateInput();
  case 3:
    return sortKeyPanel.validateInput();
  }
return true;
}


public boolean isDataValid()
{
boolean modified = false;

switch (scope)
  {
  case 2:
  case 0:
    if (sortOrderPanel.applyChanges())
      modified = true;
    break;
  case 3:
    if (sortKeyPanel.applyChanges())
      modified = true;
    break;
  default:
    break;
  }

return modified;
}


protected void saveSettingsTo(StateStore state)
{
switch (scope)
  {
  case 2:
  case 0:
    sortOrderPanel.saveState(state);
    break;
  case 3:
    sortKeyPanel.saveState(state);
    break;
  default:
    break;
  }
}


protected void loadSettingsFrom(StateStore state)
{
switch (scope)
  {
  case 2:
  case 0:
    sortOrderPanel.loadState(state);
    break;
  case 3:
    sortKeyPanel.loadState(state);
    break;
  default:
    break;
  }
}


/**
 * Both panels are reset whatever the scope, and canCopy likewise checks both.
 */
public void resetSettings()
{
sortOrderPanel.resetToDefaults();
sortKeyPanel.resetToDefaults();
}


public boolean canCopy()
{
return sortOrderPanel.isModified() || sortKeyPanel.isModified();
}

} // SortingTabPanel
