package com.syrenix.html;

/**
 * The classes of a block: its class element with the class rule, and the rule for the
 * declarations given on the block itself. Pooled through the two slots of
 * CssWriter.renderPairCache.
 */
final class RenderPair {
	ClassElement source;
	StyleRule layout;
	SelectorRule painter;

	private RenderPair() {
	}

	static RenderPair obtain() {
		RenderPair pair;
		if ((pair = CssWriter.renderPairCache[0]) != null)
			CssWriter.renderPairCache[0] = null;
		else if ((pair = CssWriter.renderPairCache[1]) != null)
			CssWriter.renderPairCache[1] = null;
		else
			pair = new RenderPair();
		return pair;
	}

	void init(ClassElement source, StyleRule layout, SelectorRule painter) {
		this.source = source;
		this.layout = layout;
		this.painter = painter;
	}

	/**
	 * Interns the block's own declarations, so equal blocks share one rule.
	 */
	void layout() {
		if (painter != null)
			painter.intern();
	}

	/**
	 * True when one of the rules sets a font size, which relative units of nested text follow.
	 */
	boolean isShown() {
		return (painter != null && painter.hasSize) || (layout != null && layout.hasSize);
	}

	/**
	 * The class attribute value; tag is the flag of the element the classes go on.
	 */
	String toHtml(int tag) {
		StringBuffer sb = new StringBuffer();
		if (layout != null)
			layout.appendSelector(sb, tag);
		if (painter != null)
			painter.interned.appendName(sb, tag);
		return sb.toString();
	}

	void recycle() {
		if (painter != null)
			painter.recycle();
		source = null;
		layout = null;
		painter = null;
		if (CssWriter.renderPairCache[0] == null)
			CssWriter.renderPairCache[0] = this;
		else if (CssWriter.renderPairCache[1] == null)
			CssWriter.renderPairCache[1] = this;
	}
}
