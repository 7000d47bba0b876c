package com.syrenix.rtf;

import com.syrenix.element.Bounds;
import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.ElementCollection;
import com.syrenix.generator.element.ElementProcessor;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.LayoutCell;
import com.syrenix.generator.element.TableLayout;

/**
 * Controls the initialisation and layout of a single row of table cells.
 */
public final class TableRowWriter extends ElementProcessor
{
    /**
     * Set by attach(GenContext, BlockProcessor); the layout, bounds and output calls below all
     * depend on it, so that attach must run first.
     */
    private RtfGenerator generator;
    private BlockElement layout;
    /**
     * A single instance that ensurePending overwrites and returns on every call, so a caller
     * holding an earlier result sees it change.
     */
    private Bounds format       = new Bounds();

    public TableRowWriter(RtfText context)
    {
        super(context);
    }

    /**
     * Attaches this controller to the context of the rendering process.
     */
    protected void attach(GenContext context, BlockProcessor config)
    {
        super.attach(context, config);
        this.generator = (RtfGenerator) this.config;
    }

    /**
     * Attaches this controller to a row of table cells and initiates the rendering process.
     */
    public void attach(TableLayout layout)
    {
        // Wraps the row using generator, so this needs the context attach to have run already.
        this.layout = new BlockElement(generator, layout);
        super.attach(layout);
    }

    /**
     * Computes the bounds of this controller from the current output state
     * and the extents of the row layout.
     */
    protected Bounds ensurePending()
    {
        // With an output present, the bounds start from its totals, with top and bottom zeroed.
        // Otherwise they start from the inherited bounds. Either way the row's extents are added:
        // totalWidth 100 and maxWidth 50 give left 150.
        if( this.generator.output != null )
        {
            format.left = this.generator.output.totalWidth;
            format.right = this.generator.output.totalHeight;
            format.top = 0;
            format.bottom = 0;
        }
        else
            format.set( super.ensurePending() );

        format.left += layout.maxWidth;
        format.right += layout.maxHeight;
        return format;
    }

    /**
     * Switches the output to this controller's row layout.
     */
    public void openBlock()
    {
        this.generator.output.switchTo(session, layout);
    }

    public void closeBlock() {}

    public void beginItem()
    {
    }

    public void endItem()
    {
    }

    /**
     * Configures the controller's properties for the specified cell.
     */
    public void beginElement(ElementCollection children, int lastPos)
    {
        // The last argument is true only when pendingKind is 1.
        layout.openBorder(session, children, lastPos, pendingKind == 1);
    }

    public void finishElement()
    {
    }

    /**
     * Configures the controller's properties for a specific table column.
     */
    public void beginSlot(LayoutCell cell, int first, int last) {
        this.layout.getBorder().selectCell( first );
    }

    /**
     * Performs cleanup operations after a single column is rendered.
     */
    public void finishSlot()
    {
        this.layout.getBorder().endCell();
    }

    /**
     * Measures the current cell's width.
     */
    public float measureWidth()
    {
        return layout.getBorder().getCurrentCell().width;
    }

    /**
     * Performs special initialisation when skipping rows on the current page.
     */
    public void onSkip()
    {
        // A skipped row adds line spacing of zero.
        generator.output.addLineSpacing( session, 0 );
    }
}
