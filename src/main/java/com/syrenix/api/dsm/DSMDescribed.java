package com.syrenix.api.dsm;

/**
 * Something of the DSM that has a longer description for the user.
 */
public interface DSMDescribed {
	/**
	 * @return the long description or <code>null</code>
	 */
	public String getDescription();
}
