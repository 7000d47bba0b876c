package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateLocation;
import com.syrenix.element.DocHyperlink;
import com.syrenix.element.HyperKey;
import com.syrenix.element.TemplateImpl;
import com.syrenix.util.Messages;

/**
 * A hyperlink to a hypertarget of the output (DocHyperlink). Its key expressions are evaluated for
 * the current element, and the hypertarget registered with matching keys becomes the target. The
 * match mode (HKEYS_MATCHING) is the direction GeneratorEngine.findFunction takes: 0 the target
 * has at least the link's keys, 1 exactly them, 2 a part of them (the first one at least). A key
 * whose value is an array matches with any of its values (findFunctionWithDefaults).
 */
public final class GenDocHyperlink extends DocHyperlink
	implements HyperlinkPart, TemplateLocation {

	private static final String KEY_CONTEXT = "at Hyperlink Key Expression";

	/** Parent element */
	private TemplateLocation parent;
	private FlexQuery elementQuery = null;
	private FlexQuery contextQuery = null;
	private FlexQuery titleQuery = null;
	private FlexQuery targetQuery = null;
	/** name of the targeted frame when it could be evaluated at compile time */
	private String targetFrame = null;

	GenDocHyperlink() {
		super();
	}

	/** Compiles the hyperlink expressions */
	public void apply(XmlGeneratorBase context, TemplateLocation parent)
		throws GeneratorException {
		this.parent = parent;
		TemplateImpl templateImpl = context.template;
		elementQuery = templateImpl.evaluateEnablingCondition(this);
		String cname = getContextElementExpr();
		if (Messages.isNotEmpty(cname))
			contextQuery = templateImpl.createQuery(cname, GOMElement.CLASS, this, "at Context Element Expression");
		if (Messages.isNotEmpty(getTitleExpression()))
			titleQuery = templateImpl.createQuery(getTitleExpression(), FlexQueryTypes.STRING_CLASS, this, TITLE_CONTEXT);
		if (Messages.isNotEmpty(getTargetFrameExpression())) {
			targetQuery = templateImpl.createQuery(getTargetFrameExpression(), FlexQueryTypes.STRING_CLASS, this, TARGET_FRAME_CONTEXT);
			if (targetQuery != null) {
				try {
					FlexQueryEvaluator qec = templateImpl.getQueryEngine();
					if (targetQuery.isConstant(qec)) {
						Object obj = qec.evaluate(targetQuery);
						String name = (obj != null) ? obj.toString() : null;
						targetFrame = Messages.isEmpty(name) ? Messages.EMPTY : name.trim();
					}
				} catch (FlexQueryException qex) {
					throw FlexQueryUtils.wrapException(qex, this, TARGET_FRAME_CONTEXT);
				}
			}
		}
		if (items != null)
			for (HyperKey key : items)
				((QueryValue) key).prepare(templateImpl, this, KEY_CONTEXT);
	}

	public String describeLocation() {
		return Messages.format("at Document HyperLink\n%1%", parent.describeLocation());
	}

	public Template getTemplate() {
		return parent.getTemplate();
	}

	/** Returns the targeted frame name evaluated in advance, if any */
	public String describe() {
		return targetFrame;
	}

	/**
	 * Finds the hypertarget for the current element; null when the link is disabled, has no
	 * context element, no usable key or no target.
	 */
	public Hyperlink evaluate(GenContext c, boolean cmp)
		throws GeneratorException {
		if ((cmp && isAlternative())
			|| (elementQuery != null && !c.checkEnabled(elementQuery, this)))
			return null;

		boolean current = false;
		if (contextQuery != null) {
			ElementNode ne;
			try {
				ne = c.findElement(contextQuery, matchingElements);
			} catch (FlexQueryException qex) {
				throw new GeneratorException(qex, this, "at Context Element Expression");
			} catch (DSMException ex) {
				throw new GeneratorException(ex, this);
			}
			if (ne == null)
				return null;
			current = c.enterElement(ne);
		} else if (matchingElements != null) {
			try {
				if (!c.currentElement().matchesType(matchingElements))
					return null;
			} catch (DSMException ex) {
				throw new GeneratorException(ex, this);
			}
		}

		HyperlinkResult link = null;
		HyperTarget target = findTarget(c);
		if (target != null) {
			link = new HyperlinkResult(target);
			if (titleQuery != null) {
				try {
					String title = c.evaluateAsString(titleQuery).trim();
					if (title.length() > 0)
						link.title = title;
				} catch (FlexQueryException ex) {
					throw FlexQueryUtils.wrapException(ex, this, TITLE_CONTEXT);
				}
			}
			if (targetQuery != null) {
				try {
					String frame = targetFrame != null ? targetFrame : c.evaluateAsString(targetQuery).trim();
					if (frame.length() > 0) {
						link.targetFrame = frame;
						link.forceTarget = isTargetFrameAlways();
					}
				} catch (FlexQueryException ex) {
					throw FlexQueryUtils.wrapException(ex, this, TARGET_FRAME_CONTEXT);
				}
			}
		}

		if (current)
			c.leaveScope();
		return link;
	}

	/**
	 * The keys are evaluated in the current context: a null key gives no target, an unset one is
	 * left out, and an array offers each of its values in turn.
	 */
	private HyperTarget findTarget(GenContext c) throws GeneratorException {
		int n = getItemCount();
		if (n == 0)
			return null;

		Object[] args = new Object[n];
		Object[][] choices = null;
		int maxChoices = 1;
		int argc = 0;
		for (int i = 0; i < n; i++) {
			QueryValue qv = (QueryValue) items[i];
			Object value = qv.evaluate(c);
			if (value == null)
				return null;
			if (value == FunctionArgument.UNSET)
				continue;
			if (qv.isArray) {
				Object[] values = (Object[]) value;
				if (values.length == 0)
					continue;
				if (choices == null)
					choices = new Object[n][];
				choices[argc] = values;
				maxChoices = Math.max(maxChoices, values.length);
				value = values[0];
			}
			args[argc++] = value;
		}
		if (argc == 0)
			return null;

		int minArgs = (matchMode == 2) ? 1 : argc;
		return (choices == null)
			? c.getEngine().findFunction(c, args, argc, matchMode, minArgs)
			: c.getEngine().findFunctionWithDefaults(c, args, argc, choices, maxChoices, matchMode, minArgs);
	}
}
