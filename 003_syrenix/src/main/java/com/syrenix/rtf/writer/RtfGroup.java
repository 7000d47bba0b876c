/*
 * Keeps the writing state of one level of nested output: the document root or the content of a
 * table cell. Callers open blocks, bordered fields, spacers and rows through it. Each opening
 * first finishes the current field writer, turns its measured spacing into a spacing block, and
 * passes text gathered in a nested group up to the parent cell. Spacing owed before the next field
 * is collected in pendingMax, pendingBreak and spanMin and folded into one offset by
 * computeOffset. Instances are pooled: enterElement sets one up as the context's active group, and
 * closeElement finishes it and returns it to the pool.
 */
package com.syrenix.rtf.writer;

import com.syrenix.util.Messages;
import com.syrenix.model.PropertyReader;
import com.syrenix.expression.GeneratorContext;
import com.syrenix.element.Bounds;

import java.util.Stack;

/**
 * Tracks one nested output group
 */
final class RtfGroup {
    RtfDocumentContext writer;
    TableCell parent; // null - it's root group
    int depth; // nest depth; 0 - it's document root
    RtfRow rootGroup; // the outermost row enclosing this group
    RtfGroup outer; // the document root group
    int accumWidth = 0, accumHeight = 0; // accumulated offsets
    int nestLevel = 0;
    int indent = 0;
    /**
     * Text waiting to go to the parent cell or to the next group; created lazily, so groups that
     * never get text allocate nothing.
     */
    private StringBuffer text = null;
    RtfFieldWriterBase current = null; // current field writer
    RtfBlock currentBlock = null;
    private int closedCount = 0; // number of completed field writers
    int pendingMax = 0, pendingBreak = 0; // pending spacing accumulators
    int spanMin = 0; // minimal spacing before the next field
    /**
     * Holds the ListLevel entries opened by pushGroup, innermost on top.
     */
    private Stack groupStack = new Stack(); // stack for nested groups
    /**
     * Top of groupStack, or null when it is empty; beginBlock passes it to the first block after
     * markGroupPending.
     */
    private ListLevel currentGroup = null;
    /**
     * Set by markGroupPending and cleared once a block has taken currentGroup.
     */
    private boolean groupPending = false;
    /**
     * Taken from writer.nextSerial() on each enterElement.
     */
    int serial;

    /**
     * outer points to itself, which is what isRoot tests; nested groups copy outer from their
     * parent row's group.
     */
    RtfGroup(RtfDocumentContext writer) { // for document root group
        this.writer = writer;
        parent = null;
        rootGroup = null;
        depth = 0;
        outer = this;
    }

    /**
     * Clears per-use state before the object returns to the pool; the spacing accumulators and
     * closedCount are reset by enterElement instead.
     */
    void reset() {
        text = null;
        currentBlock = null;
        groupStack.clear();
        currentGroup = null;
    }

    // called when entering the group
    void enterElement(TableCell parent, int nestLevel, int indent) {
        this.parent = parent;
        RtfRow row = parent.getDocument();
        // Depth is one more than that of the enclosing row's group, so a cell in a row of the
        // document root gets depth 1 and records that row as rootGroup, while deeper cells inherit
        // it.
        depth = row.run.depth + 1;
        rootGroup = depth == 1 ? row : row.run.rootGroup;
        outer = row.run.outer;
        accumWidth = accumHeight = 0;
        this.nestLevel = nestLevel;
        this.indent = indent;
        // Text the enclosing group had not yet handed on moves into this group, leaving the
        // enclosing buffer empty.
        append(row.run.takeText());
        closedCount = 0;
        pendingMax = 0;
        pendingBreak = 0;
        spanMin = 0;
        groupPending = false;
        serial = writer.nextSerial();
        // From here until closeElement, this group is the context's active one.
        writer.activeGroup = this;
    }

    // when exiting the group: finish pending output and release resources
    void closeElement() {
        // A cell always ends with at least one block: a pending field's positive spacing, or any
        // indent, becomes a spacing block holding one blank; otherwise an empty block is started.
        pendingMax = 0;
        if (currentBlock == null) {
            // if table cell did not produce any blocks, create one to contain only the space
            if (current != null) {
                int space = finishCurrent(null);
                if (space > 0 || indent > 0) {
                    boolean suppressSpace = writer.suppressSpacing;
                    writer.suppressSpacing = false;
                    beginSpace(space, false);
                    writer.suppressSpacing = suppressSpace;
                    currentBlock.addText(" ");
                } else {
                    startBlock(); // create an empty block
                }
            } else {
                startBlock();
            }
        }
        // The last block is marked closed before finishCurrent measures it. activeGroup then
        // returns to the enclosing row's group, and after release the pool may hand this object
        // out again, so nothing should keep using it.
        currentBlock.closed = true;
        finishCurrent(null);
        writer.activeGroup = parent.getDocument().run;
        reset();
        writer.groupPool.release(this);
    }

    void flushPending(GeneratorContext out) {
        // pendingMax is dropped rather than emitted, so horizontal spacing collected for a
        // following field does not survive the flush.
        pendingMax = 0;
        emitPending(out);
    }

    boolean isRoot() {
        return outer == this;
    }

    void append(String text) {
        if (text.length() > 0) {
            if (this.text == null) {
                this.text = new StringBuffer();
            }
            this.text.append(text);
        }
    }

    /**
     * Returns the gathered text and empties the buffer while keeping it for reuse; with no buffer
     * it returns Messages.EMPTY.
     */
    String takeText() {
        String text;
        if (this.text != null) {
            text = this.text.toString();
            this.text.setLength(0);
        } else {
            text = Messages.EMPTY;
        }
        return text;
    }

    boolean isOutermost() {
        return parent == null && writer.isDocumentRoot();
    }

    /**
     * Measures and drops the current writer, counting it in both closedCount and the context's
     * fieldCount, then hands any gathered text to the parent cell. startBlock and closeElement
     * call it with null. Returns the spacing the writer reported, or 0 when there was no writer.
     */
    private int finishCurrent(GeneratorContext out) {
        int space = 0;
        if (current != null) {
            space = current.measure(out);
            current = null;
            currentBlock = null;
            ++closedCount;
            ++writer.fieldCount;
        }
        if (parent != null) {
            parent.addText(takeText());
        }
        return space;
    }

    // finish the current writer and emit the pending spacing
    private void emitPending(GeneratorContext out) {
        int space = finishCurrent(out);
        // A positive spacing is written as its own spacing block and finished at once, with
        // suppressSpacing forced off for that call and restored afterwards, so the caller's
        // setting is unchanged.
        if (space > 0) {
            boolean suppressSpace = writer.suppressSpacing;
            writer.suppressSpacing = false;
            beginSpace(space, false);
            writer.suppressSpacing = suppressSpace;
            finishCurrent(out);
        }
    }


    // open a new RTF block
    RtfBlock beginBlock(GeneratorContext out, PropertyReader mp) {
        emitPending(out);
        writer.flushContext(out);
        // A block comes from the context's pool when one is free; a new one is built only when
        // take returns null.
        RtfBlock block = (RtfBlock) writer.blockPool.take();
        if (block == null) {
            block = new RtfBlock(writer);
        }
        current = currentBlock = block;

        // Only the first block after markGroupPending receives the current list level.
        if (groupPending) {
            block.attach(this, mp, currentGroup);
            groupPending = false;
        } else {
            block.attach(this, mp, null);
        }
        return block;
    }

    private RtfBlock startBlock() {
        emitPending(null);
        RtfBlock block = (RtfBlock) writer.blockPool.take();
        if (block == null) {
            block = new RtfBlock(writer);
        }
        current = currentBlock = block;
        block.attach(this, parent);
        return block;
    }

    // begin bordered field
    void beginField(GeneratorContext out, PropertyReader mp) {
        // spanMin is raised to the field's minimum before the pending field is finished and
        // measured.
        updateMinWidth(mp.getInt(70254595));
        emitPending(out);
        writer.flushContext(out);

        BorderBlock border = (BorderBlock) writer.borderPool.take();
        if (border == null) {
            border = new BorderBlock(writer);
        }
        current = currentBlock = border;
        border.applyBorder(this, mp);
    }

    // add an empty spacer block
    void addSpacer(GeneratorContext out, int space) {
        // spanMin is raised to the spacer's size first; the spacer itself is an ordinary block
        // with fixed line spacing and a tiny font.
        updateMinWidth(space);
        beginBlock(out, null);
        currentBlock.content.append("\\sl" + 14 + "\\slmult1\\fs1");
    }

    void beginSpace(int spacing, boolean linebreak) {
        SpacingBlock block = (SpacingBlock) writer.spacingPool.take();
        if (block == null) {
            block = new SpacingBlock(writer);
        }
        current = currentBlock = block;
        block.setSpacing(this, spacing, linebreak);
    }

    // update width of cumulative left fields
    void updateMaxLeft(int offset) {
        if (this.pendingMax < offset) {
            pendingMax = offset;
        }
    }

    // update gap before the position, for the following field
    void updateWidth(int offset, boolean lineSpanning) {
        // Before any field has closed, only line-spanning offsets count, and they raise spanMin,
        // while others are ignored. Afterwards, spanning offsets raise pendingBreak and others
        // raise pendingMax. All three only ever grow here.
        if (closedCount == 0) {
            // no fields completed yet
            if (lineSpanning && spanMin < offset) {
                spanMin = offset;
            }
        } else if (lineSpanning) {
            if (pendingBreak < offset) {
                pendingBreak = offset;
            }
        } else {
            if (pendingMax < offset) {
                pendingMax = offset;
            }
        }
    }

    void updateMinWidth(int offset) {
        if (spanMin < offset) {
            spanMin = offset;
        }
    }

    void updateBreak(int offset) {
        if (pendingBreak < offset) {
            pendingBreak = offset;
        }
    }

    // caller is about to write field
    int computeOffset(int width) {
        // turning breaks and span to space equivalent
        if (width < pendingBreak) {
            width = pendingBreak;
        }
        pendingBreak = 0;
        if (width < pendingMax) {
            width = pendingMax;
        }
        pendingMax = 0;
        // Example: width 100, pendingBreak 150, pendingMax 120 and spanMin 40 give max(100, 150,
        // 120) - 40 = 110; with spanMin 200 the result clamps to 0. The two pending values are
        // consumed here, but spanMin is kept.
        width = width - spanMin;
        if (width < 0) {
            width = 0;
        }
        return width;
    }

    void accumulate(float width, float height) {
        // Compound assignment narrows the sum back to int by truncating: accumWidth 10 plus 2.7
        // stores 12.
        accumWidth += width;
        accumHeight += height;
    }

    void pushGroup(GeneratorContext out, PropertyReader mp) {
        // A list level marked pending but never given a block gets an empty block now, so it is
        // attached before currentGroup is replaced.
        if (groupPending) {
            beginBlock(out, null);
            finishCurrent(out);
        }
        // The new level's index is the current stack depth, 0 for the outermost. Its paragraph
        // bounds are added to the offsets here and subtracted in popGroup, so pushes and pops need
        // to pair up.
        currentGroup = new ListLevel(this, groupStack.size(), mp);
        groupStack.push(currentGroup);
        Bounds fmt = currentGroup.getParagraphFormat();
        accumWidth += (int) fmt.top;
        accumHeight += (int) fmt.right;
        updateMinWidth((int)fmt.bottom);
    }

    void popGroup(GeneratorContext out) {
        // currentGroup is read before the pop, so this relies on a matching earlier pushGroup; the
        // level's left bound becomes a pending break for the next field.
        Bounds fmt = currentGroup.getParagraphFormat();
        accumWidth -= (int) fmt.top;
        accumHeight -= (int) fmt.right;
        updateBreak((int) fmt.left);
        groupStack.pop();
        currentGroup = groupStack.empty() ? null : (ListLevel) groupStack.peek();
    }

    void markGroupPending(GeneratorContext out) {
        groupPending = true;
    }

    void attachRow(GeneratorContext out, RtfRow row) {
        if (groupPending) {
            beginBlock(out, null);
            finishCurrent(out);
        }
        updateMinWidth((int) row.size.bottom);
        // A row that directly follows another row gets at least 10 of pending horizontal space
        // before the previous one is finished.
        if (current != null) {
            if (current instanceof RtfRow) {
                updateMaxLeft(10);
            }
            emitPending(out);
        }

        writer.flushContext(out);

        // Nested groups always, and others when spanMin is positive, get a line-breaking spacing
        // block before the row, which consumes spanMin.
        if (spanMin > 0 || nestLevel > 0) {
            beginSpace(spanMin, true);
            spanMin = 0;
            finishCurrent(out);
        }
        row.start(this);
        // The row becomes the current writer but not currentBlock, so the next finishCurrent
        // measures it through RtfRow.measure.
        current = row;
    }

    void appendCentered(GeneratorContext out, String text, int width) {
        updateMaxLeft(width);
        // In a nested group, the text becomes a centered block. At the root it is written straight
        // to out: spanMin is zeroed while the pending field is finished, so a computeOffset call
        // is not reduced by it, then set to the larger of the old value and width, for example old
        // 30 and width 50 give 50.
        if (parent != null) {
            RtfBlock block = startBlock();
            block.content.append("\\qc");
            block.addText(text);
            updateMaxLeft(width);
        } else {
            int oldsp = spanMin;
            spanMin = 0;
            emitPending(out);
            writer.flushContext(out);
            out.writeString(text);
            spanMin = oldsp > width ? oldsp : width;
        }
    }
}
