package com.syrenix.api.dsm;

/**
 * Defines an attribute group on all elements of the same type defining some particular common
 * attributeType that must be set exactly once 
 */
public interface DSMAttribute extends DSMNamed,DSMDescribed,DSMFieldDef {
	/**
	 * Provides the name for this group of attributes. Must be unique for the context elment.
	 * @return the group name
	 */
	public String getName();
	
	/**
	 * Provicdes the text to use as a label in the Form View or <code>null</code> to use
	 * the <code>name</code>
	 * @return the label or <code>null</code>
	 */
	public String getLabel();
	
	/**
	 * Indicates whether this group of attributes must have exactly one normalized value,
	 * selected among one of the <code>values</code>
	 * @return <code>true</code> iff attributes of this group have one of the enumerated values
	 */
	public boolean isRequired();

	/**
	 * Indicates whether the attribute value is calculated by its formula.
	 * @return whether the attribute is calculated
	 */
	public boolean isCalculated();

	/**
	 * Indicates whether this entry defines an attribute at all; undefined entries are skipped.
	 * @return whether the attribute is defined
	 */
	public boolean isDefined();

	/**
	 * Indicates whether modifying this group of attributes is allowed.
	 * @return whether modifying this group of attributes is allowed
	 */
	public boolean isReadOnly();

	/**
	 * Indicates whether this group of attributes must be hidden from the user
	 * @return whether this group is hidden
	 */
	public boolean isHidden();
	
	/**
	 * Enumerates alternative values for the attribute, one of which must be set on an element
	 * of this type.
	 * @return at least one value or <code>null</code> to use default actual values in the GUI.
	 */
	public Object[] getValues();
}
