package com.syrenix.ui;

/**
 * A tree node or renderer that supplies its own tooltip to a {@link ReferenceTree}.
 */
public interface CellRenderer {

    /** Returns the tooltip for value; hidden is true when the cell is only partly visible. */
    String getTooltipText(Object value, boolean hidden);
}
