package com.syrenix.generator.element;

/**
 * A hyperlink to a hypertarget of the generated output.
 */
public final class HyperlinkResult extends Hyperlink
{
	public final HyperTarget target;

	public HyperlinkResult(HyperTarget target)
	{
		this.target = target;
	}

	public int getKind()
	{
		return 0;
	}
}
