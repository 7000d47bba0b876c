/*
 * Collects the cells of one table row while the HTML converter feeds it tags, and answers the
 * row's style properties. A TH or TD start tag creates a TableCell, records it and makes it the
 * converter's handler. The TR end tag gives control back to the parent table. The row copies the
 * table's border flag and parses its own background color and alignments.
 */
package com.syrenix.html2;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ElementList;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class TableRow extends BlockRenderer
{
    ElementList cells = new ElementList();

    /**
     * Read by TableStyle's layout pass. That pass also adds the column spans of cells in earlier
     * rows whose rowspan reaches down into this row.
     */
    int columnCount = 0;

    private boolean hasBorder = false;
    private boolean isHeader = false;
    private Color backgroundColor = null;
    int align, valign;

    TableRow(TableStyle parentTable, MutableAttributeSet attributes)
    {
        super(parentTable);
        hasBorder  = parentTable.hasBorder;
        backgroundColor = HtmlTagHandler.parseColor((String) attributes.getAttribute(HTML.Attribute.BGCOLOR));
        align = HtmlTagHandler.parseAlign((String) attributes.getAttribute(HTML.Attribute.ALIGN));
        valign = HtmlTagHandler.parseVAlign((String) attributes.getAttribute(HTML.Attribute.VALIGN));
    }

    protected void addStartTag(HTML.Tag tag, MutableAttributeSet attributes)
    {
        if(tag == HTML.Tag.TH)
        {
            // A single TH cell marks the whole row as a header row.
            isHeader = true;
            TableCell cell = new TableCell(this, HTML.Tag.TH, attributes);
            cells.add(cell);
            converter.setHandler(cell);
        }
        else if(tag == HTML.Tag.TD)
        {
            TableCell cell = new TableCell(this, HTML.Tag.TD, attributes);
            cells.add(cell);
            converter.setHandler(cell);
        }
    }

    protected void addEndTag(HTML.Tag tag)
    {
        if(tag == HTML.Tag.TR)
        {
            converter.setHandler(this.parent);
        }
    }

    public Object getValueById(int stdPropID)
    {
        switch(stdPropID)
        {
        case 122683393 : // border flag
            return hasBorder?Boolean.TRUE:Boolean.FALSE;
        case 122683394 : // header flag
            return isHeader?Boolean.TRUE:Boolean.FALSE;
        case 135270401: // horizontal alignment
            // A negative parsed alignment yields null here rather than the inherited value.
            return align >= 0? ArrayUtil.toInteger(align): null;
        case 135270402: // vertical alignment
            return valign >= 0? ArrayUtil.toInteger(valign): null;
        case 137363457 : // background color
            // Without its own background color, the row defers to the inherited lookup.
            if(this.backgroundColor != null) return this.backgroundColor;
        }
        return super.getValueById(stdPropID);
    }

    public boolean isVisibleWithParent(int stdPropID)
    {
        switch(stdPropID)
        {
        case 122683393 :
        case 122683394 :
            return true;
        case 135270401:
            // An alignment is reported visible only when it was parsed to a non-negative value.
            return align >= 0? true: false;
        case 135270402:
            return valign >= 0? true: false;
        case 137363457 :
            if(this.backgroundColor != null) return true;
        }

        return super.isVisibleWithParent(stdPropID);
    }
}
