/*
 * Base for tree nodes that use an ItemRowBox as their panel and build a popup in a fixed order:
 * subclass items, sibling items for nodes with a parent, then enable, move, clipboard and delete
 * items.
 */
package com.syrenix.ui;

import javax.swing.JPopupMenu;

abstract class AbstractMenuPanel extends SectionNode implements ModelHolder
{
    protected ItemRowBox createPanel()
    {
        // The box is built once and cached in the panel field, so later calls return the same
        // instance.
        if (panel == null) {
            panel = new ItemRowBox(this);
        }
        return panel;
    }

    public JPopupMenu createPopupMenu()
    {
        JPopupMenu popup = new JPopupMenu();
        addMenuItems(popup);
        popup.addSeparator();

        // Nodes without a parent get neither the new-sibling group nor its separator.
        if (getParent() != null) {
            addNewSiblingItems(popup);
            popup.addSeparator();
        }

        addDisabledItems(popup);
        popup.addSeparator();

        addMoveItems(popup);

        addCutItem(popup);
        addCopyItem(popup);
        addCopyToStockItem(popup);
        addCloneItem(popup);
        addPasteSiblingItem(popup);

        addDeleteItem(popup);

        return popup;
    }

    protected abstract void addMenuItems(JPopupMenu popup);
}
