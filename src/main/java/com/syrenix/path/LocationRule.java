package com.syrenix.path;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.generator.element.DelegatingValueQuery;
import com.syrenix.generator.element.FormulaValue;

/**
 * The element step of a location path: an axis and the element types it accepts (the node
 * tests). Written "types" (children), "self::types" or ".", "descendant::types",
 * "descendant-or-self::types", "@attr^types" (the elements the attribute refers to) and
 * "{expr}::types" (the elements the FlexQuery expression gives); types is a type name, "*" or
 * "(A|B)".
 */
public class LocationRule extends AxisType {

	private ElementType[] nodeTests;
	/** The referring attribute of a reference step */
	private String name = null;
	private FormulaValue formula = null;
	/** The expression of a formula axis */
	private String axisText = null;
	private FlexQuery axisQuery = null;

	public LocationRule(TypeRegistry owner, int flags, ElementType[] nodeTests) {
		super(owner, flags);
		this.nodeTests = nodeTests;
	}

	/**
	 * A step of the given kind that accepts any element.
	 */
	public LocationRule(TypeRegistry owner, int flags) {
		this(owner, flags, owner.getRootType().self);
	}

	/**
	 * The children of the given type.
	 */
	public LocationRule(TypeRegistry owner, ElementType type) {
		this(owner, CHILDREN, type.self);
	}

	/**
	 * A reference step (kind 8): the elements of the given type the named attribute refers to.
	 */
	public LocationRule(TypeRegistry owner, int flags, String name, ElementType type) {
		this(owner, flags, type.self);
		this.name = name;
	}

	public static LocationRule reference(TypeRegistry owner, String name, ElementType[] nodeTests) {
		LocationRule step = new LocationRule(owner, REFERENCE, nodeTests);
		step.name = name;
		return step;
	}

	public static LocationRule formulaAxis(TypeRegistry owner, String axisText, ElementType[] nodeTests) {
		LocationRule step = new LocationRule(owner, FORMULA, nodeTests);
		step.axisText = axisText;
		return step;
	}

	public final ElementType[] getNodeTests() {
		return nodeTests;
	}

	/**
	 * The referring attribute of a reference step, otherwise null.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * The value of the referring attribute of a reference step.
	 */
	public final FormulaValue getFormula() {
		if (formula == null && name != null)
			formula = new DelegatingValueQuery(name);
		return formula;
	}

	/**
	 * The compiled expression of a formula axis (see LocationPath.prepare), or null.
	 */
	public final FlexQuery getAxisQuery() {
		return axisQuery;
	}

	public final String getAxisText() {
		return axisText;
	}

	/**
	 * True if the step accepts elements of the given type.
	 */
	public boolean matches(ElementType type) {
		for (int i = 0; i < nodeTests.length; i++) {
			ElementType test = nodeTests[i];
			if (test == type || test.isWildcard() || type.inheritsFrom(test))
				return true;
		}
		return false;
	}

	void compile(FlexQueryEvaluator compiler) throws FlexQueryException {
		super.compile(compiler);
		if (axisText != null)
			axisQuery = compiler.compile(axisText, FlexQueryTypes.ENUMERATION_CLASS);
	}

	void appendStep(StringBuffer buf, int maxLength) {
		boolean any = nodeTests.length == 1 && nodeTests[0].isWildcard();
		switch (flags) {
		case SELF:
			if (any) {
				buf.append('.');
				return;
			}
			buf.append("self::");
			break;
		case DESCENDANTS:
			buf.append("descendant::");
			break;
		case SELF | DESCENDANTS:
			buf.append("descendant-or-self::");
			break;
		case REFERENCE:
			buf.append('@').append(name).append('^');
			break;
		case FORMULA:
			buf.append('{').append(axisText).append("}::");
			break;
		}
		if (nodeTests.length > 1)
			buf.append('(').append(LocationPath.formatTypes(nodeTests, maxLength)).append(')');
		else
			buf.append(LocationPath.formatTypes(nodeTests, maxLength));
	}
}
