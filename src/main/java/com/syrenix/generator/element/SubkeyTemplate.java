package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.data.ElementType;
import com.syrenix.element.TemplateElement;
import com.syrenix.element.TemplateImpl;

import java.util.Vector;

/**
 * A sorting key made of several subkeys: elements are ordered by the first subkey, then by the
 * next one among those equal by the first, and so on. Its value for an element is the array of the
 * subkeys' values.
 */
public final class SubkeyTemplate extends AbstractRenderable
{
	private SortKey[] subkeys;

	public SubkeyTemplate()
	{
		subkeys = new SortKey[0];
	}

	public SubkeyTemplate(SortKey key)
	{
		subkeys = new SortKey[] { key };
		modified = key.isUnique();
	}

	/**
	 * @param keys the SortKey subkeys, in order
	 */
	public SubkeyTemplate(Vector keys)
	{
		subkeys = (SortKey[]) keys.toArray(new SortKey[keys.size()]);
	}

	public SortKey[] getSubkeys()
	{
		return subkeys;
	}

	/**
	 * The first subkey.
	 */
	public SortKey getState()
	{
		return subkeys.length > 0 ? subkeys[0] : null;
	}

	public SubkeyTemplate getSource()
	{
		return this;
	}

	public void render(TemplateImpl template, ElementType elementType,
					   TemplateElement owner, boolean staticParams)
		throws GeneratorException
	{
		for (int i = 0; i < subkeys.length; i++)
			subkeys[i].render(template, elementType, owner, staticParams);
	}

	int compareValues(Object value1, Object value2)
	{
		Object[] values1 = (Object[]) value1;
		Object[] values2 = (Object[]) value2;

		int result = 0;
		for (int i = 0; result == 0 && i < subkeys.length; i++)
			result = subkeys[i].compareValues(values1[i], values2[i]);

		return result;
	}

	Object resolve(GenContext context, TemplateElement target)
		throws GeneratorException, DSMException
	{
		Object[] values = new Object[subkeys.length];
		for (int i = 0; i < subkeys.length; i++)
			values[i] = subkeys[i].resolve(context, target);

		return values;
	}
}
