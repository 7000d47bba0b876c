/*
 * Lays out paragraphs in plain text on the shared TextFormatter. open ends the previous line when
 * an earlier block exists, writes the pending space and widens the indent; close narrows the
 * indent and records the space wanted after the paragraph. blockCount counts the blocks finished
 * since attach, and BlockRenderer and ListRenderer read and raise it to decide on line breaks. The
 * size and offset setters only raise the pending space.
 */
package com.syrenix.generator.txt;

import com.syrenix.generator.element.AbstractLayoutElement;
import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.GenContext;

/**
 * Plain text {@link AbstractLayoutElement}.
 */
public final class ParagraphRenderer extends AbstractLayoutElement
{
    private TextFormatter indent;
    private float pendingIndent;
    int blockCount;

    public ParagraphRenderer(TextGenerator generator) {
        super(generator);
    }

    protected void attach(GenContext session, BlockProcessor parent) {
        super.attach(session, parent);
        indent = (TextFormatter) config;
        blockCount = 0;
    }

    public void open() {
        if (blockCount > 0) {
            indent.endIndentLine(session);
        }
        indent.updateMaxIndent(getFloat(70254595));
        indent.flushPendingIndent(session);
        // Kept so that close removes exactly the width added here.
        pendingIndent = getFloat(70254593);
        indent.addFraction(pendingIndent);
        indent.ensureIndent(session);
    }

    public void close() {
        indent.addFraction(-pendingIndent);
        indent.updateMaxIndent(getFloat(70254596));
        ++blockCount;
    }

    /**
     * Writes a dashed rule as a paragraph of its own, with the same spacing and indent as open and
     * close, but does not keep the indent afterwards.
     */
    public int flush() {
        indent.endIndentLine(session);
        indent.updateMaxIndent(getFloat(70254595));
        indent.flushPendingIndent(session);
        float indent_width = getFloat(70254593);
        indent.addFraction(indent_width);
        indent.writeRule(session);
        indent.addFraction(-indent_width);
        indent.updateMaxIndent(getFloat(70254596));
        ++blockCount;
        return 1;
    }

    /**
     * Raises the pending indent to the amount; returns 1 if the amount
     * is positive, else 0.
     */
    protected int advanceBy(float amount) {
        indent.updateMaxIndent(amount);
        return amount > 0 ? 1 : 0;
    }

    protected float getCurrentPosition() {
        // Reads and writes the formatter's pending space directly, so a value saved here and
        // restored through setPosition brings back the space owed before the next flush.
        return indent.pendingIndent;
    }

    protected void setPosition(float pending_indent) {
        indent.pendingIndent = pending_indent;
    }

    public void setWidth(float pixels) {
        indent.updateMaxIndent(pixels);
    }

    public void applySize(float width, boolean absolute) {
        indent.updateMaxIndent(width);
    }

    public void setHeightValue(float value) {
        indent.updateMaxIndent(value);
    }

    public void setOffset(float x) {
        indent.updateMaxIndent(x);
    }

    public void setBounds(boolean indented, float width, float height) {
        if (indented) {
            // setBoundsImpl undoes these steps, so callers must pass it the same indented flag and
            // width; both methods skip widths of zero or below.
            indent.addColumns(2);
        }
        if (width > 0) {
            indent.addFraction(width);
        }
    }

    public void setBoundsImpl(boolean indented, float prev_width,
                             float prev_height)
    {
        if (indented) {
            indent.addColumns(-2);
        }
        if (prev_width > 0) {
            indent.addFraction(-prev_width);
        }
    }
}
