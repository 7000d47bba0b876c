package com.syrenix.ui;

import com.syrenix.util.SwingUtils;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class SelectionTooltipRenderer extends DefaultTableCellRenderer {

    private boolean selectedOnly;
    private SwingUtils.BorderCycle compoundBorder;
/**
 * Constructor.
 * @param    selectedOnly    if false, the focus border is never shown
 */
    public SelectionTooltipRenderer(boolean selectedOnly) {
        // Also used as a condition on the focus border passed to the superclass.
        this.selectedOnly = selectedOnly;
        // Slot 0 is replaced on every render with the border the superclass chose. Slot 1 adds a
        // 2-pixel left inset.
        compoundBorder = new SwingUtils.BorderCycle(new Border[]{null, BorderFactory.createEmptyBorder(0, 2, 0, 0)});
    }

/**
 * Renders the cell with an extra left inset and sets the tooltip from the
 * cell value.
 */
    public Component getTableCellRendererComponent(JTable table, Object value,
                      boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus && selectedOnly, row, column);
        // Reads the focus or no-focus border that the superclass call just set.
        compoundBorder.setBorderAt(0, getBorder());
        setBorder(compoundBorder);
        // A null tip clears any tip left over from the previous cell, since one renderer instance
        // serves every cell.
        String tip = null;
        if (value != null) {
            Rectangle cellBounds = table.getCellRect(row, column, false);
            // Leaves room for the border insets around the text.
            cellBounds.width -= 4;       // border insets
            if (SwingUtils.fitsWithin(this, cellBounds))
                tip = value.toString().trim();
        }
        setToolTipText(tip);
        return component;
    }

}

// end of file
