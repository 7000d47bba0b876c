package com.syrenix.api.dsm;

/**
 * One attribute of a DSM element: its name and its value(s).
 */
public interface DSMAttr {
	public static final Class CLASS = DSMAttr.class;

	public String getName();

	public Object getValue() throws DSMException;

	public Object[] getValues() throws DSMException;

	/**
	 * The value as stored, before any conversion.
	 */
	public Object getFullValue() throws DSMException;

	public Object setValue(Object value) throws DSMException;

	public void clear();
}
