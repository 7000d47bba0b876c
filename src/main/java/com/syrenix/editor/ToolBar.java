package com.syrenix.editor;

import java.awt.Cursor;

/**
 * The tab that hosts the element views of one section: it keeps the selected view.
 */
interface ToolBar
{
    void setSelectedItem(TemplateNodeListener item);

    TemplateNodeListener getSelectedItem();

    boolean isSelected(TemplateNodeListener node);

    void restorePreviousSelection();

    void setCursor(Cursor cursor);
}
