/*
 * Reads, writes and tests one attribute of an element's DSM element, given by name and an optional
 * DSMAttribute key. A flag taken from the attribute at construction selects between single-value
 * equality and a scan of all values.
 */
package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.util.ArrayUtil;

public final class DsmValueQuery implements FormulaValue
{
	private String elementName;
	private DSMAttribute dsmKey;
	private boolean multiValued;

	public DsmValueQuery( String name, DSMAttribute attrs )
	{
		this.elementName = name;
		this.dsmKey = attrs;
		// bit 0 of the attribute flags marks a multi-valued attribute
		this.multiValued = (attrs.getFlags() & 1) != 0;
	}

	/**
	 * No key and single-valued; this is the fallback that DelegatingValueQuery uses.
	 */
	public DsmValueQuery( String name )
	{
		this.elementName = name;
		this.dsmKey = null;
		this.multiValued = false;
	}

	public boolean matches( ElementNode el, GenContext gc, Object value ) throws DSMException
	{
		DSMElement source = el.element;
		// A missing attribute never matches, even when value is null.
		if( source.hasAttribute( elementName, dsmKey ))
		{
			if( !multiValued )
			{
				Object val = source.getAttributeValue( elementName, dsmKey );
				// Uses the stored value's equals(); a null stored value matches only a null
				// argument.
				return val != null ? val.equals( value ): (value == null);
			}
			else
			{
				Object[] values = source.getAttributeValues( elementName, dsmKey );
				if( values != null )
				{
					if( value != null )
					{
						// Scans from the end and stops at the first hit. Example: stored {"a",
						// null} matches "a" and also null.
						for( int i = values.length; --i >= 0; )
							if( value.equals( values[i] ))
								return true;
					}
					else
					{
						for( int i = values.length; --i >= 0; )
							if( values[i] == null )
								return true;
					}
				}
			}
		}
		return false;
	}

	public Object getValue( ElementNode el, GenContext gc ) throws DSMException
	{
		return el.element.getAttributeValue( elementName, dsmKey );
	}

	public Object[] getValues( ElementNode el, GenContext gc ) throws DSMException
	{
		Object[] values = el.element.getAttributeValues( elementName, dsmKey );
		// Callers always get an array, empty when the element returns null.
		return values != null ? values: ArrayUtil.EMPTY_ARRAY;
	}

	public Object getIndex( ElementNode el, GenContext gc ) throws DSMException
	{
		return el.element.getAttributeData( elementName, dsmKey );
	}

	public Object setValue( ElementNode el, Object value ) throws DSMException
	{
		return el.element.setAttributeValue( elementName, dsmKey, value );
	}
}
