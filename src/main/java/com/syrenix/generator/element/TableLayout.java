/*
 * Turns the row-like children of a section into a grid of columns, then sizes that grid to a given
 * width. The package-private constructor walks the section and collects one ElementCollection row
 * per qualifying leaf child. distributeColumns then places every cell's edges on a shared axis,
 * derives column bounds, alignment types and percentages, and gives each cell its first column,
 * span, alignment and width fraction. The public constructor takes ready-made columns and rows
 * instead. layout must run afterwards to set the widths, margins and per-cell extents; until then
 * the width getters return zero.
 */
package com.syrenix.generator.element;

import com.syrenix.element.AreaContainer;
import com.syrenix.element.BaseElement;
import com.syrenix.element.Bounds;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.ParagraphBorder;
import com.syrenix.element.Picture;
import com.syrenix.element.Section;
import com.syrenix.element.StyleConstants;
import com.syrenix.element.StyledElement;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ElementList;
import com.syrenix.util.LengthUnit;
import com.syrenix.model.ValueScope;
import com.syrenix.model.ContextHolder;

import java.util.Vector;

public class TableLayout extends ContextHolder {

    /**
     * Rank of each alignment type, indexed by type: type 2 ranks highest, then 3, then 1, then 0.
     */
    private final static int[] typePriority = {0, 1, 3, 2};

    private Column[] columns;
    private ElementList rows = new ElementList();
    /**
     * Sum of the columns' size values; layout divides by it to share the usable width in
     * proportion to each column's size.
     */
    private float totalColumnWidth;
    private float availableWidth;
    /**
     * Available width minus the left and right margins, clamped at zero, and possibly narrowed
     * further by the width percentage property.
     */
    private float usableWidth;
    private int widthPercent;
    private Bounds margins = new Bounds();

    /**
     * Only Picture, AreaContainer and ParagraphBorder sections yield rows. Any other section
     * leaves rows empty, and distributeColumns then builds a zero-length column array.
     */
    TableLayout(BaseElement section, XmlGeneratorBase fs) {
        super(section);
        if (section instanceof Picture) {
            processSection((Picture) section);
        } else if (section instanceof AreaContainer) {
            // The area and the border sides are cast to SortElement, so anything else in those
            // places throws ClassCastException.
            createRows((SortElement) ((AreaContainer) section).getArea());
        } else if (section instanceof ParagraphBorder) {
            createRows((SortElement) ((ParagraphBorder) section).getBorderSides());
        }
        distributeColumns(fs.format, fs.lengthUnit);
    }

    /**
     * No column distribution runs here: the given columns are used as they are, their sizes are
     * summed for proportional sharing, and each row is re-owned by this layout. columns must not
     * be null.
     */
    public TableLayout(ValueScope altValue, Column[] columns, ElementList rows) {
        super(altValue);
        this.columns = columns;
        totalColumnWidth = 0;
        int i = columns.length;
        while (--i >= 0)
            totalColumnWidth += columns[i].size;
        this.rows = rows;
        Object items[] = rows.toArray();
        int n = rows.size();
        while (--n >= 0)
            ((ElementCollection) items[n]).owner = this;
    }

    final void layout(ElementProcessor fs) {
        final LengthUnit u = fs.getLengthUnit();
        availableWidth = fs.getSize();
        margins.loadFrom(this, StyleConstants.tableMarginKeys);
        margins.copyFrom(fs.getPadding());

        usableWidth = availableWidth - margins.left
                - margins.right;
        // Margins wider than the available width would make the width negative, so it is clamped
        // to zero before column widths are derived from it.
        if (usableWidth < 0) usableWidth = 0;
        float avl = availableWidth;
        // table alignment
        switch (getInt(100663299)) {
            case 0:
                avl -= margins.left;
                break;
            case 2:
                avl -= margins.right;
                break;
            default:
                break;
        }
        // Example: with available width 500 and margins of 20 left and 30 right, usable width is
        // 450. With alignment 0 the reference width is 480, so widthPercent comes from 93.75.
        widthPercent = ArrayUtil.round(usableWidth / avl * 100);

        // table width, in percent
        if (isVisibleWithParent(100663298)) {
            int wp = getInt(100663298);
            float width = availableWidth * wp / 100;
            if ((width > 0) && (width <= usableWidth)) {
                usableWidth = width; // additional shrinkage requested
                widthPercent = wp;
            }
        }
        float colWidth = usableWidth;
        // Columns from the last down to index 1 get their rounded proportional share, and column 0
        // takes what remains, so the widths add up to usableWidth. Example: usable width 400 and
        // three equal sizes; if roundValue gives 133.3 for columns 2 and 1, column 0 gets 133.4.
        for (int i = columns.length; --i >= 0; ) {
            final Column col = columns[i];
            if (i > 0) {
                col.width = u.roundValue(usableWidth * col.size / totalColumnWidth);
                colWidth -= col.width;
            } else { // first column gets the rounding difference
                col.width = colWidth;
            }
        }
        // Now we iterate rows and set each cell's offset and spanned width
        final Object rowItems[] = rows.toArray();
        for (int i = 0, n = rows.size(); i < n; i++) {
            final LayoutCell[] cells = ((ElementCollection) rowItems[i]).getCells();
            float baseHeight = usableWidth;
            for (int j = cells.length; --j >= 0; ) {
                final LayoutCell cell = cells[j];
                // Reset the following:
                cell.firstIndex = -1;
                cell.hidden = false;

                // cell.rowIndex holds the cell's first column, set at the end of
                // distributeColumns, and stretch is the summed width of every column the cell
                // spans.
                float stretch = columns[cell.rowIndex].width;
                if (cell.width > 1) {
                    for (int k = cell.width; --k > 0; ) {
                        stretch += columns[cell.rowIndex + k].width;
                    }
                }
                // baseHeight is the usable width left after this cell and every cell after it in
                // the row. Example: with columns of 100, 150 and 150, and a row holding a
                // two-column cell followed by a one-column cell, stretch is 250 and 150 and
                // baseHeight is 0 and 250.
                baseHeight -= stretch;
                cell.baseHeight = baseHeight;
                cell.stretch = stretch;
            }
        }
    }

    /**
     * Descends only into children that are not splittable and have format type 12. An
     * AreaContainer adds rows directly, while a Picture recurses through processSection, so nested
     * pictures feed the same row list. Every child must be a Section, or the cast fails.
     */
    private void processChildren(ContainerElement child) {
        final Object[] children = child.getChildList().toArray();
        final int N = child.childCount();
        for (int i = 0; i < N; i++) {
            final Section sec = (Section) children[i];
            if (!sec.isSplittable() && (sec.getFormatType() == 12)) {
                if (sec instanceof AreaContainer) {
                    createRows((SortElement) ((AreaContainer) sec).getArea()); // Sortable container
                } else if (sec instanceof Picture) {
                    processSection((Picture) sec); // Nested picture
                }
            }
        }
    }

    /**
     * Rows are appended in the order header, body, footer, else. Header and footer only need to
     * exist, but the else part is visited only when this section itself has format type 12.
     */
    private void processSection(Picture section) {
        if (section.hasHeader())
            processChildren(section.getHeader());
        processChildren(section.getBody());
        if (section.hasFooter())
            processChildren(section.getFooter());
        if (section.hasElse() && (section.getFormatType() == 12))
            processChildren(section.getElse());
    }

    /**
     * Each non-splittable child of format type 13 becomes one row and must be a LeafNode. The row
     * goes both into the layout's shared list, which grows across every container visited, and
     * into this container's sortKeys, which holds only this container's rows in child order.
     */
    private void createRows(SortElement sortable) {
        final Vector vector = new Vector();
        final Object[] children = sortable.getItems().toArray();
        final int N = sortable.getItemCount();
        for (int i = 0; i < N; i++) {
            final StyledElement child = (StyledElement) children[i];
            if (child.isSplittable() || (child.getFormatType() != 13))
                continue;
            final ElementCollection cells =
                    new ElementCollection(this, (LeafNode) child);
            rows.add(cells);
            vector.add(cells);
        }
        final ElementCollection[] array =
                new ElementCollection[vector.size()];
        sortable.sortKeys = (ElementCollection[]) vector.toArray(array);
    }

    /**
     * Counts column breaks inside a range. The range is narrowed at each end by the equivalent of
     * 8 points, and START edges strictly inside it are counted, except that one within that
     * distance of the last counted edge merges with it. The edges must be sorted by position.
     * Example in points: the range 0..100 becomes 8..92, and START edges at 5, 20, 25 and 40 count
     * as 2.
     */
    private int countVisibleBreaks(final LengthUnit u, final Object edges[],
                                   final int count, float start, float end) {
        final float diff = u.fromPoints(8f);
        start += diff;
        end -= diff;

        int total = 0;
        Edge prev = null;
        for (int i = 0; i < count; i++) {
            Edge edge = (Edge) edges[i];
            if (edge.kind != Edge.KIND_START)
                continue;
            final float posn = edge.position;
            if ((posn <= start) || (posn >= end))
                continue;
            if ((prev == null)
                    || (edge.position - prev.position > diff)) { // There is a visible gap
                total++;
                prev = edge;
            }
        }
        return total;
    }

    /**
     * Works over all rows at once. It finds a default minimum width, sorts every cell's edges,
     * derives each cell's first column, span and trailing offset from the breaks around it, and
     * sizes the column array from a right-to-left pass. It then builds column bounds and alignment
     * types, converts sizes to percentages, and copies span percentages and alignment back onto
     * each cell.
     */
    private void distributeColumns(BaseOutputFormat fmt, LengthUnit u) {
        int columnCount = 0;
        final Object[] rowItems = rows.toArray();
        final int n = rows.size();
        int i = n, j;
        int minimum = 0; // largest total cell width of a row, default for cells without width
        while (--i >= 0) {
            final LayoutCell[] row = ((ElementCollection) rowItems[i]).getCells();
            int w = 0;
            j = row.length;
            while (--j >= 0)
                w += row[j].minWidth;
            if (minimum < w)
                minimum = w;
        }

        // Collect edges
        final ElementList edgeList = new ElementList();
        for (i = 0; i < n; i++) {
            final LayoutCell[] cells = ((ElementCollection) rowItems[i]).getCells();
            for (int k = 0; k < cells.length; k++) {
                final LayoutCell c = cells[k];
                // preferredWidth serves as the cell's left position on the shared axis, and its
                // right end lies minWidth further on.
                edgeList.add(new Edge(c, Edge.KIND_START, c.preferredWidth));
                edgeList.add(new Edge(c, Edge.KIND_END, c.preferredWidth + c.minWidth));
            }
        }
        edgeList.sort(); // The only sorting routine we need for the entire class

        final Object[] edges = edgeList.toArray();
        final int count = edgeList.size();

        for (i = 0; i < count; i++) {
            Edge edge = (Edge) edges[i];
            final LayoutCell cell = edge.cell;
            // Cells without a positive minWidth take the row-wide default computed above.
            if (cell.minWidth <= 0)
                cell.minWidth = minimum;
            switch (edge.kind) {
                case Edge.KIND_START:
                    final float start = cell.preferredWidth;
                    final float end = start + cell.minWidth;
                    // Breaks before the left position give the first column, breaks inside the
                    // extent plus one give the span, and breaks after the right end give how many
                    // columns follow the cell.
                    cell.start = countVisibleBreaks(u, edges, count, 0, start);
                    cell.width = 1 + countVisibleBreaks(u, edges, count, start, end);
                    cell.offset = countVisibleBreaks(u, edges, count, end, Float.MAX_VALUE);

                    // cell.start becomes the larger of its own break count and the columns already
                    // reached by earlier edges, and columnCount follows it upward.
                    if (columnCount < cell.start)
                        columnCount = cell.start;
                    else
                        cell.start = columnCount;
                    break;
                case Edge.KIND_END:
                    j = cell.start + cell.width;
                    if (j > columnCount)
                        columnCount = j;
            } // switch
        } // for

        // Right-to-left pass over the sorted edges, where j holds the largest number of columns
        // needed so far. A START edge raises j to its span plus offset. An END edge either raises
        // j to the cell's offset or lifts that offset up to j. The final j is the column count.
        j = 0;
        int k = count;
        while (--k >= 0) {
            Edge edge = (Edge) edges[k];
            final LayoutCell cell = edge.cell;
            switch (edge.kind) {
                case Edge.KIND_START:
                    int m = cell.width + cell.offset;
                    if (j < m)
                        j = m;
                    break;
                case Edge.KIND_END:
                    if (j < cell.offset)
                        j = cell.offset;
                    else
                        cell.offset = j;
            }
        }

        columns = new Column[j];
        totalColumnWidth = 0;
        float bound = 0;
        // Each column starts where the previous one ended. It ends at the farthest right end of
        // any cell whose last spanned column it is, measured as that cell's first column start
        // plus its minWidth. Example: a one-column cell of minWidth 100 and a two-column cell of
        // minWidth 150, both starting in column 0, give sizes 100 and 50.
        for (i = 0; i < columns.length; i++) {
            Column col = new Column();
            columns[i] = col;
            col.start = bound;
            col.end = 0f;
            col.alignType = 0;

            for (k = 0; k < n; k++) {
                final LayoutCell[] row =
                        ((ElementCollection) rowItems[k]).getCells();
                int m = row.length;
                while (--m >= 0) {
                    LayoutCell cell = row[m];
                    j = cell.start + cell.width;

                    if (!(cell.start <= i && i < j))
                        continue;
                    if (i == j - 1) {
                        final float end = columns[cell.start].start + cell.minWidth;
                        if (col.end < end)
                            col.end = end;
                    }
                    // A cell raises its column's type only to a higher rank in typePriority, and
                    // only when its row has more than one cell, so single-cell rows never set a
                    // column's alignment.
                    if (typePriority[col.alignType] < typePriority[cell.alignment]) {
                        if (row.length > 1)
                            col.alignType = cell.alignment;
                    }
                } // while
            } // for k
            col.size = col.end - col.start;
            totalColumnWidth += col.size;
            bound = col.end;
        }

        // Compute the column percentages and sum them up by alignment type
        int justifiedCount = 0, iueCount = 0;
        float totalJustifiedPercent = 0f, totalIuePercent = 0f;
        i = columns.length;
        while (--i >= 0) {
            final Column col = columns[i];
            col.percent = col.size / totalColumnWidth * 100f;
            switch (col.alignType) {
                case 1:
                    justifiedCount++;
                    totalJustifiedPercent += col.percent;
                    break;
                case 3:
                    iueCount++;
                    totalIuePercent += col.percent;
            }
        }
        // With fmt.priority, each type-3 column becomes type 1 at 1 percent, and the justified
        // columns are scaled to share the rest, so both types together keep their combined
        // percentage. Example: justified 40 and 20 plus two type-3 columns of 10 give a total of
        // 78. The justified columns become 52 and 26 and the others 1 each, still 80. If the total
        // is not positive, or there is no justified column, nothing changes.
        if (iueCount > 0) {
            if (fmt.priority) {
                final float total = totalJustifiedPercent + totalIuePercent - iueCount;
                if (total > 0 && justifiedCount > 0) {
                    float remaining = total;
                    i = columns.length;
                    while (--i >= 0) {
                        final Column col = columns[i];
                        switch (col.alignType) {
                            case 1:
                                // The loop runs from the highest index down, so the type 1 column
                                // with the lowest index receives the remaining percentage.
                                if (--justifiedCount > 0) {
                                    col.percent = total * col.percent / totalJustifiedPercent;
                                    remaining -= col.percent;
                                } else // last justified gets the rounding difference
                                    col.percent = remaining;
                                break;
                            case 3:
                                col.alignType = 1;
                                col.percent = 1f;
                        }
                    }
                }
            } else {
                // Without priority, the percentages stay as they are and every type 0 and type 3
                // column becomes type 1; type 2 columns keep their type in both branches.
                i = columns.length;
                while (--i >= 0) {
                    final Column col = columns[i];
                    switch (col.alignType) {
                        case 0:
                        case 3:
                            col.alignType = 1;
                    }
                }
            }
        }

        for (i = 0; i < n; i++) {
            Column lastMode;
            float lastPercent;
            final LayoutCell[] row = ((ElementCollection) rowItems[i]).getCells();
            j = row.length - 1;
            while (j >= 0) {
                final LayoutCell cell = row[j--];
                // Among the spanned columns, the one ranked highest by LayoutCell.ALIGNMENT_ORDER
                // decides the cell's alignment, and the leftmost wins ties. The spanned
                // percentages are summed: columns of 25.0 and 12.5 give 37.5, which goes through
                // ArrayUtil.round with 1.
                int m = cell.rowIndex = cell.start;
                lastMode = columns[m];
                lastPercent = lastMode.percent;

                if (cell.width > 1) {
                    k = cell.width;
                    while ((--k) > 0) {
                        final Column nextColumn = columns[1 + m++];
                        if (LayoutCell.ALIGNMENT_ORDER[lastMode.alignType]
                                < LayoutCell.ALIGNMENT_ORDER[nextColumn.alignType]) {
                            lastMode = nextColumn;
                        }
                        lastPercent += nextColumn.percent;
                    }
                }
                cell.alignment = lastMode.alignType;
                cell.fraction = ArrayUtil.round(lastPercent, 1);
            }

        }
    } // distributeColumns

    /**
     * Returns the layout's own list rather than a copy, so changes made through it change the rows
     * that layout walks.
     */
    public ElementList getRows() {
        return rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Not null after construction: distributeColumns always assigns an array, possibly empty, and
     * the public constructor dereferences the array it is given.
     */
    public Column[] getColumns() {
        return columns;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public Bounds getMargins() {
        return margins;
    }

    /**
     * Set by layout from the processor's size; zero before the first layout.
     */
    public float getAvailableWidth() {
        return availableWidth;
    }

    public float getUsableWidth() {
        return usableWidth;
    }

    public int getWidthPercent() {
        return widthPercent;
    }

//-------------------------------  NESTED -------------------------------------  

    private static final class Edge implements Comparable {

        /**
         * The two edge kinds mark the left and the right end of a cell's extent on the shared
         * axis.
         */
        final static int KIND_START = 0;
        final static int KIND_END = 1;

        LayoutCell cell;
        int kind;
        float position;

        Edge(LayoutCell cell, int kind, float posn) {
            this.cell = cell;
            this.kind = kind;
            position = posn;
        }

        /**
         * Orders edges by position, but the difference is truncated to int, so positions less than
         * one unit apart, such as 10.2 and 10.9, compare as equal.
         */
        public int compareTo(Object obj) {
            final Edge that = (Edge) obj;
            return (int) (this.position - that.position);
        }
    }

}
