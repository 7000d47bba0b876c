package com.syrenix.api.dsm;

/**
 * The value definition shared by element types and attributes: value type (a DSMTypeConstants
 * code), physical type, flags (bit 1: multi-valued, bit 2: fixed value), formula, enumerated
 * values, default value and the name of a referenced element type.
 */
public interface DSMFieldDef {
	public int getValueType();

	public String getPhysicalType();

	public int getFlags();

	public String getFormula();

	public Object[] getEnumValues();

	public Object getDefaultValue();

	public String getReferenceType();
}
