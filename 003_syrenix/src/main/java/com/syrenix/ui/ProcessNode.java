/*
 * Builds the properties dialog for a section whose content is an ElementIterator. The first page
 * comes from ComponentPanel. A "Processing" page follows, with nested tab groups for iteration
 * scope, filtering, sorting/grouping, init/step/finish expressions and options. Formatting and
 * hypertext pages are added only when the iterator's max child count is not 1. SectionNode reaches
 * this through createPropertiesDialog and then shows the result with fillProperties.
 */
package com.syrenix.ui;

import com.syrenix.element.ElementIterator;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.gui.components.TabbedPanel;
import com.syrenix.g.component.ComponentPanel;
import com.syrenix.g.component.FinishExpressionPanel;
import com.syrenix.g.component.InitExpressionPanel;
import com.syrenix.g.editors.FormattingSection;
import com.syrenix.g.editors.OptionsPanel;
import com.syrenix.g.editors.StepExpressionPanel;
import com.syrenix.entryeditor.HypertextPage;
import com.syrenix.ui.locationrule.FilterByKeyPanel;
import com.syrenix.locationrule.FilterExpressionPanel;
import com.syrenix.locationrule.GroupingPanel;
import com.syrenix.locationrule.IterationScopePanel;
import com.syrenix.ui.locationrule.SortingKeyPanel;
import com.syrenix.locationrule.SortingPanel;

final
class ProcessNode
extends SectionPopup {
    @Override
    protected
    TabbedDialog buildPropertiesDialog(String title) {
        TabbedDialog dlg;
        TabbedPanel page;
        TabbedPanel subTab;
        AppContext frame = getFrame();
        // The cast requires content to be an ElementIterator; any other TemplateElement throws
        // ClassCastException before any page is built.
        ElementIterator iter = (ElementIterator)content;

        dlg = new TabbedDialog(frame, title);

        // Unlike the later pages, this page's flag does not use newItem. It is set only when
        // pendingLeft or pendingRight is set on the node.
        dlg.setPageEnabled(new ComponentPanel(frame, iter, newItem, pendingLeft, pendingRight),
                           pendingLeft | pendingRight);

        page = new TabbedPanel(frame, "Processing");
        // The scope tab and the first tab of the sorting and expression groups are added through
        // setTabEnabled with newItem as the flag. The other tabs are added with plain addTab.
        page.setTabEnabled(new IterationScopePanel(frame, iter), newItem);

        subTab = new TabbedPanel(frame, "Filtering");
        subTab.addTab(new FilterByKeyPanel(frame, iter));
        subTab.addTab(new FilterExpressionPanel(frame, iter));
        page.addTab(subTab);

        subTab = new TabbedPanel(frame, "Sorting/Grouping");
        subTab.setTabEnabled(new SortingPanel(frame, iter), newItem);
        subTab.addTab(new SortingKeyPanel(frame, iter));
        subTab.addTab(new GroupingPanel(frame, iter));
        page.addTab(subTab);

        subTab = new TabbedPanel(frame, "Init/Step/Finish");
        subTab.setTabEnabled(new InitExpressionPanel(frame, iter), newItem);
        subTab.addTab(new StepExpressionPanel(frame, iter));
        subTab.addTab(new FinishExpressionPanel(frame, iter));
        page.addTab(subTab);

        page.addTab(new OptionsPanel(frame, iter));

        dlg.setPageEnabled(page, newItem);

        // Only a max child count of exactly 1 drops the formatting and hypertext pages. A count of
        // 0, 2 or more keeps both pages, and both receive newItem.
        if (iter.getMaxChildCount() != 1) {
            dlg.addPage(new FormattingSection(frame, iter, newItem));
            dlg.addPage(new HypertextPage(frame, iter, newItem));
        }
        return(dlg);
    }
}
