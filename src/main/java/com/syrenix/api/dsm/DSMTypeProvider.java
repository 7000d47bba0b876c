package com.syrenix.api.dsm;

/**
 * Creates the DSMType instances of one DSM type class; registered in the DataSource.
 */
public interface DSMTypeProvider {
	public DSMType createType() throws DSMException;
}
