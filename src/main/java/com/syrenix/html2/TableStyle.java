/*
 * Builds a table layout from HTML table tags and emits it through a generator block processor.
 * While parsing, the table is the converter's handler and creates one TableRow per TR, and each
 * row creates its TableCells. The TABLE end tag ends the nested handler in the parent flow. When
 * the block ends, emitLayout calls buildLayout to place the cells in a row-by-column grid,
 * resolving spans and weighting columns by word count. It then renders every cell into its own
 * flow handler inside the generated table, and the attributes parsed at construction answer the
 * property lookups.
 */
package com.syrenix.html2;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.generator.element.ElementProcessor;
import com.syrenix.generator.element.ElementCollection;
import com.syrenix.generator.element.AbstractLayoutElement;
import com.syrenix.generator.element.Column;
import com.syrenix.generator.element.LayoutCell;
import com.syrenix.generator.element.TableLayout;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ElementList;
import com.syrenix.util.Messages;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class TableStyle extends BlockRenderer
{
    private ElementList rows = new ElementList();

    private int width = 0;

    boolean hasBorder = false;
    /**
     * These defaults hold when the attribute is missing or not an integer; negative values are
     * clamped to 0.
     */
    private int cellSpacing = 2;
    private int cellPadding = 1;

    private Color backgroundColor = null;


    TableStyle(HtmlFlowHandler parentFlowHandler, MutableAttributeSet attributes)
    {
        super(parentFlowHandler);
        setContext(converter.document.getContext());
        parseAttributes(attributes);
    }

    protected void beginBlock(boolean addLineBreak)
    {converter.setHandler(this);}

    protected void endBlock(boolean addLineBreak)
    {emitLayout();}

    protected void addStartTag(HTML.Tag tag, MutableAttributeSet attributes)
    {
        if(tag == HTML.Tag.TR)
        {
            TableRow row = new TableRow(this, attributes);
            rows.add(row);
            converter.setHandler(row);
        }
    }

    protected void addEndTag(HTML.Tag tag)
    {
        // Returns control to the enclosing flow handler; the layout is built later, in endBlock.
        if(tag == HTML.Tag.TABLE)
        ((HtmlFlowHandler)parent).endNestedHandler();
    }

    /**
    Builds the cell grid of the table, with column weights taken from the
    cells' word counts and row/column spans resolved.
    */
    private TableLayout buildLayout()
    {
        Object[] rowCollection = rows.getArray();
        int rowCount = rows.size();
        // First pass: the column count is the widest row, and a row's count includes colspans
        // carried down from rowspan cells above it. Each row is read before it adds its own spans
        // to the rows below.
        int columnCount = 0;

        for(int i=0; i<rowCount; ++i)
        {
            TableRow row = (TableRow) rowCollection[i];
            if(columnCount < row.columnCount)
            columnCount = row.columnCount;

            Object[] cellCollection = row.cells.getArray();
            int c = row.cells.size();
            for(int j=0; j<c; ++j)
            {
                TableCell cell = (TableCell) cellCollection[j];
                int colSpan = cell.colspan;
                int rowSpan = cell.rowspan;
                // rows spanned by a cell also get its columns
                for(int k=1; k<rowSpan && i+k < rowCount; ++k)
                {
                    ((TableRow) rowCollection[i+k]).columnCount += colSpan;
                }
            }
        }


        // Each slot points at the cell covering it, so a cell spanning two rows and three columns
        // fills six slots. Null marks an empty slot.
        TableCell[][] grid = new TableCell[rowCount][columnCount];
        float weights[] = new float[columnCount];
        float totalWeight = 0;

        for(int i=0; i<rowCount; ++i)
        {
            TableRow row = (TableRow) rowCollection[i];
            int currentColumn = 0;
            // skip leading columns occupied from rows above
            while(currentColumn < columnCount &&
                  grid[i][currentColumn] != null)
            ++currentColumn;

            Object[] cellCollection = row.cells.getArray();
            int cellCount = row.cells.size();
            for(int j=0; j<cellCount; ++j)
            {
                TableCell cell = (TableCell) cellCollection[j];
                cell.columnIndex = currentColumn;
                cell.rowIndex = i;

                int colSpan = cell.colspan;
                int rowSpan = cell.rowspan;
                int k=0; 
                // Widens the cell only into free slots and stops at the first slot already taken
                // by a rowspan from above. So k is the width actually placed, which can be less
                // than colspan. Rows past the last row are not filled.
                while(k < colSpan)
                {
                    if(grid[i][currentColumn+k] != null) break;

                    for(int x=0; x<rowSpan && i+x < rowCount; ++x)
                    {
                        grid[i+x][currentColumn+k] = cell;
                    }
                    ++k;
                }

                if(k > 0)
                {
                    // The word count is split equally over the placed columns: 6 words over 3
                    // columns add 2 to each, while totalWeight gets all 6.
                    float weight = cell.countWords();
                    totalWeight += weight;
                    weight /= k;
                    int x = k;
                    do
                    {weights[currentColumn+(--x)] += weight;}
                    while(x > 0);
                }

                // skip the placed columns and those occupied from rows above
                currentColumn += k;
                while(currentColumn < columnCount &&
                      grid[i][currentColumn] != null)
                ++currentColumn;
            }
        }

        // With no words at all, the weights stay 0, no cell gets a percent width and every column
        // gets size 1.
        if(totalWeight > 0)
        {
            int nWeighed = 0;

            for(int i=columnCount; --i>=0; )
            if(weights[i] > 0) ++nWeighed;

            // Blending keeps the sum unchanged. For weights 10 and 2, commonShare is 12/2*2/3 = 4,
            // which gives 4+10/3 ≈ 7.33 and 4+2/3 ≈ 4.67, still 12 in total. Columns without words
            // stay 0 and are not counted in nWeighed.
            float commonShare = totalWeight/nWeighed*2/3;
            for(int i=columnCount; --i>=0; )
            {
                float weight = weights[i];
                if(weight > 0)
                {
                    // common share for weighted columns: 2/3 of the average weight
                    weight = (commonShare + weight/3);
                    weights[i] = weight;
                }
            }

            for(int i=0; i<rowCount; ++i)
            {
                TableRow row = (TableRow) rowCollection[i];

                Object[] cellCollection = row.cells.getArray();
                int cellCount = row.cells.size();
                for(int j=0; j<cellCount; ++j)
                {
                    TableCell cell = (TableCell) cellCollection[j];
                    int currentCol = cell.columnIndex;
                    float total = 0;
                    int n=cell.colspan;
                    while(--n >= 0)
                    {
                        total += weights[currentCol + n];
                    }

                    if(total > 0)
                    {
                        // The cell's share of the whole table over all its columns: a single cell
                        // in the 7.33 column gets 7.33/12*100 ≈ 61 percent.
                        float percent = (total/totalWeight) * 100;
                        cell.cellWidth = new Float(percent);
                    }
                }
            }
        }

        Column[] columns = new Column[columnCount];
        for(int i=0; i<columnCount; ++i)
        {
           Column column = new Column();
            float value = weights[i];
            // relative width only
            column.size = (value > 0? value:1);
           columns[i] = column;
        }

        TableCell fillerCell = null;
        ElementList rowList = new ElementList(rowCount);
        Vector vector = new Vector(columnCount);

        for(int i=0; i<rowCount; ++i)
        {
            vector.clear();
            int currentColumn = 0;
            // Third pass: each grid row becomes a list of LayoutCells, one per run of equal
            // consecutive slots, with the run length as colSpan.
            do
            {
                TableCell cell = grid[i][currentColumn];
                int startColumn = currentColumn;
                do
                {++currentColumn;}
                while(currentColumn < columnCount &&
                        grid[i][currentColumn] == cell);

                int colSpan = currentColumn-startColumn;
                int rowSpan = 0;
                // Adjacent empty slots form one run, so two empty columns give a single filler
                // slot with colSpan 2.
                if(cell == null)
                {
                    // one shared filler cell for all empty slots
                    if(fillerCell == null) fillerCell = new TableCell(this);
                    cell = fillerCell;
                    rowSpan = 1;
                }
                else rowSpan = (cell.rowIndex == i? cell.rowspan: 0);

                // A rowspan cell reports its rowspan only on its first row; the rows below get the
                // same cell with rowSpan 0.
                LayoutCell layoutCell = new LayoutCell(cell, startColumn, colSpan, rowSpan);
                vector.add(layoutCell);
            }
            while(currentColumn < columnCount);

            TableRow row = (TableRow) rowCollection[i];
            rowList.add(new ElementCollection(row, vector));

        }

        return new TableLayout(this, columns, rowList);
    }

    private void emitLayout()
    {
        TableLayout tableLayout = buildLayout();
        // Opens the generated table: child block 4 of the parent's container receives the layout,
        // then onBegin and openBlock run before any row. GeneratorExceptions from onBegin and
        // onEnd are discarded.
        ElementProcessor blockGen = (ElementProcessor)parent.container.childBlock(4);
        blockGen.attach(tableLayout);
        try
        {blockGen.onBegin();}
        catch(GeneratorException e){}
        blockGen.openBlock();

        Object[] rowCollection = tableLayout.getRows().getArray();
        int nRows = tableLayout.getRowCount();
        for(int i=0; i<nRows; ++i)
        {
            ElementCollection row = (ElementCollection) rowCollection[i];
            LayoutCell[] cells = row.getCells();
            int cellCount = cells.length;
            // Rows and slots are opened and finished in matched pairs, and each row encloses its
            // slots.
            blockGen.beginElement(row, cellCount);

            for(int j=0; j<cellCount; ++j)
            {
                LayoutCell layoutCell = cells[j];
                // Filler slots hold the shared filler TableCell, so they are rendered like any
                // other cell.
                TableCell cell = (TableCell)layoutCell.getElement();

                blockGen.setContext(cell);
                blockGen.beginSlot(layoutCell, j,  2);

                AbstractLayoutElement cellElem = (AbstractLayoutElement)blockGen.childBlock(2);
                // The cell element's width is measured by the processor after beginSlot. The
                // content is rendered by a fresh HtmlFlowHandler bound to that element and to the
                // cell's horizontal alignment.
                cellElem.setWidth(blockGen.measureWidth());
                cellElem.setContext(this.converter.document.getContext());

                int state = cell.renderInto
                  (new HtmlFlowHandler(converter,cellElem,cell.horizontalAlign));

                // Unless both low bits of the render state are set, the slot is marked as skipped
                // before it is finished.
                if((state & 3) != 3)
                blockGen.onSkip();

                blockGen.finishSlot();
            }
            blockGen.finishElement();
        }
        blockGen.closeBlock();
        try
        {blockGen.onEnd();}
        catch(GeneratorException e){}
    }


    private void parseAttributes(MutableAttributeSet table)
    {
        String data;
        // The width is truncated to an integer, and 0 counts as no width in the property lookups.
        if((data =(String)table.getAttribute(HTML.Attribute.WIDTH)) != null)
        this.width = (int)Messages.parseFloat(data, 0.0f);

        if((data = (String) table.getAttribute(HTML.Attribute.BORDER)) != null)
        {
            try
            {
                int val = Integer.parseInt(data);
                // Any positive border turns borders on, while 0 or an unparsable value leaves them
                // off.
                this.hasBorder =(val > 0);
            }
            catch(NumberFormatException e ){}
        }

        if((data =(String)table.getAttribute(HTML.Attribute.CELLSPACING)) != null)
        {
            try
            {
                cellSpacing = Integer.parseInt(data);
                if(cellSpacing < 0) cellSpacing = 0;
            }
            catch(NumberFormatException e){}
        }

        if((data =(String)table.getAttribute(HTML.Attribute.CELLPADDING)) != null)
        {
            try
            {
                cellPadding = Integer.parseInt(data);
                if(cellPadding < 0) cellPadding = 0;
            }
            catch(NumberFormatException e){}
        }

        this.backgroundColor = HtmlTagHandler.parseColor(
                    (String) table.getAttribute(HTML.Attribute.BGCOLOR));
    }


    public Object getValueById(int stdPropId)
    {
        // Bits 20 to 30 of the id select a property group. Three of the groups are answered from
        // the border settings, with the low byte picking the member.
        int matchPoint = stdPropId & 0x7FF00000;
        switch(matchPoint)
        {
        // border property groups
        case 103809024:
        case 121634816:
        case 138412032:
            // Without a border, the whole group yields null, and isVisibleWithParent reports it
            // hidden.
            if(!hasBorder) return null;
            switch(stdPropId & 0x000000FF)
            {
            case 1 :
                // A cellspacing of 1 gives 2, and any other spacing gives 1.
                return ArrayUtil.toInteger(cellSpacing==1?2:1);

            case 2 :
                // A cellspacing of 0 gives 1, and any other spacing gives 0.
                return ArrayUtil.toInteger(cellSpacing==0?1:0);

            case 3 :
                return Color.gray;

            default :
                return super.getValueById(stdPropId);
            }

        default :
            switch(stdPropId)
            {
            case 100663297 :
                // 1 when a positive width was parsed, otherwise 0.
                return ArrayUtil.toInteger(width > 0? 1: 0);

            case 100663298 :
                return ArrayUtil.toInteger(width);

            case 100663299 :
                return parent.getValueById(67108867);

            case 100663300:
                return Boolean.TRUE;

            case 101720066:
            case 101720067:
                if(hasBorder && cellSpacing == 1) return null;
                // Scales the HTML spacing before converting it to points, so the default spacing
                // of 2 becomes 0.75. Bordered tables with a spacing of 1 return null.
                return new  Float(layout.toPoints(cellSpacing*(1.5f/4)));

            case 101724162:
            case 101724163:
                // Padding is scaled by 3/4 before conversion, so the default padding of 1 becomes
                // 0.75.
                return new  Float(layout.toPoints(cellPadding*(3f/4)));

            case 137363457 :
                return this.backgroundColor;

            default :
                return super.getValueById(stdPropId);
            }
        }
    }

    public boolean isVisibleWithParent(int stdPropId)
    {
        int matchPoint = stdPropId & 0x7FF00000;
        switch(matchPoint)
        {
        case 103809024:
        case 121634816:
        case 138412032:
            return hasBorder;
        }

        switch(stdPropId)
        {
        case 100663297:
        case 100663300:
            return true;

        case 100663298 :
            // The width value is visible only for a positive width.
            return width > 0;

        case 100663299 :
            return parent.isVisibleWithParent(67108867);

        case 101720066:
        case 101720067:
        case 101724162:
        case 101724163:
        case 137363457 :
            return true;

        default :
            return super.isVisibleWithParent(stdPropId);
        }
    }
}
