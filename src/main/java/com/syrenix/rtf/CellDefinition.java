/*
 * Describes one table cell for the RTF output. init reads padding, width, borders, shading and
 * wrapping from a LayoutCell and builds a cell-property template with four border placeholders,
 * which buildBorderString later fills. Between begin and end, an RtfState from the generator's
 * frameCache (or a new one) is entered for the cell. The cell's paragraphs, nested rows and text
 * collect in children, which render joins into one string. release resets or releases those
 * children and pushes the cell onto the generator's tabCache, so init must run again before reuse.
 */
package com.syrenix.rtf;

import com.syrenix.element.Bounds;
import com.syrenix.element.StyleConstants;
import com.syrenix.generator.element.LayoutCell;
import com.syrenix.util.ElementList;
import com.syrenix.util.Messages;

import java.awt.Color;

/**
 * Represents a single table cell.
 */
final class CellDefinition
{
    RtfGenerator context;
    private BlockElement layout;
    private TableRow row;
    private RtfState paragraph;
    private ElementList children = new ElementList();
    Bounds padding = new Bounds();
    float width;
    private NodeState[] borders = null;
    private StringBuffer rtfBuffer;
    /**
     * Used by ParagraphWriter as an index into RtfConstants.shadingKeywords when a cell paragraph
     * starts.
     */
    int shadingIndex;
    Color shading;
    boolean noWrap;
    /**
     * ParagraphWriter uses this as the fallback line-width percentage when the format's
     * maxNbrWidth is not positive.
     */
    float minHeight;

    void init(TableRow holder, LayoutCell cell)
    {
        this.layout = holder.tableProps;
        this.row = holder;
        this.context = this.layout.generator;

        this.padding.loadFrom( cell, StyleConstants.cellPaddingKeys );
        // Worked example: a stretch of 2000, table topPadding 100 and side paddings of 50 each
        // give a width of 2000 - 200 - 50 - 50 = 1700.
        this.width = cell.getStretch() - (this.layout.topPadding * 2) - this.padding.left - this.padding.right;

        this.borders = this.context.initBorders( this.borders, cell, StyleConstants.cellBorderKeys );
        // This must follow the layout and padding setup, because buildCellProperties reads both,
        // and it also sets shading and noWrap.
        this.rtfBuffer = buildCellProperties( cell );
        this.shadingIndex = cell.getInt(135270401);
        this.minHeight = cell.getFloat(139460610);
    }

    void release()
    {
        this.layout = null;
        Object[] items = this.children.getArray();

        // Nested rows are reset and paragraph elements release their buffers; plain strings are
        // simply dropped by the clear below.
        for( int i = children.size(); --i >= 0; )
        {
            Object item = items[i];

            if( item instanceof TableRow )
                ((TableRow) item).reset();
            else if( item instanceof LayoutElement )
                ((LayoutElement) item).releaseBuffers();
        }
        this.children.clear();
        this.rtfBuffer = null;
        // context is kept here because it is needed for this push; the cell must not be used again
        // until init is called.
        this.context.tabCache.push(this);
    }

    void begin()
    {
        // An empty cache yields null, in which case a new state is created.
        this.paragraph = (RtfState) this.context.frameCache.pop();

        if( this.paragraph == null )
            this.paragraph = new RtfState(this.context);
        // The top and bottom margins each add the table's bottomPadding to the cell's own padding.
        this.paragraph.enter(this, (int) this.padding.top + this.layout.bottomPadding, (int) this.padding.bottom + this.layout.bottomPadding);
    }

    void end()
    {
        this.paragraph.finish();
        this.paragraph = null;
    }

    BlockElement getLayout()
    {
        return this.layout;
    }

    /**
     * Sums the widths of the row's cells, plus the space around an
     * enclosing cell.
     */
    float measureWidth()
    {
        float total = 0;
        CellDefinition[] cells = this.row.cells;

        for( int i = cells.length; --i >= 0; )
            total += cells[i].width;
        CellDefinition parent = this.layout.state.parent;

        // For a nested cell, this adds the enclosing row's width minus the enclosing cell's own
        // width. For example, cells of 1000 and 1500 give 2500, and a parent total of 6000 with a
        // parent width of 3000 raises that to 5500.
        if( parent != null )
            total += parent.measureWidth() - parent.width;
        return total;
    }

    void setHeaderMode(boolean x1)
    {
        Object[] items = this.children.getArray();

        for( int i = children.size(); --i >= 0; )
        {
            Object item = items[i];

            if( item instanceof LayoutElement )
                ((LayoutElement) item).setActive(x1);
        }
    }

    private StringBuffer buildCellProperties(LayoutCell cell)
    {
        final StringBuffer result = new StringBuffer();
        final int span = cell.getSpan();
        // A span of 1 adds no merge keyword, 0 marks a merge continuation, and any other value
        // starts a vertical merge.
        if( span != 1 )
            result.append(span != 0 ? "\\clvmgf" : "\\clvmrg");

        final int layout = cell.getInt(135270402);

        result.append(RtfConstants.cellAlignments[layout]);
        // These four placeholders are filled by buildBorderString in the order given by
        // RtfConstants.borderSides.
        result.append("%1%%2%%3%%4%");

        // Add this cell's color.

        if( cell.isVisibleId(137363457) )
        {
            this.shading = cell.getColor( 137363457 );
            result.append("\\clcbpat").append(this.context.getColorIndex(this.shading));
        }
        else
            this.shading = null;

        if( cell.getBoolean( 139460609 ))
        {
            result.append("\\clNoWrap");
            this.noWrap = true;
        }
        else
            this.noWrap = false;

        // Add this cell's width.

        final int w = ( int ) cell.getStretch();

        // Any other alignment value writes no width type; for example, a fraction of 40 with
        // alignment 1 gives \clwWidth2000.
        switch( cell.getAlignment() )
        {
            case 0:
                result.append("\\clftsWidth1");
                break;

            case 1:
                result.append("\\clftsWidth2\\clwWidth").append(String.valueOf((int) (cell.getFraction() * 50)));
                break;

            case 2:
                result.append("\\clftsWidth3\\clwWidth").append(String.valueOf(w));
                break;
        }

        // Add each padding side only if it is set to a positive value.

        if( this.padding.left > 0 )
        {
            int value = (int) this.padding.left + this.layout.topPadding;
            result.append("\\clpadt").append(String.valueOf(value)).append("\\clpadft3");
        }

        if( this.padding.right > 0 )
        {
            int value = (int) this.padding.right + this.layout.topPadding;
            result.append("\\clpadr").append(String.valueOf(value)).append("\\clpadfr3");
        }

        // Finally, add the cell's absolute end position.

        final int l = ( int ) this.layout.layout.left + ( int ) cell.getBaseHeight() + w;

        // Worked example: a table left of 100, a base height of 2000 and a stretch of 1500 give
        // \cellx3600.
        result.append("\\cellx").append(String.valueOf(l));

        return result;
    }

    /**
     * Fills this cell's properties with the selected border of each side.
     * For every side, true picks the first border set, false the alternative.
     */
    String buildBorderString(boolean top, boolean right, boolean left, boolean s)
    {
        String[] weights = new String[4];
        int[] indices = new int[4];

        // The borders array needs eight entries, with slots 0 to 3 holding the first set and slots
        // 4 to 7 the alternative.
        indices[0] = top ? 0 : 4;
        indices[1] = right ? 1 : 5;
        indices[2] = left ? 2 : 6;
        indices[3] = s ? 3 : 7;

        for( int i = 0; i < 4; i++ )
            weights[i] = this.borders[indices[i]].toRtf(RtfConstants.borderSides[i]);
        // rtfBuffer is null after release, so this works only between init and release.
        return Messages.format(this.rtfBuffer.toString(), weights);
    }

    /**
     * Adds a paragraph to this table cell.
     */
    void addParagraph(ParagraphWriter paragraph)
    {
        this.children.add(paragraph);
    }

    /**
     * Adds a nested table row to this cell.
     */
    void addRow(TableRow row)
    {
        this.children.add(row);
    }

    /**
     * Adds a text string to this cell.
     */
    void addText(String string)
    {
        // Empty strings are skipped so they never become children.
        if( string.length() > 0)
            this.children.add(string);
    }

    /**
     * Generates a string representation of this cell's content.
     */
    String render(String separator)
    {
        StringBuffer result = new StringBuffer();
        final Object[] pieces = children.getArray();
        final int count = children.size();

        for( int i = 0; i < count; i++ )
        {
            final Object tempob = pieces[i];
            result.append(tempob.toString());

            // The separator follows only nested rows, not paragraphs or text.
            if( tempob instanceof TableRow )
                result.append(separator);
        }
        return result.toString();
    }
}
