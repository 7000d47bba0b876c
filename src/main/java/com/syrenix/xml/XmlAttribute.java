/*
 * Holds one attribute's type, text value and an integer position. Setting a schema element type
 * marks that type as in scope. The text value is kept through null updates, and the position is
 * reported as the length.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMElementType;

/**
 *	An XML attribute.
 *
 */
public final class XmlAttribute
extends TextAccumulator
implements DSMChildType
{
	/**
	 *	The text value of the attribute, or <code>null</code>.
	 */
	String textValue = null;

	/**
	 * The element type of the attribute.
	 */
	private DSMElementType elementType;

	private int position = 0;
	
	/**	Package-level default constructor.
	 */
	XmlAttribute()
	{
	}
	/**	Creates an instance for <code>elementType</code>.
	 * 
	 */
	XmlAttribute(DSMElementType elementType)
	{
		// Goes through the setter, so a schema type passed here is also marked in scope.
		setElementType(elementType);
	}

    DSMElementType getElementType()	
	{ 
		return elementType; 
	}

    void setElementType(DSMElementType type)
    {
    	this.elementType = type;
    	// Only SchemaElementType carries the inScope flag; other DSMElementType implementations
    	// are stored without change.
    	if (type instanceof SchemaElementType) {
    		((SchemaElementType)type).inScope = true;
    	}
    }
    
	SchemaElementType getDSMElementTypeOrNull()
	{
		// Callers get null rather than a ClassCastException when the type is not a schema type.
		return (elementType instanceof SchemaElementType) ? 
			(SchemaElementType)elementType : null;
	}

    public String getChildName()
	{ 
    	return elementType.getDisplayName(); 
    }

	public Object[] getParameters()
	{
		return null;
	}

	void setTextValue(String value)
	{
		// A null value leaves the earlier text in place; an attribute never set keeps null.
		if (value != null) {
			textValue = value;
		}
	}
	
	public Object getValue()
	{
		return textValue;
	}

	void setPosition(int position)
	{
		this.position = position;
	}
	
	public int getLength()
	{
		// The length reported is whatever setPosition last stored, which is zero by default.
		return position;
	}

	public boolean isChildDefined()
	{
		return true;
	}

	public String getId()
	{
		return null;
	}
}
