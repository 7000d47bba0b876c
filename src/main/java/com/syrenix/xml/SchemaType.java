/*
 * Describes one schema type through the field-definition interface. It holds an int value-type
 * code, a qualified name, flag bits, a set of distinct enumeration values, a string reported as
 * the default value and an optional SchemaElementType that supplies the reference type name.
 * createValidator turns the code, and for binary types the built-in name, into a Converter. reset
 * restores the initial state but keeps the values container, and copyFrom takes over another
 * instance's fields.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMFieldDef;

import java.util.Collections;
import java.util.Vector;

/**
 * Information about a global XSD simple (or complex) type.
 */

public class SchemaType extends TextAccumulator implements DSMFieldDef
{
	protected int type = 1;
	private String qualifiedName = null;
	private String builtinName = null;		// Built-in type name
	private int flags = 0;
	private Vector values = null;
	String publicId = null;
	private SchemaElementType catalog = null;
	
	void reset()
	{
		type = 1;
		qualifiedName = null;
		builtinName = null;
		flags = 0;
		publicId = null;
		catalog = null;

		// Keep the old value container
		
		if(values != null)
			values.clear();
	}
	
	void copyFrom(SchemaType other)
	{
		type = other.type;
		qualifiedName = other.qualifiedName;
		builtinName = other.builtinName;
		flags = other.flags;
		// The values Vector is shared, not copied, so a later addValue, clearValues or reset on
		// either instance changes both.
		values = other.values;
		publicId = other.publicId;
		catalog = other.catalog;
	}

	void setType(int type)
	{
		this.type = type;
	}

	public int getValueType()
	{
		return type;
	}
	
	void setQualifiedName(String qualifiedName)
	{
		this.qualifiedName = qualifiedName;
	}

	public String getPhysicalType()
	{
		return qualifiedName;
	}
	
	void setBuiltinName(String builtinName)
	{
		this.builtinName = builtinName;
		// Also replaces the qualified name with the "xs:" form, e.g. "int" gives "xs:int"; a later
		// setQualifiedName overrides it.
		this.qualifiedName = "xs:" + builtinName;
	}
	
	void addFlag(int flag)
	{
		flags |= flag;
	}
	
	void removeFlag(int flag)
	{
		flags &= ~flag;
	}
	
	public int getFlags()
	{
		return flags;
	}

	boolean isFlagSet()
	{
		// Tests only bit 1 of flags; createValidator uses it to choose a fresh StringConverter
		// over the shared one.
		return (flags & 1) != 0;
	}
	
	void clearValues()
	{
		if(values != null)
			values.clear();
	}
	
	void addValue(Object value)
	{
		// Nulls and values already present by equals are ignored; the Vector is created on the
		// first accepted value.
		if(value == null)
			return;
			
		if(values == null)
			values = new Vector();
		else
		{
			if(values.contains(value))
				return;
		}
		values.add(value);
	}

	void addValues(Object value[])
	{
		if(value != null)
		{
			for(int i = 0; i < value.length; ++i)
				addValue(value[i]);
		}
	}

	public Object[] getEnumValues()
	{
		if(values == null)
			return null;
		// Sorts the stored values in place, so they must be mutually comparable. Returns null if
		// no value was ever added, but an empty array once values were added and then cleared.
		Collections.sort(values);
		return values.toArray();
	}
	
	
	void setPublicId(String publicId)
	{
		// A null argument leaves the earlier value in place.
		if(publicId != null)
			this.publicId = publicId;
	}
	
	public Object getDefaultValue()
	{
		return publicId;
	}

	public void setCatalog(SchemaElementType catalog)
	{
		this.catalog = catalog;
	}
	
	public String getReferenceType()
	{
		return catalog != null ? catalog.getTypeName() : null; 
	}	

	public String getFormula() { return null; }
	
	// Creates a converter for the values of this type

	Converter createValidator()
	{
		Converter converter = null;
		
		switch(type)
		{
		  case 3:
			converter = new Converter.DoubleConverter();
			break;
			
		  case 4:
			converter = new Converter.IntegerConverter();
			break;
			
		  case 5:
			converter = new Converter.BooleanConverter();
			break;
			
		  case 6:
			converter = new Converter.DateConverter();
			break;

		  case 7:
			converter = new Converter.TimeConverter();
			break;
			
		  case 8:
			converter = new Converter.DateTimeConverter();
			break;
			
		  case 9: 
			// Names are compared by reference, so only a String identical to the constant, such as
			// the same literal, selects a binary converter; other code-9 types get the string
			// fallback.
			if(builtinName == XmlConstants.BASE64_BINARY_NAME)
				converter = new Converter.Base64Converter();				
			else if(builtinName == XmlConstants.HEX_BINARY_NAME)
				converter = new Converter.HexBinaryConverter();				
			break;
			
		  case 10:
		  case 11:
			converter = new Converter.ElementRefConverter();
			break;
		
		  case 12:
			converter = new Converter.QNameConverter();
			break;
		}

		if(converter == null)
			converter = isFlagSet() ? new Converter.StringConverter()
									: Converter.stringConverter;

		return converter;
	}
}
