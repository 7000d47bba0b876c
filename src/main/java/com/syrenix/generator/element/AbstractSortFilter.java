/*
 * Runs the clauses of a SortElement inside a parent layout block. Matched clauses are bracketed by
 * a group, and the element's trailing items are held back until that group closes. Two fields
 * carry state between calls. The clause passes (matchAllFlagged, countMatches) open the group and
 * point pendingList at the sorter's suffix items. Later calls (processSelected, accumulateFlags,
 * finish, onEnd) close the group and send those items through the parent block. Level-2 elements
 * go to the parent block, all others to the BlockProcessor superclass, and subclasses draw the
 * group and section markers.
 */
package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.StyledElement;
import com.syrenix.util.ElementList;

/*
 * Base block processor for sorting elements. Tracks whether a group has been
 * opened and which trailing items of the sorting element are still pending.
 */
public abstract class AbstractSortFilter extends BlockProcessor {

	/**
	 * Set by the first matching clause and cleared when the group closes, so prefix items and
	 * openGroup run at most once per open group.
	 */
	boolean groupOpen = false;
	/**
	 * Suffix items of the sorter whose clause matched last, emitted when the group closes;
	 * runRuleFlagged and runRuleValue reset it to null, leaving nothing pending.
	 */
	ElementList pendingList = null;

	public AbstractSortFilter(BaseOutputFormat definition) {
		super(definition);
	}

	/**
	 * Both fields are cleared before the instance goes back to the list stack, so a reused
	 * instance never starts with a stale open group.
	 */
	protected void release() {
		groupOpen = false;
		pendingList = null;
		definition.listStack.recycle(this);
	}

	public int getBlockKind() {
		return 5;
	}

	/**
	 * Only notifiers of format type 15 or 16 enable this processor.
	 */
	boolean isEnabled(OutputNotifier n) {
		switch (n.getFormatType()) {
		case 15:
		case 16:
			return true;
		default:
			return false;
		}
	}

	final boolean processElements(ContainerElement element) throws GeneratorException {

		boolean flag = false;

		// The parent block is cast to AbstractLayoutElement, so a level-2 element under any other
		// parent fails with ClassCastException.
		if (element.getLevel() == 2) {

			if (((AbstractLayoutElement) parentBlock).processElements(element)) {
				flag = true;
			}

		} else {

			flag |= super.processElements(element);
		}

		return flag;
	}

	boolean processSelected(ContainerElement element, boolean finisher)
			throws GeneratorException {

		boolean flag = false;

		if (element.getLevel() == 2) {

			// Type 4 is forwarded as is; type 5 first emits the open group's pending suffix items
			// so they come before the element; other level-2 types leave flag false.
			switch (element.getType()) {
			case 4:

				if (((AbstractLayoutElement) parentBlock).processSelected(element, finisher)) {
					flag = true;
				}

				break;

			case 5:

				if (groupOpen) {

					if (pendingList != null) {
						if (((AbstractLayoutElement) parentBlock).processChildren(pendingList,
								finisher)) {
							flag = true;
						}
					}

					groupOpen = false;
				}

				if (((AbstractLayoutElement) parentBlock).processSelected(element, finisher)) {
					flag = true;
				}

				break;
			}
		} else {

			if (super.processSelected(element, finisher)) {
				flag = true;
			}
		}

		return flag;
	}

	final int accumulateFlags(ContainerElement element) throws GeneratorException {

		int flags = 0;

		if (element.getLevel() == 2) {

			switch (element.getType()) {
			case 4:
				flags |= ((AbstractLayoutElement) parentBlock).accumulateFlags(element);
				break;

			case 5:

				// The counting counterpart of processSelected: it also calls closeGroup and counts
				// the pending items through countChildren instead of processing them.
				if (groupOpen) {
					closeGroup();

					if (pendingList != null) {
						((AbstractLayoutElement) parentBlock).countChildren(pendingList);
					}
					groupOpen = false;
				}

				flags |= ((AbstractLayoutElement) parentBlock).accumulateFlags(element);
				break;
			}
		} else {
			flags |= super.accumulateFlags(element);
		}

		return flags;
	}

	boolean runRule(OutputNotifier notifier, ElementNode node) throws GeneratorException {

		boolean flag;

		// Format type 15 keeps the superclass behaviour; any other type runs the rule on a
		// temporary iterator block released right after.
		if (notifier.getFormatType() == 15) {
			flag = super.runRule(notifier, node);

		} else {
			AbstractLayoutElement block = session.createIteratorBlock(this);
			flag = block.runRule(notifier, node);
			block.release();
		}

		return flag;
	}

	boolean runRuleFlagged(OutputNotifier notifier, ElementNode node, boolean lookAhead)
			throws GeneratorException {

		boolean flag = false;

		if (notifier.getFormatType() == 15) {
			flag = super.runRuleFlagged(notifier, node, lookAhead);

		} else {

			AbstractLayoutElement block = session.createIteratorBlock(this);

			// Level is 0 while the rule is tested and 1 afterwards, whatever the outcome.
			session.level = 0;

			if (block.runRule(notifier, node)) {
				session.level = 1;

				groupOpen = true;

				block.runRuleFlagged(notifier, node, false);
				pendingList = null;
				flag = true;

			} else {
				session.level = 1;
			}

			block.release();
		}

		return flag;
	}

	int runRuleValue(OutputNotifier notifier, ElementNode node) throws GeneratorException {

		int flags = 0;

		if (notifier.getFormatType() == 15) {
			flags = super.runRuleValue(notifier, node);

		} else {

			AbstractLayoutElement block = session.createIteratorBlock(this);

			// Mirrors runRuleFlagged at level 2, but as a counting pass it opens the group with
			// openGroup and wraps the evaluation in startSection and endSection.
			session.level = 0;

			if (block.runRule(notifier, node)) {
				session.level = 2;

				if (!groupOpen) {
					openGroup();
					groupOpen = true;
				}

				setContext(notifier.element);
				startSection();

				block.onBegin();
				flags = block.runRuleValue(notifier, node);
				block.onEnd();
				endSection();

				pendingList = null;

			} else {
				session.level = 2;
			}

			block.release();
		}

		return flags;
	}

	boolean matchAll(SortElement sorter) throws GeneratorException {

		// Only clauses of format type 16 whose content finds an element are tested; the first
		// match returns true right after its handler and block are released.
		Object[] clauses = sorter.getItems().toArray();
		int count = sorter.getItemCount();

		for (int i = 0; i < count; i++) {

			StyledElement clause = (StyledElement) clauses[i];

			if (clause.getFormatType() != 16) {
				continue;
			}

			setContext(clause);

			ElementNode n;

			if ((n = ((ContentProvider) clause).getContent().matchElement(session)) == null) {
				continue;
			}

			AbstractLayoutElement block = session.createIteratorBlock(this);
			block.setContext(clause);

			AbstractBlockRenderer handler = session.createNodeBlock(block);
			boolean flag = handler.matchesClause((LeafNode) clause, n);
			handler.release();
			block.release();

			if (flag) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Unlike matchAll, every clause is visited and each match is applied. With clauses A (no
	 * match), B and C (both match), the prefix items go out once before B, B and C are evaluated,
	 * and true is returned.
	 */
	boolean matchAllFlagged(SortElement sorter, boolean finisher) throws GeneratorException {

		Object[] clauses = sorter.getItems().toArray();
		int count = sorter.getItemCount();

		boolean flag = false;

		for (int i = 0; i < count; i++) {

			StyledElement clause = (StyledElement) clauses[i];

			if (clause.getFormatType() != 16) {
				continue;
			}

			setContext(clause);

			ElementNode n;

			if ((n = ((ContentProvider) clause).getContent().matchElement(session)) == null) {
				session.level = 1;
				continue;
			}

			AbstractLayoutElement block = session.createIteratorBlock(this);
			block.setContext(clause);

			AbstractBlockRenderer handler = session.createNodeBlock(block);
			session.level = 0;

			if (handler.matchesClause((LeafNode) clause, n)) {
				session.level = 1;

				// leading items go out once, before the first matching clause
				if (!groupOpen) {
					if (sorter.prefixItems != null) {
						((AbstractLayoutElement) parentBlock).processChildren(sorter.prefixItems, false);
					}
					groupOpen = true;
				}

				// The clause runs in its own session scope with block as current block; leaveScope
				// comes before handler and block are released.
				session.enterScope();

				session.setBlock(block);

				handler.onStart();
				handler.evaluateClauses((LeafNode) clause, n, false);
				handler.finish(false);

				session.leaveScope();

				// Suffix items are deferred, not emitted here; they go out only when
				// processSelected, finish or onEnd closes the group.
				pendingList = sorter.suffixItems;
				flag = true;
			} else {
				session.level = 1;
			}

			handler.release();
			block.release();
		}

		return flag;
	}

	int countMatches(SortElement sorter) throws GeneratorException {

		Object[] clauses = sorter.getItems().toArray();
		int count = sorter.getItemCount();

		int flags = 0;

		for (int i = 0; i < count; i++) {

			StyledElement clause = (StyledElement) clauses[i];

			if (clause.getFormatType() != 16) {
				continue;
			}

			setContext(clause);

			ElementNode n;

			if ((n = ((ContentProvider) clause).getContent().matchElement(session)) == null) {
				continue;
			}

			AbstractLayoutElement block = session.createIteratorBlock(this);
			block.setContext(clause);

			AbstractBlockRenderer handler = session.createNodeBlock(block);
			session.level = 0;

			// A clause that does not match releases its handler and block at once; level is set to
			// 2 on both paths.
			if (!handler.matchesClause((LeafNode) clause, n)) {
				session.level = 2;
				handler.release();
				block.release();
				continue;
			}

			session.level = 2;

			if (!groupOpen) {
				if (sorter.prefixItems != null) {
					((AbstractLayoutElement) parentBlock).countChildren(sorter.prefixItems);
				}

				openGroup();
				groupOpen = true;
			}

			startSection();

			session.enterScope();

			session.setBlock(block);

			block.onBegin();
			block.open();

			handler.onBegin();
			// Flags of all matching clauses are OR-ed, so the result is their union.
			flags |= handler.renderClause((LeafNode) clause, n);
			handler.onEnd();

			block.close();
			block.onEnd();

			session.leaveScope();

			endSection();

			pendingList = sorter.suffixItems;

			handler.release();
			block.release();
		}

		return flags;
	}

	/*
	 * Flushes the pending trailing items of an open group.
	 */
	final boolean finish(boolean pureOnly) throws GeneratorException {

		// groupOpen is cleared even when nothing is pending; the result is true only if
		// processChildren reported output.
		boolean flag = false;

		if (groupOpen) {

			if (pendingList != null) {
				if (((AbstractLayoutElement) parentBlock).processChildren(pendingList,
						pureOnly)) {
					flag = true;
				}
			}

			groupOpen = false;
		}

		return flag;
	}

	/**
	 * Counting counterpart of finish: closes the group marker and counts the pending items,
	 * leaving pendingList for release to clear.
	 */
	public final void onEnd() throws GeneratorException {

		if (groupOpen) {
			closeGroup();

			if (pendingList != null) {
				((AbstractLayoutElement) parentBlock).countChildren(pendingList);
			}

			groupOpen = false;
		}
	}

	/**
	 * These four hooks are called only by the counting passes (runRuleValue, countMatches,
	 * accumulateFlags, onEnd).
	 */
	public abstract void openGroup();

	public abstract void closeGroup();

	public abstract void startSection();

	public abstract void endSection();
}
