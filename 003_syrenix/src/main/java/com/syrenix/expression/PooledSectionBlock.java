/*
 * Records one application of a container element's children: the target element, the enclosing
 * block, how many child sections were executed and how many produced output. registerFunctions
 * exposes these values to the query language. Instances are drawn from a shared pool by create and
 * returned by recycle. Recycling clears every field, so a reused block starts with zero counts.
 */
package com.syrenix.expression;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMSectionBlock;
import com.syrenix.util.ArrayUtil;

public final class PooledSectionBlock implements GOMSectionBlock {
	private ElementContext contextElement = null;

	PooledSectionBlock parentBlock = null;

	int executedSectionCount = 0;

	int outputSectionCount = 0;

	private PooledSectionBlock() {
	}

	/**
	 * Takes a pooled block, or allocates one when the pool yields null. It increments the target
	 * element's block count before storing the element.
	 */
	static PooledSectionBlock create(PooledSectionBlock parentBlock,
			ElementContext targetElement) {
		PooledSectionBlock block = (PooledSectionBlock) EngineServices.sectionBlockPool
				.take();
		if (block == null)
			block = new PooledSectionBlock();
		targetElement.blockCount++;
		block.contextElement = targetElement;
		block.parentBlock = parentBlock;
		return block;
	}

	/**
	 * Releases the context element and clears all fields before giving the block back to the pool.
	 * After this call create may hand the same block out again, so the caller must not keep using
	 * it.
	 */
	void recycle() {
		contextElement.release();
		contextElement = null;
		parentBlock = null;
		executedSectionCount = 0;
		outputSectionCount = 0;
		EngineServices.sectionBlockPool.give(this);
	}

	public GOMElement getContextElement() {
		return contextElement;
	}

	public GOMSectionBlock getParentBlock() {
		return parentBlock;
	}

	public int getExecutedSectionCount() {
		return executedSectionCount;
	}

	public int getOutputSectionCount() {
		return outputSectionCount;
	}

	/**
	 * Registers six read-only properties for section blocks: the two references, the two counts as
	 * integers, and for each count a flag that is true when it is zero.
	 */
	static void registerFunctions(FunctionRegistry registry) {
		registry.register(DefinitionSet.SECTION_BLOCK, GOMSectionBlock.CLASS,
				new PropertyDescriptor[] {
						new PropertyDescriptor("contextElement", GOMElement.CLASS, new PropertyGetter() {
							@Override
							public Object getValue(EvalContext context,
									Object target) throws SyreNixException {
								return ((PooledSectionBlock) target).contextElement;
							}
						}),
						new PropertyDescriptor("parentBlock", GOMSectionBlock.CLASS, new PropertyGetter() {
							@Override
							public Object getValue(EvalContext context,
									Object target) throws SyreNixException {
								return ((PooledSectionBlock) target).parentBlock;
							}
						}),
						new PropertyDescriptor("execSecCount", FlexQueryTypes.INTEGER_CLASS,
								new PropertyGetter() {
							@Override
							public Object getValue(EvalContext context,
									Object target) throws SyreNixException {
								return ArrayUtil.toInteger(((PooledSectionBlock) target).executedSectionCount);
							}
						}),
						new PropertyDescriptor("execSecNone", FlexQueryTypes.BOOLEAN_CLASS,
								new PropertyGetter() {
							@Override
							public Object getValue(EvalContext context,
									Object target) throws SyreNixException {
								return ((PooledSectionBlock) target).executedSectionCount == 0 ? Boolean.TRUE
										: Boolean.FALSE;
							}
						}),
						new PropertyDescriptor("outputSecCount", FlexQueryTypes.INTEGER_CLASS,
								new PropertyGetter() {
							@Override
							public Object getValue(EvalContext context,
									Object target) throws SyreNixException {
								return ArrayUtil.toInteger(((PooledSectionBlock) target).outputSectionCount);
							}
						}),
						new PropertyDescriptor("outputSecNone", FlexQueryTypes.BOOLEAN_CLASS,
								new PropertyGetter() {
							@Override
							public Object getValue(EvalContext context,
									Object target) throws SyreNixException {
								return ((PooledSectionBlock) target).outputSectionCount == 0 ? Boolean.TRUE
										: Boolean.FALSE;
							}
						}) });
	}
}
