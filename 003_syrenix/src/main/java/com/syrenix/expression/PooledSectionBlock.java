package com.syrenix.expression;

import com.syrenix.api.ApiException;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.TypeConstants;
import com.syrenix.api.flexquery.TypeRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMSectionBlock;
import com.syrenix.util.ListUtils;

public final class PooledSectionBlock implements GOMSectionBlock {
	private ElementContext contextElement = null;

	PooledSectionBlock parentBlock = null;

	int executedSectionCount = 0;

	int outputSectionCount = 0;

	private PooledSectionBlock() {
	}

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

	static void registerFunctions(TypeRegistry registry) {
		registry.registerType(DefinitionSet.SECTION_BLOCK, GOMSectionBlock.CLASS,
				new PropertyDescriptor[] {
						new PropertyDescriptor("contextElement", GOMElement.CLASS, new PropertyGetter() {
							@Override
							public Object getValue(QueryContext context,
									Object target) throws ApiException {
								return ((PooledSectionBlock) target).contextElement;
							}
						}),
						new PropertyDescriptor("parentBlock", GOMSectionBlock.CLASS, new PropertyGetter() {
							@Override
							public Object getValue(QueryContext context,
									Object target) throws ApiException {
								return ((PooledSectionBlock) target).parentBlock;
							}
						}),
						new PropertyDescriptor("execSecCount", TypeConstants.INTEGER_CLASS,
								new PropertyGetter() {
							@Override
							public Object getValue(QueryContext context,
									Object target) throws ApiException {
								return ListUtils.box(((PooledSectionBlock) target).executedSectionCount);
							}
						}),
						new PropertyDescriptor("execSecNone", TypeConstants.BOOLEAN_CLASS,
								new PropertyGetter() {
							@Override
							public Object getValue(QueryContext context,
									Object target) throws ApiException {
								return ((PooledSectionBlock) target).executedSectionCount == 0 ? Boolean.TRUE
										: Boolean.FALSE;
							}
						}),
						new PropertyDescriptor("outputSecCount", TypeConstants.INTEGER_CLASS,
								new PropertyGetter() {
							@Override
							public Object getValue(QueryContext context,
									Object target) throws ApiException {
								return ListUtils.box(((PooledSectionBlock) target).outputSectionCount);
							}
						}),
						new PropertyDescriptor("outputSecNone", TypeConstants.BOOLEAN_CLASS,
								new PropertyGetter() {
							@Override
							public Object getValue(QueryContext context,
									Object target) throws ApiException {
								return ((PooledSectionBlock) target).outputSectionCount == 0 ? Boolean.TRUE
										: Boolean.FALSE;
							}
						}) });
	}
}
