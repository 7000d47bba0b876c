package com.syrenix.path;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A location rule of an element iterator: from elements of the given types (none: any type) that
 * meet the condition, the location path leads to further elements. A recursive rule is applied
 * again from every element it finds; a disabled rule is not applied. Written
 * "types[condition] -> path" (see LocationRuleParser).
 */
public class IteratorLocationRule implements Cloneable {

	private final TypeRegistry owner;
	private ElementType[] types;
	private LocationPath path;
	/** The condition text, or null */
	private String text = null;
	private FlexQuery filter = null;
	private boolean recursive = false;
	private boolean disabled = false;

	public IteratorLocationRule(TypeRegistry owner) {
		this(owner, ElementType.EMPTY_ARRAY, new LocationPath(new AxisType[0], false));
	}

	public IteratorLocationRule(TypeRegistry owner, ElementType[] types, LocationPath path) {
		this.owner = owner;
		this.types = types != null ? types : ElementType.EMPTY_ARRAY;
		this.path = path;
	}

	public final TypeRegistry getOwner() {
		return owner;
	}

	/**
	 * The types of the elements the rule applies to; empty: any element.
	 */
	public final ElementType[] getNodeTests() {
		return types;
	}

	public final void setNodeTests(ElementType[] types) {
		this.types = types != null ? types : ElementType.EMPTY_ARRAY;
	}

	public final LocationPath getPath() {
		return path;
	}

	public final void setLocationPath(LocationPath path) {
		this.path = path;
	}

	/**
	 * The text of the condition, or null.
	 */
	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = Messages.isBlank(text) ? null : text;
		filter = null;
	}

	/**
	 * The compiled condition (see expandRules), or null.
	 */
	public final FlexQuery getFilter() {
		return filter;
	}

	public final boolean isRecursive() {
		return recursive;
	}

	public final void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public final boolean isDisabled() {
		return disabled;
	}

	public final void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * Compiles the conditions of the rules (IteratorLocationRule objects; others are skipped) and of their
	 * paths with the given compiler.
	 */
	public static void expandRules(Object[] rules, FlexQueryEvaluator compiler)
		throws LocationRuleException {
		for (int i = 0; i < rules.length; i++) {
			if (!(rules[i] instanceof IteratorLocationRule))
				continue;
			IteratorLocationRule rule = (IteratorLocationRule) rules[i];
			try {
				if (rule.text != null)
					rule.filter = compiler.compile(rule.text, FlexQueryTypes.BOOLEAN_CLASS);
				if (rule.path != null)
					LocationPath.prepare(new LocationPath[] { rule.path }, compiler);
			} catch (FlexQueryException e) {
				throw new LocationRuleException(Messages.format("In Location Rule '%1%'", rule.toString()), e);
			}
		}
	}

	/**
	 * The types of the elements the rule leads to from elements of its own types (none: the
	 * context type): the node tests of the last element step that is not a self step; a step of
	 * no node tests ("*", any element) leads to the root type.
	 */
	public ElementType[] resolveTypes(ElementType context) {
		ElementType[] result = types.length > 0 ? types
			: (context != null ? context.self : ElementType.EMPTY_ARRAY);
		AxisType[] steps = path != null ? path.getSteps() : new AxisType[0];
		for (int k = 0; k < steps.length; k++) {
			if (steps[k] instanceof LocationRule && steps[k].getKind() != AxisType.SELF) {
				result = ((LocationRule) steps[k]).getNodeTests();
				if (result.length == 0)
					result = steps[k].getOwner().getRootType().self;
			}
		}
		return result;
	}

	/**
	 * The types the enabled rules (IteratorLocationRule objects) lead to from the context type, in rule
	 * order.
	 */
	public static Vector resolveAll(ElementType context, Enumeration rules) {
		Vector result = new Vector();
		while (rules.hasMoreElements()) {
			IteratorLocationRule rule = (IteratorLocationRule) rules.nextElement();
			if (!rule.isDisabled())
				ArrayUtil.addAll(result, rule.resolveTypes(context));
		}
		return result;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(types.length > 0 ? LocationPath.formatTypes(types, 0) : "*");
		if (text != null)
			buf.append('[').append(text).append(']');
		buf.append(" -> ").append(path != null ? path.toString() : Messages.EMPTY);
		return buf.toString();
	}
}
