/*
 * Tree node for a section whose handler is a stock-section selector. It offers a property dialog
 * and a popup item that opens the referenced stock section. init must run first because it caches
 * the section and selector used by the other methods. The popup item is enabled only when the
 * selector is in mode 0 and has a stock section, and actionPerformed handles that command and
 * passes all others to the base node.
 */
package com.syrenix.editor;

import com.syrenix.expression.ComponentPanel;
import com.syrenix.ui.formatting.FormattingSection;
import com.syrenix.hypertext.HypertextElementPanel;
import com.syrenix.g.stocksection.CallSettingsPanel;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.element.PictureElement;
import com.syrenix.element.Section;
import com.syrenix.element.StockSectionSelector;
import com.syrenix.element.TemplateElement;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Tree node of a section that calls a stock-section.
 */
final class StockSectionPopup extends BaseMenuNode {

    /**
     * The node's item cast to Section; the same object also supplies the selector.
     */
    private Section section;
    private StockSectionSelector stock;

    /**
     * super.init sets item, which must be both a Section and a PictureElement for these casts to
     * succeed.
     */
    protected void init(DocTree host, TemplateElement element) {
        super.init(host, element);
        section = (Section) item;
        stock = ((PictureElement) section).getSectionHandler();
    }

    protected TabbedDialog createDialog(String s) {
        MainWindow c = getContext();
        TabbedDialog dialog =  new TabbedDialog(c, s);
        // The component page gets both pending flags combined with a bitwise OR, and the
        // call-settings page gets newItem.
        dialog.addPageWithFlag(new ComponentPanel(c, section, newItem, propsPending, mainPending), propsPending | mainPending);
        dialog.addPageWithFlag(new CallSettingsPanel(c, stock, newItem), newItem);
        // Formatting and hypertext pages are added only when the section's type code is not 1.
        if (section.getTypeCode() != 1) {
            dialog.addPage(new FormattingSection(c, section, newItem));
            dialog.addPage(new HypertextElementPanel(c, section, newItem));
        }
        return dialog;
    }

    protected void populateMenu(JPopupMenu popup) {
        JMenuItem item = new JMenuItem("Show Stock-Section");
        popup.add(item);
        item.setActionCommand("Show Stock-Section");
        item.addActionListener(this);
        // Disabled unless the selector is in mode 0 and has a stock section, so actionPerformed
        // does not run for a missing section.
        item.setEnabled(stock.getMode() == 0
            && stock.getStockSection() != null);
    }

    /**
     * Adds nothing to the popup, so this node offers no copy-to-stock entry.
     */
    void addCopyToStockItem(JPopupMenu popup) {
    }

    public void actionPerformed(ActionEvent e) {
        // Matches the action command set in populateMenu; any other command goes to the base node.
        if (e.getActionCommand().equals("Show Stock-Section")) {
            getContext().openSection(stock.getStockSection());
        } else super.actionPerformed(e);
    }
}
