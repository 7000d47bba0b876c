/*
 * Renders lists as plain text. Each group widens the indent and resets its counter. Each section
 * starts on its own line with a marker: a running number and a dot for list type 1, an asterisk
 * for type 0, and nothing otherwise. While a section is open the indent grows by LIST_INDENT
 * columns, and each closed section is counted in the enclosing ParagraphRenderer's blockCount.
 */
package com.syrenix.generator.txt;

import com.syrenix.generator.element.AbstractSortFilter;
import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.GenContext;
import com.syrenix.util.Messages;

/**
 * Plain text lists.
 */
public final class ListRenderer extends AbstractSortFilter
{
    private TextFormatter indent;
    private float indentWidth;
    private int listType;
    private int counter;

    public ListRenderer(TextGenerator generator) {
        super(generator);
    }

    protected void attach(GenContext session, BlockProcessor parent) {
        super.attach(session, parent);
        indent = (TextFormatter) config;
    }

    public void openGroup() {
        indentWidth =  getFloat(153092097);
        indent.addFraction(indentWidth);
        listType = getInt(150994945);
        // Numbering restarts for each group, so every list counts from 1.
        counter = 0;
    }

    public void closeGroup() {
        indent.addFraction(-indentWidth);
    }

    public void startSection() {
        if (((ParagraphRenderer) parentBlock).blockCount > 0) {
            indent.endIndentLine(session);
        }
        indent.flushPendingIndent(session);
        StringBuffer b = new StringBuffer();
        b.append("  ");
        switch (listType) {
        case 1:
            b.append(String.valueOf(++counter)).append('.');
            break;
        case 0:
            b.append('*');
            break;
        default:
            break;
        }
        indent.writeIndent(session);
        session.writeString(Messages.pad(b.toString(), ' ', 2));
        // Continued lines of the item are indented past the marker; endSection takes these columns
        // back.
        indent.addColumns(TextGenerator.LIST_INDENT);
    }

    public void endSection() {
        indent.addColumns(-TextGenerator.LIST_INDENT);
        ((ParagraphRenderer) parentBlock).blockCount++;
    }
}
