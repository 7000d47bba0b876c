/*
 * Assembles a tabbed editor for one element: a description tab, an enabling-context tab tied to
 * the element type of the model's owner section, an optimization tab, and a flow-control tab only
 * when the model is a Section. The three boolean flags set the enabled state given with the
 * description, enabling-context and flow-control tabs.
 */
package com.syrenix.g.component;

import com.syrenix.gui.components.TabbedPanel;
import com.syrenix.element.BaseElement;
import com.syrenix.element.Section;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.context.DescriptionPanel;
import com.syrenix.ui.context.EnablingContextPanel;
import com.syrenix.g.editors.FlowControlPanel;

import java.awt.BorderLayout;

import javax.swing.Box;

public class ComponentPanel extends TabbedPanel {

    public static final String COMPONENT_ID = "03101525";

    public ComponentPanel(AppContext application, BaseElement model, boolean isEnabled, boolean withInit, boolean withFlow) {

        super(application, "Component");

        setTabEnabled(new DescriptionPanel(application, model), isEnabled);

      // The model must have an owner section here, since its element type is read during
      // construction.
      setTabEnabled(new EnablingContextPanel(application, model, model.getOwnerSection().getElementType()), withInit);

      addTab(new OptimizationPanel(application, model));

      if (model instanceof Section)
          setTabEnabled(new FlowControlPanel(application, (Section) model), withFlow);
      
      // minimal panel size
      add(Box.createHorizontalStrut(480), BorderLayout.NORTH);
      // The two struts hold the panel at least 480 wide and 400 high.
      add(Box.createVerticalStrut(400), BorderLayout.EAST );

    }// ComponentPanel

    
    public ComponentPanel(AppContext application, BaseElement model, boolean isEnabled) {
    	  // The enabling-context and flow-control tabs get false for their enabled flag.
    	  this(application, model, isEnabled, false, false);
    }


    @Override
    public String getTabId() {
        return COMPONENT_ID;
    }
}
