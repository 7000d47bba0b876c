/*
 * Node for a container element. Its popup offers node items, enable and disable items, and
 * clipboard items with a plain paste; it has no move, clone or sibling items. Its properties
 * dialog always has a description page. Except at depth 1, it also has a Formatting tab set that
 * depends on the element's depth.
 */
package com.syrenix.ui;

import com.syrenix.util.Messages;
import com.syrenix.g.editors.DescriptionPanel;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.gui.components.TabbedPanel;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.ContainerElement;
import com.syrenix.ui.style.ParagraphPanel;
import com.syrenix.ui.style.StyleEditorPanel;
import com.syrenix.ui.style.TableRowPanel;
import com.syrenix.ui.style.TextFlowPanel;

import javax.swing.JPopupMenu;

final class ItemPropertiesMenu extends ContainerNode {

    public JPopupMenu createPopupMenu() {
        JPopupMenu popup = new JPopupMenu();

        addNodeItems(popup);
        popup.addSeparator();

        addDisabledItems(popup);
        popup.addSeparator();

        addCutItem(popup);
        addCopyItem(popup);
        addPasteItem(popup);
        addDeleteItem(popup);

        return popup;
    }

    protected TabbedDialog buildPropertiesDialog(String title) {
        AppContext context = getFrame();
        ContainerElement element = createChildStore();
        FormulaControl attributes = element.getFormat();

        // The incoming title argument is replaced by one built from the element's string form.
        title = Messages.format("Properties of %1%", element.toString());
        TabbedDialog tabsDlg = new TabbedDialog(context, title);

        // Whether the description page is enabled follows the inherited pendingLeft flag.
        tabsDlg.setPageEnabled(
            new DescriptionPanel(context, element),
            pendingLeft);

        int dataLevel = element.getDepth();
        if (dataLevel != 1) {
            TabbedPanel tabs = new TabbedPanel(context, "Formatting");

            // Depths 17 and 8 get no row or paragraph tab. Depths 9 and 10 get the table-row tab
            // and, by falling through, the paragraph tab. Every other depth gets only the
            // paragraph tab.
            switch (dataLevel) {
                case 17:
                case 8:
                    break;

                case 9:
                case 10:
                    tabs.addTab(new TableRowPanel(context, attributes, element));
                    // no break -- see next case

                default:
                    tabs.addTab(new ParagraphPanel(context, attributes));
                    break;
            }

            // Every depth other than 1 gets these two tabs.
            tabs.addTab(new TextFlowPanel(context, attributes));
            tabs.addTab(new StyleEditorPanel(context, attributes));

            tabsDlg.addPage(tabs);
        }

        return tabsDlg;
    }

    protected ContainerElement createChildStore() {
        // Casts the inherited content field, so content must hold a ContainerElement.
        return (ContainerElement) content;
    }

    protected int getInsertIndex() {
        return 0;
    }
}
