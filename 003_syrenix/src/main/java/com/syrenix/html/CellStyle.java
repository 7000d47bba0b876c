/*
 * Turns the alignment, line height, indent, spacing, insets, background, border and no-wrap
 * attributes of a block into one reusable table-cell style. computeKey reads every attribute from
 * a HorizontalRuleBox, stores the converted values in fields, and folds each set value with its
 * attribute id into a hash held in order. equals and isEmpty compare those same fields, and
 * appendStyle turns them into CSS declarations. layout gives the StylesheetWriter a fresh instance
 * when this one is its current cell style, so that instance can be filled again without changing
 * this one.
 */
package com.syrenix.html;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.section.ElementFlags;
import com.syrenix.element.Bounds;

import java.awt.Color;

/**
 * Cell-style information that is used to compute a cell-style key.
 */
class CellStyle extends Placeable {

    /* ------------------------------------------------------------- */

    /** TRUE if sizes are written in points. */
    private boolean usePoints;
    
    /** Text alignment. */
    private int textAlign = 0;

    /** Line height in percent or points. */
    private int lineHeight = 0;
    
    /** Text indent in ems or points. */
    private float textIndent = 0f;

    /** Spacing loaded from the block attributes; written as margin. */
    protected Bounds padding = new Bounds();

    /** Insets loaded from the block attributes; written as padding. */
    private Bounds margin = new Bounds();

    /** Background color of this cell. */
    private Color backgroundColor = null;

    /** Cell border style. */
    private InlineStyles border = new InlineStyles();

    /** TRUE if wrapping disabled in the cell. */
    private boolean noWrap = false;

    /* ------------------------------------------------------------- */
    /* Constructor                                                   */
    /* ------------------------------------------------------------- */
    
    /** Constructs a cell style for the given generator. */
    CellStyle(HtmlGenerator page) {
        // Fixed once per instance: decides whether line height and indent are converted and
        // written as points, or as percent and ems of the page font size.
        usePoints = page.fixedFontSizes;
    }
    
    /* ------------------------------------------------------------- */
    /* Overrides                                                     */
    /* ------------------------------------------------------------- */

    /** {@inheritDoc} */
    @Override
    void layout(StylesheetWriter producer) {
        // Only the writer's current instance is replaced; a fresh object takes its place so later
        // computeKey calls on the writer do not overwrite the values now held here.
        if (producer.cellStyle == this) {
            producer.cellStyle = new CellStyle(producer.context);
        }
    }
    
    /* ------------------------------------------------------------- */
    /* Key computation                                               */
    /* ------------------------------------------------------------- */

    /** Computes the key of this cell style from the given attributes. */
    final void computeKey(LayoutMetrics page, HorizontalRuleBox context, 
        LengthUnit u) {
        // The key starts at 0 and stays 0 when no attribute is set, which isEmpty relies on.
        int k = 0;
    
        if ((textAlign = context.getInt(0x04000003)) != 0) {
            // The first set value seeds the hash directly; each later value is folded in as 31 *
            // (31 * k + id) + value, so both the id and the value affect the key.
            k = 2080374877 + textAlign;
        }
        
        float val = context.getFloat(0x04000004);
        if (val > 0f) {
            if (usePoints) {
                lineHeight = ArrayUtil.round(val * page.unitScale);
            }
            else {
                // Percent mode uses the ratio to the page font size; for example, a value of 18
                // with a font size of 12 gives 150, written as "line-height:150%".
                lineHeight = ArrayUtil.round(val * 100f / page.fontSize);
            }
            // Rounding can bring a small value down to 0, and then it is left out of the key as if
            // unset.
            if (lineHeight > 0) {
                k = 31 * (31 * k + 0x04000004) + lineHeight;
            }
        }
        else { 
            // Resets the value left by a previous computeKey call, since instances are reused.
            lineHeight = 0;
        }

        if ((val = context.getFloat(0x04500001)) != 0f) {
            if (usePoints) {
                val = ArrayUtil.roundSize(val * page.unitScale);
            }
            else {
                val = ArrayUtil.round(
                    u.toPoints(val) / page.fontSize, 1);
            }
            if (val != 0) {
                k = 31 * (31 * k + 0x04500001) + 
                    Float.floatToIntBits(val);
            }
        }
        // Stores the converted indent, or 0 when the attribute is 0, so a reused instance never
        // keeps an older indent.
        textIndent = val;
        
        padding.loadFrom(context, ElementFlags.BLOCK_SPACING);
        // The parent's layout modifiers are applied to the spacing before scaling, while the
        // insets below are only scaled.
        context.applyLayout(padding);
        padding.scale(1);
        if (!padding.isEmpty()) {
            k = 31 * (31 * k + 0x04300000) + 
                padding.hashCode();
        }

        margin.loadFrom(context, ElementFlags.BLOCK_INSETS);
        margin.scale(1);
        if (!margin.isEmpty()) {
            k = 31 * (31 * k + 0x04400000) + 
                margin.hashCode();
        }

        backgroundColor = context.getBoolean(0x04100001) ? 
            context.getColor(0x04100002) : null;
        if (backgroundColor != null) {
            k = 31 * (31 * k + 0x04100002) + 
                backgroundColor.hashCode();
        }
        
        border.load(ElementFlags.BLOCK_BORDER, context);
        if (!border.isEmpty()) {
            k = 31 * (31 * k + 0x04200000) + border.hashCode();
        }

        // The assignment inside the condition both records the flag for appendStyle and decides
        // whether it joins the key.
        if ((noWrap = context.getBoolean(0x04700001))) {
            k = 31 * k + 0x04700001;
        }
        
        order = k;
    }
    
    /* ------------------------------------------------------------- */
    /* Overrides                                                     */
    /* ------------------------------------------------------------- */

    /** {@inheritDoc} */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof CellStyle)) return false;
        CellStyle key = (CellStyle) o;
        // The key is compared first as a cheap rejection; the field checks follow because
        // different styles can share a hash.
        return order == key.order &&
            textAlign == key.textAlign &&
            lineHeight == key.lineHeight &&
            textIndent == key.textIndent &&
            padding.equals(key.padding) &&
            margin.equals(key.margin) &&
            ArrayUtil.equal(backgroundColor, key.backgroundColor) &&
            border.equals(key.border) &&
            noWrap == key.noWrap;
    }


    /** Returns TRUE if no style is set. */
    final boolean isEmpty() {
        // A zero key alone is not enough, because a hash can come out as 0 while fields are set.
        return (order == 0 &&
            textAlign == 0 &&
            lineHeight == 0 &&
            textIndent == 0f &&
            padding.isEmpty() &&
            margin.isEmpty() &&
            border.isEmpty() &&
            backgroundColor == null &&
            !noWrap);
    }
    
    /* ------------------------------------------------------------- */
    /* Code generation                                               */
    /* ------------------------------------------------------------- */

    /** Appends style for this cell to the given string. */
    void appendStyle(StringBuffer buf) {
        // Value 0 writes nothing, as do values other than 1 and 2.
        switch (textAlign) {
        case 0: break; // 0: not set
        case 1: buf.append("text-align:center").append("; "); break;
        case 2: buf.append("text-align:right").append("; "); break;
        }
        if (lineHeight > 0) {
            buf.append("line-height:").append(String.valueOf(lineHeight)).
                append(usePoints ? "pt" : "%").append("; ");
        }
        if (textIndent != 0f) {
            buf.append("text-indent:").
                append(Messages.formatNumber(textIndent)).
                append(usePoints ? "pt" : "em").append("; ");
        }
        
        // The spacing field goes out as CSS margin and the insets field as CSS padding, matching
        // the field comments above.
        HtmlGenerator.appendMargin(buf, padding);
        HtmlGenerator.appendPadding(buf, margin);

        if (backgroundColor != null) {
            buf.append("background-color:").
                append(HtmlGenerator.colorToHtml(
                    backgroundColor)).
                append("; ");
        }
        
        border.appendStyle(buf);
        
        if (noWrap) {
            buf.append("white-space:nowrap").append("; ");
        }
    }
    
    /* ------------------------------------------------------------- */
    /* Overrides                                                     */
    /* ------------------------------------------------------------- */

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        appendStyle(buf);
        int bufLength = buf.length();
        // Drops the last two characters, the "; " separator left after the final declaration, and
        // returns "" when nothing was written.
        return bufLength > 0 ? buf.substring(0, bufLength - 2) : "";
    }

    /* ------------------------------------------------------------- */
}
