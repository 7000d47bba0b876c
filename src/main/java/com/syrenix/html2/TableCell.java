/*
 * Records the HTML events inside one table cell and replays them later into a flow handler through
 * renderInto. The constructor reads span, color and alignment attributes, falling back to the
 * row's values and then to fixed defaults, and adds the cell's colspan to the row's column count.
 * Text and tag callbacks append CellEvent objects until the end tag that matches the cell's own
 * tag arrives, which hands the converter back to the parent. countWords measures the recorded
 * text, and the lookup methods expose width, alignment and background color.
 */
package com.syrenix.html2;

import com.syrenix.util.ArrayUtil;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

public final class TableCell extends BlockRenderer
{
    private HTML.Tag cellTag = null;
    /**
     * Counts open tags of the same kind as this cell inside it, such as the cells of a nested
     * table, so that their end tags do not close this cell.
     */
    private int sameTagDepth = 0;
    int colspan = 1;
    int rowspan = 1;
    int columnIndex;
    int rowIndex;
    private Vector events = new Vector();
    Number cellWidth = null;
    private Color backgroundColor = null;
    int horizontalAlign;
    private int verticalAlign;

    TableCell(TableRow row, HTML.Tag tag, MutableAttributeSet attributes)
    {
        super(row);
        cellTag = tag;
        String value;
        // parseInt throws before the assignment, so an unparseable span keeps its default of 1;
        // zero or negative values are reset to 1.
        if ((value = (String)attributes.getAttribute(HTML.Attribute.COLSPAN)) != null) {
            try {
                if ((colspan = Integer.parseInt(value)) <= 0)
                    colspan = 1;
            }
            catch (NumberFormatException e) {
            }
        }
        if ((value = (String)attributes.getAttribute(HTML.Attribute.ROWSPAN)) != null) {
            try {
                if ((rowspan = Integer.parseInt(value)) <= 0)
                    rowspan = 1;
            }
            catch (NumberFormatException e) {
            }
        }
        row.columnCount += colspan;
        backgroundColor = HtmlTagHandler.parseColor(
                (String)attributes.getAttribute(HTML.Attribute.BGCOLOR));
        // A negative result means no usable ALIGN attribute: the row's align is used, then 1 for
        // TH and 0 for other cells.
        if ((horizontalAlign = HtmlTagHandler.parseAlign(
                (String)attributes.getAttribute(HTML.Attribute.ALIGN))) < 0) {
            if ((horizontalAlign = row.align) < 0)
                horizontalAlign = (tag == HTML.Tag.TH) ? 1 : 0;
        }
        // Same fallback for VALIGN: the cell's value, then the row's, then 1.
        if ((verticalAlign = HtmlTagHandler.parseVAlign(
                (String)attributes.getAttribute(HTML.Attribute.VALIGN))) < 0) {
            if ((verticalAlign = row.valign) < 0)
                verticalAlign = 1;
        }
    }

    /**
     * Cell with no tag or attributes: spans stay 1 and cellTag stays null.
     */
    TableCell(TableStyle style)
    {
        super(style);
    }

    protected void addText(char[] chars)
    {
        events.add(new CellEvent(chars));
    }

    protected void addStartTag(HTML.Tag tag, MutableAttributeSet attributes)
    {
        if (tag == cellTag)
            sameTagDepth++;
        events.add(new CellEvent(CellEvent.START_TAG, tag, attributes));
    }

    protected void addEmptyTag(HTML.Tag tag, MutableAttributeSet attributes)
    {
        events.add(new CellEvent(CellEvent.EMPTY_TAG, tag, attributes));
    }

    /**
     * Example: <td><table><tr><td>x</td></tr></table></td> raises the depth at the inner start tag
     * and lowers it at the inner end tag, which is recorded. The outer end tag then finds a depth
     * of 0, is not recorded, and returns control to the parent.
     */
    protected void addEndTag(HTML.Tag tag)
    {
        if (tag == cellTag) {
            if (sameTagDepth == 0) {
                converter.setHandler(parent);
                return;
            }
            sameTagDepth--;
        }
        events.add(new CellEvent(CellEvent.END_TAG, tag, null));
    }

    /**
     * The converter's tagCount is zeroed so that only this cell's flags are collected, then ORed
     * back with the earlier value. Example: earlier 01 and cell 10 return 10 and leave tagCount at
     * 11. For TH the replay is wrapped in a B start and end pair.
     */
    int renderInto(HtmlFlowHandler flow)
    {
        int outerFlags = converter.tagCount;
        converter.tagCount = 0;
        flow.beginBlock(true);
        if (cellTag == HTML.Tag.TH)
            flow.addStartTag(HTML.Tag.B, null);
        int i = 0, size = events.size();
        while (i < size)
            ((CellEvent)events.get(i++)).replayOn(flow);
        if (cellTag == HTML.Tag.TH)
            flow.addEndTag(HTML.Tag.B);
        flow.endBlock(true);
        int result = converter.tagCount;
        converter.tagCount |= outerFlags;
        return result;
    }

    /**
     * Counts each non-whitespace character, plus one for each whitespace run followed by more
     * text, carrying across events. Example: "ab cd" gives 2 + 1 + 2 = 5.
     */
    float countWords()
    {
        int count = 0;
        boolean inSpace = false;
        int i = 0, size = events.size();
        while (i < size) {
            CellEvent event = (CellEvent)events.get(i++);
            if (event.chars != null) {
                char[] chars = event.chars;
                for (int j = 0; j < chars.length; j++) {
                    if (Character.isWhitespace(chars[j]))
                        inSpace = true;
                    else {
                        if (inSpace) {
                            count++;
                            inSpace = false;
                        }
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Width and background are returned only when set; both alignments always have a value, since
     * the constructor resolves the defaults.
     */
    public Object getValueById(int id)
    {
        switch (id) {
        case 139460610:
            if (cellWidth != null)
                return cellWidth;
            break;

        case 135270401:
            return ArrayUtil.toInteger(horizontalAlign);

        case 135270402:
            return ArrayUtil.toInteger(verticalAlign);

        case 137363457:
            if (backgroundColor != null)
                return backgroundColor;
            break;
        }
        return super.getValueById(id);
    }

    /**
     * Reports true for the same ids that getValueById answers from this cell.
     */
    public boolean isVisibleWithParent(int id)
    {
        switch (id) {
        case 139460610:
            if (cellWidth != null)
                return true;
            break;

        case 135270401:
        case 135270402:
            return true;

        case 137363457:
            if (backgroundColor != null)
                return true;
            break;
        }
        return super.isVisibleWithParent(id);
    }

    private static final class CellEvent
    {
        static final int TEXT = 0;
        static final int START_TAG = 1;
        static final int END_TAG = 2;
        static final int EMPTY_TAG = 3;

        private int kind;
        char[] chars;
        private HTML.Tag tag;
        private MutableAttributeSet attributes;

        CellEvent(char[] chars)
        {
            kind = TEXT;
            this.chars = chars;
        }

        CellEvent(int kind, HTML.Tag tag, MutableAttributeSet attributes)
        {
            this.kind = kind;
            this.tag = tag;
            // The attributes are copied, so the event keeps them as they were when it was
            // recorded.
            this.attributes = (attributes != null) ?
                    new SimpleAttributeSet(attributes) : null;
        }

        /**
         * Calls the matching renderer method for the event's kind, so replaying every event in
         * order repeats the cell's original sequence of callbacks.
         */
        void replayOn(BlockRenderer renderer)
        {
            switch (kind) {
            case TEXT:
                renderer.addText(chars);
                break;

            case START_TAG:
                renderer.addStartTag(tag, attributes);
                break;

            case END_TAG:
                renderer.addEndTag(tag);
                break;

            case EMPTY_TAG:
                renderer.addEmptyTag(tag, attributes);
                break;
            }
        }
    }
}
