/*
 * Renders layout blocks, items and slots as plain text through the shared TextFormatter that
 * attach takes from config. Opening a block raises the pending space and widens the indent, and
 * closing the block narrows it again. Elements inside a ParagraphRenderer are separated by line
 * breaks based on that paragraph's blockCount, and slots on one line are separated by single
 * spaces.
 */
package com.syrenix.generator.txt;

import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.ElementCollection;
import com.syrenix.generator.element.ElementProcessor;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.LayoutCell;

/**
 * Plain text {@link ElementProcessor}.
 */
public final class BlockRenderer extends ElementProcessor
{
    private TextFormatter indent;
    private float indentWidth, lineWidth;

    public BlockRenderer(TextGenerator owner) {
        super(owner);
    }

    protected void attach(GenContext session, BlockProcessor parent) {
        super.attach(session, parent);
        indent = (TextFormatter) config;
    }

    public void openBlock() {
        indent.updateMaxIndent(getFloat(104857603));
        // Kept so that closeBlock subtracts the same width; only the width from the latest
        // openBlock is stored.
        indentWidth =  getFloat(104857601);
        indent.addFraction(indentWidth);
    }

    public void closeBlock() {
        indent.addFraction(-indentWidth);
        indent.updateMaxIndent(getFloat(104857604));
    }

    public void beginItem() {
        //nothing
    }

    public void endItem() {
        //nothing
    }

    public void beginElement(ElementCollection part_of, int index) {
        // A line break goes before every element except the first in the enclosing paragraph.
        // parentBlock must be a ParagraphRenderer, since blockCount belongs to it.
        if (((ParagraphRenderer) parentBlock).blockCount > 0) {
            indent.endIndentLine(session);
        }
    }

    /**
     * Counts the finished element in the enclosing paragraph, so the next beginElement starts on a
     * new line.
     */
    public void finishElement() {
        ((ParagraphRenderer) parentBlock).blockCount++;
    }

    public void beginSlot(LayoutCell cell, int index, int of) {
        lineWidth = cell.getStretch();
        // Slots after the first get a single space before them, so slots a, b and c come out as "a
        // b c".
        if (index > 0) {
            session.writeString(" ");
        }
    }

    public void finishSlot() {
        //nothing
    }

    public float measureWidth() {
        return lineWidth;
    }
}
