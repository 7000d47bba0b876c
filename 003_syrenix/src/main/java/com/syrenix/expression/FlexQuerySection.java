/*
 * Runs a section that iterates over a sequence of items, optionally evaluating a step query for
 * each item, and applies the item element, header, footer and else elements through a layout step
 * node. The three entry points differ in how results are produced: process wants the first output,
 * processWith honours a pending state, and countMatches collects result bits. They follow largely
 * the same order: pick or resolve the step node, open a scope, push and configure a fresh
 * iterator, apply the prefix, then handle header, items and footer. After that they release a
 * resolved step, advance the iterator, pop the scope, try the else element and apply the suffix.
 * prepare must run first, since it compiles the step query and computes hasItems.
 */
package com.syrenix.expression;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Picture;
import com.syrenix.util.Messages;

final class FlexQuerySection extends SectionNode {
	private FlexQuery query = null;

	private boolean hasItems;

	private boolean stopOnFirst;

	private SectionDefinition definition;

	private static final String stepErrorLabel = "at Step Expression";

	FlexQuerySection(JavadocGenerator layout, SectionDefinition section) {
		super(layout, (Picture) section);
		this.definition = section;
	}

	@Override
	protected void prepare() throws GeneratorException {
		super.prepare();
		if (Messages.hasText(section.getStepExpr()))
			query = compileQuery(section.getStepExpr(), stepErrorLabel);

		// Items are run only when a step query or a body element exists; with neither, the item
		// loops in every entry point are skipped.
		hasItems = query != null || element != null;
		stopOnFirst = section.isUntilFirstOutput();
		prepared = true;
	}

	private void runQuery(GeneratorContext context) throws GeneratorException {
		try {
			context.evaluate(query);
		} catch (FlexQueryException ex) {
			// Query failures are rewrapped with the section and the step label, so the error
			// points at the step expression.
			throw new GeneratorException(ex, section, stepErrorLabel);
		}
	}

	/**
	 * Returns true as soon as the body element produces output for some item, running the step
	 * query before each test when one exists. The iterator is rewound on every path so the caller
	 * can iterate again. With no items it returns false without touching the iterator.
	 */
	private boolean matchItems(GeneratorContext context,
			StockIterator iterator, LayoutNode step) throws GeneratorException {
		// trial run to determine whether at least one item matches
		if (hasItems) {
			if (query != null) {
				while (iterator.next() != null) {
					runQuery(context);
					if (step.applyFirst(element)) {
						iterator.resetPosition();
						return true;
					}
				}
			} else {
				while (iterator.next() != null) {
					if (step.applyFirst(element)) {
						iterator.resetPosition();
						return true;
					}
				}
			}
			iterator.resetPosition();
		}
		return false;
	}

	@Override
	public boolean process(GeneratorContext context, ElementContext element)
			throws GeneratorException {
		// enter the scope of the context element
		boolean local = context.enterElement(element);
		if (condition != null) {
			// A non-zero result decides the section without running it: positive means present,
			// negative means absent. The element scope entered above is popped first.
			int condEval = evaluateCondition(context);
			if (condEval != 0) {
				if (local)
					context.popScope();
				return condEval > 0;
			}
		}
		boolean present = false;
		LayoutNode oldStep = context.step;
		LayoutNode step;
		int contentType = getNodeType();
		// The caller's step is reused when it already has this section's layout type or cannot
		// take it as a child. Otherwise a child step is resolved, installed in a new scope, and
		// released again before returning.
		if (contentType == oldStep.getLayoutType()
				|| !oldStep.acceptsType(contentType)) {
			// the current step node is kept
			context.enterScope();
			step = oldStep;
		} else {
			step = resolveNode(context, oldStep);
			context.enterScope();
			context.setStep(step);
		}

		// A fresh iterator is created for each call and pushed onto the context, then given its
		// own evaluation context from the definition.
		StockIterator iterator = definition.createIterator(context);
		context.pushIterator(iterator);
		iterator.setContext(definition.createContext(context));
		// process prefix text
		if (prefix != null)
			applyPrefix(context);
		// header and footer are tried before the items
		if (hasHeaderFooter) {
			// The short-circuit ORs stop at the first success: a matching header skips the footer
			// and the items, and a matching footer skips the items.
			present = present || checkApplicable(step)
					&& step.applyFirst(headerElement);
			present = present || checkTarget(step)
					&& step.applyFirst(footerElement);
		}

		if (!present)
			present = matchItems(context, iterator, step);

		// Only a step resolved in this call is released; a reused step remains the caller's.
		if (step != oldStep)
			step.release();
		iterator.advance();
		context.popScope();

		// determine whether else execution element is present
		// and if they need to be applied
		if (!present && processElse(oldStep))
			present = oldStep.applyFirst(elseElement);

		if (suffix != null)
			applySuffix(context);
		// come out of the new scope created to process the
		// section.
		if (local)
			context.popScope();
		return present;
	}

	@Override
	public boolean processWith(GeneratorContext context,
			ElementContext element, boolean pending) throws GeneratorException {
		// a section that needs flushing is processed in pending mode
		if (needsFlush())
			pending = true;

		// Pending stays true until something produces output. From then on, later header, footer
		// and else elements see it as false.
		boolean present = false;

		boolean local = context.enterElement(element);
		LayoutNode oldStep = context.step;
		LayoutNode step;
		int contentType = getNodeType();
		if (contentType == oldStep.getLayoutType()
				|| !oldStep.acceptsType(contentType)) {
			context.enterScope();
			step = oldStep;
		} else {
			step = resolveNode(context, oldStep);
			context.enterScope();
			context.setStep(step);
			step.onExit();
		}

		StockIterator iterator = definition.createIterator(context);
		context.pushIterator(iterator);
		iterator.setContext(definition.createContext(context));
		// process prefix text
		if (prefix != null)
			applyPrefix(context);

		if (hasItems) {
			// Item-level pending is forced on when any flag bit other than the lowest is set. For
			// example, flags 3 gives 3 & ~1 = 2, so items run pending, while flags 1 gives 0 and
			// leaves it equal to pending.
			boolean itemPending = pending || (flags & ~1) != 0;

			if (query != null) {
				// With the lowest flag bit set, every item is applied in full, and the loop stops
				// after a success only when stopOnFirst is set. Without that bit, filter mode is 0
				// during the loop, the loop ends at the first item that produces output, and
				// filter mode is restored to 1 afterwards.
				if ((flags & 1) != 0) {
					while (iterator.next() != null) {
						runQuery(context);
						if (step.applyAll(this.element, itemPending)) {
							present = true;
							pending = false;
							itemPending = false;
							if (stopOnFirst)
								break;
						}
					}
				} else {
					context.filterMode = 0;
					while (iterator.next() != null) {
						runQuery(context);
						if (step.applyFirst(this.element)) {
							present = true;
							pending = false;
							break;
						}
					}
					context.filterMode = 1;
				}
			} else {
				if ((flags & 1) != 0) {
					while (iterator.next() != null) {
						if (step.applyAll(this.element, itemPending)) {
							present = true;
							pending = false;
							itemPending = false;
							if (stopOnFirst)
								break;
						}
					}
				} else {
					context.filterMode = 0;
					while (iterator.next() != null) {
						if (step.applyFirst(this.element)) {
							present = true;
							pending = false;
							break;
						}
					}
					context.filterMode = 1;
				}
			}
			iterator.resetPosition();
			// After the item loop the iterator is rewound and the engine is given the total item
			// count.
			context.getEngine().setItemCount(iterator.getNumItems());
		}

		// Flag bit 2 makes the header fully applied when an item produced output or header and
		// footer are enabled. Without it, the header is only tried in filter mode 0 while output
		// is still pending.
		if ((flags & 2) != 0) {
			if (present || hasHeaderFooter) {
				if (checkApplicable(step) && step.applyAll(headerElement, pending)) {
					present = true;
					pending = false;
				}
			}
		} else if (pending && headerElement != null && hasHeaderFooter) {
			context.filterMode = 0;
			if (checkApplicable(step) && step.applyFirst(headerElement)) {
				present = true;
				pending = false;
			}
			context.filterMode = 1;
		}

		// Flag bit 4 governs the footer in the same way.
		if ((flags & 4) != 0) {
			if (present || hasHeaderFooter) {
				if (checkTarget(step) && step.applyAll(footerElement, pending)) {
					present = true;
					pending = false;
				}
			}
		} else if (pending && footerElement != null && hasHeaderFooter) {
			context.filterMode = 0;
			if (checkTarget(step) && step.applyFirst(footerElement)) {
				present = true;
				pending = false;
			}
			context.filterMode = 1;
		}

		if (step != oldStep) {
			// A resolved step may flush its own pending content before release; if it does, that
			// counts as output.
			if (step.closeWith(pending)) {
				present = true;
				pending = false;
			}
			step.release();
		}
		iterator.advance();
		context.popScope();

		// determine whether else execution element is present
		// and if they need to be applied
		if (!present && elseElement != null) {
			// Flag bit 8 applies the else element in full. Without it, the else element is only
			// tried, in filter mode 0, while output is still pending.
			if ((flags & 8) != 0)
				present = processElse(oldStep) && oldStep.applyAll(elseElement, pending);
			else if (pending) {
				context.filterMode = 0;
				present = processElse(oldStep) && oldStep.applyFirst(elseElement);
				context.filterMode = 1;
			}
		}

		// A section that needs flushing finishes its output here, but only when something was
		// produced.
		if (present && needsFlush())
			finish(context, false);

		if (suffix != null)
			applySuffix(context);

		// come out of the new scope created to process the
		// section.
		if (local)
			context.popScope();

		return present;
	}

	@Override
	public int countMatches(GeneratorContext context) throws GeneratorException {
		// The result is the OR of the bit results of every applied element; zero means nothing
		// would produce output.
		int present = 0;

		LayoutNode oldStep = context.step;
		LayoutNode step;
		int contentType = getNodeType();
		if (contentType == oldStep.getLayoutType()
				|| !oldStep.acceptsType(contentType)) {
			// the current step node is kept
			context.enterScope();
			step = oldStep;
		} else {
			step = resolveNode(context, oldStep);
			context.enterScope();
			context.setStep(step);
			step.onStartCount();
		}

		StockIterator iterator = definition.createIterator(context);
		context.pushIterator(iterator);
		iterator.setContext(definition.createContext(context));
		// process prefix text
		if (prefix != null)
			applyPrefix(context);

		// apply the section's header element.
		if (checkApplicable(step)) {
			// Without header and footer enabled, the header is collected only if a trial run finds
			// an item that produces output. Filter mode is 0 during the trial and 2 afterwards on
			// both branches.
			if (hasHeaderFooter)
				present |= step.applyCollect(headerElement); 
			else {
				context.filterMode = 0;
				if (matchItems(context, iterator, step)) {
					context.filterMode = 2;
					present |= step.applyCollect(headerElement);
				} else
					context.filterMode = 2;
			}
		}

		if (hasItems) {
			// numItems counts down the items not yet visited, so the engine can be advanced past
			// any skipped by stopOnFirst. With 5 items and a stop at the second, the loop advances
			// by 2 and the remainder step advances by 3, for 5 in all.
			int numItems = iterator.getNumItems();
			EngineServices engine = context.getEngine();
			while (iterator.next() != null) {
				if (query != null)
					runQuery(context);
				int evalRes = step.applyCollect(element);
				// Bits from every visited item are ORed together, so one non-zero item keeps
				// present non-zero.
				present |= evalRes;
				engine.advanceBy(1);
				numItems--;
				if (stopOnFirst && evalRes != 0)
					break;
			}
			if (numItems > 0)
				engine.advanceBy(numItems);
			iterator.resetPosition();
		}

		// footer is applied only when one of the items produced
		// output or header and footer are always applied
		if (present != 0 || hasHeaderFooter) {
			if (checkTarget(step))
				present |= step.applyCollect(footerElement);
		}

		if (step != oldStep) {
			step.onEndCount();
			step.release();
		}
		iterator.advance();
		context.popScope();

		// determine whether else execution element is present
		// and if they need to be applied
		if (present == 0 && processElse(oldStep)) {
			present |= oldStep.applyCollect(elseElement);
		}

		if (suffix != null)
			applySuffix(context);

		return present;
	}
}
