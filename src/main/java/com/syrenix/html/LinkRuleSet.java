/*
 * Gathers the class names that style one link: style rules, an optional named rule and an optional
 * interned selector. toCss joins their names with spaces and tags each source with a usage flag
 * (4096, 8192 or the stored selector flags). One spare instance is kept in
 * CssWriter.linkStyleCache; obtain takes it and reset puts it back.
 */
package com.syrenix.html;

final class LinkRuleSet {
	private StyleRule[] rules;
	private int count;
	private StyleRule namedRule;
	private SelectorRule selector;
	private int selectorFlags;
	boolean dirty;

	private LinkRuleSet() {
		rules = new StyleRule[4];
		count = 0;
		namedRule = null;
		selector = null;
		dirty = false;
	}

	static LinkRuleSet obtain(CssWriter context) {
		LinkRuleSet set;

		if ((set = CssWriter.linkStyleCache) != null) {
			CssWriter.linkStyleCache = null;
		} else
			set = new LinkRuleSet();

		return set;
	}

	/**
	 * Caches this instance only if the slot is empty. The rules array is not cleared because count
	 * is reset and add overwrites from index 0.
	 */
	void reset() {
		if (CssWriter.linkStyleCache == null)
			CssWriter.linkStyleCache = this;

		count = 0;
		namedRule = null;
		selector = null;
		dirty = false;
	}

	void add(StyleRule rule) {
		rules[count++] = rule;
	}

	void setNamedRule(StyleRule namedRule) {
		this.namedRule = namedRule;
	}

	/**
	 * Keeps the interned copy and recycles the argument. recycle returns early when cs was itself
	 * the instance that got interned, so that instance stays live in the writer's map.
	 */
	void setSelector(SelectorRule cs, int flags) {
		selector = cs.intern();
		selectorFlags = flags;

		cs.recycle();
	}

	boolean isEmpty() {
		return ((count == 0) && (namedRule == null) && (selector == null));
	}

	/**
	 * Checks the style rules from last to first, then the named rule, then the selector.
	 */
	boolean hasDeclarations() {
		for (int i = count - 1; i >= 0; i--) {
			if (rules[i].hasDeclarations())
				return true;
		}

		return (((namedRule != null) && namedRule.hasDeclarations()) || ((selector != null) && selector
				.hasDeclarations()));
	}

	/**
	 * The flag passed to each rule is stored in its flags, which later decides which tag selectors
	 * that rule writes.
	 */
	String toCss() {
		StringBuffer buf = new StringBuffer();
		int n = count;

		for (int i = 0; i < n; i++)
			rules[i].appendSelector(buf, 4096);

		if (namedRule != null)
			namedRule.appendSelector(buf, 8192);

		if (selector != null)
			selector.appendName(buf, selectorFlags);

		return buf.toString();
	}
}
