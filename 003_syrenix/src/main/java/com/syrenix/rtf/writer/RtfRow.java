/*
 * Writes one table row and hands each cell's writer on as the next cell starts. The constructor
 * reads indents and padding and, when tuning for MS Word, the widest half cell borders from the
 * row's attribute container. start reads the remaining values and then drops the container, so the
 * constructor's reads must all come first. addCell flushes the previous cell and takes a cell
 * writer from the context's pool; measure flushes the last cell as the end of the row and returns
 * the row's offset through the enclosing group.
 */
package com.syrenix.rtf.writer;

import com.syrenix.expression.Block;
import com.syrenix.expression.Container2;
import com.syrenix.expression.GeneratorContext;
import com.syrenix.element.Bounds;

final class RtfRow extends RtfFieldWriterBase {

    private Container2 attributes; // sequence of attributes

    boolean hasParent;
    /**
     * The widest half left and right cell borders after fixed adjustments when tuning for MS Word;
     * 0 otherwise.
     */
    int maxCellRight, maxCellLeft;

    private TableRowWriter currentCell = null, lastCell = null;

    int leftIndent, rightIndent, leftPadding, rightPadding;
    Bounds size;
    int cellSpacing;
    boolean autoWidth;
    int width, height;
    int cellCount;
    boolean keepTogether;

    RtfRow(RtfDocumentContext context, Container2 attrs) {
        super(context);
        attributes = attrs;
        // Indents default to 54 and padding to 0, and any negative attribute value is clamped to
        // 0.
        leftIndent = rightIndent = 54;
        leftPadding = rightPadding = 0;
        if (attributes.hasValue(101724162)) {
            leftIndent = attributes.getInt(101724162);
            if (leftIndent < 0) {
                leftIndent = 0;
            }
        }
        if (attributes.hasValue(101724163)) {
            rightIndent = attributes.getInt(101724163);
            if (rightIndent < 0) {
                rightIndent = 0;
            }
        }
        if (attributes.hasValue(101720066)) {
            leftPadding = attributes.getInt(101720066);
            if (leftPadding < 0) {
                leftPadding = 0;
            }
        }
        if (attributes.hasValue(101720067)) {
            rightPadding = attributes.getInt(101720067);
            if (rightPadding < 0) {
                rightPadding = 0;
            }
        }

        maxCellLeft = maxCellRight = 0;
        if (generator.tuneForMsWord) {
            Object[] blocks = attributes.getCellList().toArray();
            int ncells = attributes.getCellCount();

            // Only the first getCellCount() entries of the cell list are checked, and each border
            // width is halved by integer division, so 31 counts as 15.
            for (int i = 0; i < ncells; i++) {
                Block c = (Block) blocks[i];
                int b = BorderWriter.computeWidth(138412288, c.getLeftBorder()) / 2;
                if (maxCellLeft < b) {
                    maxCellLeft = b;
                }
                b = BorderWriter.computeWidth(138412544, c.getRightBorder()) / 2;
                if (maxCellRight < b) {
                    maxCellRight = b;
                }
            }
            // adjust the widest cell borders by fixed offsets and the padding

            maxCellLeft -= 10;
            // A positive left padding adds four times its value, so padding 5 adds 20; otherwise
            // the value drops by 25.
            maxCellRight += leftPadding > 0 ? leftPadding * 4 : -25;
        }
        // size.left is used by measure, and size.bottom is read by RtfGroup.attachRow as the row's
        // minimum width.
        size = attributes.getSpacing();
        cellCount = attributes.getInt(100663299);
    }

    @Override
    protected void start(RtfGroup field) {
        super.start(field);
        hasParent = run.parent != null;
        cellSpacing = attributes.getInt(100663297);
        autoWidth = attributes.getBoolean(100663300) && generator.allowAutoFit;
        width = (int) attributes.getWidth();
        height = (int) attributes.getHeight();
        keepTogether = attributes.getBoolean(105906177);
        if (attributes.getBoolean(105906178)) {
            keepWithNext = true;
        }
        neverKeepTogether = generator.neverKeepRowsTogether;
        // The container is released here, so later code cannot read attribute values.
        attributes = null;
    }

    @Override
    protected int measure(GeneratorContext out) {
        // The open cell is attached to the active target before being flushed as the row's last
        // cell; the returned offset is size.left folded with the group's pending spacing by
        // computeOffset.
        if (currentCell != null) {
            currentCell.attachTo(active);
        }
        flushCell(out, true);
        return run.computeOffset((int) size.left);
    }

    TableCell getParent() {
        return run.parent;
    }

    void addCell(GeneratorContext out, Block cell, int maxw, boolean last) {
        // The previous cell is flushed as not ending the row before a pooled or new writer starts
        // the given cell.
        flushCell(out, false);
        currentCell = (TableRowWriter) context.cellWriterPool.take();
        if (currentCell == null) {
            currentCell = new TableRowWriter(context);
        }
        currentCell.start(this, cell, maxw, last);
        // only the first cell of the row has no previous cell
        currentCell.wrapInPard = (lastCell == null);
    }

    private void flushCell(GeneratorContext out, boolean newRow) {
        if (currentCell != null) {
            currentCell.closeGroup = newRow;
            // In a nested table the writer goes to the enclosing cell instead of out. At the root,
            // the previous writer is finished only here, one flush late, so the writer just
            // flushed stays reachable through getLastCell until the next flush.
            if (hasParent) { // nested table
                run.parent.addRow(currentCell);
            } else {
                String content = currentCell.toString();
                out.writeString(content);
                currentCell.releaseCells();
                if (newRow) {
                    currentCell.finish();
                }
                if (lastCell != null) {
                    lastCell.finish();
                }
            }
        }
        // Set even when no cell was open, so a flush with nothing pending clears lastCell.
        lastCell = currentCell;
    }

    TableRowWriter getCurrentCell() {
        return currentCell;
    }

    TableRowWriter getLastCell() {
        return lastCell;
    }
}
