package com.syrenix.html;

import com.syrenix.element.Bounds;

/**
 * Table style is similar to cell styles.
 */
final class TableStyle extends CellStyle {

    /* ------------------------------------------------------------- */
    /* Constructor                                                   */
    /* ------------------------------------------------------------- */
    
    /** Constructs a table style for the given generator. */
    TableStyle(HtmlGenerator page) {
        super(page);
    }
    
    /* ------------------------------------------------------------- */
    /* Overrides                                                     */
    /* ------------------------------------------------------------- */

    /** {@inheritDoc} */
    @Override
    void layout(StylesheetWriter producer) {
        // The same hand-over as in CellStyle, applied to the producer's table style.
        if (producer.tableStyle == this) {
            producer.tableStyle = new TableStyle(producer.context);
        }
    }
    
    /* ------------------------------------------------------------- */
    /* Custom methods                                                */
    /* ------------------------------------------------------------- */
    
    /** Updates the style key from the specified spacing. */
    void updateKey(Bounds spacing) {
        // Only the spacing feeds the key, and other inherited fields keep their current values.
        // Empty spacing gives key 0; otherwise a fixed offset is added to the spacing hash.
        padding.copyFrom(spacing);
        padding.scale(1);
        order = padding.isEmpty() ? 0 : -2117074944 + 
            padding.hashCode();
    }

    /* ------------------------------------------------------------- */
}
