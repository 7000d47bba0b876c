package com.syrenix.path;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.TypeRegistry;
import com.syrenix.util.Messages;

/**
 * One step of a location path: an element step (LocationRule) or an attribute step (PathLabel),
 * with an optional filter condition written in brackets after it. The kind (getFlags) tells what
 * the step selects: bit 1 the context element itself, bit 2 its descendants, bit 4 its children,
 * exactly 8 the elements referenced by an attribute, 32 an attribute, 0 the elements given by a
 * FlexQuery expression (formula axis).
 */
public abstract class AxisType implements Cloneable {

	public static final int FORMULA = 0;
	public static final int SELF = 1;
	public static final int DESCENDANTS = 2;
	public static final int CHILDREN = 4;
	public static final int REFERENCE = 8;
	public static final int ATTRIBUTE = 32;

	protected final TypeRegistry owner;
	protected int flags;

	private String filterText = null;
	private FlexQuery filterQuery = null;

	protected AxisType(TypeRegistry owner, int flags) {
		this.owner = owner;
		this.flags = flags;
	}

	public final TypeRegistry getOwner() {
		return owner;
	}

	public final int getFlags() {
		return flags;
	}

	public final int getKind() {
		return flags;
	}

	/**
	 * The text of the filter condition, or null.
	 */
	public final String getFilterText() {
		return filterText;
	}

	public final void setFilterText(String text) {
		filterText = Messages.isBlank(text) ? null : text.trim();
		filterQuery = null;
	}

	/**
	 * The compiled filter condition (see LocationPath.prepare), or null.
	 */
	public final FlexQuery getFilterQuery() {
		return filterQuery;
	}

	/**
	 * Compiles the expressions of the step with the given compiler.
	 */
	void compile(FlexQueryEvaluator compiler) throws FlexQueryException {
		if (filterText != null)
			filterQuery = compiler.compile(filterText, FlexQueryTypes.BOOLEAN_CLASS);
	}

	/**
	 * Appends the text of the step without its filter; maxLength as in LocationPath.formatTypes.
	 */
	abstract void appendStep(StringBuffer buf, int maxLength);

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		appendStep(buf, 0);
		if (filterText != null)
			buf.append('[').append(filterText).append(']');
		return buf.toString();
	}
}
