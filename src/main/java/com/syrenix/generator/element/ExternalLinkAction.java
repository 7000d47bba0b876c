package com.syrenix.generator.element;

/**
 * A hyperlink to a URL (or a path relative to the output).
 */
public final class ExternalLinkAction extends Hyperlink
{
	public final String url;

	public ExternalLinkAction(String url)
	{
		this.url = url;
	}

	public int getKind()
	{
		return 1;
	}
}
