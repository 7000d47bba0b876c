package com.syrenix.generator.element;

/**
 * Hands a sub-generator the entry texts of the requirement ids of the output file it runs for:
 * three parallel arrays with one slot for each id.
 */
final class SubGeneratorTargets
{
	private SubGeneratorTargets()
	{
	}

	static void setTargets(XmlGeneratorBase pager, int count, String[] values1,
			String[] values2, String[] values3)
	{
		pager.targetCount = count;
		pager.targetValues = new String[][] { values1, values2, values3 };
	}
}
