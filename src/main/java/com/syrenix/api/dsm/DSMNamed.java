package com.syrenix.api.dsm;

/**
 * Something of the DSM that has a name to show to the user.
 */
public interface DSMNamed {
	public String getDisplayName();
}
