package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Bounds;
import com.syrenix.element.ListNumbering;
import com.syrenix.element.StyleConstants;
import com.syrenix.element.StyledElement;

/**
 * Block that opens a common group around the output of its matching nested
 * blocks.
 */
public final class GroupElement extends AbstractSortFilter {

	//---- instance data --------------------------------------------------

	/** Handler of the nested blocks */
	private AbstractBlockRenderer childHandler = null;

	/** Block state handed to the child handler at the end of each section */
	private ListNumbering savedState = null;

	/**
	 * Set by openGroup and reused by closeGroup, so both ends of the group apply the same bounds.
	 */
	private boolean hasBorder;

	private Bounds margins = new Bounds();

	//---- Constructors ---------------------------------------------------

	public GroupElement(BaseOutputFormat format) {
		super(format);
	}

	//---- Getters & Setter -----------------------------------------------

	/** Attaches this element and its child handler to the generation context. */
	protected void attach(GenContext context, BlockProcessor element) {
		// The child handler is created on the first attach and reattached afterwards. Group state
		// is reset so a reused element starts with no group open.
		super.attach(context, element);
		if (childHandler != null) {
			childHandler.attach(context, element);
		} else {
			childHandler = context.createNodeBlock((AbstractLayoutElement) element);
		}
		groupOpen = false;
		pendingList = null;
	}

	/** Returns this element to the block registry */
	protected void release() {
		definition.tableStack.put(this);
	}

	//---- BlockPart methods ----------------------------------------------

	public int getBlockKind() {
		return 6;
	}

	//---- Rules analysis evaluation & report -----------------------------

	boolean isEnabled(OutputNotifier rule) {
		// Kind 17 is evaluated by this element itself. Any other kind accepted here goes to the
		// child handler in the run methods below.
		switch (rule.getFormatType()) {
			case 17 :
			case 18 :
				return true;
		}
		return false;
	}

	/** Evaluate condition or delegate to the child handler */
	boolean runRule(OutputNotifier notifier, ElementNode node)
		throws GeneratorException {
		boolean result;
		if (notifier.getFormatType() == 17) {
			// The condition is evaluated in its own scope with this block current, and the scope
			// is left before returning.
			session.enterScope();
			session.setBlock(this);
			result = notifier.matchesElement(session, node);
			session.leaveScope();
		} else {
			result = childHandler.runRule(notifier, node);
		}
		return result;
	}

	boolean runRuleFlagged(OutputNotifier notifier, ElementNode node, boolean second)
		throws GeneratorException {

		boolean result = false;
		if (notifier.getFormatType() == 17) {
			session.enterScope();
			session.setBlock(this);
			result = notifier.matchesElementWith(session, node, second);
			session.leaveScope();
		} else {
			// session.level is 0 while the child is tested and 1 afterwards on both branches. The
			// value-producing paths use 2 instead.
			session.level = 0;
			if (childHandler.runRule(notifier, node)) {
				session.level = 1;
				// Only the flag is set here; the group block itself is opened only in runRuleValue
				// and countMatches.
				groupOpen = true;
				childHandler.runRuleFlagged(notifier, node, false);
				pendingList = null;
				result = true;
			} else {
				session.level = 1;
			}
		}
		return result;
	}

	/**
	 * Delegate rule to the child handler and open the group on the first
	 * match
	 */
	int runRuleValue(OutputNotifier notifier, ElementNode node) throws GeneratorException {
		int result = 0;
		if (notifier.getFormatType() == 17) {
			session.enterScope();
			session.setBlock(this);
			setContext(notifier.element);
			result = notifier.evaluateElement(session, node);
			session.leaveScope();
		} else {
			session.level = 0;
			if (childHandler.runRule(notifier, node)) {
				session.level = 2;
				// The group opens once, on the first matching item. Later items only add sections,
				// each wrapped in startSection/endSection.
				if (!groupOpen) { // first item
					openGroup();
					groupOpen = true;
				}
				startSection();
				result = childHandler.runRuleValue(notifier, node);
				endSection();
				pendingList = null;
			} else {
				session.level = 2;
			}
		}
		return result;
	}

	/**
	 * Stops at the first item of format type 18 whose content and clause both match, without
	 * opening anything. getItemCount must not exceed the size of the item list.
	 */
	boolean matchAll(SortElement sorter) throws GeneratorException {
		Object[] list = sorter.getItems().toArray();
		int count = sorter.getItemCount();
		for (int i = 0; i < count; i++) {
			StyledElement item = (StyledElement) list[i];
			if (item.getFormatType() == 18) {
				setContext(item);
				ElementNode inner;
				if ((inner = ((ContentProvider) item).getContent().matchElement(session))
					!= null) {
					childHandler.setContext(item);
					if (childHandler.matchesClause((LeafNode) item, inner)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Unlike matchAll, every matching item is processed. The sorter's prefix items run once before
	 * the first match, and pendingList keeps the suffix items after any match.
	 */
	boolean matchAllFlagged(SortElement sorter, boolean comment)
		throws GeneratorException {

		Object[] list = sorter.getItems().toArray();
		int count = sorter.getItemCount();
		boolean result = false;
		for (int i = 0; i < count; i++) {
			StyledElement item = (StyledElement) list[i];
			if (item.getFormatType() == 18) {
				setContext(item);
				ElementNode inner;
				if ((inner = ((ContentProvider) item).getContent().matchElement(session))
					!= null) {
					childHandler.setContext(item);
					session.level = 0;
					if (childHandler.matchesClause((LeafNode) item, inner)) {
						session.level = 1;
						if (!groupOpen) {
							// open parent blocks
							if (sorter.prefixItems != null) {
								((AbstractLayoutElement) parentBlock).processChildren(sorter.prefixItems, false);
							}
							groupOpen = true;
						}
						// open item
						childHandler.onStart();
						childHandler.evaluateClauses((LeafNode) item, inner, false);
						childHandler.finish(false);
						pendingList = sorter.suffixItems;
						result = true;
					}
				} else {
					// Items whose content finds no element still leave session.level at 1.
					session.level = 1;
				}
			}
		}
		return result;
	}

	int countMatches(SortElement sorter) throws GeneratorException {
		Object[] list = sorter.getItems().toArray();
		int count = sorter.getItemCount();
		int result = 0;
		for (int i = 0; i < count; i++) {
			StyledElement item = (StyledElement) list[i];
			if (item.getFormatType() == 18) {
				setContext(item);
				ElementNode inner;
				if ((inner = ((ContentProvider) item).getContent().matchElement(session))
					!= null) {
					childHandler.setContext(item);
					session.level = 0;
					if (childHandler.matchesClause((LeafNode) item, inner)) {
						session.level = 2;
						if (!groupOpen) {
							// open grouping parents
							if (sorter.prefixItems != null) {
								((AbstractLayoutElement) parentBlock).countChildren(sorter.prefixItems);
							}
							openGroup(); // open group
							groupOpen = true;
						}
						startSection();
						// Results of all rendered clauses are OR-ed together; for example, 1 and 2
						// give 3.
						result |= childHandler.renderClause(
							(LeafNode) item,
							inner);
						endSection();
						pendingList = sorter.suffixItems;
					}
				} else {
					session.level = 2;
				}
			}
		}
		return result;
	}

	//---- group block methods --------------------------------------------

	/** Opens the group block */
	public void openGroup() {
		// create & configure place holder
		if (savedState == null) {
			// The placeholder is created once and reconfigured from this element on every opening.
			savedState = new ListNumbering(6);
		}
		savedState.setFormat(this);
		// init  block header
		AbstractLayoutElement layout = (AbstractLayoutElement) parentBlock;
		layout.attachChild(this);
		// load margins
		margins.loadFrom(this, StyleConstants.listMarginKeys);
		layout.setHeightValue(margins.top);
		// configure block formatting 
		hasBorder = getBoolean(153092101);
		// Bounds are applied only for a border or a positive margin. closeGroup repeats the same
		// test, so the two ends stay paired.
		if (hasBorder || margins.left > 0 || margins.right > 0) {
			layout.setBounds(hasBorder, margins.left, margins.right);
		}
		layout.open();
		// begin children
		childHandler.setContext(this);
		childHandler.onBegin();
	}

	/** Closes the group block */
	public void closeGroup() {
		// end children
		childHandler.onEnd();
		// end parent
		AbstractLayoutElement layout = (AbstractLayoutElement) parentBlock;
		// Children are ended before the parent layout closes, in reverse order of openGroup.
		layout.close();
		if (hasBorder || margins.left > 0 || margins.right > 0) {
			layout.setBoundsImpl(hasBorder, margins.left, margins.right);
		}
		layout.setOffset(margins.bottom);
	}

	/** Called before each section; does nothing here */
	public void startSection() {
	}

	/** Hands the saved block state to the child handler after each section */
	public void endSection() {
		// Called after each section, so the child handler receives the saved state once per item.
		childHandler.setPendingRun(savedState);
	}

}
