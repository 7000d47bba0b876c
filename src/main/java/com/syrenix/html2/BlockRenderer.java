/*
 * Base for the handlers that take parsed HTML events and turn them into generator blocks. Each one
 * holds the shared HtmlTagHandler, its ElementImageBuilder output, a BlockProcessor container and
 * that container's LengthUnit. Subclasses override addText and the tag methods. By default text is
 * dropped and tags are passed up the parent chain, so a tag the current handler ignores reaches
 * the nearest ancestor that handles it. beginBlock and endBlock must bracket one block's events:
 * the first makes this renderer the container's context, and the second puts the earlier context
 * back.
 */
package com.syrenix.html2;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.ElementImageBuilder;
import com.syrenix.util.LengthUnit;
import com.syrenix.model.ContextHolder;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public abstract class BlockRenderer extends ContextHolder
{
    protected BlockRenderer parent = null;
    protected HtmlTagHandler converter;
    protected ElementImageBuilder output;
    protected InlineTextState textState;
    protected BlockProcessor container;
    protected LengthUnit layout;

    /**
     * Root renderer: writes into the document's current parent block and gets a fresh
     * InlineTextState of its own.
     */
    BlockRenderer(HtmlTagHandler converter)
    {
        this.converter = converter;
        this.output = converter.context;
        this.textState = new InlineTextState(converter);
        container = converter.document.getParentBlock();
        layout = container.getLengthUnit();
        setContext(container.getContext());
    }

    /**
     * Child renderer: opens a child block of the parent's container with the given separator and
     * shares the caller's text state, so inline formatting carries over into the child block.
     */
    BlockRenderer(BlockRenderer parent, int separator, InlineTextState textState)
    {
        this.parent = parent;
        this.converter = parent.converter;
        this.output = converter.context;
        this.textState = textState;
        container = parent.container.childBlock(separator);
        layout = container.getLengthUnit();
        setContext(parent);
    }

    /**
     * Light renderer for handlers that only record or forward events: container and textState stay
     * null, and layout is taken from the parent.
     */
    BlockRenderer(BlockRenderer parent)
    {
        this.parent = parent;
        this.converter = parent.converter;
        this.output = converter.context;
        layout = parent.layout;
        setContext(parent);
    }

    BlockRenderer(HtmlTagHandler converter, BlockProcessor container)
    {
        this.converter = converter;
        this.output = converter.context;
        this.textState = new InlineTextState(converter);
        this.container = container;
        this.layout = container.getLengthUnit();
        setContext(container.getContext());
    }

    /**
     * Must come before any events of the block; GeneratorException from onBegin is dropped, so a
     * failed begin does not stop parsing.
     */
    protected void beginBlock(boolean attachContext)
    {
        container.setContext(this);
        if (attachContext) {
            try {
                container.onBegin();
            }
            catch (GeneratorException e) {
            }
        }
    }

    /**
     * onEnd runs before the context is restored, so the block still sees this renderer as its
     * context while it closes.
     */
    protected void endBlock(boolean attachContext)
    {
        if (attachContext) {
            try {
                container.onEnd();
            }
            catch (GeneratorException e) {
            }
        }
        container.setContext(getContext());
    }

    protected void addText(char[] chars)
    {
    }

    protected void addStartTag(HTML.Tag tag, MutableAttributeSet attributes)
    {
        if (parent != null)
            parent.addStartTag(tag, attributes);
    }

    protected void addEndTag(HTML.Tag tag)
    {
        if (parent != null)
            parent.addEndTag(tag);
    }

    /**
     * An unknown tag that the converter reports as current is not forwarded any further.
     */
    protected void addEmptyTag(HTML.Tag tag, MutableAttributeSet attributes)
    {
        if (parent != null) {
            if (tag instanceof HTML.UnknownTag && converter.isCurrent(tag))
                return;
            parent.addEmptyTag(tag, attributes);
        }
    }
}
