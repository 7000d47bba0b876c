/*
 * Assembles a tabbed settings container for one element: a description tab, a context-element tab,
 * an optimization tab that is always added, and a flow-control tab for Section nodes only, with
 * each optional tab enabled by its own flag.
 */
package com.syrenix.expression;

import com.syrenix.element.BaseElement;
import com.syrenix.element.Section;
import com.syrenix.editor.MainWindow;
import com.syrenix.gui.settings.ContextElementEditor;
import com.syrenix.gui.settings.DescriptionEditor;
import com.syrenix.ui.formatting.FlowControlPanel;
import com.syrenix.ui.TabContainer;

import java.awt.BorderLayout;

import javax.swing.Box;

public class ComponentPanel extends TabContainer
{

public static final String PANEL_ID = "03101525";


public ComponentPanel(MainWindow app, BaseElement node, boolean desc, boolean type, boolean wrap)
{
super(app, "Component");

setTabEnabled(new DescriptionEditor(app, node), desc);
// The context editor starts from the root rule of a fresh binding created from the node, the same
// starting type OptimizationPanel uses.
setTabEnabled(new ContextElementEditor(app, node, node.createBinding().getRootRule()), type);
addTab(new OptimizationPanel(app, node));

if (node instanceof Section)
  setTabEnabled(new FlowControlPanel(app, (Section)node), wrap);

add(Box.createHorizontalStrut(480), BorderLayout.NORTH); // make dialog wider
add(Box.createVerticalStrut(400), BorderLayout.EAST);   // make dialog higher
}


public ComponentPanel(MainWindow app, BaseElement node, boolean desc)
{
// Keeps the description flag and disables the context and flow-control tabs.
this(app, node, desc, false, false);
}


public String getDisplayName()
{
return PANEL_ID;
}

} // ComponentPanel
