/*
 * Holds the counters of one section-block run and exposes them to FlexQuery expressions. create
 * takes an instance from the engine's shared listCache, or builds one when the cache is empty,
 * raises the context node's reference count and links the parent block. recycle releases that
 * node, clears every field and pushes the instance back to the cache. BlockProcessor writes the
 * counters directly while it walks sections, and registerFlexQueryMembers publishes read-only
 * getters for them.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMSectionBlock;
import com.syrenix.util.ArrayUtil;

/**
 * State of a section block being executed, exposed to FlexQuery expressions.
 * Instances are pooled and reused.
 */
public final class ExecutionSectionBlock implements GOMSectionBlock {

    /**
     * Holds the counted reference taken in create; recycle releases it.
     */
    private ElementNode context = null;
    ExecutionSectionBlock parent = null; // parent Section Execution Block

    /**
     * processSelected and accumulateFlags also raise this for sections that produced output.
     */
    int executedSections = 0; // sections executed without producing output
    int outputSections = 0; // sections that produced output

    /**
     * Private, so instances only come from create.
     */
    private ExecutionSectionBlock() {}

    static ExecutionSectionBlock create(ExecutionSectionBlock parent, ElementNode en) {

        // A null pop means the cache is empty; a popped instance already had its fields cleared by
        // recycle.
        ExecutionSectionBlock ctx = (ExecutionSectionBlock)GeneratorEngine.listCache.pop();
        if(ctx == null)
            ctx = new ExecutionSectionBlock();

        // keep the context element referenced while this block uses it
        en.refCount++; 

        ctx.context = en;
        ctx.parent = parent;
        return ctx;
    }

    /**
     * Pairs with one create: it releases the node reference taken there and returns this object to
     * the shared cache, so the caller must not use it afterwards.
     */
    void recycle() {
        context.release();
        context = null;
        parent = null;
        // Counters are zeroed here so a reused instance starts from 0.
        executedSections = 0;
        outputSections = 0;
        GeneratorEngine.listCache.push(this);
    }

    public GOMElement getContextElement() {
        return context;
    }

    public GOMSectionBlock getParentBlock() {
        return parent;
    }

    public int getExecutedSectionCount() {
        return executedSections;
    }

    public int getOutputSectionCount() {
        return outputSections;
    }

    /**
     * Registers getters under the section block type; each one casts its target to
     * ExecutionSectionBlock, so they only work on objects of this class.
     */
    static void registerFlexQueryMembers(FunctionRegistry reg) {

        reg.register(GeneratorConstants.SECTION_BLOCK, GOMSectionBlock.CLASS,
                    new PropertyDescriptor[] {

                        new PropertyDescriptor("contextElement", GOMElement.CLASS, 
                            new PropertyGetter() {
                                public Object getValue(EvalContext qri, Object qro) throws SyreNixException {
                                    return ((ExecutionSectionBlock)qro).context;
                                }
                            }
                        ),

                        new PropertyDescriptor("parentBlock", GOMSectionBlock.CLASS, 
                            new PropertyGetter() {
                                public Object getValue(EvalContext qri, Object qro) throws SyreNixException {
                                    return ((ExecutionSectionBlock)qro).parent;
                                }
                            }
                        ),

                        new PropertyDescriptor("execSecCount", FlexQueryTypes.INTEGER_CLASS, 
                            new PropertyGetter() {
                                public Object getValue(EvalContext qri, Object qro) throws SyreNixException {
                                    // Counts are boxed through ArrayUtil.toInteger to match the
                                    // INTEGER property type.
                                    return ArrayUtil.toInteger(((ExecutionSectionBlock)qro).executedSections);
                                }
                            }
                        ),

                        new PropertyDescriptor("execSecNone", FlexQueryTypes.BOOLEAN_CLASS, 
                            new PropertyGetter() {
                                public Object getValue(EvalContext qri, Object qro) throws SyreNixException {
                                    // True when the count is 0; for example it reads true before
                                    // any section has been counted.
                                    return ((ExecutionSectionBlock)qro).executedSections == 0 ? Boolean.TRUE : Boolean.FALSE;
                                }
                            }
                        ),

                        new PropertyDescriptor("outputSecCount", FlexQueryTypes.INTEGER_CLASS, 
                            new PropertyGetter() {
                                public Object getValue(EvalContext qri, Object qro) throws SyreNixException {
                                    return ArrayUtil.toInteger(((ExecutionSectionBlock)qro).outputSections);
                                }
                            }
                        ),

                        new PropertyDescriptor("outputSecNone", FlexQueryTypes.BOOLEAN_CLASS, 
                            new PropertyGetter() {
                                public Object getValue(EvalContext qri, Object qro) throws SyreNixException {
                                    return ((ExecutionSectionBlock)qro).outputSections == 0 ? Boolean.TRUE : Boolean.FALSE;
                                }
                            }
                        )
                    }
        );
    }
}
