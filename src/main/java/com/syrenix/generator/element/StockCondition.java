/*
 * Decides whether a context element satisfies a condition held by a HyperTargetProvider, and
 * writes that provider's text into the current block. initialize must run before matching, because
 * it caches the provider's isFirstOnly flag. That flag makes every match succeed and makes
 * computeValue report at least 1. matchesElement lets evaluateIndex decide first when an
 * outputChecker is present. Otherwise a non-empty text array or a non-null single text counts as a
 * match. computeValue joins the texts with runs of the hyper target and flushes buffered output
 * when something was written.
 */
package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BorderFormat;

final class StockCondition extends ContentRunner {
	private HyperTargetProvider condition;
	private boolean isConstant;

	StockCondition(XmlGeneratorBase state, HyperTargetProvider condition) {
		// The provider is also passed to the superclass as a BorderFormat, so it must implement
		// that type or construction fails with a ClassCastException.
		super(state, (BorderFormat) condition);
		this.condition = condition;
	}

	protected void initialize() throws GeneratorException {
		super.initialize();
		this.isConstant = condition.isFirstOnly();
	}

	public BlockProcessor createStepFor(GenContext context, BlockProcessor src) {
		BlockProcessor result = context
				.createNodeBlock((AbstractLayoutElement) src);
		result.setContext(element);
		return result;
	}

	public boolean matchesElement(GenContext state, ElementNode contextElement)
			throws GeneratorException {
		if (isConstant) {
			return true;
		}
		boolean result = false;
		if (state.enterElement(contextElement)) {
			if (this.outputChecker != null) {
				// A positive index counts as a match and a negative one as a miss: 2 gives true
				// and -1 gives false. Only 0 falls through to evaluating the condition. The scope
				// entered above must be left before this early return.
				int value = evaluateIndex(state);
				if (value != 0) {
					state.leaveScope();
					return value > 0;
				}
			}
			result = condition.isApplicable(state) ? (condition
					.evaluateTexts(state).length > 0)
					: condition.evaluateText(state) != null;
			state.leaveScope();
		} else {
			if (this.outputChecker != null) {
				int value = evaluateIndex(state);
				if (value != 0) {
					return value > 0;
				}
			}
			result = condition.isApplicable(state) ? (condition
					.evaluateTexts(state).length > 0)
					: condition.evaluateText(state) != null;
		}
		return result;
	}

	public boolean matchesElementWith(GenContext state,
			ElementNode contextElement, boolean flagOnly)
			throws GeneratorException {
		boolean result = false;
		if (hasAttributes()) {
			boolean isScoped = state.enterElement(contextElement);
			result = isConstant ? true
					: (condition.isApplicable(state) ? (condition
							.evaluateTexts(state).length > 0) : condition
							.evaluateText(state) != null);
			if (result) {
				evaluateAttributes(state, false);
			}
			if (isScoped) {
				state.leaveScope();
			}
		} else if (flagOnly) {
			// The nested match runs with level 0, and level is then set to 1 rather than to its
			// earlier value.
			state.level = 0;
			result = matchesElement(state, contextElement);
			state.level = 1;
		}
		return result;
	}

	public int computeValue(GenContext state) throws GeneratorException {
		int result = 0;
		if (condition.isApplicable(state)) {
			String[] values = condition.evaluateTexts(state);
			if (values.length > 0) {
				AbstractBlockRenderer block = (AbstractBlockRenderer) state.currentBlock;
				// A dirty block receives the texts straight through writeString and returns 1 at
				// once, skipping the flush at the end.
				if (block.dirty) {
					for (int i = 0; i < values.length; ++i) {
						if (i > 0) {
							block.renderRun(condition.getHyperTarget());
						}
						state.writeString(values[i]);
					}
					return 1;
				}
				if (element != null && condition.isRequired2() && block.flagged) {
					Hyperlink[] regions = computeRegions(state);
					if (regions != null) {
						block.setRegions(regions, true);
						// For values {"a", "b"} this adds "a", renders a run for the hyper target,
						// then adds "b"; each call's return is OR-ed into result.
						for (int i = 0; i < values.length; ++i) {
							if (i > 0) {
								result |= block.renderRun(condition
										.getHyperTarget());
							}
							result |= block.addText(values[i]);
						}
						block.setRegionsAndFlag(regions);
						if (isConstant) {
							result |= 1;
						}
						return result;
					}
				}
				for (int i = 0; i < values.length; ++i) {
					if (i > 0) {
						result |= block.renderRun(condition.getHyperTarget());
					}
					result |= block.addText(values[i]);
				}
			}
		} else {
			String text = condition.evaluateText(state);
			if (text != null) {
				AbstractBlockRenderer block = (AbstractBlockRenderer) state.currentBlock;
				if (block.dirty) {
					state.writeString(text);
					return 1;
				}
				if (element != null && condition.isRequired2() && block.flagged) {
					Hyperlink[] regions = computeRegions(state);
					if (regions != null) {
						block.setRegions(regions, true);
						result = block.addText(text);
						block.setRegionsAndFlag(regions);
						if (isConstant) {
							result |= 1;
						}
						return result;
					}
				}
				result |= block.addText(text);
			}
		}
		if (result != 0) {
			ElementImageBuilder imgBuilder = context.outputFiles;
			if (imgBuilder.hasBuffer) {
				imgBuilder.bufferWriter.flushOutput();
			}
		} else if (isConstant) {
			result = 1;
		}
		return result;
	}

}
