package com.syrenix.api.dsm;

/**
 * A base type reference given by the base type name.
 */
public class DSMTypeRef implements DSMBaseRef {
	private String baseName;
	private int flags;

	public DSMTypeRef(String baseName) {
		this(baseName, 0);
	}

	public DSMTypeRef(String baseName, int flags) {
		this.baseName = baseName;
		this.flags = flags;
	}

	public String getBaseName() {
		return baseName;
	}

	public int getFlags() {
		return flags;
	}
}
