/*
 * Pooled iterator over attribute values nested under a parent StockIterator. obtain and obtainWith
 * reuse an instance from GeneratorEngine.arrayCache or create one, and release puts it back there.
 * The current item is read as a PooledAttribute or a GOMAttribute, and getValue resolves it
 * against the inherited context.
 */
package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GeneratorException;

public class AttributeValue extends StockIterator
{
	private AttributeValue()
	{
	}

	static AttributeValue obtain(StockIterator parent)
	{
		AttributeValue iter = (AttributeValue) GeneratorEngine.arrayCache.take();

		if (iter == null)
		{
			iter = new AttributeValue();
		}

		iter.beginNested(parent);
		return iter;
	}

	static AttributeValue obtainWith(StockIterator parent, PooledAttribute value)
	{
		AttributeValue iter = (AttributeValue) GeneratorEngine.arrayCache.take();

		if (iter == null)
		{
			iter = new AttributeValue();
		}

		iter.beginNestedWith(parent, (Object) value);
		return iter;
	}

	void populate()
	{
		if (items != null)
		{
			// Walks from the last item down to index 0 and recycles each attribute before dropping
			// the array, so a repeated call does nothing until items is set again.
			for (int i = numItems; --i >= 0;)
			{
				PooledAttribute value = (PooledAttribute) items[i];
				value.recycle();
			}

			items = null;
		}
	}

	void release()
	{
		super.release();
		GeneratorEngine.arrayCache.put(this);
	}

	PooledAttribute getDefault()
	{
		return (PooledAttribute) currentItem;
	}

	public GOMAttribute getAttr()
	{
		return (GOMAttribute) currentItem;
	}

	public Object getValue() throws GeneratorException
	{
		Object result;

		try
		{
			result = ((PooledAttribute) currentItem).getFullValue(context);
		}
		catch (DSMException ex)
		{
			throw new GeneratorException(ex);
		}

		return result;
	}
}
