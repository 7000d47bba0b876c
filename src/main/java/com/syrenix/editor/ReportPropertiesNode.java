/*
 * Builds the properties dialog for an element iterator. A component page comes first, then a
 * Processing container holding the iteration scope page, nested Filtering, Sorting/Grouping and
 * Init/Step/Finish containers, and an options page. Formatting and hypertext pages follow unless
 * the iterator's type code is 1. The newItem flag is passed to most pages, and the pending flags
 * go to the first one.
 */
package com.syrenix.editor;

import com.syrenix.expression.ComponentPanel;
import com.syrenix.expression.FinishExpressionPanel;
import com.syrenix.expression.InitExpressionPanel;
import com.syrenix.ui.formatting.FormattingSection;
import com.syrenix.ui.formatting.OptionsPanel;
import com.syrenix.ui.formatting.StepExpressionPanel;
import com.syrenix.hypertext.HypertextElementPanel;
import com.syrenix.gui.editors.FilterPanel;
import com.syrenix.gui.editors.GroupingPanel;
import com.syrenix.gui.editors.IterationScopePanel;
import com.syrenix.gui.editors.SortingConditionPanel;
import com.syrenix.gui.editors.SortingPanel;
import com.syrenix.gui.editors.UniqueKeyFilterPanel;
import com.syrenix.ui.TabContainer;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.element.ElementIterator;

final class ReportPropertiesNode extends SectionPopupMenu {

	
	protected TabbedDialog createDialog(String title) {
		MainWindow context = getContext();
		// item must be an ElementIterator here; any other element throws ClassCastException.
		ElementIterator iterator = (ElementIterator) item;
		TabbedDialog dialog = new TabbedDialog(context, title);
		// The component page receives both pending flags, and its page flag is their OR, so either
		// flag being set marks the page.
		dialog.addPageWithFlag(new ComponentPanel(context, iterator, newItem,
				propsPending, mainPending), propsPending | mainPending);
		TabContainer processingPages = new TabContainer(context, "Processing");
		processingPages.setTabEnabled(new IterationScopePanel(context, iterator),
				newItem);
		TabContainer filteringPages = new TabContainer(context, "Filtering");
		filteringPages.removeTab(new UniqueKeyFilterPanel(context, iterator));
		filteringPages.removeTab(new FilterPanel(context, iterator));
		// Each nested container is filled with its own pages before being passed to
		// processingPages, in the order Filtering, Sorting/Grouping, Init/Step/Finish.
		processingPages.removeTab(filteringPages);
		TabContainer sortingPages = new TabContainer(context, "Sorting/Grouping");
		sortingPages.setTabEnabled(new SortingPanel(context, iterator), newItem);
		sortingPages.removeTab(new SortingConditionPanel(context, iterator));
		sortingPages.removeTab(new GroupingPanel(context, iterator));
		processingPages.removeTab(sortingPages);
		TabContainer expressionPages = new TabContainer(context, "Init/Step/Finish");
		expressionPages.setTabEnabled(new InitExpressionPanel(context, iterator), newItem);
		expressionPages.removeTab(new StepExpressionPanel(context, iterator));
		expressionPages.removeTab(new FinishExpressionPanel(context, iterator));
		processingPages.removeTab(expressionPages);
		processingPages.removeTab(new OptionsPanel(context, iterator));
		dialog.addPageWithFlag(processingPages, newItem);
		// Type code 1 skips the formatting and hypertext pages, leaving only the component and
		// processing pages.
		if(iterator.getTypeCode() != 1) { 
			dialog.addPage(new FormattingSection(context, iterator,
					newItem));
			dialog.addPage(new HypertextElementPanel(context, iterator, newItem));
		}			
		return dialog;
	}
}
