package com.syrenix.html;

import com.syrenix.model.TypedValueScope;

import java.util.Vector;

/**
 * The border drawn around a text run: one style, width and color for all four sides.
 */
final class NodeState {
	private final BorderSpec border = new BorderSpec();
	private boolean set;

	/**
	 * baseId is the border group; its style, width and color follow at baseId | 1, 2 and 3.
	 * Attributes in excluded are treated as inherited, not set.
	 */
	void load(TypedValueScope attributes, int baseId, Vector excluded) {
		border.clearEntries();
		set = border.load(attributes, baseId, excluded) && !border.isNone();
	}

	void reset() {
		border.clearEntries();
		set = false;
	}

	boolean isEmpty() {
		return !set;
	}

	/**
	 * Drops the parts that come from the same attributes as in other.
	 */
	void removeSame(NodeState other) {
		if (set) {
			border.removeCommon(other.border);
			set = !border.isNone();
		}
	}

	void writeCss(StringBuffer buf) {
		if (set)
			border.appendTo(buf, "border");
	}

	public int hashCode() {
		return set ? border.hashCode() : 0;
	}

	public boolean equals(Object o) {
		if (!(o instanceof NodeState))
			return false;
		NodeState other = (NodeState) o;
		return set == other.set && (!set || border.equals(other.border));
	}
}
