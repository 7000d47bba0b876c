/*
 * Renders each inspector table cell by delegating to the Renderer the inspector picks for that
 * row. The view row index is mapped to a visible PropertyRow, the renderer is configured for it,
 * and the renderer is given the cell value. getPreferredWidth repeats those steps with the row's
 * effective value to measure the rendered width.
 */
package com.syrenix.c.inspector;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

final class CellRendererAdapter implements TableCellRenderer {

    private PropertyInspector table;

    CellRendererAdapter(PropertyInspector table) {
        this.table = table;
    }

    public Component getTableCellRendererComponent(JTable tab, Object val,
                                                boolean isSel, boolean hasFoc, 
                                                int row, int col) {
        PropertyRow pr = table.model.getVisibleRow(row);
        Renderer cell = table.getRendererFor(pr);

        cell.configureRow(pr);
        cell.setValue(val);
        
        if (pr.hasValue()) {
            // Looks enabled only for enabled rows that neither use the default nor are read-only,
            // though compact mode lifts that last condition; an enabled row using its default
            // looks disabled outside compact mode but enabled in compact mode.
            cell.setEnabled(pr.isEnabled() && (!(pr.isUsingDefault() || pr.isReadOnly()) || table.isCompact()));
        }
        // While the popup is visible, the highlight follows the selection; otherwise it follows
        // focus.
        return cell.getRendererComponent(table.popupVisible ? isSel : hasFoc);
    }
    
    int getPreferredWidth(PropertyRow pr) {
        Renderer cell = table.getRendererFor(pr);
        cell.configureRow(pr);
        cell.setValue(pr.getEffectiveValue());
        
        Component comp = cell.getRendererComponent(false);
        return comp.getPreferredSize().width;
    }
}
