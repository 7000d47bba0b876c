package com.syrenix.api.dsm;

/**
 * A handle on a DSM definition entry: its id, a value, a length (flag word) and parameters.
 */
public interface DSMHandle {
	public String getId();

	public Object getValue();

	public int getLength();

	public Object[] getParameters();
}
