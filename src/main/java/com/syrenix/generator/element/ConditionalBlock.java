/*
 * Runs a picture element whose output comes from a primary container and up to three optional
 * containers (alternate, fallback and otherwise), each of which may be gated by an enabling
 * condition. initialize must run first: it copies the containers from the source, compiles one
 * query per usable optional container, and records in conditionMask which containers have an else
 * branch. The three entry points are matchesElement, matchesElementWith and computeValue. Each one
 * picks the block processor to use, tries the containers in a fixed order and releases any step
 * processor it created. Only after that release does it try the otherwise container on the
 * original block.
 */
package com.syrenix.generator.element;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.Picture;
import com.syrenix.element.ParamSettings;
import com.syrenix.element.TemplateImpl;

class ConditionalBlock extends OutputNotifier {
    protected Picture source;
    protected ContainerElement primaryStyle;
    protected ContainerElement alternateStyle;
    protected ContainerElement fallbackStyle;
    protected ContainerElement otherwiseStyle;

    private FlexQuery firstQuery = null;
    private FlexQuery secondQuery = null;
    private FlexQuery thirdQuery = null;
    /**
     * Copied from the source's isAlwaysProcHeaderFooter flag. When set, matchesElement tries
     * alternate and fallback before primary, and computeValue takes alternate flags without first
     * running the primary container.
     */
    protected boolean deferred;

    // bit 1: primary, 2: alternate, 4: fallback, 8: otherwise
    protected int conditionMask = 0;

    ConditionalBlock(XmlGeneratorBase generator, Picture source) {
        super(generator, source);
        this.source = source;
    }

    /**
     * conditionMask is cleared on every call, so bits from an earlier call never carry over. Bit 1
     * depends only on the primary container. The other bits, and the queries, are set only for
     * containers that are present and not splittable.
     */
    protected void initialize() throws GeneratorException {
        super.initialize();

        TemplateImpl template = context.template;

        primaryStyle = source.getBody();
        alternateStyle = source.getHeaderRaw();
        fallbackStyle = source.getFooterRaw();
        otherwiseStyle = source.getElseRaw();

        deferred = source.isAlwaysProcHeaderFooter();

        conditionMask = 0;

        if (hasElseBranch(primaryStyle)) {
            conditionMask |= 1;
        }

        if (alternateStyle != null && !alternateStyle.isSplittable()) {
            // If this returns null, the matching matches method treats the container as always
            // enabled.
            firstQuery = template.evaluateEnablingCondition((ParamSettings) alternateStyle);

            if (hasElseBranch(alternateStyle)) {
                conditionMask |= 2;
            }
        }

        if (fallbackStyle != null && !fallbackStyle.isSplittable()) {
            secondQuery = template.evaluateEnablingCondition((ParamSettings) fallbackStyle);

            if (hasElseBranch(fallbackStyle)) {
                conditionMask |= 4;
            }
        }

        if (otherwiseStyle != null && !otherwiseStyle.isSplittable()) {
            thirdQuery = template.evaluateEnablingCondition((ParamSettings) otherwiseStyle);

            if (hasElseBranch(otherwiseStyle)) {
                conditionMask |= 8;
            }
        }

        // Any else branch marks the block as repeating. With mask 0 the inherited flag is left as
        // the superclass set it.
        if (conditionMask != 0) {
            repeating = true;
        }
    }


    /**
     * Tests the condition against the session of the processor passed in. Callers pass the step
     * processor here, while matchesThird is called with the original block.
     */
    final boolean matchesFirst(BlockProcessor current)
            throws GeneratorException {

        return (alternateStyle != null && !alternateStyle.isSplittable()) &&
               (firstQuery == null ||
                current.session.checkEnabled(firstQuery, alternateStyle));
    }

    final boolean matchesSecond(BlockProcessor current)
            throws GeneratorException {

        return (fallbackStyle != null && !fallbackStyle.isSplittable()) &&
               (secondQuery == null ||
                current.session.checkEnabled(secondQuery, fallbackStyle));
    }

    final boolean matchesThird(BlockProcessor current)
            throws GeneratorException {

        return (otherwiseStyle != null && !otherwiseStyle.isSplittable()) &&
               (thirdQuery == null ||
                current.session.checkEnabled(thirdQuery, otherwiseStyle));
    }


    /**
     * Returns true when some container produced output. A nonzero evaluateIndex result decides the
     * answer at once: positive gives true and negative gives false. The element scope is left
     * first, and the init and finish queries are skipped.
     */
    public boolean matchesElement(GenContext context, ElementNode element)
            throws GeneratorException {

        boolean matched = false;
        boolean entered = context.enterElement(element);

        if (outputChecker != null) {
            int result = evaluateIndex(context);

            if (result != 0) {
                if (entered) {
                    context.leaveScope();
                }
                return result > 0;
            }
        }

        if (initQuery != null) {
            applyInit(context);
        }

        BlockProcessor current = context.currentBlock;
        BlockProcessor active;
        int kind = getFormatType();

        // A separate step processor is created only when the kind differs from the current
        // block's kind and the current block accepts it. It is installed in a new scope, then
        // released and left before the otherwise style runs.
        if (kind != current.getBlockKind() && current.accepts(kind)) {
            active = createStepFor(context, current);
            context.enterScope();
            context.setBlock(active);
        }
        else {
            active = current;
        }

        // Fallback is tried only if alternate is disabled or produces nothing. A success from
        // either one skips the primary container.
        if (deferred) {
            matched = (matchesFirst(active) && active.processElements(alternateStyle)) ||
                (matchesSecond(active) && active.processElements(fallbackStyle));
        }

        if (!matched) {
            matched = active.processElements(primaryStyle);
        }
        
        // Releasing and leaving here, before the otherwise container runs, means that container is
        // processed by the original block outside the step scope.
        if (active != current) {
            active.release();
            context.leaveScope();
        }

        if (!matched) {
            matched = matchesThird(current) && current.processElements(otherwiseStyle);
        }

        if (finishQuery != null) {
            applyFinish(context);
        }

        if (entered) {
            context.leaveScope();
        }

        return matched;
    }

    /**
     * needProcessing is forced on when the element has attributes. It is cleared as soon as any
     * container succeeds, so later processSelected calls receive false and the branches that need
     * it are skipped.
     */
    public boolean matchesElementWith(
            GenContext context,
            ElementNode element,
            boolean needProcessing
    ) throws GeneratorException {

        if (hasAttributes()) {
            needProcessing = true;
        }

        boolean processed = false;
        boolean entered = context.enterElement(element);

        if (initQuery != null) {
            applyInit(context);
        }

        BlockProcessor current = context.currentBlock;
        BlockProcessor active;
        int kind = getFormatType();

        if (kind != current.getBlockKind() && current.accepts(kind)) {
            active = createStepFor(context, current);
            context.enterScope();
            context.setBlock(active);
            active.onStart();
        }
        else {
            active = current;
        }

        // Example: with mask 4 and needProcessing false, 4 & ~1 = 4, so analyzing is true. With
        // mask 1, 1 & ~1 = 0, so analyzing equals needProcessing.
        boolean analyzing = needProcessing || (conditionMask & ~1) != 0;

        if ((conditionMask & 1) != 0) {
            if (active.processSelected(primaryStyle, analyzing)) {
                processed = true;
                needProcessing = false;
            }
        }
        else if (analyzing) {
            // Each plain processElements pass in this method runs with level 0, and level is set
            // to 1 afterwards.
            context.level = 0;
            if (active.processElements(primaryStyle)) {
                processed = true;
                needProcessing = false;
            }
            context.level = 1;
        }

        if ((conditionMask & 2) != 0) {
            // The alternate container's else branch is consulted only after an earlier success, or
            // when deferred is set.
            if (processed || deferred) {
                if (matchesFirst(active) &&
                        active.processSelected(alternateStyle, needProcessing)) {
                    processed = true;
                    needProcessing = false;
                }
            }
        }
        else if (needProcessing && alternateStyle != null && deferred) {
            context.level = 0;
            if (matchesFirst(active)) {
                if (active.processElements(alternateStyle)) {
                    processed = true;
                    needProcessing = false;
                }
            }
            context.level = 1;
        }

        if ((conditionMask & 4) != 0) {
            if (processed || deferred) {
                if (matchesSecond(active) &&
                        active.processSelected(fallbackStyle, needProcessing)) {
                    processed = true;
                    needProcessing = false;
                }
            }
        }
        else if (needProcessing && fallbackStyle != null && deferred) {
            context.level = 0;
            if (matchesSecond(active)) {
                if (active.processElements(fallbackStyle)) {
                    processed = true;
                    needProcessing = false;
                }
            }
            context.level = 1;
        }

        // finish on the step processor may still report output, which counts as success before the
        // otherwise container is considered.
        if (active != current) {
            if (active.finish(needProcessing)) {
                processed = true;
                needProcessing = false;
            }
            active.release();
            context.leaveScope();
        }

        // Reached only when nothing above succeeded. The otherwise container runs on the original
        // block.
        if (!processed && otherwiseStyle != null) {
            if ((conditionMask & 8) != 0) {
                processed = matchesThird(current) &&
                    current.processSelected(otherwiseStyle, needProcessing);
            }
            else if (needProcessing) {
                context.level = 0;
                processed = matchesThird(current) &&
                    current.processElements(otherwiseStyle);
                context.level = 1;
            }
        }

        // Attributes are evaluated only when some container produced output.
        if (processed && hasAttributes()) {
            evaluateAttributes(context, false);
        }

        if (finishQuery != null) {
            applyFinish(context);
        }

        if (entered) {
            context.leaveScope();
        }

        return processed;
    }


    /**
     * ORs together the flags reported by the containers. A result of zero is what lets the
     * otherwise container contribute at the end.
     */
    public int computeValue(GenContext context) throws GeneratorException {
        int flags = 0;

        if (initQuery != null) {
            applyInit(context);
        }

        BlockProcessor current = context.currentBlock;
        BlockProcessor active;
        int kind = getFormatType();

        if (kind != current.getBlockKind() && current.accepts(kind)) {
            active = createStepFor(context, current);
            context.enterScope();
            context.setBlock(active);
            active.onBegin();
        }
        else {
            active = current;
        }

        // Example: deferred off, matchesFirst true and processElements(primary) false gives
        // altFallback false. Neither the alternate nor the primary flags are added, so flags is
        // still 0 after this block.
        boolean altFallback = true;

        if (matchesFirst(active)) {
            if (deferred) {
                flags |= active.accumulateFlags(alternateStyle);
            }
            else {
                context.level = 0;
                if (active.processElements(primaryStyle)) {
                    context.level = 2;
                    flags |= active.accumulateFlags(alternateStyle);
                }
                else {
                    altFallback = false;
                    context.level = 2;
                }
            }
        }

        if (altFallback) {
            flags |= active.accumulateFlags(primaryStyle);
        }

        // With deferred off and flags still 0, the fallback container is skipped even when its
        // condition holds.
        if ((flags!= 0 || deferred) && matchesSecond(active)) {
            flags |= active.accumulateFlags(fallbackStyle);
        }

        // onEnd pairs with the onBegin call made when the step processor was installed.
        if (active != current) {
            active.onEnd();
            active.release();
            context.leaveScope();
        }

        // The otherwise container runs on the original block, and only when no earlier container
        // set a flag.
        if (flags == 0 && matchesThird(current)) {
            flags |= current.accumulateFlags(otherwiseStyle);
        }

        if (finishQuery != null) {
            applyFinish(context);
        }

        return flags;
    }
}
