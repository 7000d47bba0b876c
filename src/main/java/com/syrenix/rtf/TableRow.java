/*
 * Turns one table row into RTF text. setup fills a pooled row with pooled CellDefinition objects
 * and writes the row-property tokens into buffer. Between setup and toString the generator
 * selects, fills and ends each cell in turn. toString then adds keep flags and cell borders to
 * that buffer and wraps the rendered cells in top-level or nested row syntax. reset returns the
 * cells to tabCache and the row to shadingCache, so setup must run again before the row is reused.
 */
package com.syrenix.rtf;

import com.syrenix.element.StyleConstants;
import com.syrenix.generator.element.ElementCollection;
import com.syrenix.generator.element.LayoutCell;
import com.syrenix.util.Messages;

/**
 * Renders a &lt;row&gt; element in the RTF document.
 */
final class TableRow {
    private RtfGenerator document;

    BlockElement tableProps;

    private StringBuffer buffer;
    CellDefinition[] cells;
    private CellDefinition currentCell = null;
    // row settings
    boolean inParagraph = false;
    boolean closeBraces = false;
    boolean keepTogether = false;
    private boolean keepFollow = false;

    /**
     * Instances are pooled: reset clears the row state and returns this row to shadingCache.
     */
    TableRow(RtfGenerator document) {
        this.document = document;
    }
    
    // respect keep attribute
    void setup(BlockElement tableProps, ElementCollection body, int cellCount, boolean isHeader) {
        this.tableProps = tableProps;
        // Both keep flags start from the same paging-or-root test; the body's flags can force
        // either one on, and a flagged table turns row keeping off even after the body turned it
        // on.
        keepFollow = keepTogether = document.supportsPaging() || tableProps.wasRoot;
        if (body.getBoolean(122683393)) {
            keepTogether = true;
        }
        if (tableProps.flagged) {
            keepTogether = false;
        }
        if (body.getBoolean(122683394)) {
            keepFollow = true;
        }
        // Cells must exist before buildRowProps, which reads the paddings of the first and last
        // cell.
        createCells(body, cellCount); // creates cells and their buffers
        buffer = buildRowProps(body, isHeader && tableProps.keepTogether); // store row specification at start of the row
    }

    void reset() {
        tableProps = null;
        buffer = null;
        if (cells != null) {
            releaseCells();
        }
        // The cells go back through releaseCells first, then the row itself returns to the
        // shadingCache pool.
        document.shadingCache.release(this);
    }

    // create and setup cells
    private void createCells(ElementCollection body, int cellCount) {
        cells = new CellDefinition[cellCount];
        LayoutCell[] kids = body.getCells();
        CellDefinition cell;
        float heightTotal = 0;
        int k = 0;
        for (LayoutCell kid : kids) {
            if (kid.isHidden()) {
                continue;
            }
            // A cell is taken from the tabCache pool when one is free, otherwise created.
            cell = (CellDefinition)document.tabCache.acquire();
            if (cell == null) {
                cell = new CellDefinition();
            }
            cells[k++] = cell;
            cell.init(this, kid);
            heightTotal += cell.minHeight > 0? cell.minHeight: 5; // cells without a value count as 5
        }
        // Each minimum height becomes a percentage of the row total; for minimum heights 10, none
        // and 30 the total is 45, giving about 22.2 and 66.7, while the cell without one stays 0.
        // This loop reads every slot up to cellCount, so cellCount is expected to match the number
        // of visible cells.
        for (k = cellCount; --k >= 0;) {
            cell = cells[k];
            if (cell.minHeight > 0) {
                cell.minHeight = cell.minHeight / heightTotal * 100f;
            }
        }
    }

    // release all used cells
    void releaseCells() {
        for (int k = cells.length; --k >= 0;) {
            cells[k].release();
        }
        cells = null;
    }

    void setKeepFollow(boolean keepFollow) {
        this.keepFollow = keepFollow;
    }
    
    void selectCell(int cellIndex) {
        // currentCell stays set from begin until endCell, and getCurrentCell reports it in
        // between.
        currentCell = cells[cellIndex];
        currentCell.begin();
    }

    void endCell() {
        currentCell.end();
        currentCell = null;
    }

    CellDefinition getCurrentCell() {
        return currentCell;
    }

    private StringBuffer buildRowProps(ElementCollection block, boolean keepHeader) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\\trowd");
            // include gaph
        buffer.append("\\trgaph").append(String.valueOf(tableProps.topPadding));
            // include row left
        buffer.append("\\trleft").append(String.valueOf((int)tableProps.layout.left));
            // include row height
        if (block.getBoolean(118489090)) {
            buffer.append("\\trrh").append(String.valueOf((int)block.getFloat(118489089)));
        }
        if (keepHeader) {
            buffer.append("\\trhdr");
        }
            // include the preferred row width
        switch (tableProps.borderWidth) {
        // borderWidth picks the width type: 0 is automatic, 1 a percentage in fiftieths of a
        // percent, 2 an absolute width in twips.
        case 0:
            buffer.append("\\trftsWidth1");
            break;
        case 1:
            float width = tableProps.width;
            // A nested table adds maxWidth and maxHeight; otherwise the gap and the outer paddings
            // of the first and last cells are taken off.
            if (tableProps.hasParent) {
                width += tableProps.maxWidth + tableProps.maxHeight;
            } else {
                width -= tableProps.topPadding + cells[0].padding.left; // left side of the first cell
                width -= tableProps.topPadding + cells[cells.length - 1].padding.right; // right side of the last cell
            }
            // For example, a width of 300 against a height of 600 gives 2500, which is 50%; any
            // value over 5000 (100%) is capped.
            int percent = (int)(width / tableProps.height * 5000f);
            if (percent > 5000) {
                percent = 5000;
            }
            buffer.append("\\trftsWidth2\\trwWidth").append(String.valueOf(percent));
            break;
        case 2:
            buffer.append("\\trftsWidth3\\trwWidth").append(String.valueOf(tableProps.width));
            break;
        }
        if (tableProps.borderVisible) {
            buffer.append("\\trautofit1");
        }
            // output row (horizontal) alignment
        buffer.append(RtfConstants.alignTokens[tableProps.spacing]);
            // output table borders
        for (int i = 0; i < StyleConstants.rowBorderKeys.length; ++i) {
            // One shared NodeState is reinitialised for each border key, so its output must be
            // appended before the next init.
            NodeState.SHARED.init(document, block, StyleConstants.rowBorderKeys[i]);
            buffer.append(NodeState.SHARED.toRtf(RtfConstants.cellTokens[i]));
        }
        if (tableProps.topPadding > 0) {
            // The fl3, fr3 and similar tokens mark these paddings and spacings as twips.
            Messages.appendFormat(buffer, "\\trpaddl%1%\\trpaddfl3\\trpaddr%1%\\trpaddfr3", String.valueOf(tableProps.topPadding));
        }
        if (tableProps.leftPadding > 0) {
            Messages.appendFormat(buffer, "\\trspdl%1%\\trspdfl3\\trspdr%1%\\trspdfr3", String.valueOf(tableProps.leftPadding));
        }
        if (tableProps.rightPadding > 0) {
            Messages.appendFormat(buffer, "\\trspdt%1%\\trspdft3\\trspdb%1%\\trspdfb3", String.valueOf(tableProps.rightPadding));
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
        // Keep tokens are added only when missing, because keepTogether and keepFollow can still
        // change after setup.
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
        CellDefinition cell;
        for (int i = 0; i < n;) {
            // i is incremented before the call, so i == 1 marks the first cell and i == n the
            // last.
            cell = cells[i++];
            buffer.append(cell.buildBorderString(i == 1, i == n, inParagraph, closeBraces));
        }
        rowprops = buffer.toString();
        // build contents
        StringBuffer contents = new StringBuffer();
        String cellEnd = tableProps.hasParent? "\\nestcell": "\\cell";
        for (int i = 0; i < n; ++i) {
            cell = cells[i];
            // Every cell is rendered with the finished rowprops and closed by \nestcell or \cell.
            cell.setHeaderMode(keepFollow);
            contents.append(cell.render(rowprops));
            contents.append(cellEnd);
        }
        // and combine the result
        StringBuffer out = new StringBuffer();
        // Nested rows put their cells first and their properties afterwards in a \nesttableprops
        // group ended by \nestrow; top-level rows put the properties first and end with \row,
        // where inParagraph opens a \pard group that closeBraces closes.
        if (tableProps.hasParent) {
            out.append(contents.toString());
            Messages.appendFormat(out, "{\\*\\nesttableprops%1%\\nestrow}", rowprops);
        } else {
            if (inParagraph) {
                out.append("\\pard{");
            }
            out.append(rowprops); // must always output here
            out.append(contents.toString());
            out.append("\\row");
            if (closeBraces) {
                out.append('}');
            }
        }
        return out.toString();
    }
}
