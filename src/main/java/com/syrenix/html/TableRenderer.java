package com.syrenix.html;

import com.syrenix.element.StyleConstants;
import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.ElementCollection;
import com.syrenix.generator.element.ElementProcessor;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.LayoutCell;
import com.syrenix.util.Messages;

/**
 * HTML table generator: the block is a table, each element a row and each slot a cell.
 */
public final class TableRenderer extends ElementProcessor {

    private HtmlRenderer renderer;

    private CssWriter cssWriter;

    /**
     * Closing tags of the table and of the margin div around it. Non-null also tells that the
     * table is still open.
     */
    private StringBuffer closeTag;

    /**
     * Height of the current row in pixels, or 0 if not specified. It is written on the row's
     * first cell.
     */
    private int rowHeight;

    /**
     * True if the table has inter-cell spacing.
     */
    private boolean hasSpacing;

    /**
     * True if the cell borders are written as CSS.
     */
    private boolean hasBorder;

    private float cellPadX;

    private float cellPadY;

    /**
     * True if the cell contents are enclosed in a nested single-cell table of fixed width.
     */
    private boolean wrapsContent;

    /**
     * Cell width minus the cell paddings.
     */
    private float contentWidth;

    /**
     * Number of rows ended so far in the current table.
     */
    private int rowCount;

    /**
     * Number of cells of the current row; the cell whose index plus one equals it is the last.
     */
    private int rowCells;

    /**
     * The row being written.
     */
    private ElementCollection currentRow;

    public TableRenderer(HtmlExporter exporter) {
        super(exporter);
    }

    protected void attach(GenContext session, BlockProcessor parent) {
        super.attach(session, parent);
        renderer = (HtmlRenderer) config;
        cssWriter = renderer.currentBlock;
        // A reused renderer starts a new table with no open tag and its first row counted as row
        // zero.
        closeTag = null;
        rowCount = 0;
    }

    protected void release() {
        renderer = null;
        cssWriter = null;
        currentRow = null;
        super.release();
    }

    public void openBlock() {
        // The parent's pending wrappers and spacing are written before any table markup.
        ((BlockRenderer) parentBlock).flushAll(session);

        StringBuffer css = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        // Pending anchors go in front of the table, outside of it.
        renderer.appendPending(sb);
        sb.append("<table");
        // The </div> appended below comes after </table>, so the div opened first is closed last.
        closeTag = new StringBuffer("</table>");

        // Only width types 1 (percent) and 2 (fixed) write a width attribute.
        int width = getInt(0x06000001);
        switch (width) {
            case 1:
                Messages.appendFormat(sb, " width=\"%1%%\"", Messages.formatNumber(getFloat(0x06000002)));
                break;
            case 2:
                Messages.appendFormat(sb, " width=\"%1%\"", String.valueOf(lengthUnit.toInchesInt(getFloat(0x06000002))));
                break;
        }

        if (isVisibleId(0x06200001)) {
            css.append("background-color: ").append(CssWriter.colorToCss(getColor(0x06200001))).append("; ");
        }

        // HTML takes a single cellspacing, so the smaller of the two spacings is used. hasSpacing
        // then decides which border sides each cell loads in beginSlot.
        int spacing = lengthUnit.toInchesInt(Math.min(getFloat(0x06102002), getFloat(0x06102003)));
        hasSpacing = spacing > 0;
        Messages.appendFormat(sb, " cellspacing=\"%1%\"", String.valueOf(spacing));
        cellPadX = getFloat(0x06103002);
        cellPadY = getFloat(0x06103003);
        // cellpadding is likewise the smaller padding. When the two differ, beginSlot writes the
        // full padding into each cell's style.
        Messages.appendFormat(sb, " cellpadding=\"%1%\"",
                String.valueOf(lengthUnit.toInchesInt(Math.min(cellPadX, cellPadY))));

        // With styled borders the HTML border is turned off and the border comes from CSS only.
        hasBorder = getBoolean(0x06600001);
        if (hasBorder) {
            sb.append(" border=\"0\"");
            Borders.shared.reset();
            Borders.shared.bind(this, StyleConstants.tableBorderKeys);
            Borders.shared.writeCss(css);
        } else if (getInt(0x06300001) == 0) {
            sb.append(" border=\"0\"");
        } else {
            sb.append(" border=\"1\"");
        }

        // Horizontal alignment of the table. A percentage width drops the margin opposite to the
        // aligned side; centering drops both and uses auto margins.
        LengthValue margins = LengthValue.shared;
        margins.load(this, StyleConstants.tableMarginKeys);
        switch (getInt(0x06000003)) {
            case 0: // left
                if (width == 1)
                    margins.clearRight();
                break;
            case 1: // center
                margins.clearLeft();
                margins.clearRight();
                css.append("margin-left: auto; margin-right: auto; ");
                break;
            case 2: // right
                if (width == 1)
                    margins.clearLeft();
                css.append("margin-left: auto; margin-right: 0; ");
                break;
        }

        // The table margins go on a div around the table.
        session.flushOutput();
        if (!margins.isEmpty()) {
            session.writeRaw(HtmlExporter.divWithClass(cssWriter.formatLength(margins, 1)));
            closeTag.append("</div>");
        }

        if (css.length() > 0) {
            HtmlExporter.appendClassAttribute(sb, cssWriter.formatString(css.toString(), 0x40));
        }
        sb.append('>');
        session.writeRaw(sb.toString());
    }

    public void closeBlock() {
        // A null closeTag means no table is open, so a second close writes nothing.
        if (closeTag != null) {
            session.writeRaw(closeTag.toString());
            closeTag = null;
            ((BlockRenderer) parentBlock).blockCount++;
        }
    }

    public void beginItem() {
    }

    public void endItem() {
    }

    public void beginElement(ElementCollection element, int maxCols) {
        StringBuffer sb = new StringBuffer();
        sb.append("<tr");
        currentRow = element;

        // The row height is written on the first cell
        rowHeight = element.getBoolean(0x07100002) ? lengthUnit.toInchesInt(element.getFloat(0x07100001)) : 0;

        if (element.isVisibleId(0x07201001)) {
            Messages.appendFormat(sb, " align=\"%1%\"", HtmlConstants.ALIGN_NAMES[element.getInt(0x07201001)]);
        }
        if (element.isVisibleId(0x07201002)) {
            Messages.appendFormat(sb, " valign=\"%1%\"", HtmlConstants.VALIGN_NAMES[element.getInt(0x07201002)]);
        }
        if (element.isVisibleId(0x07300001)) {
            Messages.appendFormat(sb, " bgcolor=\"%1%\"", CssWriter.colorToCss(element.getColor(0x07300001)));
        }

        sb.append('>');
        session.writeRaw(sb.toString());
        rowCells = maxCols;
    }

    public void finishElement() {
        session.writeRaw("</tr>");
        // Once this is above 0, every cell loads its top inside border.
        rowCount++;
        currentRow = null;
    }

    public void beginSlot(LayoutCell slot, int k, int kind) {
        StringBuffer css = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        sb.append("<td");

        int span = slot.getSpan();
        if (span > 1) {
            Messages.appendFormat(sb, " colspan=\"%1%\"", String.valueOf(span));
        }

        // Reset for every cell, so a fixed width of the previous cell does not wrap this one.
        wrapsContent = false;
        switch (slot.getInt(0x08000001)) {
            case 1:
            {
                float percent = slot.getFraction();
                // A width of 100 percent or more is left out.
                if (percent < 100f) {
                    Messages.appendFormat(sb, " width=\"%1%%\"", Messages.formatNumber(percent));
                }
            }
            break;
            case 2:
                Messages.appendFormat(sb, " width=\"%1%\"", String.valueOf(lengthUnit.toInchesInt(slot.getStretch())));
                // Enclose cell contents in a nested table
                wrapsContent = true;
                break;
        }

        if (rowHeight > 0) {
            Messages.appendFormat(sb, " height=\"%1%\"", String.valueOf(rowHeight));
            rowHeight = 0;
        }

        if (slot.isVisibleId(0x08101001)) {
            Messages.appendFormat(sb, " align=\"%1%\"", HtmlConstants.ALIGN_NAMES[slot.getInt(0x08101001)]);
        }
        if (slot.isVisibleId(0x08101002)) {
            Messages.appendFormat(sb, " valign=\"%1%\"", HtmlConstants.VALIGN_NAMES[slot.getInt(0x08101002)]);
        }
        if (slot.isVisibleId(0x08300001)) {
            css.append("background-color: ").append(CssWriter.colorToCss(slot.getColor(0x08300001))).append("; ");
        }

        // With cell spacing every cell loads all four inside borders. Without it, the left side of
        // the first cell and the right side of the last cell load only when set on the cell or the
        // row; the top side loads after the first row or when set.
        if (hasBorder) {
            Borders borders = Borders.shared;
            borders.reset();
            if (hasSpacing || k > 0) {
                borders.loadSide(0, 0x08401100, slot);
            } else if (slot.isVisibleId(0x08400101) || (currentRow != null && currentRow.isVisibleId(0x07400101))) {
                borders.loadSide(0, 0x08400100, slot);
            }

            boolean lastCol = (k + 1 == rowCells);
            if (hasSpacing || (lastCol && slot.isVisibleId(0x08401201))) {
                borders.loadSide(1, 0x08401200, slot);
            } else if (lastCol && (slot.isVisibleId(0x08400201) || (currentRow != null && currentRow.isVisibleId(0x07400201)))) {
                borders.loadSide(1, 0x08400200, slot);
            }

            if (hasSpacing || rowCount > 0 || slot.isVisibleId(0x08401301)) {
                borders.loadSide(2, 0x08401300, slot);
            }
            if (hasSpacing || slot.isVisibleId(0x08401401)) {
                borders.loadSide(3, 0x08401400, slot);
            }
            borders.writeCss(css);
        }

        // Cell paddings other than the table's cellpadding go to the style
        LengthValue padding = LengthValue.DEFAULT;
        padding.load(slot, StyleConstants.cellPaddingKeys);
        if (padding.isEmpty() && cellPadX == cellPadY) {
            // Equal table paddings with no cell padding are covered by cellpadding alone.
            contentWidth = slot.getStretch() - cellPadX - cellPadX;
        } else {
            padding.left += cellPadX;
            padding.right += cellPadX;
            padding.top += cellPadY;
            padding.bottom += cellPadY;
            padding.appendTo(css, cssWriter);
            contentWidth = slot.getStretch() - padding.left - padding.right;
        }
        // A padding wider than the cell is clamped to 0, which also disables the nested table.
        if (contentWidth < 0f)
            contentWidth = 0f;

        if (slot.getBoolean(0x08500001)) {
            css.append("white-space: nowrap; ");
        }

        if (css.length() > 0) {
            HtmlExporter.appendClassAttribute(sb, cssWriter.formatString(css.toString(), 0x100));
        }
        sb.append('>');
        // Pending anchors go inside the cell.
        renderer.appendPending(sb);

        if (wrapsContent) {
            int width = lengthUnit.toInchesInt(contentWidth);
            // Without a positive width the nested table is dropped, so finishSlot does not close a
            // table that was never opened.
            if (width > 0) {
                Messages.appendFormat(sb, "<table width=\"%1%\" border=\"0\"><tr><td>", String.valueOf(width));
            } else {
                wrapsContent = false;
            }
        }

        session.writeString(sb.toString());
    }

    public void finishSlot() {
        if (wrapsContent) {
            session.writeString("</td></tr></table>");
        }
        session.writeRaw("</td>");
    }

    /**
     * Content width after paddings of the cell begun last.
     */
    public float measureWidth() {
        return contentWidth;
    }

    public void onSkip() {
        // An empty cell still gets content, so that it is drawn with its borders.
        session.writeString("<table border=\"0\"><tr><td></td></tr></table>");
    }
}
