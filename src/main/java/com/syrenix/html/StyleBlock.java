/*
 * Holds one CSS block: a class element's style rule plus a selector rule. Instances come from two
 * pool slots on CssWriter. The usual order is acquire, bind, flush, then render or the size
 * queries, and finally recycle, which releases the selector rule and returns the instance.
 */
package com.syrenix.html;

import com.syrenix.util.ArrayUtil;

final class StyleBlock {
	private CssWriter owner;
	private ClassElement element = null;
	private StyleRule declarations = null;
	private SelectorRule rules = null;
	private StyleBlock() {
	}
	static StyleBlock acquire(CssWriter aScope) {
		StyleBlock använda;
		// Slot 0 is tried first, then slot 1; only when both are empty is a new instance created.
		if ((använda = CssWriter.blockPool[0]) != null)
			CssWriter.blockPool[0] = null;
		else if ((använda = CssWriter.blockPool[1]) != null)
			CssWriter.blockPool[1] = null;
		else
			använda = new StyleBlock();
		använda.owner = aScope;
		return använda;
	}
	void recycle() {
		if (rules != null)
			rules.recycle();
		// Returned to the first free slot and dropped when both are taken. The fields are cleared
		// afterwards so a pooled block holds no references.
		if (CssWriter.blockPool[0] == null)
			CssWriter.blockPool[0] = this;
		else if (CssWriter.blockPool[1] == null)
			CssWriter.blockPool[1] = this;
		owner = null;
		element = null;
		declarations = null;
		rules = null;
	}
	void bind(ClassElement anElement, SelectorRule aStyle) {
		if (anElement != null) {
			element = anElement;
			// The style rule is looked up from the owner only for a non-null element.
			declarations = owner.styleRuleFor(anElement);
		}
		rules = aStyle;
	}
	void flush() {
		if (rules != null)
			rules.intern();
	}
	public boolean equals(Object anything) {
		if (!(anything instanceof StyleBlock))
			return false;
		StyleBlock anUnit = (StyleBlock) anything;
		return element == anUnit.element && ArrayUtil.equal(rules, anUnit.rules);
	}
	boolean hasContent() {
		// Either part having a size counts. getNumber prefers the selector rule's font size over
		// the declarations' size.
		return (rules != null && rules.hasSize) || (declarations != null && declarations.hasSize);
	}
	Number getNumber() {
		Number aValue = null;
		if (rules != null && rules.hasSize)
			aValue = rules.textStyle.getFontSize();
		else if (declarations != null && declarations.hasSize)
			aValue = declarations.textStyle.getFontSize();
		return aValue;
	}
	String render(int aLevel) {
		StringBuffer sb = new StringBuffer();
		// The declarations' selector is written before the selector rule's interned name, both at
		// the given level.
		if (declarations != null)
			declarations.appendSelector(sb, aLevel);
		if (rules != null)
			rules.interned.appendName(sb, aLevel);
		return sb.toString();
	}
}
