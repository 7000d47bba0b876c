/*
 * Notifier that delegates its evaluation to a wrapped ConditionEvaluator, which must also be a
 * Section because the constructor casts it for the superclass. Each method checks whether this
 * notifier's format type differs from the current block's kind and that block accepts it. If so,
 * it creates a temporary step block, makes it current in a new scope, delegates to the inner
 * evaluator, and then leaves the scope and releases the block. The init and finish queries, when
 * present, run before and after the delegation.
 */
package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Section;

final class WrappedExpression extends OutputNotifier
{
    private ConditionEvaluator inner;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

    WrappedExpression(XmlGeneratorBase generator, ConditionEvaluator expr)
    {
        super(generator, (Section) expr);
        this.inner = expr;
    }

    @Override
    public boolean matchesElement(GenContext context, ElementNode current) throws GeneratorException
    {
        BlockProcessor data = context.currentBlock;
        int kind = getFormatType();

        boolean result;

        // Three cases: a temporary step block is pushed for a different accepted kind, the node is
        // entered as its own scope, or the current scope is used as it is.
        if (kind != data.getBlockKind() && data.accepts(kind))
        {
            BlockProcessor temp = createStepFor(context, data);

            context.enterScope();
            context.setBlock(temp);
            // The node is switched in after the temporary block becomes current, so the inner
            // evaluator sees both.
            context.switchElement(current, true);

            if (outputChecker != null)
            {
                // A nonzero index decides at once: positive means true and negative means false.
                // Zero falls through to the inner evaluator. An early answer skips the init and
                // finish queries.
                int list = evaluateIndex(context);
                if (list != 0)
                {
                    context.leaveScope();
                    temp.release();
                    // The scope and the temporary block are cleaned up before the early return as
                    // well.
                    return list > 0;
                }
            }

            if (initQuery != null)
            {
                applyInit(context);
            }

            result = inner.evaluateSingle(context);

            if (finishQuery != null)
            {
                applyFinish(context);
            }

            context.leaveScope();
            temp.release();
        }
        else if (context.enterElement(current))
        {
            if (outputChecker != null)
            {
                int list = evaluateIndex(context);
                if (list != 0)
                {
                    context.leaveScope();
                    return list > 0;
                }
            }

            if (initQuery != null)
            {
                applyInit(context);
            }

            result = inner.evaluateSingle(context);

            if (finishQuery != null)
            {
                applyFinish(context);
            }

            context.leaveScope();
        }
        else
        {
            // Nothing was pushed on this path, so no leaveScope is needed on either return.
            if (outputChecker != null)
            {
                int remoteTable = evaluateIndex(context);
                if (remoteTable != 0)
                {
                    return remoteTable > 0;
                }
            }

            if (initQuery != null)
            {
                applyInit(context);
            }

            result = inner.evaluateSingle(context);

            if (finishQuery != null)
            {
                applyFinish(context);
            }
        }

        return result;
    }

    @Override
    public boolean matchesElementWith(GenContext context, ElementNode current, boolean wrapped) throws GeneratorException
    {
        if (hasAttributes())
        {
            // Attributes force the wrapped mode, whatever the caller passed.
            wrapped = true;
        }

        boolean result = false;

        boolean pushed = context.enterElement(current);

        if (initQuery != null)
        {
            applyInit(context);
        }

        BlockProcessor data = context.currentBlock;
        int kind = getFormatType();

        if (kind != data.getBlockKind() && data.accepts(kind))
        {
            BlockProcessor temp = createStepFor(context, data);
            context.enterScope();
            context.setBlock(temp);

            temp.onStart();

            if (inner.evaluate(context, wrapped))
            {
                result = true;
                // Once the inner evaluator has produced output, the temporary block is finished
                // unwrapped.
                wrapped = false;
            }

            // The result is true if either the inner evaluator or the finishing of the temporary
            // block reports output.
            if (temp.finish(wrapped))
            {
                result = true;
            }

            context.leaveScope();

            temp.release();
        }
        else
        {
            result = inner.evaluate(context, wrapped);
        }

        // Attributes are evaluated only when something matched.
        if (result && hasAttributes())
        {
            evaluateAttributes(context, false);
        }

        if (finishQuery != null)
        {
            applyFinish(context);
        }

        // The scope is left only if enterElement pushed one at the start, after the finish query
        // has run inside it.
        if (pushed)
        {
            context.leaveScope();
        }

        return result;
    }

    @Override
    public int computeValue(GenContext context) throws GeneratorException
    {
        // The init query runs before the block check. Unlike matchesElement, no node is entered
        // here.
        if (initQuery != null)
        {
            applyInit(context);
        }

        BlockProcessor parent = context.currentBlock;
        int count;

        int kind = getFormatType();
        if (kind != parent.getBlockKind() && parent.accepts(kind))
        {
            BlockProcessor temp = createStepFor(context, parent);

            context.enterScope();
            context.setBlock(temp);
            // onBegin and onEnd bracket the inner count on the temporary block before it is
            // released.
            temp.onBegin();

            count = inner.count(context);

            temp.onEnd();
            context.leaveScope();
            temp.release();
        }
        else
        {
            count = inner.count(context);
        }

        if (finishQuery != null)
        {
            applyFinish(context);
        }

        return count;
    }
}
