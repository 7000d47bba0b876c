/*
 * Base card for the iteration-scope panel, used directly as the empty card for code 4. It copies
 * the owner's application and step and gives no-op hooks that subclasses override for refresh,
 * verify, apply, save, load, reset and the non-default check.
 */
package com.syrenix.gui.attrs;

import com.syrenix.data.ElementType;
import com.syrenix.element.SortSettings;
import com.syrenix.editor.MainWindow;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class ScopePanel extends JPanel
{

private IterationScopePanel owner;

protected MainWindow app;
protected SortSettings step;


ScopePanel(IterationScopePanel owner)
{
super(new BorderLayout());
this.owner = owner;
this.app = owner.getApplication();
this.step = this.owner.step;
}


ElementType getContextExpression()
{
return owner.getContext();
}


protected void refresh()
{
}


boolean verify()
{
return true;
}


boolean applyChanges()
{
return false;
}


protected void writeSettings(StateStore state)
{
}


protected void readSettings(StateStore state)
{
}


protected void reset()
{
}


protected boolean isNonDefault()
{
return false;
}

} // ScopePanel
