/*
 * Anonymous rule for inline content, either a text and base style pair or raw CSS text. It is
 * deduplicated through writer.namedRules, so equal content shares one rule named "a" plus its
 * order in uppercase hex. Usage bits set by markAndGetName and appendName decide which element
 * selectors write emits. Up to three spare instances wait in CssWriter.selectorRulePools.
 */
package com.syrenix.html;

import com.syrenix.generator.element.GenContext;
import com.syrenix.util.ArrayUtil;

import java.util.HashMap;

final class SelectorRule extends RuleBase {
	private int hash;
	private String rawText;
	private int order;

	SelectorRule interned;

	private SelectorRule() {
		rawText = null;
		interned = null;
	}

	/**
	 * Takes the first filled pool slot, checking slots 0 to 2 in order.
	 */
	static SelectorRule obtain(CssWriter context) {
		SelectorRule rule;

		if ((rule = CssWriter.selectorRulePools[0]) != null) {
			CssWriter.selectorRulePools[0] = null;
		} else if ((rule = CssWriter.selectorRulePools[1]) != null) {
			CssWriter.selectorRulePools[1] = null;
		} else if ((rule = CssWriter.selectorRulePools[2]) != null) {
			CssWriter.selectorRulePools[2] = null;
		} else
			rule = new SelectorRule();

		rule.writer = context;
		return rule;
	}

	/**
	 * The interned instance stays as a key in namedRules, so it is never reused. Raw-text rules
	 * release no styles. If all three pool slots are full, the instance is simply not pooled.
	 */
	void recycle() {
		if (interned == this)
			return;

		if (rawText != null) {
			rawText = null;
		} else {
			if (textStyle != null) {
				textStyle.release();
				textStyle = null;
			}

			if (baseStyle != null) {
				baseStyle.recycle();
				baseStyle = null;
			}
		}

		interned = null;

		if (CssWriter.selectorRulePools[0] == null) {
			CssWriter.selectorRulePools[0] = this;
		} else if (CssWriter.selectorRulePools[1] == null) {
			CssWriter.selectorRulePools[1] = this;
		} else if (CssWriter.selectorRulePools[2] == null) {
			CssWriter.selectorRulePools[2] = this;
		}

		writer = null;
		flags = 0;
	}

	/**
	 * hash is textHash*31 + baseHash; for example, a null text style and a base hash of 5 give 5.
	 * It must be set before intern, because the map lookup uses it.
	 */
	void setContent(TextStyle textStyle, StyleBase baseStyle) {
		this.textStyle = textStyle;

		if (textStyle != null) {
			hasSize = textStyle.hasSizeValue();
			hash = textStyle.hashCode();
		} else {
			hasSize = false;
			hash = 0;
		}

		hash *= 31;
		this.baseStyle = baseStyle;

		if (baseStyle != null)
			hash += baseStyle.hashCode();
	}

	void setText(String text) {
		rawText = text;
		hash = text.hashCode();
		hasSize = false;
	}

	void setTextAndName(String text, String name) {
		setText(text);
		selectorName = name;
	}

	/**
	 * The first distinct rule gets order 1 and name "a1", and the 26th gets "a1A". An equal rule
	 * already in the map is returned instead, and this instance records it in interned.
	 */
	SelectorRule intern() {
		SelectorRule existing;
		HashMap map = writer.namedRules;

		if ((existing = (SelectorRule) map.get(this)) == null) {
			order = map.size() + 1;
			selectorName = (new StringBuffer()).append('a').append(
					Integer.toHexString(order).toUpperCase()).toString();

			map.put(this, this);
			existing = this;
		}

		interned = existing;
		return existing;
	}

	/**
	 * Sorts rules by the order in which they were first interned.
	 */
	public int compareTo(Object o) {
		return order - ((SelectorRule) o).order;
	}

	public int hashCode() {
		return hash;
	}

	/**
	 * Comparing hash first lets unequal rules fail before the style comparisons run.
	 */
	public boolean equals(final Object o) {
		if (! (o instanceof SelectorRule))
			return false;

		SelectorRule other = (SelectorRule)o;
		return (hash == other.hash &&
			ArrayUtil.equal(textStyle, other.textStyle) &&
			ArrayUtil.equal(baseStyle, other.baseStyle) &&
			ArrayUtil.equal(rawText, other.rawText));
	}

	/**
	 * Compares only the text styles; the base style is ignored.
	 */
	boolean sameContent(final SelectorRule other) {
		return (other != null &&
				((textStyle != null) ?
				textStyle.sameAs(other.textStyle) : (other.textStyle == null)));
	}

	boolean hasDeclarations()
	{
		return ((textStyle != null && textStyle.hasFontSize()) ||
				(baseStyle != null && baseStyle.isBlock()));
	}

	String markAndGetName(int tag) {
		flags |= tag;
		return selectorName;
	}

	void appendName(StringBuffer buf, int tag) {
		flags |= tag;

		if (buf.length() > 0)
			buf.append(' ');

		buf.append(selectorName);
	}

	/**
	 * Bit 0x2000 marks an a:hover use and is written separately, using baseStyle only, so
	 * baseStyle must be non-null when that bit is set. Every other set bit adds one tag to a
	 * shared selector list.
	 */
	void write(GenContext gctx, boolean addBreak) {
		StringBuffer buf = new StringBuffer();

		if ((flags & ~0x2000) != 0) {
			if ((flags & 3) != 0)
				appendTag(buf, "div");

			if ((flags & 4) != 0)
				appendTag(buf, "dl");

			if ((flags & 8) != 0)
				appendTag(buf, "ol");

			if ((flags & 0x10) != 0)
				appendTag(buf, "ul");

			if ((flags & 0x20) != 0)
				appendTag(buf, "li");

			if ((flags & 0x40) != 0)
				appendTag(buf, "table");

			if ((flags & 0x100) != 0)
				appendTag(buf, "td");

			if ((flags & 0x80) != 0)
				appendTag(buf, "tr");

			if ((flags & 0x200) != 0)
				appendTag(buf, "span");

			if ((flags & 0x400) != 0)
				appendTag(buf, "hr");

			if ((flags & 0x800) != 0)
				appendTag(buf, "img");

			if ((flags & 0x1000) != 0)
				appendTag(buf, "a");

			buf.append(" { ");

			if (rawText != null)
				buf.append(rawText);
			else {
				if (textStyle != null)
					textStyle.writeCss(buf);

				// Only a CellStyle base contributes declarations to the main rule.
				if (baseStyle instanceof CellStyle)
					baseStyle.appendCss(buf);
			}

			buf.append('}');

			if (addBreak)
				gctx.flushOutput();

			gctx.writeString(buf.toString());
			// Set so that a following hover rule starts after a flush.
			addBreak = true;
		}

		if ((flags & 0x2000) != 0) {
			buf.setLength(0);
			appendTag(buf, "a:hover");
			buf.append(" { ");
			baseStyle.appendCss(buf);
			buf.append('}');

			if (addBreak)
				gctx.flushOutput();

			gctx.writeString(buf.toString());
		}
	}
}
