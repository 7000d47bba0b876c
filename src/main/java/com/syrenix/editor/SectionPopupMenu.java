/*
 * Serves as the tree node for a section element, building its context menu and reacting to it. The
 * menu combines inherited properties, structure and clipboard items with three check boxes whose
 * action commands reach actionPerformed, which calls toggleHeader, toggleFooter or toggleElseBlock
 * to attach or drop that part and its child node. Pasting a header, footer or else-block container
 * replaces the existing part after confirmation. Insert indices keep the children ordered as
 * header, items, footer, else-block, and each completed change marks the document unsaved. init
 * must run first, because every other method reads the section field it sets.
 */
package com.syrenix.editor;

import com.syrenix.expression.ComponentPanel;
import com.syrenix.expression.FinishExpressionPanel;
import com.syrenix.expression.InitExpressionPanel;
import com.syrenix.ui.formatting.FormattingSection;
import com.syrenix.ui.formatting.OptionsPanel;
import com.syrenix.hypertext.HypertextElementPanel;
import com.syrenix.ui.TabContainer;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.Picture;
import com.syrenix.element.TemplateElement;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Tree node of a section with optional header, footer and else-block.
 *
 */

class SectionPopupMenu extends ItemGroup implements NodeOwner {

    /**
     * Holds the same element as the inherited item, cast to Picture; it stays null until init
     * runs.
     */
    private Picture section;

    /** Action command for the header load/unload */
    private static final String HEADER_TOGGLE = "toggle-header";

    /** Action command for the footer load/unload */
    private static final String FOOTER_TOGGLE = "toggle-footer";

    /** Action command for else-block load/unload */
    private static final String ELSE_TOGGLE = "toggle-else-block";

    protected void init(DocTree c, TemplateElement element) {
        // super.init runs first so the inherited fields are set before the element is cast; an
        // element that is not a Picture makes the cast throw ClassCastException.
        super.init(c, element);
        section = (Picture) element;
    }

    public JPopupMenu createPopupMenu() {
        JPopupMenu popup = new JPopupMenu();

        addPropertiesItems(popup);
        // A node without a parent gets no new-sibling item.
        if (getParent() != null)
            addNewSiblingSectionItem(popup);
        popup.addSeparator();
        addNewChildSectionItem(popup);
        popup.addSeparator();
        addCutItem(popup);
        addCopyItem(popup);
        addDeleteItem(popup);
        addCopyToStockItem(popup);
        addMoveItems(popup);
        addPasteItem(popup);
        addPasteSiblingItem(popup);
        addCloneItem(popup);

        popup.addSeparator();

        // The header, footer and else-block toggles are disabled in mode 2 for format type 1;
        // accepts refuses such containers under the same condition.
        boolean enb = getContext().getTemplateType() != 2
            || section.getFormatType() != 1;

        // Each check box starts checked when its part exists. The toggle methods read hasHeader,
        // hasFooter or hasElse rather than the box state, so a click always flips whatever the
        // section currently holds.
        JMenuItem item = new JCheckBoxMenuItem(TemplateElement.TYPE_NAMES[4],
            tree.iconAt(4),
            section.hasHeader());
        popup.add(item);
        item.setActionCommand(HEADER_TOGGLE);
        item.addActionListener(this);
        item.setEnabled(enb);

        item = new JCheckBoxMenuItem(TemplateElement.TYPE_NAMES[5],
            tree.iconAt(5),
            section.hasFooter());
        popup.add(item);
        item.setActionCommand(FOOTER_TOGGLE);
        item.addActionListener(this);
        item.setEnabled(enb);

        item = new JCheckBoxMenuItem(TemplateElement.TYPE_NAMES[6],
            tree.iconAt(6),
            section.hasElse());
        popup.add(item);
        item.setActionCommand(ELSE_TOGGLE);
        item.addActionListener(this);
        item.setEnabled(enb);

        return popup;
    }

    public boolean accepts(Object transferredObject) {
        // Whatever the inherited node accepts is accepted first; header, footer and else-block
        // containers are considered only when it declines.
        if (super.accepts(transferredObject))
            return true;
        if (transferredObject instanceof ContainerElement) {
            // This is the same test that disables the three toggles in createPopupMenu, so drag
            // and paste refuse what the menu does not offer.
            if (getContext().getTemplateType() == 2
            && section.getFormatType() == 1)
                return false;
            // Types 4, 5 and 6 are the header, footer and else-block kinds this menu toggles.
            switch(((ContainerElement) transferredObject).getType()) {
                case 4:
                case 5:
                case 6:
                    return true;
            }
        }
        return false;
    }

    protected void pasteFromClipboard() {
        MainWindow c = getContext();
        // Only the first clipboard object decides which branch runs.
        Object o = c.getClipboard().first();
        if (o instanceof ContainerElement) {
            ContainerElement container = (ContainerElement) o;
            // These types are handled only here: if c.canClose() is false nothing is pasted and
            // super is not tried.
            switch (container.getType()) {
                case 4:
                    if (c.canClose())
                        insertHeaderCopy(container);
                    return;
                case 5:
                    if (c.canClose())
                        insertFooterCopy(container);
                    return;
                case 6:
                    if (c.canClose())
                        insertElseCopy(container);
                    return;
            }
        }
        // Reached for any other object, or for a container of another type.
        super.pasteFromClipboard();
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Commands are matched by string; any other command goes to super so the inherited menu
        // items keep working.
        if (command.equals(HEADER_TOGGLE)) {
            toggleHeader();
        } else if (command.equals(FOOTER_TOGGLE)) {
            toggleFooter();
        } else if (command.equals(ELSE_TOGGLE)) {
            toggleElseBlock();
        } else super.actionPerformed(e);
    }

    protected TabbedDialog createDialog(String s) {
        MainWindow c = getContext();
        TabbedDialog dialog =  new TabbedDialog(c, s);
        // The component panel is registered for all three flags combined, so it is the page tied
        // to a new item and to pending property or main changes.
        dialog.addPageWithFlag(new ComponentPanel(c, section, newItem, propsPending, mainPending),
            newItem | propsPending | mainPending);
        TabContainer tab = new TabContainer(c, "Processing");
        tab.addTab(new InitExpressionPanel(c, section));
        tab.addTab(new FinishExpressionPanel(c, section));
        // Sections of type code 1 get only the Processing tab, without OptionsPanel.
        if (section.getTypeCode() != 1) {
            tab.addTab(new OptionsPanel(c, section));
            dialog.addPage(tab);
            dialog.addPage(new FormattingSection(c, section, newItem));
            dialog.addPage(new HypertextElementPanel(c, section, newItem));
        } else dialog.addPage(tab);
        return dialog;
    }

    protected ContainerElement getItemContainer() {
        // Reads the inherited item rather than the section field; both refer to the element passed
        // to init.
        return ((Picture) item).getBody();
    }

    protected int getInsertIndex() {
        // Child order is header first, then items, then footer, with the else-block last. New
        // items go after the header when there is one.
        return section.hasHeader() ? 1 : 0;
    }

    private final void toggleHeader() {
        if (section.hasHeader()) {
            // remove the header
            removeChild(findChild(section.getHeader()));
        } else {
            // A new header is attached to the section before its tree node is created at index 0.
            ContainerElement header = section.getHeader();
            getContext().addDefaultSection(header, section);
            // Index 0 keeps the header ahead of every other child.
            insertChild(tree.createNode(header), 0);
        }
        getContext().markUnsaved();
    }

    private final void toggleFooter() {
        if (section.hasFooter()) {
            removeChild(findChild(section.getFooter()));
        } else {
            ContainerElement footer = section.getFooter();
            getContext().addDefaultSection(footer, section);
            DocNode node = tree.createNode(footer);
            // The footer goes before the else-block when one exists, else last.
            int index = getChildCount();
            // For example, with a header, two items and an else-block the count is 4, so the
            // footer goes in at index 3, just before the else-block.
            if (section.hasElse())
                index--;
            insertChild(node, index);
        }
        getContext().markUnsaved();
    }

    private final void toggleElseBlock() {
        if (section.hasElse()) {
            removeChild(findChild(section.getElse()));
        } else {
            ContainerElement elseBlock = section.getElse();
            getContext().addDefaultSection(elseBlock, section);
            // Appending keeps the else-block as the last child.
            appendChild(tree.createNode(elseBlock));
        }
        getContext().markUnsaved();
    }

    private final void insertHeaderCopy(ContainerElement copy) {

        if (section.hasHeader()) {
            // The existing header's node is looked up before the replacement is offered, so
            // confirmReplace receives that node.
            DocNode headerNode = findChild(section.getHeader());
            // Declining the replacement leaves the existing child in place.
            if (!confirmReplace(headerNode))
                return;
            removeChild(headerNode);
        }

        // The element inserted is the result of copy(section), not the clipboard object itself.
        copy = (ContainerElement) copy.copy(section);
        // The copy is attached to the section before its node is built, so the node is created for
        // the element the section now holds.
        section.setHeader(copy);

        insertChild(tree.createNode(copy), 0);
        getContext().markUnsaved();
    }

    private final void insertFooterCopy(ContainerElement copy) {
        if (section.hasFooter()) {
            DocNode footerNode = findChild(section.getFooter());
            if (!confirmReplace(footerNode))
                return;
            removeChild(footerNode);
        }

        copy = (ContainerElement) copy.copy(section);
        section.setFooter(copy);

        DocNode node = tree.createNode(copy);
        // Uses the same index rule as toggleFooter, so a pasted footer also lands before any
        // else-block.
        int index = getChildCount();
        if (section.hasElse())
            index--;
        insertChild(node, index);
        getContext().markUnsaved();
    }

    private final void insertElseCopy(ContainerElement copy) {
        if (section.hasElse()) {
            DocNode elseNode = findChild(section.getElse());
            if (!confirmReplace(elseNode))
                return;
            removeChild(elseNode);
        }

        copy = (ContainerElement) copy.copy(section);
        section.setElse(copy);

        // Like the other paste helpers, this marks unsaved only after a change, since a declined
        // replacement returns earlier.
        appendChild(tree.createNode(copy));
        getContext().markUnsaved();
    }

}
