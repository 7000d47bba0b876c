package com.syrenix.html;

import com.syrenix.util.ArrayUtil;

/**
 * The classes of an inline text run: its class element, the rule for its own text declarations
 * and the class rule of the enclosing block when the run restates its text style. Pooled through
 * the two slots of CssWriter.renderNodeCache.
 */
final class RenderNode {
	private CssWriter writer;
	ClassElement painter;
	SelectorRule layout;
	private StyleRule inherited;
	boolean dirty;

	private RenderNode() {
	}

	static RenderNode obtain(CssWriter writer) {
		RenderNode node;
		if ((node = CssWriter.renderNodeCache[0]) != null)
			CssWriter.renderNodeCache[0] = null;
		else if ((node = CssWriter.renderNodeCache[1]) != null)
			CssWriter.renderNodeCache[1] = null;
		else
			node = new RenderNode();
		node.writer = writer;
		node.dirty = false;
		return node;
	}

	void init(ClassElement painter, SelectorRule layout, StyleRule inherited) {
		this.painter = painter;
		this.layout = layout;
		this.inherited = inherited;
	}

	/**
	 * Interns the run's own declarations, so equal runs compare equal.
	 */
	void detach() {
		if (layout != null && layout.interned == null)
			layout.intern();
	}

	/**
	 * True when one of the rules sets a font size.
	 */
	boolean hasDeclarations() {
		return (layout != null && layout.hasDeclarations())
				|| (inherited != null && inherited.hasDeclarations())
				|| (painter != null && writer.styleRuleFor(painter).hasDeclarations());
	}

	boolean isShown() {
		return hasDeclarations();
	}

	/**
	 * True when other gives the same classes; both runs are interned first.
	 */
	boolean matches(RenderNode other) {
		if (other == null)
			return false;
		detach();
		other.detach();
		return equals(other);
	}

	public boolean equals(Object o) {
		if (!(o instanceof RenderNode))
			return false;
		RenderNode other = (RenderNode) o;
		return painter == other.painter && inherited == other.inherited
				&& dirty == other.dirty
				&& ArrayUtil.equal(layout != null ? layout.interned : null,
						other.layout != null ? other.layout.interned : null);
	}

	public int hashCode() {
		return layout != null ? layout.hashCode() : 0;
	}

	/**
	 * The class attribute value; tag is the flag of the element the classes go on.
	 */
	String toHtml(int tag) {
		detach();
		StringBuffer sb = new StringBuffer();
		if (painter != null)
			writer.styleRuleFor(painter).appendSelector(sb, tag);
		if (inherited != null)
			inherited.appendSelector(sb, tag);
		if (layout != null)
			layout.interned.appendName(sb, tag);
		return sb.toString();
	}

	void recycle() {
		if (layout != null)
			layout.recycle();
		painter = null;
		layout = null;
		inherited = null;
		writer = null;
		if (CssWriter.renderNodeCache[0] == null)
			CssWriter.renderNodeCache[0] = this;
		else if (CssWriter.renderNodeCache[1] == null)
			CssWriter.renderNodeCache[1] = this;
	}
}
