package com.syrenix.api.dsm;

/**
 * A reference from an element type to one of its base types, by name.
 */
public interface DSMBaseRef {
	public String getBaseName();

	public int getFlags();
}
