/*
 * Builds the tabbed properties dialog for a section whose content is SortSettings. It adds the
 * component page and a nested Processing page holding range, sorting and init/step/finish tabs.
 * Unless the content allows exactly one child, it also adds an Options tab, a Hypertext page and a
 * Formatting page. The node's newItem flag and its pendingLeft and pendingRight flags decide which
 * pages and tabs are enabled.
 */
package com.syrenix.ui;

import com.syrenix.element.SortSettings;
import com.syrenix.entryeditor.HypertextPage;
import com.syrenix.g.component.ComponentPanel;
import com.syrenix.g.component.FinishExpressionPanel;
import com.syrenix.g.component.InitExpressionPanel;
import com.syrenix.g.editors.FormattingSection;
import com.syrenix.g.editors.OptionsPanel;
import com.syrenix.g.editors.StepExpressionPanel;
import com.syrenix.g.iteration.IterationScopePanel;
import com.syrenix.g.iteration.SortingPanel;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.gui.components.TabbedPanel;

final class ProcessNodeFactory extends SectionPopup {

   @Override
   protected TabbedDialog buildPropertiesDialog(String title)
   {
      AppContext context = getFrame();
      // The cast requires the content to be SortSettings; content of any other type throws
      // ClassCastException.
      SortSettings content = (SortSettings) this.content;

      TabbedDialog dialog = new TabbedDialog(context, title);
      // Page 0 is enabled when either pending flag is set, and the first tab of each nested page
      // is enabled when newItem is true.
      TabbedPanel page, page2;

      // 0 - Component
      dialog.setPageEnabled(new ComponentPanel(context, content, newItem, pendingLeft, pendingRight),
         pendingLeft | pendingRight);

      // 1 - Processing
      page = new TabbedPanel(context,"Processing");

      // 1.1 - Range
      page.setTabEnabled(new IterationScopePanel(context, content), newItem);
      // 1.2 - Sorting
      page.addTab(new SortingPanel(context, content));

      // 1.3 - Init/Step/Finish
      page2 = new TabbedPanel(context, "Init/Step/Finish");
      // init stmts
      page2.setTabEnabled(new InitExpressionPanel(context, content), newItem);
      // step stmts
      page2.addTab(new StepExpressionPanel(context, content));
      // finish stmts
      page2.addTab(new FinishExpressionPanel(context, content));

      // The Init/Step/Finish panel becomes the third tab of Processing, after Range and Sorting.
      page.addTab(page2);

      // Options and the further pages only for components that are not single-capacity
      if (content.getMaxChildCount() != 1)
      {
         // Options
         page.addTab(new OptionsPanel(context, content));
         // Options is added before Processing is placed in the dialog, so it becomes its fourth
         // tab; a maximum child count of 1 skips Options and pages 2 and 3.
         dialog.setPageEnabled(page, newItem);

         // 2 - Hypertext
         dialog.addPage(new HypertextPage(context, content, newItem));

         // 3 - Formatting
         dialog.addPage(new FormattingSection(context, content, newItem));
      }
      else
      {
         // Here Processing is placed with only its three tabs, and the dialog ends after it.
         dialog.setPageEnabled(page, newItem);
      }

      return dialog;
   }

}
