/*
 * Lays out the groups of a SortElement's sortKeys as rows of cells, in three passes: matchAll only
 * tests whether a group matches, matchAllFlagged renders repeating content with prefix items, and
 * countMatches opens blocks and items and places each matching group's cells. hasPending marks an
 * open block whose suffix items, kept in pendingFormula, are still owed to the parent block. They
 * are flushed when an item of type 5 at level 10 reaches processSelected or accumulateFlags, or
 * when finish or onEnd runs. Items of type 4 at level 9 and type 5 at level 10 are also offered to
 * the parent block, which is cast to AbstractLayoutElement. Subclasses produce the actual output
 * through the abstract open, close, begin and finish callbacks.
 */
package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BaseElement;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.ParagraphBorder;
import com.syrenix.util.ElementList;

/**
 * This abstract class is used to generate element output in loop.
 *
 */
public abstract class ElementProcessor extends BlockProcessor
{
    /**
     * Layout this processor is attached to. attach must run before setSize, because setSize calls
     * layout on it again.
     */
    protected TableLayout activeSegment;

    /**
     * Group being rendered. It is set only while layoutItem renders a row and is null otherwise.
     */
    protected ElementCollection currentElement;

    /**
     * MODE_ values are what kindOf stores in pendingKind: type 4 gives MODE_FIRST, type 5 gives
     * MODE_SECOND, and any other type gives MODE_NONE.
     */
    public static final int MODE_NONE = 0;

    public static final int MODE_FIRST = 1;

    public static final int MODE_SECOND = 2;

    /**
     * Updated in accumulateFlags from the current item just before the superclass's
     * accumulateFlags runs.
     */
    protected int pendingKind;

    /**
     * Set when the first matching group of a SortElement emits the prefix items. While it is set,
     * the prefix items are not emitted again, and the suffix items wait in pendingFormula until a
     * closing item, finish or onEnd clears it.
     */
    private boolean hasPending;

    /**
     * Set when countMatches calls beginItem. The next accumulateFlags calls endItem and clears it,
     * so each beginItem is paired with exactly one endItem.
     */
    private boolean needsReset;

    /**
     * Suffix items of the last SortElement that matched. It can stay null when that SortElement
     * has none.
     */
    private ElementList pendingFormula;

    //-------------------------------------------------------------------------

    public ElementProcessor(BaseOutputFormat formatter)
    {
        super(formatter);
        pendingKind = MODE_NONE;
        hasPending = false;
        needsReset = false;
        pendingFormula = null;
        activeSegment = null;
        currentElement = null;
    }

    /**
     * Clears all pass state and returns this instance to definition.pageStack, so the caller must
     * not use it afterwards.
     */
    protected void release()
    {
        activeSegment = null;
        currentElement = null;
        pendingKind = MODE_NONE;
        hasPending = false;
        needsReset = false;
        pendingFormula = null;
        definition.pageStack.put(this);
    }

    public void attach(TableLayout segment)
    {
        activeSegment = segment;
        // The segment lays this processor out before the context is copied from it.
        activeSegment.layout(this);
        setContext(segment.getContext());
    }

    public void setSize(float size)
    {
        super.setSize(size);
        // A size change invalidates the layout, so the segment lays this processor out again.
        activeSegment.layout(this);
    }

    @Override
    public final int getBlockKind()
    {
        // Fixed block kind for this class. WrappedExpression compares a notifier's format type
        // against it to decide whether to push a temporary step block.
        return 4;
    }

    @Override
    final boolean isEnabled(OutputNotifier item)
    {
        return item.getFormatType() == 12;
    }

    @Override
    final boolean processElements(ContainerElement item) throws GeneratorException
    {
        // For type 4 at level 9 and type 5 at level 10, the parent block is asked first, and the
        // superclass runs only when the parent returns false. Any other item goes straight to the
        // superclass.
        switch (item.getType())
        {
            case 4:
                if (item.getLevel() == 9)
                {
                    AbstractLayoutElement block = (AbstractLayoutElement) this.parentBlock;
                    return block.processElements(item) || super
                        .processElements(item);
                }

                break;

            case 5:
                if (item.getLevel() == 10)
                {
                    AbstractLayoutElement block = (AbstractLayoutElement) this.parentBlock;
                    return block.processElements(item) || super
                        .processElements(item);
                }

                break;
        }

        return super.processElements(item);
    }

    @Override
    final boolean processSelected(ContainerElement item, boolean flag) throws GeneratorException
    {
        boolean result = false;

        // Unlike processElements, every handler here runs, and the result is true if any of them
        // handled the item.
        if (item.getType() == 4 && item.getLevel() == 9)
        {
            AbstractLayoutElement block = (AbstractLayoutElement) this.parentBlock;

            if (block.processSelected(item, flag))
            {
                result = true;
            }
        }

        if (super.processSelected(item, flag))
        {
            result = true;
        }

        if (item.getType() == 5
            && item.getLevel() == 10)
        {
            // The pending suffix items are emitted before the parent sees the closing item, and
            // hasPending is cleared even when there are none.
            if (hasPending)
            {
                if (pendingFormula != null)
                {
                    AbstractLayoutElement block = (AbstractLayoutElement) this.parentBlock;

                    if (block.processChildren(pendingFormula, flag))
                    {
                        result = true;
                    }
                }

                hasPending = false;
            }

            AbstractLayoutElement block = (AbstractLayoutElement) this.parentBlock;

            if (block.processSelected(item, flag))
            {
                result = true;
            }
        }

        return result;
    }

    @Override
    final int accumulateFlags(ContainerElement item) throws GeneratorException
    {
        // The result is the bitwise OR of the flags from the parent block, when it is asked, and
        // from the superclass.
        int result = 0;

        if (item.getType() == 4 && item.getLevel() == 9)
        {
            AbstractLayoutElement block = (AbstractLayoutElement) this.parentBlock;

            result |= block.accumulateFlags(item);
        }

        pendingKind = kindOf(item);
        result |= super.accumulateFlags(item);

        // Closes the item that countMatches opened with beginItem.
        if (needsReset)
        {
            endItem();
            needsReset = false;
        }

        if (item.getType() == 5 && item.getLevel() == 10)
        {
            if (hasPending)
            {
                // Pairs with the openBlock call in countMatches, then lets the parent count the
                // suffix items before it counts the closing item itself.
                closeBlock();

                if (pendingFormula != null)
                {
                    AbstractLayoutElement block = (AbstractLayoutElement) this.parentBlock;

                    block.countChildren(pendingFormula);
                }

                hasPending = false;
            }

            AbstractLayoutElement block = (AbstractLayoutElement) this.parentBlock;

            result |= block.accumulateFlags(item);
        }

        return result;
    }

    /**
     * Returns true at the first group that has a bound node and at least one matching cell; later
     * groups are not examined.
     */
    final boolean matchAll(SortElement sort) throws GeneratorException
    {
        for (ElementCollection group : sort.sortKeys)
        {
            ElementNode candidate;
            if ((candidate = group.resolveBinding(session)) != null &&
                matches(group, candidate))
            {
                return true;
            }
        }

        return false;
    }

    final boolean matchAllFlagged(SortElement sort, boolean flag) throws GeneratorException
    {
        boolean result = false;

        for (ElementCollection group : sort.sortKeys)
        {
            ElementNode candidate = group.resolveBinding(session);
            if (candidate == null)
            {
                continue;
            }

            // The session level is 0 while a group is being matched and 1 afterwards, whether or
            // not the group matched.
            session.level = 0;

            if (matches(group, candidate))
            {
                session.level = 1;

                if (!hasPending)
                {
                    if (sort.prefixItems != null)
                    {
                        AbstractLayoutElement block = (AbstractLayoutElement) this.parentBlock;

                        block.processChildren(sort.prefixItems, flag);
                    }

                    hasPending = true;
                }

                AbstractElementExpression descriptor =
                    group.element.getContent();

                // Only repeating content renders in this pass. Each of the group's cells is
                // rendered inside the scope of the group's node.
                if (descriptor.repeating)
                {
                    boolean entered = session.enterElement(candidate);

                    if (descriptor.hasAttributes())
                    {
                        descriptor.evaluateAttributes(session, false);
                    }

                    LayoutCell[] pendingSlots = group.getCells();

                    for (int j = 0; j < pendingSlots.length; ++j)
                    {
                        renderSlot(pendingSlots[j]);
                    }

                    if (entered)
                    {
                        session.leaveScope();
                    }
                }

                // Every group is visited; the result is true if any matched, and the suffix items
                // are recorded for the later flush.
                pendingFormula = sort.suffixItems;
                result = true;
            }
            else
            {
                session.level = 1;
            }
        }

        return result;
    }

    /**
     * Counterpart of matchAllFlagged for the layout pass, with the session level set to 2 after
     * matching. It returns 3 if any group matched and 0 otherwise.
     */
    final int countMatches(SortElement sort) throws GeneratorException
    {
        int result = 0;

        for (ElementCollection group : sort.sortKeys)
        {
            ElementNode candidate = group.resolveBinding(session);
            if (candidate == null)
            {
                continue;
            }

            session.level = 0;

            if (matches(group, candidate))
            {
                session.level = 2;

                if (!hasPending)
                {
                    if (sort.prefixItems != null)
                    {
                        AbstractLayoutElement block = (AbstractLayoutElement) this.parentBlock;

                        block.countChildren(sort.prefixItems);
                    }

                    // openBlock runs once per pending block; the matching closeBlock comes from
                    // accumulateFlags or onEnd.
                    openBlock();
                    hasPending = true;
                }

                if (!needsReset)
                {
                    beginItem();
                    needsReset = true;
                }

                // Every matching group becomes one laid-out row.
                layoutItem(group, candidate);
                result = 3;
            }
            else
            {
                session.level = 2;
            }
        }

        // Suffix items are recorded only when at least one group matched, so an earlier pending
        // list is not replaced otherwise.
        if (result != 0)
        {
            pendingFormula = sort.suffixItems;
        }

        return result;
    }

    private int kindOf(ContainerElement item)
    {
        switch (item.getType())
        {
            case 4:
                return MODE_FIRST;

            case 5:
                return MODE_SECOND;

            default:
                return MODE_NONE;
        }
    }

    //-------------------------------------------------------------------------
    // Implementations for TableLayout item processing

    /**
     * Check if any cell of the group matches the given element
     *
     * @param item                 The process element
     * @param element              The context DOM element
     * @return True if a cell is matched, false otherwise
     * @throws GeneratorException If the generation fails
     */
    private boolean matches(ElementCollection item, ElementNode element) throws GeneratorException
    {
        boolean result = false;

        // The cells are evaluated with the candidate node as context, and evaluation stops at the
        // first cell that matches.
        boolean entered = session.enterElement(element);

        LayoutCell[] slots = item.getCells();

        for (int j = 0; j < slots.length; ++j)
        {
            if (evaluateSlot(slots[j]))
            {
                result = true;
                break;
            }
        }

        // The scope is left only if enterElement reported that it pushed one.
        if (entered)
        {
            session.leaveScope();
        }

        return result;
    }

    /**
     * Render an individual sort item by using the specified DOM element
     *
     * @param item                 The process element
     * @param element              The context DOM element
     * @throws GeneratorException If the generation fails
     */
    private void layoutItem(ElementCollection item, ElementNode element)
        throws GeneratorException
    {
        // Cells whose node resolves to null are merged into the nearest non-empty cell before
        // them; any empty cells at the start go to the first non-empty cell. Example: for cells
        // A(empty), B(node), C(empty), D(node), B gets firstIndex 0 and lastIndex 2, D spans only
        // itself, and beginElement receives 2. The group must have at least one cell.
        boolean entered = session.enterElement(element);

        LayoutCell[] slots = item.getCells();
        int extent = slots.length;
        int count = 0;
        int rangeStart = -1;
        int counter = 0;

        LayoutCell leadingSlot = slots[0];
        ElementNode leadingNode;

        // Pre-scan for the first non-empty cell. When slot 0 is empty, the range is opened at 0 so
        // that the found cell also covers the empty cells before it.
        if ((leadingNode = leadingSlot.resolveNode(session)) == null)
        {
            leadingSlot.merged = false;
            rangeStart = 0;

            while (++counter < extent)
            {
                leadingSlot = slots[counter];
                if ((leadingNode = leadingSlot.resolveNode(session)) != null)
                {
                    break;
                }

                leadingSlot.merged = false;
            }
        }

        for (;;)
        {
            LayoutCell trailingSlot = null;
            ElementNode trailingNode = null;

            // Scans forward to the next non-empty cell. Each empty cell on the way is unmarked,
            // and a range is opened at the leading cell's index if none is open yet.
            while (++counter < extent)
            {
                trailingSlot = slots[counter];
                if ((trailingNode = trailingSlot.resolveNode(session)) != null)
                {
                    break;
                }

                trailingSlot.merged = false;
                if (rangeStart < 0)
                {
                    // counter - 1 is the index of the cell just before the first empty one, which
                    // for an adjacent run is the leading cell. A(node) followed by B(empty) gives
                    // A the span 0..1.
                    rangeStart = counter - 1;
                }

                trailingSlot = null;
            }

            // Record the range of cells covered by this cell together with the empty ones
            if (rangeStart >= 0)
            {
                int rangeEnd = counter - 1;
                if (leadingSlot.firstIndex != rangeStart ||
                    leadingSlot.lastIndex != rangeEnd)
                {
                    leadingSlot.firstIndex = rangeStart;
                    leadingSlot.lastIndex = rangeEnd;
                    // Clearing hidden on a span change has the cell laid out again; renderSlotAt
                    // sets hidden back to true after rendering.
                    leadingSlot.hidden = false;
                }

                rangeStart = -1;
            }
            else if (leadingSlot.firstIndex >= 0)
            {
                // -1 marks a cell that spans only itself. A dropped range is laid out again.
                leadingSlot.firstIndex = -1;
                leadingSlot.hidden = false;
            }

            // count ends as the number of non-empty cells in the row.
            ++count;
            leadingSlot.merged = true;
            // Temporarily store the matched node for the rendering pass
            leadingSlot.node = leadingNode;

            // No non-empty cell is left, so the whole row renders now. The loop's only exit is the
            // return below.
            if (trailingSlot == null)
            {
                this.currentElement = item;

                beginElement(item, count);

                HyperTarget[] aliases = item.element.selectResults(session);
                if (aliases != null)
                {
                    // Hyperlink targets selected for the group are rendered before the cells and
                    // their nested content after them.
                    config.renderContent(this, aliases);
                    HyperTarget.markAll(aliases);
                }

                int k = 0;
                for (int i = 0; i < extent; ++i)
                {
                    LayoutCell slot = slots[i];

                    if (slot.merged)
                    {
                        // k counts only merged cells, so the indexes passed to beginSlot are
                        // compacted: 0 and 1 for B and D in the example above.
                        renderSlotAt(slot, k++, slot.node);
                        // The stored node is dropped once rendered, so the cell does not keep it.
                        slot.node = null;
                    }
                }

                if (aliases != null)
                {
                    config.renderNested(this, aliases);
                }

                finishElement();

                this.currentElement = null;

                if (entered)
                {
                    session.leaveScope();
                }

                return;
            }

            leadingSlot = trailingSlot;
            leadingNode = trailingNode;
        }
    }

    private boolean evaluateSlot(LayoutCell slot)
        throws GeneratorException
    {
        boolean result = false;

        AbstractElementExpression descriptor =
            ((ContentProvider) slot.getElement()).getContent();

        // When the descriptor finds no context node, the result stays false and no block is
        // created.
        ElementNode context = descriptor.matchElement(session);

        if (context != null)
        {
            AbstractLayoutElement block =
                session.createIteratorBlock(this);

            // The descriptor's limit chooses the runner: the iterator block itself for 2, a node
            // block renderer for 3 and 20, or a created step for 4, 5 and 6. Any other value
            // leaves the result false.
            int kind = descriptor.getLimit();

            switch (kind)
            {
                case 2:
                    result = block.runAction(descriptor, context);
                    break;

                case 3:
                case 20:
                {
                    AbstractBlockRenderer renderer =
                        session.createNodeBlock(block);

                    result = renderer.runAction(descriptor, context);
                    renderer.release();
                }

                break;

                case 4:
                case 5:
                case 6:
                {
                    BlockProcessor proxy =
                        descriptor.createStep(session, kind, block);

                    result = proxy.runAction(descriptor, context);
                    proxy.release();
                }

                break;
            }

            // The iterator block and any helper created for it are released on every path through
            // this branch.
            block.release();
        }

        return result;
    }

    private void renderSlot(LayoutCell slot) throws GeneratorException
    {
        ContentProvider c = (ContentProvider) slot.getElement();
        AbstractElementExpression descriptor = c.getContent();

        // Only repeating content is rendered in the flagged pass.
        if (descriptor.repeating == false)
        {
            return;
        }

        ElementNode context = descriptor.matchElement(session);

        if (context == null)
        {
            return;
        }

        setContext(slot.getElement());

        AbstractLayoutElement block = session.createIteratorBlock(this);
        block.onStart();

        int kind = descriptor.getLimit();

        switch (kind)
        {
            case 2:
                block.runActionFlagged(descriptor, context, false);
                break;

            case 3:
            case 20:
            {
                session.enterScope();
                session.setBlock(block);

                AbstractBlockRenderer renderer =
                    session.createNodeBlock(block);

                // For kinds 3 and 20, the renderer first tests the context at session level 0 and
                // renders only if the test succeeds. The level is 1 afterwards either way.
                session.level = 0;
                if (renderer.runAction(descriptor, context))
                {
                    session.level = 1;
                    block.setContext(descriptor.element);
                    renderer.onStart();
                    renderer.runActionFlagged(descriptor, context, false);
                    renderer.finish(false);
                }
                else
                {
                    session.level = 1;
                }

                renderer.release();

                // Closes the scope opened before the node block renderer was created, after the
                // renderer is released.
                session.leaveScope();
            }

            break;

            case 4:
            case 5:
            case 6:
            {
                BlockProcessor proxy = descriptor.createStep(session, kind,
                    block);

                proxy.onStart();
                proxy.runActionFlagged(descriptor, context, false);
                proxy.finish(false);
                proxy.release();
            }

            break;
        }

        block.finish(false);
        block.release();
    }

    private void renderSlotAt(LayoutCell slot, int index, ElementNode context) throws GeneratorException
    {
        int result = 0;

        BaseElement source = (BaseElement) slot.getElement();
        AbstractElementExpression descriptor =
            ((ContentProvider) source).getContent();

        int kind = descriptor.getLimit();

        // A paragraph border with its side on is announced to the slot as kind 3
        int slotKind = kind == 2 && source.getKind() == 14 &&
            ((ParagraphBorder) source).isBorderSideOn() ? 3 : kind;

        setContext(source);
        beginSlot(slot, index, slotKind);

        AbstractLayoutElement block = session.createIteratorBlock(this);
        // The iterator block is sized to the width the subclass reports for the cell.
        block.setSize(measureWidth());
        block.onBegin();

        switch (kind)
        {
            case 2:
                result = block.runActionValue(descriptor, context);
                break;

            case 3:
            case 20:
            {
                session.enterScope();
                session.setBlock(block);

                AbstractBlockRenderer renderer =
                    session.createNodeBlock(block);

                session.level = 0;
                if (renderer.runAction(descriptor, context))
                {
                    // Same test-then-render sequence as renderSlot, but at session level 2 and
                    // with a value result. The block is opened around the renderer.
                    session.level = 2;
                    block.setContext(descriptor.element);

                    block.open();
                    renderer.onBegin();
                    result = renderer.runActionValue(descriptor, context);
                    renderer.onEnd();
                    block.close();
                }
                else
                {
                    session.level = 2;
                }

                renderer.release();

                session.leaveScope();
            }

            break;

            case 4:
            case 5:
            case 6:
            {
                BlockProcessor proxy = descriptor.createStep(session, kind,
                    block);

                proxy.onBegin();
                result = proxy.runActionValue(descriptor, context);
                proxy.onEnd();
                proxy.release();
            }

            break;
        }

        block.onEnd();
        block.release();

        // onSkip runs unless both low bits of the result are set: 3 skips nothing, while 1, 2 or 0
        // calls onSkip.
        if ((result & 3) != 3)
        {
            onSkip();
        }

        finishSlot();
        // Marks the cell as laid out; layoutItem clears this only when the cell's span changes.
        slot.hidden = true;
    }

    //-------------------------------------------------------------------------

    /**
     * Close the pending block and process the pending suffix items
     *
     * @param flag The wrapper flag
     * @throws GeneratorException If an error raised.
     */
    final boolean finish(boolean flag) throws GeneratorException
    {
        // Returns true only when the parent block reports processing the suffix items. With
        // nothing pending, it returns false and changes nothing.
        boolean result = false;

        if (hasPending)
        {
            if (pendingFormula != null)
            {
                AbstractLayoutElement block = (AbstractLayoutElement) this.parentBlock;

                result = block.processChildren(pendingFormula, flag);
            }

            hasPending = false;
        }

        return result;
    }

    /**
     * Close the pending block and count the pending suffix items
     */
    public final void onEnd() throws GeneratorException
    {
        // Same closing step as the branch in accumulateFlags for type 5 at level 10, for when no
        // closing item arrives.
        if (hasPending)
        {
            closeBlock();

            if (pendingFormula != null)
            {
                AbstractLayoutElement block = (AbstractLayoutElement) this.parentBlock;

                block.countChildren(pendingFormula);
            }

            hasPending = false;
        }
    }

    /**
     * Called at most once per pending block, from countMatches.
     */
    public abstract void openBlock();

    /**
     * Called from accumulateFlags or onEnd while a block is pending.
     */
    public abstract void closeBlock();

    /**
     * Opened by countMatches and closed by endItem in the next accumulateFlags.
     */
    public abstract void beginItem();

    public abstract void endItem();

    /**
     * maxCols receives the number of non-empty cells in the row.
     */
    public abstract void beginElement(ElementCollection element, int maxCols);

    public abstract void finishElement();

    /**
     * k is the compacted index of the cell in the row, and kind is the descriptor limit, reported
     * as 3 for a paragraph border whose side is on.
     */
    public abstract void beginSlot(LayoutCell slot, int k, int kind);

    public abstract void finishSlot();

    /**
     * Called from renderSlotAt when the cell's result lacks either of its two low bits; the
     * default does nothing.
     */
    public void onSkip() { }

    /**
     * Width given to the iterator block of each cell that renderSlotAt renders.
     */
    public abstract float measureWidth();
}
