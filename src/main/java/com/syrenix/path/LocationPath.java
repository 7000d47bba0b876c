package com.syrenix.path;

import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.data.UnionElementType;
import com.syrenix.util.Messages;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A parsed location path: its steps (AxisType) from the context element, or from the root of the
 * data source when the path is rooted ("/a/b"). Steps are separated by '/', "//" stands for a
 * descendant step; a path without steps ("." or "/") is the starting element itself. Several
 * paths are written separated by '|'. Parsed by LocationPathResolver.
 */
public class LocationPath {

	public static final LocationPath[] EMPTY = new LocationPath[0];

	private final AxisType[] steps;
	private final boolean rooted;

	public LocationPath(AxisType[] steps, boolean rooted) {
		this.steps = steps;
		this.rooted = rooted;
	}

	public LocationPath(Vector steps) {
		this((AxisType[]) steps.toArray(new AxisType[steps.size()]), false);
	}

	public LocationPath(Enumeration steps) {
		this(toVector(steps));
	}

	private static Vector toVector(Enumeration en) {
		Vector v = new Vector();
		while (en.hasMoreElements())
			v.add(en.nextElement());
		return v;
	}

	public final AxisType[] getSteps() {
		return steps;
	}

	/**
	 * True if the path starts at the root of the data source.
	 */
	public final boolean isRooted() {
		return rooted;
	}

	/**
	 * True if the path selects its starting element itself (it has no steps).
	 */
	public final boolean isSelf() {
		return steps.length == 0;
	}

	/**
	 * The last step, or null for a path without steps.
	 */
	public final AxisType getLastPathComponent() {
		return steps.length > 0 ? steps[steps.length - 1] : null;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		if (rooted)
			buf.append('/');
		else if (steps.length == 0)
			buf.append('.');
		for (int i = 0; i < steps.length; i++) {
			if (i > 0)
				buf.append('/');
			buf.append(steps[i]);
		}
		return buf.toString();
	}

	/**
	 * The paths as one text, separated by '|'.
	 */
	public static String formatPaths(LocationPath[] paths) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; paths != null && i < paths.length; i++) {
			if (i > 0)
				buf.append(" | ");
			buf.append(paths[i]);
		}
		return buf.toString();
	}

	/**
	 * The text of the path for the user (see formatSteps), as written from elements of the given
	 * type.
	 */
	public String toText(ElementType context) {
		String text = formatSteps(context, new Vector(Arrays.asList(steps)).elements(), 0);
		return rooted ? "/" + (steps.length > 0 ? text : Messages.EMPTY) : text;
	}

	/**
	 * The steps as the text of a path from elements of the given type: separated by '/', "." for
	 * none; maxLength > 0 shortens the type lists and conditions of the steps (see formatTypes and
	 * LocationPathResolver.formatExpression).
	 */
	public static String formatSteps(ElementType context, Enumeration steps, int maxLength) {
		StringBuffer buf = new StringBuffer();
		while (steps.hasMoreElements()) {
			AxisType step = (AxisType) steps.nextElement();
			if (buf.length() > 0)
				buf.append('/');
			step.appendStep(buf, maxLength);
			if (step.getFilterText() != null)
				buf.append('[').append(LocationPathResolver.formatExpression(step.getFilterText(), maxLength)).append(']');
		}
		return buf.length() > 0 ? buf.toString() : ".";
	}

	/**
	 * Checks that the path can find anything from elements of the given type: an element step
	 * needs types that can be children (descendants) of the types before it, an attribute or
	 * reference step an attribute of theirs, and an attribute step must be the last one. Types
	 * that allow any content are not checked.
	 */
	public void validate(ElementType context) throws LocationPathException {
		ElementType[] types = !rooted && context != null ? context.self : ElementType.EMPTY_ARRAY;
		for (int i = 0; i < steps.length; i++) {
			AxisType step = steps[i];
			int kind = step.getKind();
			// the types before the step, unions split into their members
			Vector members = new Vector();
			for (int k = 0; k < types.length; k++)
				members.addAll(Arrays.asList(types[k].isUnion() ? ((UnionElementType) types[k]).getMembers() : types[k].self));
			boolean open = members.isEmpty();
			for (int k = 0; k < members.size(); k++)
				open |= ((ElementType) members.get(k)).isWildcard() || ((ElementType) members.get(k)).allowsAny();
			if (kind == AxisType.ATTRIBUTE && i < steps.length - 1)
				throw new LocationPathException(Messages.format(
						"The attribute step '%1%' must be the last step", step.toString()));
			if (kind == AxisType.ATTRIBUTE || kind == AxisType.REFERENCE) {
				String name = kind == AxisType.ATTRIBUTE ? ((PathLabel) step).getLabel()
						: ((LocationRule) step).getName();
				boolean found = open;
				for (int k = 0; k < members.size() && !found; k++)
					found = ((ElementType) members.get(k)).getAttribute(name) != null;
				if (!found)
					throw new LocationPathException(Messages.format(
							"Element Type(s) '%1%' have no attribute '%2%'", formatTypes(types, 0), name));
			}
			if (!(step instanceof LocationRule))
				continue;
			ElementType[] tests = ((LocationRule) step).getNodeTests();
			for (int t = 0; t < tests.length && !open && (kind & (AxisType.CHILDREN | AxisType.DESCENDANTS)) != 0; t++) {
				boolean found = tests[t].isWildcard();
				for (int k = 0; k < members.size() && !found; k++) {
					ElementType type = (ElementType) members.get(k);
					found = kind == AxisType.CHILDREN ? type.hasChild(tests[t])
							: type.isAncestor(tests[t])
								|| ((kind & AxisType.SELF) != 0 && (type == tests[t] || type.inheritsFrom(tests[t])));
				}
				if (!found)
					throw new LocationPathException(Messages.format(
							"Element Type '%1%' cannot be a %2% of '%3%'", tests[t].getGlobalName(),
							kind == AxisType.CHILDREN ? "child" : "descendant", formatTypes(types, 0)));
			}
			if (kind != AxisType.SELF || !tests[0].isWildcard())
				types = tests;
		}
	}

	/**
	 * The type names separated by '|', "*" for any type; with maxLength > 0 at most that many names
	 * followed by "...".
	 */
	public static String formatTypes(ElementType[] types, int maxLength) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < types.length; i++) {
			if (i > 0)
				buf.append('|');
			if (maxLength > 0 && i == maxLength) {
				buf.append("...");
				break;
			}
			buf.append(types[i].isWildcard() ? "*" : types[i].getGlobalName());
		}
		// no types (a step or rule matching any element, as the step dialogs build it) is "*"
		return types.length > 0 ? buf.toString() : "*";
	}

	/**
	 * Compiles the filter conditions and formula axes of the paths with the given compiler (the
	 * template's query engine or the generator's evaluator).
	 */
	public static void prepare(LocationPath[] paths, FlexQueryEvaluator compiler)
		throws FlexQueryException {
		for (int i = 0; paths != null && i < paths.length; i++) {
			AxisType[] steps = paths[i].steps;
			for (int k = 0; k < steps.length; k++)
				steps[k].compile(compiler);
		}
	}

	/**
	 * The value type (DSMTypeConstants) of the attributes the paths end in, starting from elements
	 * of the given type; 0 if the paths end in elements or their attributes differ in type.
	 */
	public static int getValueType(ElementType type, LocationPath[] paths) {
		int result = -1;
		for (int i = 0; paths != null && i < paths.length; i++) {
			ElementType[] types = type != null ? type.self : ElementType.EMPTY_ARRAY;
			AxisType[] steps = paths[i].steps;
			for (int k = 0; k < steps.length; k++) {
				if (steps[k] instanceof LocationRule && ((LocationRule) steps[k]).getKind() != AxisType.SELF)
					types = ((LocationRule) steps[k]).getNodeTests();
			}
			if (!(paths[i].getLastPathComponent() instanceof PathLabel))
				return 0;
			String name = ((PathLabel) paths[i].getLastPathComponent()).getLabel();
			for (int k = 0; k < types.length; k++) {
				AttributeEntry attr = types[k].getAttribute(name);
				if (attr == null)
					continue;
				if (result >= 0 && result != attr.getValueType())
					return 0;
				result = attr.getValueType();
			}
		}
		return result > 0 ? result : 0;
	}

	/**
	 * The class of the values of getValueType: String, Number, Integer, Boolean or Date; null if
	 * unknown, Object for other types.
	 */
	public static Class getValueClass(ElementType type, LocationPath[] paths) {
		switch (getValueType(type, paths)) {
		case 0: return null;
		case 2: case 10: case 11: return FlexQueryTypes.STRING_CLASS;
		case 3: return FlexQueryTypes.NUMBER_CLASS;
		case 4: return FlexQueryTypes.INTEGER_CLASS;
		case 5: return FlexQueryTypes.BOOLEAN_CLASS;
		case 6: case 7: case 8: return FlexQueryTypes.DATE_CLASS;
		default: return FlexQueryTypes.OBJECT_CLASS;
		}
	}
}
