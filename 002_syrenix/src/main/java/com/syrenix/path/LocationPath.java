package com.syrenix.path;

import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;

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
		return buf.toString();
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
