/*
 * Card for scope code 0 in the iteration-scope panel: two checkboxes mirror the step's distinct
 * and only-defined flags. Their values are applied back to the shared step and persisted under
 * keys 101 and 102. Both unchecked counts as the default state.
 */
package com.syrenix.gui.attrs;

import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;

class AttributeOptionsPanel extends ScopePanel
{

/**
 * Field initializers run after the ScopePanel constructor has assigned step, so the checkboxes
 * start from the step's current flags.
 */
private JCheckBox excludeIterated = new JCheckBox("Exclude already iterated attributes", step.isDistinct());
private JCheckBox unknownOnly = new JCheckBox("Iterate only unknown attributes", step.isOnlyDefined());

private static final int EXCLUDE_KEY = 101;
private static final int UNKNOWN_KEY = 102;


AttributeOptionsPanel(IterationScopePanel control)
{
super(control);

Box box = Box.createVerticalBox();
box.add(excludeIterated);
box.add(Box.createVerticalStrut(2));
box.add(unknownOnly);

setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
add(box, BorderLayout.NORTH);
}


/**
 * Nothing here depends on the context type, so a context reload leaves the checkboxes alone.
 */
protected void refresh()
{
}


boolean applyChanges()
{
boolean modified = false;

// Each flag is written only when its checkbox differs; one changed flag is enough to report a
// modification.
if (excludeIterated.isSelected() != step.isDistinct())
  {
  step.setDistinct(excludeIterated.isSelected());
  modified = true;
  }
if (unknownOnly.isSelected() != step.isOnlyDefined())
  {
  step.setOnlyDefined(unknownOnly.isSelected());
  modified = true;
  }
return modified;
}


protected void writeSettings(StateStore state)
{
state.put(EXCLUDE_KEY, excludeIterated.isSelected());
state.put(UNKNOWN_KEY, unknownOnly.isSelected());
}


protected void readSettings(StateStore state)
{
excludeIterated.setSelected(state.getBoolean(EXCLUDE_KEY));
unknownOnly.setSelected(state.getBoolean(UNKNOWN_KEY));
}


protected void reset()
{
excludeIterated.setSelected(false);
unknownOnly.setSelected(false);
}


protected boolean isNonDefault()
{
return excludeIterated.isSelected() || unknownOnly.isSelected();
}

} // AttributeOptionsPanel
