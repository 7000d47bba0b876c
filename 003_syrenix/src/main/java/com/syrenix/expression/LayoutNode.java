/*
 * Base class for the step nodes through which sections apply their elements during generation. A
 * node is attached to a generator context and a parent node, and takes from them the layout,
 * length settings and page style. Its width falls back up the parent chain to the page width. The
 * apply methods walk the children of a container element and resolve each child's context element.
 * Each child is evaluated in a fresh scope with this node as step, and executed and output counts
 * are recorded in a new section block. Subclasses supply the layout type, release and the content
 * handlers, and may override the empty hooks.
 */
package com.syrenix.expression;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Size;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.Bounds;
import com.syrenix.util.LengthUnit;
import com.syrenix.model.ValueDelegate;

public abstract class LayoutNode extends ValueDelegate {
	protected GroupElement spec;

	protected GeneratorContext context;

	protected JavadocGenerator layout;

	protected LengthUnit metrics;

	protected LayoutNode parent = null;

	protected PageStyle style;

	/**
	 * Zero means no fixed width; a positive value overrides the width inherited from the parent.
	 */
	private float fixedWidth;

	private Bounds scratch = null;

	boolean visited = false;

	boolean finished = false;

	public LayoutNode(GroupElement spec) {
		this.spec = spec;
	}

	/**
	 * Resets per-use state so a node can be attached again: the width is cleared, the scratch
	 * bounds are reset rather than reallocated, and visited is cleared.
	 */
	protected void attach(GeneratorContext context, LayoutNode parentNode) {
		this.context = context;
		layout = this.context.getState();
		metrics = layout.settings;
		this.parent = parentNode;
		this.style = context.getEnvironment();
		fixedWidth = 0;
		if (scratch != null)
			scratch.reset();
		visited = false;
	}

	protected abstract void release();

	public boolean hasFixedWidth() {
		if (fixedWidth > 0)
			return true;
		if (parent != null)
			return parent.hasFixedWidth();
		return false;
	}

	/**
	 * The first positive fixed width found walking up the parents wins. For example, a root with
	 * no width, a child fixed at 300 and a grandchild with none gives the grandchild 300. A chain
	 * with no fixed width anywhere yields the page width.
	 */
	public float getWidth() {
		float w = fixedWidth;
		if (w <= 0)
			w = parent != null ? parent.getWidth() : style.getPageSize().width;
		return w;
	}

	public float getHeight() {
		return style.getPageSize().height;
	}

	public Size getSize() {
		return new Size(getWidth(), getHeight());
	}

	/**
	 * Zero or negative widths are stored as zero, which clears the fixed width.
	 */
	public void setFixedWidth(float width) {
		fixedWidth = width > 0 ? width : 0;
	}

	/**
	 * The bounds are allocated on first use and the same object is returned on later calls.
	 */
	protected Bounds getScratch() {
		if (scratch == null)
			scratch = new Bounds();
		return scratch;
	}

	public abstract int getLayoutType();

	public final LayoutNode getParent() {
		return parent;
	}

	public LayoutNode findAncestor(int type) {
		LayoutNode p = parent;
		while (p != null) {
			if (p.getLayoutType() == type)
				return p;
			p = p.parent;
		}
		return null;
	}

	final int getParentType() {
		return parent != null ? parent.getLayoutType() : 2;
	}

	/**
	 * By default a node accepts no child type, so a section keeps the current step instead of
	 * resolving a new one.
	 */
	boolean acceptsType(int childType) {
		return false;
	}

	public final LayoutNode createNode(int type) {
		return context.createStep(type, this);
	}

	public final JavadocGenerator getLayout() {
		return layout;
	}

	public final GeneratorContext getContext() {
		return context;
	}

	public final PageStyle getStyle() {
		return style;
	}

	public final LengthUnit getMetrics() {
		return metrics;
	}

	// hook for subclasses
	void onEnter() {
	}

	/**
	 * Tries the children in order and stops at the first that produces output. A child with count
	 * 1 also ends the search when it produces nothing. A match bumps the output count and a miss
	 * bumps the executed count. layout.finishOutput runs before each child and once more after the
	 * scope is popped.
	 */
	boolean applyFirst(ContainerElement group) throws GeneratorException {
		boolean matched = false;
		context.enterScope();
		context.setStep(this);
		PooledSectionBlock region = context.newSectionBlock();
		Object[] referrals = group.getChildren4().toArray();
		int count = group.childCount2();
		for (int i = 0; i < count; ++i) {
			layout.finishOutput();
			ContextHolder handler = (ContextHolder) referrals[i];
			NotificationNode node = (NotificationNode) handler.getHandler();
			if (isApplicable(node)) {
				ElementContext contextElement = node.resolveElement(context);
				if (contextElement != null) {
					if (evaluateNode(node, contextElement)) {
						matched = true;
						region.outputSectionCount++;
						if (node.notifyQuery != null)
							node.notify(context);
						break;
					} else {
						region.executedSectionCount++;
						if (node.count == 1)
							break;
					}
				}
			}
		}
		context.popScope();
		layout.finishOutput();
		return matched;
	}

	boolean applyAll(ContainerElement group, boolean pending)
			throws GeneratorException {
		boolean matched = false;
		context.enterScope();
		context.setStep(this);

		Object[] referrals = group.getChildren4().toArray();
		int count = group.childCount2();
		// locate the last section flagged isElse; the sections after
		// it are only processed in the pending phase
		int elseIndex = count;
		// With no isElse child, elseIndex ends at -1 and every child is left for the pending
		// phase. With four children and isElse at index 1, children 0 and 1 run here, and 2 and 3
		// run only while still pending.
		while (--elseIndex >= 0) {
			ContextHolder handler = (ContextHolder) referrals[elseIndex];
			if (!handler.getHandler().isElse)
				continue;
			break;
		}

		PooledSectionBlock region = context.newSectionBlock();
		int i;
		for (i = 0; i <= elseIndex; ++i) {
			layout.finishOutput();
			ContextHolder handler = (ContextHolder) referrals[i];
			NotificationNode node = (NotificationNode) handler.getHandler();
			if (!isApplicable(node))
				continue;
			ElementContext contextElement = node.resolveElement(context);
			if (contextElement != null) {
				boolean filterMode;
				// isElse children get full evaluation with the empty flag set; others are
				// evaluated in filter mode 0, which is restored to 1 afterwards.
				if (node.isElse) {
					filterMode = evaluateNodeWith(node, contextElement, true);
				} else {
					context.filterMode = 0;
					filterMode = evaluateNode(node, contextElement);
					context.filterMode = 1;
				}
				region.executedSectionCount++;
				// A success clears pending and ends the loop unless the child's count is 0. A
				// failure on a child with count 1 also clears pending, which skips the pending
				// phase.
				if (filterMode) {
					matched = true;
					pending = false;
					region.outputSectionCount++;
					if (node.notifyQuery != null)
						node.notify(context);
					if (node.count != 0)
						break;
				} else if (node.count == 1) {
					pending = false;
					break;
				}
			}
		}

		// The pending phase resumes at i in filter mode 0 and stops at the first child that
		// produces output.
		if (pending && i < count) {
			context.filterMode = 0;
			while (i < count) {
				layout.finishOutput();
				ContextHolder handler = (ContextHolder) referrals[i++];
				NotificationNode node = (NotificationNode) handler.getHandler();
				if (!isApplicable(node))
					continue;
				ElementContext contextElement = node.resolveElement(context);
				if (contextElement != null) {
					if (evaluateNode(node, contextElement)) {
						matched = true;
						region.outputSectionCount++;
						if (node.notifyQuery != null)
							node.notify(context);
						break;
					} else {
						region.executedSectionCount++;
						if (node.count == 1)
							break;
					}
				}
			}
			context.filterMode = 1;
		}

		context.popScope();
		layout.finishOutput();
		return matched;
	}

	/**
	 * Returns the OR of the result bits of the evaluated children, with the same stopping rules as
	 * the first loop of applyAll.
	 */
	int applyCollect(ContainerElement group) throws GeneratorException {
		int collect = 0;
		context.enterScope();
		context.setStep(this);
		PooledSectionBlock region = context.newSectionBlock();
		Object[] referrals = group.getChildren4().toArray();
		int count = group.childCount2();
		for (int i = 0; i < count; ++i) {
			layout.finishOutput();
			ContextHolder handler = (ContextHolder) referrals[i];
			NotificationNode node = (NotificationNode) handler.getHandler();
			if (!isApplicable(node))
				continue;
			ElementContext contextElement = node.resolveElement(context);
			if (contextElement != null) {
				int filterMode = evaluateNodeBits(node, contextElement);
				region.executedSectionCount++;
				if (filterMode != 0) {
					collect |= filterMode;
					region.outputSectionCount++;
					if (node.notifyQuery != null)
						node.notify(context);
					if (node.count != 0)
						break;
				} else if (node.count == 1)
					break;
			}
		}
		context.popScope();
		layout.finishOutput();
		return collect;
	}

	/**
	 * Every child is applicable by default.
	 */
	boolean isApplicable(NotificationNode referral) {
		return true;
	}

	boolean evaluateNode(NotificationNode referral, ElementContext contextElement)
			throws GeneratorException {
		// Each evaluation runs in its own context scope with this node set as step.
		context.enterScope();
		context.setStep(this);
		boolean res = referral.evaluate(context, contextElement);
		context.popScope();
		return res;
	}

	boolean evaluateNodeWith(NotificationNode referral, ElementContext contextElement,
			boolean empty) throws GeneratorException {
		context.enterScope();
		context.setStep(this);
		boolean res = referral.evaluateWith(context, contextElement, empty);
		context.popScope();
		return res;
	}

	/**
	 * evaluateNodeBits, evaluateAux and evaluateAuxBits also install the rule's scope before
	 * evaluating; the With variants and evaluateNode do not.
	 */
	int evaluateNodeBits(NotificationNode referral, ElementContext contextElement)
			throws GeneratorException {
		context.enterScope();
		context.setStep(this);
		setScope(referral.scope);
		int res = referral.evaluateBits(context, contextElement);
		context.popScope();
		return res;
	}

	abstract boolean handleContent(ConditionGroup cases)
			throws GeneratorException;

	abstract boolean handleContentWith(ConditionGroup cases, boolean empty)
			throws GeneratorException;

	abstract int handleContentBits(ConditionGroup cases)
			throws GeneratorException;

	boolean evaluateAux(AuxRule rule, ElementContext contextElement)
			throws GeneratorException {
		context.enterScope();
		context.setStep(this);
		setScope(rule.scope);
		boolean res = rule.evaluate(context, contextElement);
		context.popScope();
		return res;
	}

	boolean evaluateAuxWith(AuxRule rule, ElementContext contextElement, boolean empty)
			throws GeneratorException {
		context.enterScope();
		context.setStep(this);
		boolean res = rule.evaluateWith(context, contextElement, empty);
		context.popScope();
		return res;
	}

	int evaluateAuxBits(AuxRule rule, ElementContext contextElement)
			throws GeneratorException {
		context.enterScope();
		context.setStep(this);
		setScope(rule.scope);
		int res = rule.evaluateBits(context, contextElement);
		context.popScope();
		return res;
	}

	void onExit() throws GeneratorException {
	}

	boolean closeWith(boolean pending) throws GeneratorException {
		return false;
	}

	public void onStartCount() throws GeneratorException {
	}

	public void onEndCount() throws GeneratorException {
	}
}
