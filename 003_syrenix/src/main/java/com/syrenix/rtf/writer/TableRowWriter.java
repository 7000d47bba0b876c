package com.syrenix.rtf.writer;

import com.syrenix.util.Messages;
import com.syrenix.expression.Block;
import com.syrenix.expression.Item;
import com.syrenix.section.ElementFlags;

/**
 * Renders a &lt;row&gt; element in the RTF document.
 */
final class TableRowWriter {
    private RtfDocumentContext document;

    RtfRow rowProps;

    private StringBuffer buffer;
    TableCell[] cells;
    private TableCell currentCell = null;
    // row settings
    boolean wrapInPard = false;
    boolean closeGroup = false;
    boolean keepTogether = false;
    private boolean keepFollow = false;

    /**
     * Instances are pooled: finish clears the row state and returns this writer to rowWriterPool.
     */
    TableRowWriter(RtfDocumentContext document) {
        this.document = document;
    }
    
    // respect keep attribute
    void start(RtfRow rowProps, Block body, int cellCount, boolean isHeader) {
        this.rowProps = rowProps;
        // Both flags start true for nested documents or keepNext rows. breakKeep is applied after
        // the first body flag, so it overrides it. The second body flag sets keepFollow regardless
        // of breakKeep.
        keepFollow = keepTogether = document.isNested() || rowProps.keepNext;
        if (body.getBooleanAt(122683393)) {
            keepTogether = true;
        }
        if (rowProps.breakKeep) {
            keepTogether = false;
        }
        if (body.getBooleanAt(122683394)) {
            keepFollow = true;
        }
        createCells(body, cellCount); // creates cells and their buffers
        // Must follow createCells, because buildRowProps reads the padding of the first and last
        // cells.
        buffer = buildRowProps(body, isHeader && rowProps.keepTogether); // store row specification at start of the row
    }

    void finish() {
        rowProps = null;
        buffer = null;
        if (cells != null) {
            releaseCells();
        }
        document.rowWriterPool.release(this);
    }

    // create and setup cells
    private void createCells(Block body, int cellCount) {
        // cellCount must equal the number of visible items. Fewer items leave null slots that the
        // loop below dereferences, and more items overflow the array.
        cells = new TableCell[cellCount];
        Item[] kids = body.getItems();
        TableCell cell;
        float heightTotal = 0;
        int k = 0;
        for (Item kid : kids) {
            if (!kid.isVisible()) {
                continue;
            }
            // A pooled cell is reused first, and a new one is created only when the pool is empty.
            cell = (TableCell)document.cellPool.take();
            if (cell == null) {
                cell = new TableCell();
            }
            cells[k++] = cell;
            cell.setup(this, kid);
            // Fixed heights become percentages of a total where unfixed cells count 5. For
            // example, 30 and an unfixed cell give a total of 35, so 30 becomes about 85.7.
            heightTotal += cell.fixedHeight > 0? cell.fixedHeight: 5; // cells without a value count as 5
        }
        for (k = cellCount; --k >= 0;) {
            cell = cells[k];
            if (cell.fixedHeight > 0) {
                cell.fixedHeight = cell.fixedHeight / heightTotal * 100f;
            }
        }
    }

    // release all used cells
    void releaseCells() {
        // cells is nulled afterwards, so finish does not release the cells twice.
        for (int k = cells.length; --k >= 0;) {
            cells[k].release();
        }
        cells = null;
    }

    void setKeepFollow(boolean keepFollow) {
        this.keepFollow = keepFollow;
    }
    
    /**
     * Each selectCell must be paired with endCell before the next selection.
     */
    void selectCell(int cellIndex) {
        currentCell = cells[cellIndex];
        currentCell.begin();
    }

    void endCell() {
        currentCell.finish();
        currentCell = null;
    }

    TableCell currentCellValue() {
        return currentCell;
    }

    private StringBuffer buildRowProps(Block block, boolean keepHeader) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\\trowd");
            // include gaph
        buffer.append("\\trgaph").append(String.valueOf(rowProps.leftIndent));
            // include row left
        buffer.append("\\trleft").append(String.valueOf((int)rowProps.size.left));
            // include row height
        if (block.getBooleanAt(118489090)) {
            buffer.append("\\trrh").append(String.valueOf((int)block.rowHeight));
        }
        if (keepHeader) {
            buffer.append("\\trhdr");
        }
            // include the preferred row width
        switch (rowProps.cellSpacing) {
        case 0:
            buffer.append("\\trftsWidth1");
            break;
        case 1:
            float width = rowProps.width;
            if (rowProps.hasParent) {
                width += rowProps.maxCellLeft + rowProps.maxCellRight;
            } else {
                // leftIndent is taken off once for each side.
                width -= rowProps.leftIndent + cells[0].padding.left; // left side of the first cell
                width -= rowProps.leftIndent + cells[cells.length - 1].padding.right; // right side of the last cell
            }
            // \trwWidth with \trftsWidth2 is in fiftieths of a percent, so 5000 is 100%. For
            // example, 3000 / 6000 gives 2500.
            int percent = (int)(width / rowProps.height * 5000f);
            if (percent > 5000) {
                percent = 5000;
            }
            buffer.append("\\trftsWidth2\\trwWidth").append(String.valueOf(percent));
            break;
        case 2:
            buffer.append("\\trftsWidth3\\trwWidth").append(String.valueOf(rowProps.width));
            break;
        }
        if (rowProps.autoWidth) {
            buffer.append("\\trautofit1");
        }
            // output row (horizontal) alignment
        buffer.append(RtfTokens.alignTokens[rowProps.cellCount]);
            // output table borders
        for (int i = 0; i < ElementFlags.BORDER_FLAGS.length; ++i) {
            // The shared writer resets on every call, so its text is copied before the next edge.
            BorderWriter.instance.writeBorder(document, ElementFlags.BORDER_FLAGS[i], block);
            buffer.append(BorderWriter.instance.withPrefix(RtfTokens.cellTokens[i]));
        }
        if (rowProps.leftIndent > 0) {
            // %1% fills both sides with the same value.
            Messages.appendFormat(buffer, "\\trpaddl%1%\\trpaddfl3\\trpaddr%1%\\trpaddfr3", String.valueOf(rowProps.leftIndent));
        }
        if (rowProps.leftPadding > 0) {
            Messages.appendFormat(buffer, "\\trspdl%1%\\trspdfl3\\trspdr%1%\\trspdfr3", String.valueOf(rowProps.leftPadding));
        }
        if (rowProps.rightPadding > 0) {
            Messages.appendFormat(buffer, "\\trspdt%1%\\trspdft3\\trspdb%1%\\trspdfb3", String.valueOf(rowProps.rightPadding));
        }
        if (keepTogether) {
                // add "\trkeep" token
            buffer.append("\\trkeep");
        }
        return buffer;
    }

    @Override
    public String toString() {
        // composite row specification
        String rowprops = buffer.toString();
        // rowprops is captured before either append, so each check looks only at the earlier text.
        if (keepTogether && rowprops.indexOf("\\trkeep") < 0) {
            // don't output multiple tags
            buffer.append("\\trkeep");
        }
        if (keepFollow && rowprops.indexOf("\\trkeepfollow") < 0) {
                // don't output multiple tags
            buffer.append("\\trkeepfollow");
        }
            // build cellprops
        int n = cells.length;
        TableCell cell;
        for (int i = 0; i < n;) {
            cell = cells[i++];
            // i is already incremented, so i == 1 marks the first cell and i == n the last.
            buffer.append(cell.buildBorders(i == 1, i == n, wrapInPard, closeGroup));
        }
        rowprops = buffer.toString();
        // build contents
        StringBuffer contents = new StringBuffer();
        // Nested rows write their contents before \nesttableprops. Top-level rows put the row
        // properties first.
        String cellEnd = rowProps.hasParent? "\\nestcell": "\\cell";
        for (int i = 0; i < n; ++i) {
            cell = cells[i];
            cell.applyFlag(keepFollow);
            // Each cell is given the full row text, including all cell definitions.
            contents.append(cell.joinContents(rowprops));
            contents.append(cellEnd);
        }
        // and combine the result
        StringBuffer out = new StringBuffer();
        if (rowProps.hasParent) {
            out.append(contents.toString());
            Messages.appendFormat(out, "{\\*\\nesttableprops%1%\\nestrow}", rowprops);
        } else {
            if (wrapInPard) {
                out.append("\\pard{");
            }
            out.append(rowprops); // must always output here
            out.append(contents.toString());
            out.append("\\row");
            if (closeGroup) {
                out.append('}');
            }
        }
        return out.toString();
    }
}
