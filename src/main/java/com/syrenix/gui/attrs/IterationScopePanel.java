/*
 * Lets the user choose how a sort step selects elements and filter them with a boolean expression.
 * A combo of scope codes drives a card layout of ScopePanel cards that share this panel's step and
 * context, and every scope change is broadcast as an "iteration_scope" event. Verify, apply, save
 * and load go to the selected card only, while reset and the copy check visit all cards.
 */
package com.syrenix.gui.attrs;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.element.ParamConstants;
import com.syrenix.element.SortSettings;
import com.syrenix.editor.MainWindow;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IterationScopePanel extends SettingsPanel implements ActionListener
{

public static final String PANEL_ID = "03101527";


/**
 * Package-visible so ScopePanel can read it in its constructor; it must be assigned before any
 * card is built.
 */
SortSettings step;

/**
 * Scope codes in combo order; a combo index maps to a code through this array, and a code back to
 * an index through ArrayUtil.indexOf.
 */
private int[] scopeCodes = new int[] {0, 1, 2, 3, 4};

private ScopePanel[] scopePanels;
private JComboBox scopeCombo;
private CardLayout cardLayout;
private JPanel cardPanel;

private ExpressionEditorPanel filterEditor = null;

private static final int SCOPE_DEFAULT = 0;
private static final int SCOPE_ONE = 1;


public IterationScopePanel(MainWindow app, SortSettings step)
{
super(app);
this.step = step;
// Set before createScopeSelector and createFilterPanel because the cards and the filter editor
// read the context while being built.
this.context = step.getRootRule();

setTabName("Iteration Scope");

setLayout(new BorderLayout());

JPanel top = createScopeSelector();
JPanel bottom = createFilterPanel();

add(SwingUtils.createSplitPane(top, bottom, 0.75), BorderLayout.CENTER);
}


public String getDisplayName()
{
return PANEL_ID;
}


private JPanel createScopeSelector()
{
int curScope = step.getSelectMode();

scopeCombo = new JComboBox();
// Stays -1 when the step's mode is not among the codes, which leaves the combo with no selection.
int selInd = -1;

for (int i=0; i < scopeCodes.length; i++)
  {
  int code = scopeCodes[i];

  scopeCombo.addItem(" " + ParamConstants.ATTR_MODE_TITLES[code] + " ");

  if (code == curScope)
    selInd = i;
  }
scopeCombo.setSelectedIndex(selInd);
// The listener is attached after the initial selection, so building the panel fires no scope
// event.
scopeCombo.addActionListener(this);

cardLayout = new CardLayout();
cardPanel = new JPanel(cardLayout);
scopePanels = new ScopePanel[scopeCodes.length];

for (int i=0; i < scopeCodes.length; i++)
  {
  int code = scopeCodes[i];
  ScopePanel panel = null;

  switch (code)
    {
    case 0:
      panel = new AttributeOptionsPanel(this);
      break;
    case 1:
    case 2:
      panel = new AttributeListPanel(this);
      break;
    case 3:
      panel = new TemplatePanel(this);
      break;
    case 4:
      panel = new ScopePanel(this);
      break;
    }
  scopePanels[i] = panel;
  cardPanel.add(panel, String.valueOf(code));
  }
// Cards are named by code, not by index, so String.valueOf(code) picks the matching card.
cardLayout.show(cardPanel, String.valueOf(curScope));

JPanel scopePanel = new JPanel(new BorderLayout());
scopePanel.setBorder(BorderFactory.createEmptyBorder(6, 3, 0, 2));
JPanel header = new JPanel(new BorderLayout(8, 0));
header.setBorder(BorderFactory.createEmptyBorder(0, 1, 6, 1));
header.add(new JLabel("Scope:"), BorderLayout.WEST);
header.add(scopeCombo, BorderLayout.CENTER);
scopePanel.add(header, BorderLayout.NORTH);
scopePanel.add(cardPanel, BorderLayout.CENTER);

return scopePanel;
}


public ElementType getContext()
{
return context != null ? context : application.getTypeRegistry().getRootType();
}


private JPanel createFilterPanel()
{
filterEditor = new ExpressionEditorPanel(application, step.getFilterExpression());
filterEditor.setCaptionTitled("Filter Expression");
filterEditor.setRows(2);
filterEditor.setExpressionClass(FlexQueryTypes.BOOLEAN_CLASS);
filterEditor.setInvalidMessage("Invalid Filter Expression");
filterEditor.setContextType(context);
filterEditor.setMargins(0,1,0,0);

return filterEditor;
}


public void actionPerformed(ActionEvent e)
{
if (e.getSource() == scopeCombo)
  {
  int ind = scopeCombo.getSelectedIndex();
  // Example: picking the fourth entry gives index 3, so code 3 is broadcast and the template card
  // is shown.
  int mode = scopeCodes[ind];

  // Notifies other tabs; SortingTabPanel switches its card when it receives this event type.
  fireEventValue("iteration_scope", ArrayUtil.toInteger(mode));
  cardLayout.show(cardPanel, String.valueOf(mode));
  }
else
  super.actionPerformed(e);
}


protected void onContextLoaded()
{
// Every card is refreshed, not only the visible one, so a later scope switch shows data for the
// current context.
for (int i=0; i < scopeCodes.length; i++)
  scopePanels[i].refresh();

filterEditor.setContextType(context);
}


public boolean isAvailable()
{
int ind = scopeCombo.getSelectedIndex();
ScopePanel panel = scopePanels[ind];

if (!panel.verify())
  return false;

if (!filterEditor.saveExpression()) // save expression and verify syntax
  return false;

return true;
}


public boolean isDataValid()
{
boolean modified = false;

int ind = scopeCombo.getSelectedIndex();
int mode = scopeCodes[ind];

if (mode != step.getSelectMode())
  {
  step.setSelectMode(mode);
  modified = true;
  }

ScopePanel panel = scopePanels[ind];

if (panel.applyChanges())
  modified = true;

// The text is trimmed before comparing, so "  a > 1 " is stored as "a > 1", and edits to leading
// or trailing spaces alone report no change.
String expStr = filterEditor.getText().trim();

if (!expStr.equals(step.getFilterExpression()))
  {
  step.setFilterExpression(expStr);
  modified = true;
  }

return modified;
}


protected void saveSettingsTo(StateStore state)
{
int ind = scopeCombo.getSelectedIndex();
// Key 0 holds the scope code and key 1 the filter text; the card keys 101, 102 and 300 do not
// collide with them.
state.put(0, scopeCodes[ind]);

ScopePanel panel = scopePanels[ind];
panel.writeSettings(state);

state.putString(1, filterEditor.getText());
}


protected void loadSettingsFrom(StateStore state)
{
int mode = state.getInt(0);
int ind = ArrayUtil.indexOf(scopeCodes, mode);

// An unknown stored code aborts the whole load, leaving scope, card and filter unchanged.
if (ind < 0)
  return;

scopeCombo.setSelectedIndex(ind);
cardLayout.show(cardPanel, String.valueOf(mode));

// Fired so the sorting tab follows the restored scope before the card reads its own keys.
fireEventValue("iteration_scope", ArrayUtil.toInteger(mode));

ScopePanel panel = scopePanels[ind];
panel.readSettings(state);

filterEditor.setText(state.getString(1));
}


// default settings
public void resetSettings()
{
int mode = scopeCodes[0];

scopeCombo.setSelectedIndex(0);
cardLayout.show(cardPanel, String.valueOf(mode));

fireEventValue("iteration_scope", ArrayUtil.toInteger(mode));

for (int i=0; i < scopePanels.length; i++)
  {
  ScopePanel panel = scopePanels[i];
  panel.reset();
  }

filterEditor.setText(null);
}


public boolean canCopy()
{
int ind = scopeCombo.getSelectedIndex();

// Index 0 holds code 0, so comparing the index with SCOPE_DEFAULT tests for the default scope.
if (ind != SCOPE_DEFAULT)
  return true;

for (int i=0; i < scopePanels.length; i++)
  {
  ScopePanel panel = scopePanels[i];

  if (panel.isNonDefault())
    return true;
  }

if (filterEditor.isTextNonEmpty())
  return true;

return false;
}

} // IterationScopePanel
