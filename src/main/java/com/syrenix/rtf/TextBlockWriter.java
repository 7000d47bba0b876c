package com.syrenix.rtf;

import com.syrenix.generator.element.AbstractLayoutElement;
import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.GenContext;

/**
 * Executes layout commands that allow views to arrange content within their child
 * source.
 */
public final class TextBlockWriter extends AbstractLayoutElement
{
    private RtfGenerator generator;
    private RtfState paragraph;
    private boolean restartBlock;

    public TextBlockWriter(RtfText context)
    {
        super(context);
    }

    /**
     * Attaches this controller to the specified context.
     */
    protected void attach(GenContext context, BlockProcessor config)
    {
        super.attach(context, config);

        // The output state is captured once here; later changes to the generator's output are not
        // seen.
        generator = (RtfGenerator) this.config;
        paragraph = generator.output;
        restartBlock = false;
    }

    /**
     * Ends this formatter's current text activity.
     */
    public void onEnd()
    {
        // Only a top-level writer, one without parentBlock, flushes the output.
        if( parentBlock == null )
            paragraph.flush( session );
    }

    /**
     * Starts a new block at the current location, if required.
     */
    void ensureBlock()
    {
        // A new block is begun after open() marks the writer dirty, or when none is current.
        if( restartBlock || paragraph.currentBlock == null )
        {
            paragraph.beginBlock( session, this );
            restartBlock = false;
        }
    }

    /**
     * Raises the line height to this element's configured value and marks
     * the block as needing a restart.
     */
    public void open()
    {
        // Marks the block dirty so the next ensureBlock starts a new one.
        paragraph.raiseLineHeight( getInt( 70254595 ) );
        restartBlock = true;
    }

    /**
     * Raises the pending space to this element's configured value.
     */
    public void close()
    {
        paragraph.raisePendingSpace( getInt( 70254596 ) );
    }

    /**
     * Starts an \par-delimited RTF section.
     */
    public int flush()
    {
        paragraph.beginParagraph( session, this );
        // Always returns 1, as does advanceBy.
        return 1;
    }

    protected int advanceBy(float offset)
    {
        // Fractional offsets are truncated to whole twips.
        paragraph.addLineSpacing( session, (int) offset );
        return 1;
    }

    protected float getCurrentPosition()
    {
        return paragraph.maxAscent;
    }

    protected void setPosition(float offset)
    {
        // Truncated to an int, so fractions are lost.
        paragraph.maxAscent = (int) offset;
    }

    /**
     * Raises the maximum ascent to the specified value.
     */
    public void setWidth(float height)
    {
        paragraph.raiseMaxAscent ((int) height);
    }

    /**
     * Records the specified height.
     */
    public void applySize(float height, boolean rebuild)
    {
        paragraph.recordHeight( ( int ) height, rebuild );
    }

    /**
     * Raises the line height to the specified value.
     */
    public void setHeightValue(float height)
    {
        paragraph.raiseLineHeight((int) height);
    }

    /**
     * Raises the pending space to the specified offset.
     */
    public void setOffset(float offset)
    {
        paragraph.raisePendingSpace((int) offset);
    }

    /**
     * Accumulates the specified offset and depth; a relative offset is
     * increased by 720 twips.
     */
    public void setBounds(boolean relative, float offset, float depth)
    {
        // A relative offset gets 720 twips added: 100 becomes 820.
        if( relative )
            offset = 720.0F + offset;
        paragraph.accumulate(offset, depth);
    }

    /**
     * Accumulates the negated offset and depth; a relative offset is
     * increased by 720 twips first.
     */
    public void setBoundsImpl(boolean relative, float borderWidth, float borderHeight)
    {
        // Mirrors setBounds: the same arguments give the negated values, so relative 100 becomes
        // -820 and the depth is negated too.
        if( relative )
            borderWidth = -(720.0F + borderWidth);
        else
            borderWidth = -borderWidth;
        paragraph.accumulate( borderWidth, -borderHeight );
    }
}
