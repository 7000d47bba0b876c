package com.syrenix.generator.element;

/**
 * Handler that accepts no id and matches no element. It is enabled only while the format type is
 * non-zero.
 */
final class BlockHandler extends BlockProcessor
{
	public BlockHandler()
	{
		super(null);
	}

	/**
	 * Returns this handler to the definition's pool for reuse.
	 */
	protected void release()
	{
		definition.levelStack.put(this);
	}

	public int getBlockKind()
	{
		return 1;
	}

	boolean accepts(int id)
	{
		return false;
	}

	boolean isEnabled(OutputNotifier tag)
	{
		return (tag.getFormatType() != 0);
	}

	boolean matchAll(SortElement element)
	{
		return false;
	}

	boolean matchAllFlagged(SortElement element, boolean next)
	{
		return false;
	}

	int countMatches(SortElement element)
	{
		return 0;
	}
}
