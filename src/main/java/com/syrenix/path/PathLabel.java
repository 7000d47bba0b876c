package com.syrenix.path;

import com.syrenix.data.TypeRegistry;

/**
 * The attribute step of a location path: "@name".
 */
public class PathLabel extends AxisType {

	private final String label;

	public PathLabel(TypeRegistry owner, String label) {
		super(owner, ATTRIBUTE);
		this.label = label;
	}

	/**
	 * The attribute name.
	 */
	public final String getLabel() {
		return label;
	}

	void appendStep(StringBuffer buf, int maxLength) {
		buf.append('@').append(label);
	}
}
