package com.syrenix.element;

import com.syrenix.util.Messages;
import com.syrenix.model.ValueScope;

/**
 * Represents list item numbering settings.
 */
public final class ListNumbering {

    /**
     * Numbering type read from the format.
     */
    public int type;

    /**
     * Prefix text derived from the format.
     */
    public String prefix;

    public boolean enabled = false;

    public boolean visible = false;

    /**
     * Formatting for list number or text.
     */
    public ValueScope format;

    /**
     * Link to the next numbering in the chain.
     */
    public ListNumbering next = null;

    /**
     * Variant 6 reads ids 154271745/154271746; every other variant reads 84934657/84934658.
     */
    private int variant;

    public ListNumbering() {
        variant = 8;
    }

    public ListNumbering(int variant) {
        this.variant = variant;
    }

    /**
     * Initializes numbering from specified format.
     */
    public ListNumbering(ValueScope format) {
        this.variant = 8;
        applyFormat(format);
    }

    /**
     * This object does NOT create a copy of provided attribute for storing.
     */
    public void setFormat(ValueScope fmt) {
        // Drops any chained numberings before re-reading, so the chain restarts from this one.
        next = null;
        applyFormat(fmt);
    }

    /**
     * Updates numbering from specified format. Can be used for initial setup.
     */
    void applyFormat(ValueScope fmt) {
        this.format = fmt;

        // The type value must be a non-null Integer, or the cast fails.
        type = variant == 6? ((Integer) fmt.getValueById(154271745)).intValue() :
                             ((Integer) fmt.getValueById(84934657)).intValue();
        switch (type) {
        case 0:
            prefix = Messages.EMPTY;
            break;

        // Types 1 and 3 use a single space as prefix. Types other than 0, 1 and 3 take the prefix
        // from the format, with null becoming an empty string.
        case 1:
        case 3:
            prefix = " ";
            break;

        default:
            prefix = variant == 6? (String) fmt.getValueById(154271746) :
                     (String) fmt.getValueById(84934658);
            prefix = prefix != null? Messages.normalize(prefix) : Messages.EMPTY;
        }
    }

    public void append(ListNumbering numbering) {
        // Adds the numbering at the end of the chain by walking it recursively.
        if (next != null) next.append(numbering); else next = numbering;
    }

    /**
     * Checks type of the format object and wraps with FormulaControl, if it's DelimiterControl; then does the same
     * for the next numbering.
     */
    public void wrapFormat() {
        if (format instanceof DelimiterControl) {
            FormulaControl fc = new FormulaControl();
            fc.addItems(StyleConstants.textPropertySpecs);
            if (variant == 6) fc.addItems(StyleConstants.listPropertySpecs);
            else fc.addItems(StyleConstants.textFlowPropertySpecs);
            // onInit must run before applyFromOwner so the added property specs are set up to
            // receive values.
            fc.onInit();

            fc.applyFromOwner(format);
            format = fc;
        }
        // Every numbering in the chain gets wrapped, not only the first.
        if (next != null) next.wrapFormat();
    }
}
