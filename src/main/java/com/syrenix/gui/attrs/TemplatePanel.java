/*
 * Card for scope code 3: an attribute table built on the owner's context selects one attribute,
 * taken from the step's attribute or, failing that, from its element name. Applying writes the
 * chosen attribute's name, or the selected name, into the step, and the selection is persisted
 * under key 300.
 */
package com.syrenix.gui.attrs;

import com.syrenix.data.AttributeEntry;
import com.syrenix.ui.AttributeTablePanel;
import com.syrenix.ui.SwingUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

class TemplatePanel extends ScopePanel
{

/**
 * Field initializers run after super(control), so getContextExpression can already reach the
 * owner.
 */
private AttributeTablePanel templateSelector = new AttributeTablePanel(getContextExpression(), 2);

private static final int TEMPLATE_KEY = 300;


TemplatePanel(IterationScopePanel control)
{
super(control);
add(templateSelector, BorderLayout.CENTER);

AttributeEntry attr = step.getElementAttribute();

if (attr != null)  // explicit attribute set
  templateSelector.selectAttribute(attr);
else
  templateSelector.selectAttributeByName(step.getElementName());
}


protected void refresh()
{
templateSelector.setSource(getContextExpression());
}


boolean verify()
{
// no attribute selected: ask whether to save anyway
if (templateSelector.getSelectedAttribute() == null)
  {
  String msg = Messages.format("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?", "No Attribute selected !");
  // The boolean from the prompt becomes the verify result, so a negative answer makes the owner's
  // isAvailable return false.
  return SwingUtils.queryAncestor(templateSelector, msg);
  }
return true;
}


boolean applyChanges()
{
boolean modified = false;

AttributeEntry attribute = templateSelector.getSelectedAttribute();

if (attribute != null)
  {
  // Compared by identity; a different selection updates only the step's element name, not its
  // attribute.
  if (attribute != step.getElementAttribute())  // explicit attribute selected
    {
    step.setElementName(attribute.getAttributeName());
    modified = true;
    }
  }
else  // explicit attribute not selected
  {
  String name = step.getElementName();
  step.setElementName(templateSelector.getSelectedName());
  // Example: if the name was "item" and the selector still reports "item", no change is reported
  // even though the setter ran.
  if (!step.getElementName().equals(name))
    modified = true;
  }

return modified;
}


protected void writeSettings(StateStore state)
{
state.put(TEMPLATE_KEY, templateSelector.getSelectedAttribute());
}


protected void readSettings(StateStore state)
{
templateSelector.selectAttribute((AttributeEntry)state.get(TEMPLATE_KEY));
}


protected void reset()
{
templateSelector.clear();
}


protected boolean isNonDefault()
{
return templateSelector.hasSelection();
}

} // TemplatePanel
