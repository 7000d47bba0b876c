/*
 * Writes a table as HTML from a sequence of layout events. attach resets the per-table state. open
 * writes the TABLE tag, and possibly a wrapping DIV, and remembers the matching closing tags.
 * beginPart and endPart bracket each row, and beginItem and endItem bracket each cell; close
 * writes the stored closing tags. open records cell spacing, border mode and the two cell paddings
 * in fields that beginItem reads for every cell. beginPart hands the row height and cell count on
 * in fields. CSS built along the way is stored in StylesheetWriter caches and referenced by class
 * name. getWidth2 reports the content width of the most recent cell.
 */
package com.syrenix.html;

import com.syrenix.util.Messages;
import com.syrenix.expression.AbstractConditionalBlock;
import com.syrenix.expression.Block;
import com.syrenix.expression.GeneratorContext;
import com.syrenix.expression.Item;
import com.syrenix.expression.LayoutNode;
import com.syrenix.section.ElementFlags;
import com.syrenix.element.Bounds;

import java.awt.Color;

/**
 * HTML table generator.
 */
public final class HtmlTable extends AbstractConditionalBlock {

    /* ------------------------------------------------------------- */

    /** Page to which this table belongs. */
    private LayoutMetrics page;

    /** Stylesheet for the current page. */
    private StylesheetWriter stylesheet;
    
    /** Closing tag for TABLE element. Non-null value also indicates that 
     * the tag is still open. */
    private StringBuffer closeTag;
    
    /** Height of current row or 0 if not specified. */
    private int rowHeight;
    
    /** TRUE if table has inter-cell margins. */
    private boolean hasSpacing;
    
    /** TRUE if table-cells have borders. */
    private boolean hasBorder;
    
    /** Horizontal cell padding. */
    private float cellPadX;
    
    /** Vertical cell padding. */
    private float cellPadY;
    
    /** TRUE if the cell contents are enclosed in a nested single-cell 
     * table of fixed width. */
    private boolean wrapsContent;
    
    /** Cell width minus the cell paddings. */
    private float contentWidth;
    
    /** Number of rows ended so far in the current table. */
    private int rowCount;
    
    /** Number passed with the current row; a cell whose index plus one 
     * equals it is the last one of the row. */
    private int rowIndex;
    
    /* ------------------------------------------------------------- */
    /* Constructor                                                   */
    /* ------------------------------------------------------------- */

    /** Constructs a table handler for the given generator. */
    public HtmlTable(HtmlGenerator base) {
        super(base);
    }
    
    /* ------------------------------------------------------------- */
    /* Layout                                                        */
    /* ------------------------------------------------------------- */

    /** {@inheritDoc} */
    @Override
    protected void attach(GeneratorContext page, 
                          LayoutNode style) {
        super.attach(page, style);
        this.page = (LayoutMetrics) owner;
        stylesheet = this.page.stylesheet;
        // Starting with no closing tag makes close write nothing unless open ran for this
        // attachment.
        closeTag = null;
        // rowCount drives the top-border choice in beginItem, so it must restart at zero for each
        // table.
        rowCount = 0;
    }

    /* ------------------------------------------------------------- */
    /* Events                                                        */
    /* ------------------------------------------------------------- */

    /** {@inheritDoc} */
    @Override
    public void open() {
        HorizontalRuleBox context = (HorizontalRuleBox) parent;
        context.flushIndent(this.context);
        
        StringBuffer css = new StringBuffer();
        StringBuffer buf = new StringBuffer();
        page.appendPending(buf);
        buf.append("<TABLE");
        // Every closing tag goes into closeTag, so close can end all the elements open opened, in
        // the right order.
        closeTag = new StringBuffer("</TABLE>");

        // Type 1 writes a percent width and type 2 a fixed width; any other value writes no WIDTH
        // attribute.
        int width = container.getInt(0x06000001);
        switch (width) {
        case 1:
            Messages.appendFormat(buf, " WIDTH=\"%1%%\"",
                String.valueOf(container.getWidthPercent()));
            break;
        case 2:
            Messages.appendFormat(buf, " WIDTH=\"%1%\"",
                String.valueOf(container.getWidth()));
            break;
        }
        
        if (container.isDefined(0x06200001)) {
            Color color = container.getColor(0x06200001);
            css.append("background-color:").append(
                HtmlGenerator.colorToHtml(color)).append("; ");
        }
        
        // CELLSPACING takes a single value, so the smaller of the two lengths is written in
        // pixels; any positive result switches beginItem to drawing every cell side.
        int spacing = metrics.toPixels(Math.min(container.getLength(0x06102002), 
            container.getLength(0x06102003)));
        hasSpacing = spacing > 0;
        Messages.appendFormat(buf, " CELLSPACING=\"%1%\"", String.valueOf(spacing));
        // Both paddings are kept as lengths because beginItem either relies on CELLPADDING or
        // writes them into the cell style and subtracts them from the cell width.
        cellPadX = container.getLength(0x06103002);
        cellPadY = container.getLength(0x06103003);
        // Like the spacing, CELLPADDING uses the smaller of the two paddings, converted to pixels.
        Messages.appendFormat(buf, " CELLPADDING=\"%1%\"", 
            String.valueOf(metrics.toPixels(Math.min(cellPadX, cellPadY))));
        
        hasBorder = container.getBoolean(0x06600001);
        // When borders are styled, the HTML border is turned off and the CSS from the shared
        // InlineStyles scratch object draws them instead; that object is loaded and used at once,
        // since beginItem reuses it.
        if (hasBorder) {
            buf.append(" BORDER=\"0\"");
            InlineStyles.SHARED.load(ElementFlags.TABLE_BORDER, this);
            if (!InlineStyles.SHARED.isEmpty()) {
                InlineStyles.SHARED.appendStyle(css);
            }
        }
        else if (container.getInt(0x06300001) == 0) {
            buf.append(" BORDER=\"0\"");
        }
        else {
            buf.append(" BORDER=\"1\"");
        }
        
        // Copy attributes to renderer and apply layout modifiers
        renderer.loadFrom(container, ElementFlags.TABLE_MARGINS);
        // The margins are copied and then adjusted by the parent's layout before the alignment
        // cases zero some sides.
        context.applyLayout(renderer);
        
        // Horizontal alignment of the table
        switch (getInt(0x06000003)) {
        case 0: // left
            if (width == 1) {
                renderer.right = 0;
            }
            break;
        case 1: // center
            // Centering clears top and right of the margins and lets CSS auto margins place the
            // table.
            renderer.top = renderer.right = 0;
            css.append("margin:auto; ");
            break;
        case 2: // right
            // A right-aligned table with a percent width also has top and right cleared; every
            // right-aligned table gets an automatic left margin.
            if (width == 1) {
                renderer.top = renderer.right = 0;
            }
            css.append("margin-left:auto; ");
            break;
        }
        
        // Wrap the table in a DIV carrying its margins
        if (!renderer.isEmpty()) {
            // The DIV is written before the TABLE tag, and "</DIV>" is appended after "</TABLE>"
            // so close nests them correctly.
            this.context.writeRaw(HtmlGenerator.openDivTag(
                stylesheet.cssFor(renderer)));
            closeTag.append("</DIV>");
        }
        
        int cssLength = css.length();
        if (cssLength > 0) {
            // Each CSS declaration ends with "; ", so the final separator is cut before the text
            // is cached as a table class.
            HtmlGenerator.appendClassAttribute(buf, 
                stylesheet.cacheTable(css.substring(0, cssLength - 2)));
        }
        buf.append('>');
        this.context.writeRaw(buf.toString());
        // Balanced by the decrement in close, which runs only while closeTag is set.
        this.page.tableDepth++;
    }
    
    /** {@inheritDoc} */
    @Override
    public void close() {
        // A second close, or a close without open, writes nothing because closeTag is null then.
        if (closeTag != null) {
            this.context.writeRaw(closeTag.toString());
            closeTag = null;
            page.tableDepth--;
            
            HorizontalRuleBox parent = (HorizontalRuleBox) super.parent;
            page.closeBlock(parent);
            parent.blockDepth++;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void beforeContent() {}

    /** {@inheritDoc} */
    @Override
    public void afterContent() {}

    /** {@inheritDoc} */
    @Override
    public void beginPart(Block section, int row) {
        StringBuffer buf = new StringBuffer();
        buf.append("<TR");
        
        // The row height is written on the next cell
        rowHeight = section.getBoolean(0x07100002) ? section.height : 0;
        
        if (section.hasValue(0x07200001)) {
            int align = section.getInt(0x07200001);
            Messages.appendFormat(buf, " ALIGN=\"%1%\"",
                HtmlConstants.ALIGN_NAMES[align]);
        }
        
        if (section.hasValue(0x07200002)) {
            int valign = section.getInt(0x07200002);
            Messages.appendFormat(buf, " VALIGN=\"%1%\"", 
                HtmlConstants.VALIGN_NAMES[valign]);
        }
        
        if (section.isSpecified(0x07300001)) {
            Color bg = section.getColor(0x07300001);
            Messages.appendFormat(buf, " BGCOLOR=\"%1%\"",
                HtmlGenerator.colorToHtml(bg));
        }
        
        buf.append('>');
        context.writeRaw(buf.toString());
        // Kept so beginItem can spot the last cell: with row 3, the cell at col 2 gives 2 + 1 ==
        // 3.
        rowIndex = row;
    }
    
    /** {@inheritDoc} */
    @Override
    public void endPart() {
        context.writeRaw("</TR>");
        // From the second row on, beginItem draws the top side of every bordered cell.
        rowCount++;
    }
    
    /** {@inheritDoc} */
    @Override
    public void beginItem(Item item, int col) {
        StringBuffer css = new StringBuffer();
        StringBuffer buf = new StringBuffer();
        buf.append("<TD");
        
        int span = item.getColSpan();
        if (span > 1) {
            Messages.appendFormat(buf, " COLSPAN=\"%1%\"", String.valueOf(span));
        }
        
        // Reset per cell so endItem closes a nested table only when this cell opened one.
        wrapsContent = false;
        if (!item.isWidthIgnored()) {
            switch (item.getWidthType()) {
            case 1:
                float width = item.getWidthPercent();
                // A width of 100 percent or more is left out.
                if (width < 100) {
                    Messages.appendFormat(buf, " WIDTH=\"%1%%\"",
                        Messages.formatNumber(width));
                }
                break;
            
            case 2:
                Messages.appendFormat(buf, " WIDTH=\"%1%\"", 
                    String.valueOf(item.getWidth()));
                
                // Enclose cell contents in a nested table
                wrapsContent = true;
                break;
            }
        }
        
        if (rowHeight > 0) {
            Messages.appendFormat(buf, " HEIGHT=\"%1%\"", String.valueOf(rowHeight));
            rowHeight = 0;
        }
        
        if (item.isDefined(0x08101001)) {
            int align = item.getInt(0x08101001);
            Messages.appendFormat(buf, " ALIGN=\"%1%\"",
                HtmlConstants.ALIGN_NAMES[align]);
        }
        
        if (item.isDefined(0x08101002)) {
            int valign = item.getInt(0x08101002);
            Messages.appendFormat(buf, " VALIGN=\"%1%\"", 
                HtmlConstants.VALIGN_NAMES[valign]);
        }
        
        if (item.isDefined(0x08300001)) {
            Color bg = item.getColor(0x08300001);
            css.append("background-color:").append(
                HtmlGenerator.colorToHtml(bg)).append("; ");
        }
        
        if (hasBorder) {
            InlineStyles.SHARED.clear();
            // Side 0: the first cell of a row without cell spacing
            if (hasSpacing || col > 0) {
                // With cell spacing, or past the first column, side 0 is always loaded from the
                // general attribute; a first cell without spacing uses the other attribute, and
                // only when the cell or row sets it.
                InlineStyles.SHARED.loadSide(0, 0x08401100, this);
            }
            else {
                if (item.isSpecified(0x08400100) || 
                    currentBlock.isSpecified(0x07400100)) {
                    InlineStyles.SHARED.loadSide(0, 0x08400100, this);
                }
            }
            
            // Side 1: the last cell of a row without cell spacing
            boolean lastCol = 
                (col + 1 == rowIndex);
            // Side 1 uses the general attribute with spacing, or for a last cell that sets it;
            // otherwise only a last cell whose item or row sets the other attribute gets this
            // side.
            if (hasSpacing || (lastCol && 
                item.isSpecified(0x08401200))) {
                InlineStyles.SHARED.loadSide(1, 0x08401200, this);
            }
            else {
                if (lastCol && (item.isSpecified(0x08400200) || 
                    currentBlock.isSpecified(0x07400200))) {
                    InlineStyles.SHARED.loadSide(1, 0x08400200, this);
                }
            }

            // Side 2 is loaded with spacing, from the second row on, or when the cell sets it;
            // side 3 only with spacing or when the cell sets it.
            if (hasSpacing || rowCount > 0 || 
                item.isSpecified(0x08401300)) {
                InlineStyles.SHARED.loadSide(2, 0x08401300, this);
            }
            
            if (hasSpacing || item.isSpecified(0x08401400)) {
                InlineStyles.SHARED.loadSide(3, 0x08401400, this);
            }
            
            if (!InlineStyles.SHARED.isEmpty()) {
                InlineStyles.SHARED.appendStyle(css);
            }
        }
        
        // Cell paddings other than the table's CELLPADDING go to the style
        Bounds generatedPad = Bounds.SHARED;
        generatedPad.loadFrom(item, ElementFlags.CELL_PADDINGS);
        // With no extra padding and equal paddings, CELLPADDING already covers the cell, so a 100
        // wide cell with padding 5 leaves 90 for content.
        if (generatedPad.isEmpty() && cellPadX == cellPadY) {
            contentWidth = item.getCellWidth() - cellPadX - cellPadX;
        }
        else {
            // Otherwise both table paddings join the cell's own paddings in the style, and their
            // top and right values are subtracted from the cell width instead.
            generatedPad.addPair(cellPadX, cellPadY);
            generatedPad.scale(1);
            HtmlGenerator.appendPadding(css, generatedPad);
            contentWidth = item.getCellWidth() - generatedPad.top - generatedPad.right;
        }
        // Clamped at zero; a zero width later cancels the nested table.
        if (contentWidth < 0) contentWidth = 0;
        
        if (item.getBoolean(0x08500001)) {
            css.append("white-space:nowrap; ");
        }
        
        int cssLength = css.length();
        if (cssLength > 0) {
            HtmlGenerator.appendClassAttribute(buf, 
                stylesheet.cacheTableCell(css.substring(0, cssLength - 2)));
        }
        buf.append('>');
        // Pending output goes after the opening TD tag, so it lands inside the cell.
        page.appendPending(buf);
        
        if (wrapsContent) {
            int width = metrics.toPixels(contentWidth);
            if (width > 0) {
                Messages.appendFormat(buf, 
                    "<TABLE WIDTH=\"%1%\" BORDER=\"0\"><TR><TD>",
                    String.valueOf(width));
            }
            else {
                // No usable pixel width means no nested table, so endItem writes only the closing
                // TD.
                wrapsContent = false;
            }
        }
        
        context.writeString(buf.toString());
    }
    
    /** {@inheritDoc} */
    @Override
    public void endItem() {
        if (wrapsContent) {
            // Closes the nested table opened in beginItem before the cell itself ends.
            context.writeString("</TD></TR></TABLE>");
        }
        context.writeRaw("</TD>");
    }
    
    /** {@inheritDoc} */
    @Override
    public float getWidth2() {
        // Reflects only the most recent beginItem call.
        return contentWidth;
    }
    
    /** {@inheritDoc} */
    @Override
    public void onNoMatch() {
        // When nothing matches, an empty one-cell table without a border is written in place of
        // the table.
        context.writeString("<TABLE BORDER=\"0\"><TR><TD></TD></TR></TABLE>");
    }
    
    /* ------------------------------------------------------------- */
}
