package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.data.ElementType;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the element nodes that a list of values (element ids, keys) designate, found on
 * demand in a data source context; values that are null or designate no element of the given types
 * are skipped.
 */
final class DsmElementEnumeration implements Enumeration
{
	private DsmContext dsm;
	private Object[] values;
	private ElementType[] types;

	private int next = 0;
	private ElementNode pending = null;

	DsmElementEnumeration(DsmContext dsm, Object[] values, ElementType[] types)
	{
		this.dsm = dsm;
		this.values = values;
		this.types = types;
	}

	public boolean hasMoreElements()
	{
		while (pending == null && next < values.length)
		{
			Object value = values[next++];
			if (value != null)
			{
				try
				{
					pending = dsm.findElement(value, types);
				}
				catch (DSMException ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}
		}
		return pending != null;
	}

	public Object nextElement()
	{
		if (!hasMoreElements())
			throw new NoSuchElementException();

		ElementNode node = pending;
		pending = null;
		return node;
	}
}
