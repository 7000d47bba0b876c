package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;

/**
 * Definition of one read-only attribute of a javadoc element type. Each element type holds an
 * array of anonymous subclasses, which read the value from the doclet object the element wraps:
 * a single-valued attribute overrides getValue, a multi-valued one (flag bit 1) getValues.
 */
abstract class AttributeDef implements DSMAttribute {
	private String name;

	/**
	 * The value type code, one of the DSMTypeConstants (2 string, 4 integer, 5 boolean,
	 * 11 reference to an element, 13 object).
	 */
	private int valueType;

	/**
	 * Bit 1: the attribute holds an array of values.
	 */
	int flags;

	/**
	 * Name of the element type the values refer to (for value type 11).
	 */
	private String referenceType;

	AttributeDef(String name, int valueType) {
		this(name, valueType, 0, null);
	}

	AttributeDef(String name, int valueType, int flags, String referenceType) {
		this.name = name;
		this.valueType = valueType;
		this.flags = flags;
		this.referenceType = referenceType;
	}

	/**
	 * The value for the doclet object; a multi-valued attribute gives its first value.
	 */
	Object getValue(Object element) {
		Object[] values = getValues(element);
		return values != null && values.length > 0 ? values[0] : null;
	}

	/**
	 * The values for the doclet object; a single-valued attribute gives its value as a one-element
	 * array, or null when there is none.
	 */
	Object[] getValues(Object element) {
		Object value = getValue(element);
		return value != null ? new Object[] { value } : null;
	}

	/**
	 * The value as stored: the array for a multi-valued attribute, else the single value.
	 */
	Object getRawValue(Object element) {
		return (flags & 1) != 0 ? getValues(element) : getValue(element);
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public String getDescription() {
		return null;
	}

	public boolean isRequired() {
		return false;
	}

	public boolean isCalculated() {
		return false;
	}

	public boolean isDefined() {
		return true;
	}

	public boolean isReadOnly() {
		return true;
	}

	public boolean isHidden() {
		return false;
	}

	public Object[] getValues() {
		return null;
	}

	public int getValueType() {
		return valueType;
	}

	public String getPhysicalType() {
		return null;
	}

	public int getFlags() {
		return flags;
	}

	public String getFormula() {
		return null;
	}

	public Object[] getEnumValues() {
		return null;
	}

	public Object getDefaultValue() {
		return null;
	}

	public String getReferenceType() {
		return referenceType;
	}
}
