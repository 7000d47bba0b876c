package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.HypertextHolder;
import com.syrenix.util.ElementList;

/**
 * The generator side of a template element that holds hypertargets (the template root, a
 * section): the hypertarget definitions are prepared once against the generator, and each time the
 * element gives output they make the hypertargets of the current element.
 */
class ChildrenHolder
{
	protected XmlGeneratorBase context;

	private HypertextHolder holder;

	private HyperTargetTemplate[] targets = null;

	ChildrenHolder(XmlGeneratorBase context, HypertextHolder holder)
	{
		this.context = context;
		this.holder = holder;
	}

	/**
	 * Prepares the hypertarget definitions of the element.
	 */
	protected void initialize() throws GeneratorException
	{
		ElementList list = holder.getTargets();
		int n = list != null ? list.size() : 0;

		targets = null;
		if (n > 0)
		{
			targets = new HyperTargetTemplate[n];
			for (int i = 0; i < n; i++)
			{
				targets[i] = (HyperTargetTemplate) list.get(i);
				targets[i].prepare(context, holder);
			}
		}
	}

	/**
	 * The element defines hypertargets.
	 */
	final boolean hasAttributes()
	{
		return targets != null;
	}

	/**
	 * Makes the hypertargets of the current element; null when none applies.
	 */
	final HyperTarget[] evaluateAttributes(GenContext gc, boolean anyName) throws GeneratorException
	{
		if (targets == null)
			return null;

		HyperTarget[] result = new HyperTarget[targets.length];
		int n = 0;

		for (int i = 0; i < targets.length; i++)
		{
			HyperTarget target = targets[i].createTarget(gc, anyName);
			if (target != null)
				result[n++] = target;
		}

		if (n == 0)
			return null;

		if (n < result.length)
		{
			HyperTarget[] a = new HyperTarget[n];
			System.arraycopy(result, 0, a, 0, n);
			result = a;
		}
		return result;
	}
}
