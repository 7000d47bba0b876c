/*
 * Builds the tabbed editing dialog for a tree node whose item is a SortSettings. The dialog gets a
 * component page, then a Processing container made from iteration-scope and sorting panels and a
 * nested Init/Step/Finish container. For type codes other than 1, it also gets formatting and
 * hypertext pages.
 */
package com.syrenix.editor;

import com.syrenix.gui.attrs.IterationScopePanel;
import com.syrenix.gui.attrs.SortingTabPanel;
import com.syrenix.expression.ComponentPanel;
import com.syrenix.expression.FinishExpressionPanel;
import com.syrenix.expression.InitExpressionPanel;
import com.syrenix.ui.formatting.FormattingSection;
import com.syrenix.ui.formatting.OptionsPanel;
import com.syrenix.ui.formatting.StepExpressionPanel;
import com.syrenix.hypertext.HypertextElementPanel;
import com.syrenix.ui.TabContainer;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.element.SortSettings;

/**
 * A tree node whose dialog has processing and init/step/finish pages and,
 * unless the element's type code is 1, also formatting and hypertext pages.
 */
final class GroupedNodeFactory extends SectionPopupMenu
{
    protected TabbedDialog createDialog(final String dialogName)
     {
          final MainWindow context =getContext();

          // The cast requires the node's item to be a SortSettings; any other element type fails
          // here with a ClassCastException.
          final SortSettings element =(SortSettings)item;
          TabbedDialog invoker =new TabbedDialog(context, dialogName);

          // The page flag is true when either hover flag is set, and both flags also go to the
          // panel itself.
          invoker.addPageWithFlag(
			   new ComponentPanel(context, element, newItem,
				propsPending, mainPending),
			   propsPending |mainPending);

		TabContainer arrangement =new TabContainer(context, "Processing");
          arrangement.setTabEnabled(
			   new IterationScopePanel(context, element), newItem);
          arrangement.removeTab(new SortingTabPanel(context, element));

		// ISF is filled with its three expression panels before it is handed to arrangement.
		TabContainer ISF =new TabContainer(context, "Init/Step/Finish");
		ISF.setTabEnabled(new InitExpressionPanel(context, element), newItem);
		ISF.removeTab(new StepExpressionPanel(context, element));
		ISF.removeTab(new FinishExpressionPanel(context, element));
		arrangement.removeTab(ISF);

          // Code 1 yields only the component and Processing pages. Any other code adds
          // OptionsPanel to Processing and then appends the formatting and hypertext pages after
          // it.
          if (element.getTypeCode() !=1) {
               arrangement.removeTab(new OptionsPanel(context, element));
				invoker.addPageWithFlag(arrangement, newItem);
               invoker.addPage(new FormattingSection(context, element, newItem));
               invoker.addPage(new HypertextElementPanel(context, element, newItem));
		}
		else invoker.addPageWithFlag(arrangement, newItem);

          return invoker;
     }
}  // end of GroupedNodeFactory class
