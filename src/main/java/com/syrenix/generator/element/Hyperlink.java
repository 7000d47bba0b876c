package com.syrenix.generator.element;

/**
 * A hyperlink evaluated at generation time: where it leads (see the subclasses), its title and
 * the frame it opens in. The output formats write it around the text of its element.
 */
public abstract class Hyperlink
{
	/** tool tip of the link, or null */
	public String title = null;

	/** name of the frame the link opens in, or null */
	public String targetFrame = null;

	/** the target frame is written even when the output has no frames */
	public boolean forceTarget = false;

	/**
	 * 0 for a link to a hypertarget (HyperlinkResult), 1 for a link to a URL
	 * (ExternalLinkAction).
	 */
	public abstract int getKind();
}
