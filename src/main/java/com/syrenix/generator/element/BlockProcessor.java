/*
 * Base of the block processors that run the child sections of a container element. attach binds an
 * instance to a GenContext, taking the engine, its length unit and the settings builder, and links
 * it to a parent block; getSize and hasExplicitSize fall back along that parent chain.
 * processElements, processSelected and accumulateFlags each open a scope, make this block current,
 * push a section block and walk the container's children in order. Each child is matched and then
 * run through runRule, runRuleFlagged or runRuleValue, which open their own nested scope.
 * Subclasses supply release, the block kind and the matching over SortElement.
 */
package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Bounds;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.Size;
import com.syrenix.util.LengthUnit;
import com.syrenix.model.ContextHolder;

/**
 * Base class of block processors. A block processor is attached to a
 * generation context and linked to its parent block processor; it runs
 * the sections of a container element within its own scope.
 */
public abstract class BlockProcessor extends ContextHolder {

    protected BaseOutputFormat definition;
    /**
     * Set by attach; every section method dereferences it, so attach must run before any of them.
     */
    protected GenContext session;
    protected XmlGeneratorBase engine;

    protected LengthUnit lengthUnit;
    protected BlockProcessor parentBlock = null;

    protected ElementImageBuilder config;
    /**
     * 0 means unset, so getSize and hasExplicitSize defer to the parent; setSize stores negative
     * values as 0.
     */
    private float size;             // requested size
    /**
     * Created lazily by ensurePending and kept across reuse; attach zeroes its four sides instead
     * of dropping it.
     */
    private Bounds pending = null;
    boolean dirty = false;

    boolean flagged = false;

    public BlockProcessor(BaseOutputFormat def) {
        this.definition = def;
    }

    /**
     * Attaches this block processor to the given context and parent block
     */
    protected void attach(GenContext ctx, BlockProcessor parent) {
        session = ctx;

        // engine and lengthUnit are read once here, so a later reassignment of the state's
        // lengthUnit field is not seen by this block.
        engine = ctx.state;
        lengthUnit = engine.lengthUnit;

        parentBlock = parent;
        config = ctx.getSettings();

        // Per-use state is reset so a processor can be attached again: size back to unset, pending
        // bounds zeroed, dirty cleared.
        size = 0;

        if(pending != null)
            pending.left = pending.right = pending.top = pending.bottom = 0;

        dirty = false;
    }

    protected abstract void release();

    /**
     * True if this block or any ancestor has a positive size; the recursion climbs parentBlock
     * until a sized block or the root is reached.
     */
    public boolean hasExplicitSize() {
        if(size > 0)
            return true;

        return parentBlock != null ? parentBlock.hasExplicitSize() : false;
    }

    /**
     * Returns size of this block/cell. If no size was set, the size
     * of the parent block or, without a parent, the configured width is returned.
     */
    public float getSize() {
        // Example: this block's size is 0 and the parent's is 120, so 120 is returned; if no block
        // up the chain is sized, the width of a settings object newly created by config is used.
        float sz = size;
        
        if(sz <= 0)
           sz = (parentBlock != null) ? parentBlock.getSize() : config.createImageSettings().width;

        return sz;
    }

    /**
     * Returns padding configured for the current block.
     */
    public float getPadding() {
        // Each call asks config for a new settings object and reads its height.
        return config.createImageSettings().height;
    }

    public Size getBounds() {
        // Both parts go through their getters, so the parent and config fallbacks apply to the
        // width.
        return new Size(getSize(), getPadding());
    }


    /**
     * Sets size of this block/cell.
     */
    public void setSize(float sz) {
        // Zero and negative values both store 0; for example setSize(-5) makes getSize use the
        // parent again.
        size = sz > 0 ? sz : 0;
    }

    /**
     * Creates the bounds on first use only; later calls return the same object.
     */
    protected Bounds ensurePending() {
        if(pending == null)
            pending = new Bounds();

        return pending;
    }

    /**
     * Retrieves kind of the block. The kind is assigned
     * by the respective block processor.
     */
    public abstract int getBlockKind();

    public final BlockProcessor getParentBlock() {
        return parentBlock;
    }

    /**
     * Finds nearest ancestor of the requested kind, or null if there is none.
     */
    public BlockProcessor findAncestor(int kind) {
        // The search starts at the parent, so this block itself never matches; when no ancestor
        // has the kind, the loop ends with t null.
        BlockProcessor t = parentBlock;
        while(t != null) {
            if(t.getBlockKind() == kind) // found
                return t;

            t = t.parentBlock;
        }

        return t;
    }

    /**
     * Retrieves kind of the parent block.
     */
    final int parentKind() {
        // A block without a parent reports kind 2.
        return parentBlock != null ? parentBlock.getBlockKind() : 2;
    }

    /**
     * Checks whether a child of the requested kind can be attached
     * to current processor.
     */
    boolean accepts(int kind) {
        // The default refuses every kind; when an override accepts one, QueryStepBlock builds a
        // nested step processor instead of reusing this one.
        return false;
    }

    /**
     * Creates a new child block processor of the requested kind.
     */ 
    public final BlockProcessor childBlock(int kind) {
        // The session creates the block and receives this processor as its parent.
        return session.createBlock(kind, this);
    }

    public final XmlGeneratorBase getEngine() {
        return engine;
    }

    public final GenContext getSession() {
        return session;
    }

    public final ElementImageBuilder getConfig() {
        return config;
    }

    public final LengthUnit getLengthUnit() {
        return lengthUnit;
    }

    void reset() {
    }

    /**
     * Runs children until the first one that produces output and returns true in that case. Each
     * child is cast to ContentProvider and its content to OutputNotifier; a matched section
     * without output counts as executed, and one with status 1 ends the scan even without output.
     */
    boolean processElements(ContainerElement cont) throws GeneratorException {

        boolean ok = false;

        // This scope is closed after the loop; runRule opens a further nested scope for each
        // section.
        session.enterScope();
        session.setBlock(this);

        ExecutionSectionBlock execSecCtx = session.pushSectionBlock();

        Object items[] = cont.getChildList().toArray();
        int n = cont.childCount();

        ElementNode el;
        OutputNotifier notif;

        for(int i = 0; i < n; i++) {
            // Errors queued by the engine are rethrown before each section and once more after the
            // scope is left.
            engine.throwPendingErrors();

            notif = (OutputNotifier)((ContentProvider)items[i]).getContent();

            if(isEnabled(notif) && (el = notif.matchElement(session)) != null) {
                if(runRule(notif, el)) { // we have output
                    ok = true;
                    
                    // In this method an outputting section is counted only as output, not also as
                    // executed.
                    ++( execSecCtx.outputSections);

                    if(notif.filter != null) // apply rule filter, once matching
                        notif.applyFilter(session);

                    // Only one section may produce output here, unlike accumulateFlags, which
                    // continues while the status is 0.
                    break;
                }
                else {
                    ++( execSecCtx.executedSections);

                    if(notif.status == 1)
                        break;
                }
            }
        }

        session.leaveScope();
        engine.throwPendingErrors();

        return ok;
    }

    /**
     * Two-phase run. Up to and including the last repeating child, sections run in order:
     * repeating ones via runRuleFlagged with true, the others via runRule at session level 0.
     * Output clears required, and a nonzero status then ends the scan; a status of 1 without
     * output also ends it and clears required. If required is still set, the remaining children
     * run at level 0 until the first output, as in processElements.
     */
    boolean processSelected(ContainerElement cont, boolean required) throws GeneratorException {

        boolean ok = false;

        session.enterScope();
        session.setBlock(this);

        Object items[] = cont.getChildList().toArray();

        int n = cont.childCount();
        // l ends at the index of the last child whose content is repeating, or -1 if none, which
        // skips the first loop. Example: 5 children, last repeating one at index 2, so the first
        // loop covers 0..2 and the second, if still required, 3..4.
        int l = n;

        ContentProvider provider;

        // find the last repeating rule
        while(--l >= 0) {
            provider = (ContentProvider)items[l];
            if(provider.getContent().repeating)
                break;
        }

        ExecutionSectionBlock execSecCtx = session.pushSectionBlock();

        ElementNode el;
        OutputNotifier notif;

        boolean hasOutput;

        // Forward scanning up to the last repeating rule
        int k = 0;
        while(k <= l) {
            engine.throwPendingErrors();

            notif = (OutputNotifier)((ContentProvider)items[k++]).getContent();

            if(isEnabled(notif) && (el = notif.matchElement(session)) != null) {
                if(notif.repeating)
                    hasOutput = runRuleFlagged(notif, el, true);
                else {
                    // Level is set back to 1 afterwards, not to the value it had before.
                    session.level = 0;
                    hasOutput = runRule(notif, el);
                    session.level = 1;
                }

                // Here every matched section counts as executed, whether or not it produced
                // output.
                ++(execSecCtx.executedSections);

                if(hasOutput) {
                    ok = true;
                    // Any output removes the need for the tail loop below.
                    required = false;

                    ++( execSecCtx.outputSections);

                    if(notif.filter != null) // apply rule filter, once matching
                        notif.applyFilter(session);

                    if(notif.status != 0)
                        break;
                }
                else {
                    if(notif.status == 1) {
                        required = false;
                        break;
                    }
                }
            }
        } // iteration over sections

        // if still required, go on with the remaining sections
        if(required && k < n) {
            session.level = 0;

            do {
                engine.throwPendingErrors();

                notif = (OutputNotifier)((ContentProvider)items[k++]).getContent();

                if(isEnabled(notif) && (el = notif.matchElement(session)) != null) {
                    if(runRule(notif, el)) {
                        ok = true;
                        ++(execSecCtx.outputSections);
                        
                        if(notif.filter != null) // apply rule filter, once matching
                            notif.applyFilter(session);
                        
                        break;
                    }
                    else {
                        ++( execSecCtx.executedSections);

                        if(notif.status == 1)
                            break;
                    }
                }
            } while(k < n) ;

            session.level = 1;
        }

        session.leaveScope();
        engine.throwPendingErrors();

        return ok;
    }

    /**
     * ORs together the int results of runRuleValue for matched children; 0 means no output.
     * Example: two status-0 sections returning 1 and 4 give 5. A nonzero status stops after an
     * outputting section, and status 1 also stops after a silent one.
     */
    int accumulateFlags(ContainerElement cont) throws GeneratorException {

        int flags = 0;

        session.enterScope();
        session.setBlock(this);

        ExecutionSectionBlock execSecCtx = session.pushSectionBlock();

        Object items[] = cont.getChildList().toArray();
        int n = cont.childCount();

        ElementNode el;
        OutputNotifier notif;

        for(int i = 0; i < n; i++) {
            engine.throwPendingErrors();

            notif = (OutputNotifier)((ContentProvider)items[i]).getContent();

            if(isEnabled(notif) && (el = notif.matchElement(session)) != null) {
                int outputFlags = runRuleValue(notif, el);

                ++(execSecCtx.executedSections);

                if(outputFlags != 0) { // we have output
                    flags |= outputFlags;
                    ++(execSecCtx.outputSections);
                    
                    if(notif.filter != null) // apply rule filter, once matching
                        notif.applyFilter(session);

                    if(notif.status != 0)
                        break;
                }
                else {
                    if(notif.status == 1)
                        break;
                }
            }
        }

        session.leaveScope();
        engine.throwPendingErrors();

        return flags;
    }

    boolean isEnabled(OutputNotifier notif) {
        return true;
    }

    /**
     * Evaluates one section in a nested scope with this block as the session's current block; the
     * result is the section's matchesElement.
     */
    boolean runRule(OutputNotifier notif, ElementNode el) throws GeneratorException {
        session.enterScope();
        session.setBlock(this);

        boolean ok = notif.matchesElement(session, el);

        session.leaveScope();
        return ok;
    }

    boolean runRuleFlagged(OutputNotifier notif, ElementNode el, boolean flag) throws GeneratorException {
        session.enterScope();
        session.setBlock(this);

        boolean ok = notif.matchesElementWith(session, el, flag);

        session.leaveScope();
        return ok;
    }

    int runRuleValue(OutputNotifier notif, ElementNode el) throws GeneratorException {
        session.enterScope();
        session.setBlock(this);

        // Unlike runRule, the value form first sets the context to the section's element.
        setContext(notif.element);

        int n = notif.evaluateElement(session, el);

        session.leaveScope();
        return n;
    }

    abstract boolean matchAll(SortElement s) throws GeneratorException;
    abstract boolean matchAllFlagged(SortElement s, boolean accum) throws GeneratorException;
    abstract int countMatches(SortElement s) throws GeneratorException;

    /**
     * Same scope pattern as runRule for an element expression; setContext is applied here and in
     * runActionValue but not in runActionFlagged.
     */
    boolean runAction(AbstractElementExpression action, ElementNode el) throws GeneratorException {
        session.enterScope();
        session.setBlock(this);

        setContext(action.element);

        boolean ok = action.matchesElement(session, el);

        session.leaveScope();
        return ok;
    }

    boolean runActionFlagged(AbstractElementExpression action, ElementNode el, boolean flag) throws GeneratorException {
        session.enterScope();
        session.setBlock(this);

        boolean ok = action.matchesElementWith(session, el, flag);

        session.leaveScope();
        return ok;
    }

    int runActionValue(AbstractElementExpression action, ElementNode el) throws GeneratorException {
        session.enterScope();
        session.setBlock(this);

        setContext(action.element);

        int n = action.evaluateElement(session, el);

        session.leaveScope();
        return n;
    }

    /**
     * Evaluated in the caller's scope, without a nested scope or setting the block.
     */
    int countAction(AbstractElementExpression action) throws GeneratorException {
        return action.computeValue(session);
    }

    /**
     * Called when this block processor starts as a child block.
     */
    void onStart() throws GeneratorException {
    }

    /**
     * The default reports no output; QueryStepBlock.matchesElementWith passes its pending commit
     * state here before release and treats true as output.
     */
    boolean finish(boolean accumulate) throws GeneratorException { return false; }

    /**
     * onBegin and onEnd bracket QueryStepBlock.computeValue for a processor it created; both do
     * nothing here.
     */
    public void onBegin() throws GeneratorException {}

    public void onEnd() throws GeneratorException {}
}
