/*
 * A repeating step block that selects a list of items, pushes an iterator over them and runs the
 * primary sections per item, with optional alternate, fallback and otherwise sections around that
 * loop. When the parent processor accepts a different block kind, a new processor is created for
 * the step and released at the end; otherwise the parent's processor is reused. matchesElement
 * stops at the first item that gives output. matchesElementWith uses conditionMask bits and a
 * commit flag to choose between processSelected and processElements, and computeValue ORs flag
 * results while advancing engine progress per item. An optional step FlexQuery is evaluated before
 * each item's sections.
 */
package com.syrenix.generator.element;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Picture;
import com.syrenix.util.Messages;

/**
 * A step block that iterates over the items supplied by its step
 * expression. If a FlexQuery expression is specified, it is evaluated
 * for each item before the item's sections are processed.
 */
final class QueryStepBlock extends ConditionalBlock {

    /**
     * Used both when compiling the step expression and when wrapping its runtime
     * FlexQueryException.
     */
    private static final String STEP_ERROR_CONTEXT = "at Step Expression";

    private NodeState expression;
    /**
     * True when there is a step query or primary sections; the item loops run only when it is set.
     */
    private boolean hasQuery;
    /**
     * Ends the per-item loops after the first item with output in the processSelected branches of
     * matchesElementWith and in computeValue.
     */
    private boolean stopOnFirst;

    private FlexQuery flexQuery = null; // flexQuery expression, if any

    QueryStepBlock(XmlGeneratorBase engine, NodeState expression) {
        super(engine, (Picture) expression);
        this.expression = expression;
    }

    /**
     * Calls super.initialize before source and primaryStyle are read below.
     */
    protected void initialize() throws GeneratorException {
        super.initialize();

        // Compiled only for a non-empty step expression; otherwise flexQuery stays null and items
        // are iterated without evaluation.
        if(Messages.isNotEmpty( source.getStepExpr()))
            flexQuery = compileExpression(source.getStepExpr(), STEP_ERROR_CONTEXT);

        this.hasQuery = flexQuery != null || primaryStyle != null;

        this.stopOnFirst = source.isUntilFirstOutput();

        // processSelected routes content with this flag through runRuleFlagged instead of runRule.
        this.repeating = true; // block must support repeat
    }

    /**
     * Called after each advance; a FlexQueryException is rewrapped as GeneratorException with the
     * step context.
     */
    private void applyQuery(GenContext ctx) throws GeneratorException {
        try {
            ctx.evaluateObject(flexQuery);
        }
        catch(FlexQueryException e) {
            throw new GeneratorException(e,source, STEP_ERROR_CONTEXT);
        }
    }

    /**
     * Advances through items until one yields output from the primary sections, then rewinds the
     * cursor and returns true. An exhausted scan also rewinds; with hasQuery false nothing is
     * scanned and false is returned.
     */
    private boolean scanMatches(GenContext ctx, StockIterator it, BlockProcessor exec)
                                                               throws GeneratorException {
        if(hasQuery) {
            if(flexQuery != null) {
                while( (it.advance()) != null) {
                    applyQuery(ctx);
                    if(exec.processElements(primaryStyle)) {
                        it.resetCursor();
                        return true;
                    }
                }
            }
            else {
                while( (it.advance()) != null) {
                    if(exec.processElements(primaryStyle)) {
                        it.resetCursor();
                        return true;
                    }
                }
            }
            it.resetCursor();
        }
        return false;
    }

    public boolean matchesElement(GenContext ctx, ElementNode en) throws GeneratorException {
        // first gates the matching leaveScope on every exit from this method.
        boolean first = ctx.enterElement(en);

        if(outputChecker != null) {
            // A nonzero checker result decides the outcome without iterating: positive means
            // output, negative none, so -1 returns false.
            int n = evaluateIndex(ctx);
            if(n != 0) {
                if(first)
                    ctx.leaveScope();
                return n>0;
            }
        }

        boolean ok = false;

        final BlockProcessor parentExec = ctx.currentBlock;

        final int kind = getFormatType();

        BlockProcessor exec;

        // A new processor is created only when the step's kind differs from the current block's
        // and the current block accepts it; both branches open the scope closed after populate.
        if(kind != parentExec.getBlockKind() && parentExec.accepts(kind)) {
            exec = createStepFor(ctx, parentExec);
            ctx.enterScope();
            ctx.setBlock(exec);
        }
        else {
            ctx.enterScope();
            exec = parentExec;
        }

        // The iterator is pushed before its items are set, and the init query runs with it in
        // place.
        StockIterator it = expression.createContext(ctx);
        ctx.pushIterator(it);
        it.setItems( expression.selectItems(ctx));

        if(initQuery != null)
            applyInit(ctx);

        // Deferred mode tries alternate sections first, then fallback; items are scanned only when
        // neither gave output.
        if(deferred)
            ok = (matchesFirst(exec)  && exec.processElements(alternateStyle)) ||
                (matchesSecond(exec) && exec.processElements(fallbackStyle));

        if(!ok)
            ok = scanMatches(ctx, it, exec);

        // Only a processor created here is released; a reused parent processor is left alone.
        if(exec != parentExec)
            exec.release();

        it.populate();

        ctx.leaveScope();

        // Otherwise sections run under the parent processor after the step scope is closed, and
        // only when nothing earlier produced output.
        if(!ok && matchesThird(parentExec))
            ok = parentExec.processElements(otherwiseStyle);

        if(finishQuery != null)
            applyFinish(ctx);

        if(first)
            ctx.leaveScope();
        return ok;
    }

    public boolean matchesElementWith(GenContext ctx, ElementNode en, boolean commit) throws GeneratorException {
        // commit means output is still wanted; it is forced on by attributes and cleared as soon
        // as any part produces output.
        if(hasAttributes())
            commit = true;

        boolean ok = false;

        final boolean first = ctx.enterElement(en);

        final BlockProcessor parentExec = ctx.currentBlock;

        final int kind = getFormatType();

        BlockProcessor exec;

        if(kind != parentExec.getBlockKind() && parentExec.accepts(kind)) {
            exec = createStepFor(ctx, parentExec);
            ctx.enterScope();
            ctx.setBlock(exec);
            exec.onStart();
        }
        else {
            ctx.enterScope();
            exec = parentExec;
        }

        StockIterator it = expression.createContext(ctx);
        ctx.pushIterator(it);
        it.setItems( expression.selectItems(ctx));

        if(initQuery != null)
            applyInit(ctx);

        if(hasQuery) {
            // flag is the required argument for processSelected: set by commit or by any
            // conditionMask bit other than 1, so mask 6 gives true even without commit. It is
            // cleared after the first outputting item.
            boolean flag = commit || (conditionMask & ~1)!=0;

            if(flexQuery != null) {
                // Bit 1 selects processSelected per item; without it, items run at level 0 through
                // processElements until the first output.
                if((conditionMask & 1)!=0) {
                    while( (it.advance() ) != null) {
                        applyQuery(ctx);
                        if(exec.processSelected(primaryStyle, flag)) {
                            ok = true;
                            commit = false;
                            flag = false;
                            if(stopOnFirst) break;
                        }
                    }
                }
                else {
                    ctx.level = 0;

                    while( (it.advance()) != null) {
                        applyQuery(ctx);
                        if(exec.processElements(primaryStyle)) {
                            ok = true;
                            commit = false;
                            break;
                        }
                    }
                    ctx.level = 1;
                }
            }
            else {
                if((conditionMask & 1)!=0) {
                    while( (it.advance() ) != null) {
                        if(exec.processSelected(primaryStyle, flag)) {
                            ok = true;
                            commit = false;
                            flag = false;
                            if(stopOnFirst) break;
                        }
                    }
                }
                else {
                    ctx.level = 0;

                    while( (it.advance()) != null) {
                        if(exec.processElements(primaryStyle)) {
                            ok = true;
                            commit = false;
                            break;
                        }
                    }
                    ctx.level = 1;
                }
            }

            it.resetCursor();
            // Progress grows by the full item count after the loop, even when it stopped early.
            ctx.getEngine().addProgressWork(it.getNumItems());
        }

        // Bit 2 runs alternate sections through processSelected when items gave output or the
        // block is deferred; without the bit they run only in deferred commit mode, at level 0.
        if( (conditionMask & 2)!=0) {
            if( (ok || deferred) && matchesFirst(exec) && exec.processSelected(alternateStyle, commit)) {
                ok = true;
                commit = false;
            }
        }
        else if(commit && alternateStyle != null && deferred) {
            ctx.level = 0;
            if(matchesFirst(exec) && exec.processElements(alternateStyle))  {
                ok = true;
                commit = false;
            }

            ctx.level = 1;
        }

        // Bit 4 handles fallback sections the same way.
        if( (conditionMask & 4)!=0) {
            if( (ok || deferred) && matchesSecond(exec) && exec.processSelected(fallbackStyle, commit)) {
                ok = true;
                commit = false;
            }
        }
        else if(commit && fallbackStyle != null && deferred) {
            ctx.level = 0;
            if(matchesSecond(exec) && exec.processElements(fallbackStyle))  {
                ok = true;
                commit = false;
            }

            ctx.level = 1;
        }

        if(exec != parentExec) {
            // finish receives the commit state; a true result counts as output and ends commit
            // mode.
            if(exec.finish(commit)) {
                ok = true;
                commit = false;
            }

            exec.release();
        }

        it.populate();

        ctx.leaveScope();

        // Bit 8 selects processSelected for otherwise sections; without it they run only while
        // commit is still set. Both paths use the parent processor.
        if(!ok  && otherwiseStyle != null ) {
            if((conditionMask & 8)!=0)
                ok = matchesThird(parentExec) && parentExec.processSelected(otherwiseStyle, commit);
            else if(commit) {
                ctx.level = 0;
                ok= matchesThird(parentExec) && parentExec.processElements(otherwiseStyle);
                ctx.level = 1;
            }
        }

        // Attributes are evaluated only after some output.
        if(ok && hasAttributes())
            evaluateAttributes(ctx, false);

        if(finishQuery != null)
            applyFinish(ctx);

        if(first)
            ctx.leaveScope();

        return ok;
    }

    /**
     * Returns the OR of accumulateFlags results over alternate, primary, fallback and otherwise
     * sections; unlike the two match methods, it enters no element scope.
     */
    public int computeValue(GenContext ctx) throws GeneratorException {
        int flags = 0;

        final BlockProcessor parentExec = ctx.currentBlock;

        final int kind = getFormatType();

        BlockProcessor exec;

        if(kind != parentExec.getBlockKind() && parentExec.accepts(kind)) {
            exec = createStepFor(ctx, parentExec);
            ctx.enterScope();
            ctx.setBlock(exec);
            exec.onBegin();
        }
        else {
            ctx.enterScope();
            exec = parentExec;
        }

        StockIterator it = expression.createContext(ctx);
        ctx.pushIterator(it);
        it.setItems( expression.selectItems(ctx));

        if(initQuery != null)
            applyInit(ctx);

        boolean hasItems = this.hasQuery;

        // In non-deferred mode, alternate sections count only if scanMatches finds an item with
        // output; level ends at 2 either way, and a failed scan skips the item loop.
        if(matchesFirst(exec)) {
            if(deferred)
                flags |= exec.accumulateFlags(alternateStyle);
            else {
                ctx.level = 0;

                if(scanMatches(ctx, it, exec)) {
                    ctx.level = 2;
                    flags |= exec.accumulateFlags(alternateStyle);
                }
                else {
                    hasItems = false;
                    ctx.level = 2;
                }
            }
        }

        if(hasItems) { // if we have items to process
            // n tracks unprocessed items; each processed item adds 1 to progress and the rest are
            // added at once. Example: 10 items stopping after 3 add three single steps, then 7.
            int n = it.getNumItems();

            GeneratorEngine state = ctx.getEngine();

            if(flexQuery != null) {
                int fl;
                while( (it.advance()) != null) {
                    applyQuery(ctx);
                    flags |= (fl = exec.accumulateFlags(primaryStyle));
                    state.advanceProgress(1); // update progress for processed item
                    --n;
                    if(stopOnFirst && fl != 0) break;
                }

            }
            else {
                int fl;
                while( (it.advance()) != null) {
                    flags |= (fl = exec.accumulateFlags(primaryStyle));
                    state.advanceProgress(1); // update progress for processed item
                    --n;
                    if(stopOnFirst && fl != 0) break;
                }
            }

            if(n>0)
                state.advanceProgress(n); // account for the items not processed

            it.resetCursor(); // reset iterator to the start
        }

        // Fallback sections run when some flags were set or the block is deferred.
        if((flags != 0 || deferred) && matchesSecond(exec))
            flags |= exec.accumulateFlags(fallbackStyle);

        if(exec != parentExec) {
            exec.onEnd();
            exec.release();
        }

        it.populate();
        ctx.leaveScope();

        // Otherwise sections run with the parent processor only when no flags were set.
        if(flags == 0 && matchesThird(parentExec))
            flags|=parentExec.accumulateFlags(otherwiseStyle);

        if(finishQuery != null)
            applyFinish(ctx);

        return flags;
    }
}
