package com.syrenix.generator.element;

import java.io.File;
import java.util.HashMap;

/**
 * One output file of a generation: the template that writes it, the licence requirements
 * (product entry ids) of everything written into it, and the named hypertargets in it.
 */
public final class DestinationRegistry
{
	public final File file;

	/** name of the template that writes the file */
	final String format;

	/** images of the file may be transparent */
	boolean transparent = false;

	/** the requirement ids: ids[0] to ids[count - 1] */
	int count = 0;
	int[] ids = new int[4];

	// name -> HyperTarget
	private HashMap targets = null;

	DestinationRegistry(File file, String templateName)
	{
		this.file = file;
		this.format = templateName;
	}

	/**
	 * Adds a requirement id, once.
	 */
	void addRequirement(int id)
	{
		for (int i = 0; i < count; i++)
			if (ids[i] == id)
				return;

		if (count == ids.length)
		{
			int[] a = new int[count * 2];
			System.arraycopy(ids, 0, a, 0, count);
			ids = a;
		}
		ids[count++] = id;
	}

	/**
	 * The hypertarget of the file with the given name, or null.
	 */
	public HyperTarget lookup(String name)
	{
		return targets != null ? (HyperTarget) targets.get(name) : null;
	}

	public void register(HyperTarget target)
	{
		if (targets == null)
			targets = new HashMap();
		targets.put(target.anchorName, target);
	}
}
