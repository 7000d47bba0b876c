/*
 * Rule generated from a named class element. init loads its text declarations and, for kind 0, its
 * cell declarations. appendSelector records each reference as a flag bit and a count. write first
 * emits matching entries from writer.globalRules, then emits its own CSS for the tags still
 * flagged. One spare instance is cached in CssWriter.styleRulePool.
 */
package com.syrenix.html;

import com.syrenix.generator.element.GenContext;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.util.Vector;

final class StyleRule extends RuleBase {
	private ClassElement style;
	private int kind;
	boolean nested;
	StyleRule next = null;
	private int index;
	private int refCount;
	private static final String TEXT_SUFFIX = "-text";

	private StyleRule() {
	}

	static StyleRule obtain(CssWriter writer) {
		StyleRule rule;

		if ((rule = CssWriter.styleRulePool) != null) {
			CssWriter.styleRulePool = null;
		} else
			rule = new StyleRule();

		rule.writer = writer;

		return rule;
	}

	void recycle() {
		super.reset();

		style = null;
		next = null;

		if (CssWriter.styleRulePool == null)
			CssWriter.styleRulePool = this;
	}

	/**
	 * Empty text or cell styles are released and set to null, so sameAs compares them as nulls.
	 */
	void init(ClassElement style) {
		this.style = style;
		this.kind = style.getKind();
		this.nested = false;

		selectorName = style.className;
		this.index = 0;

		textStyle = TextStyle.acquire(writer);
		textStyle.load(style, null, true);

		if (textStyle.isEmpty()) {
			textStyle.release();
			textStyle = null;
			hasSize = false;
		} else
			hasSize = textStyle.hasSizeValue();

		if (this.kind == 0) {
			CellStyle cell = CellStyle.obtain(writer);
			cell.readFrom(style, null);

			if (cell.isEmpty()) {
				cell.recycle();
				cell = null;
			}

			baseStyle = cell;
		}

		refCount = 0;
	}

	/**
	 * Gives 0 for any kind other than 1, 1 for kind 1, and 2 for kind 1 when nested. RuleTable
	 * uses this value both for sorting and to pick the heading.
	 */
	int rank() {
		return (kind == 1) ? ((nested) ? 2 : 1) : 0;
	}

	/**
	 * Sorts by rank first, then falls back to the elements' own ordering.
	 */
	public int compareTo(Object o) {
		StyleRule other = (StyleRule) o;
		int comp;

		if ((comp = (rank() - other.rank())) != 0)
			return comp;

		return style.compareTo(other.style);
	}

	boolean sameAs(StyleRule other) {
		return (ArrayUtil.equal(textStyle, other.textStyle) && ArrayUtil.equal(
				baseStyle, other.baseStyle));
	}

	boolean hasDeclarations() {
		return ((textStyle != null) && (textStyle.hasFontSize()));
	}

	/**
	 * Builds a numbered selector name; for example, className "body" with index 2 becomes
	 * "body-2".
	 */
	void setIndex(int index) {
		StringBuffer buf = new StringBuffer();
		buf.append(style.className);
		buf.append('-');
		buf.append(String.valueOf(index));

		selectorName = buf.toString();
		this.index = index;
	}

	int getIndex() {
		return index;
	}

	/**
	 * For kind 0, flag 2 adds the "-text" suffix, for example "body-text". Every call increments
	 * the reference count shown in the comment.
	 */
	void appendSelector(StringBuffer buf, int flag) {
		flags |= flag;

		if (buf.length() > 0)
			buf.append(' ');

		buf.append(selectorName);

		if ((flag == 2) && (kind == 0))
			buf.append(TEXT_SUFFIX);

		++refCount;
	}

	/**
	 * Looks up a key such as "div.body" or "div.body-text". When a global rule is found, its flag
	 * is cleared so the generated output below skips that tag. The contains check stops one rule
	 * being added twice when two flags lead to it.
	 */
	private void collectRules(Vector rules, int flag, String tag) {
		if ((flags & flag) != 0) {
			StringBuffer buf = new StringBuffer();
			buf.append(tag);
			buf.append('.');
			buf.append(selectorName);

			if (flag == 2)
				buf.append(TEXT_SUFFIX);

			String key = buf.toString();
			OutputRule rule = (OutputRule) writer.globalRules.get(key);

			if (rule != null) {
				rule.setName(key);

				if (!rules.contains(rule))
					rules.add(rule);

				flags &= ~flag;
			}
		}
	}

	private String buildComment() {
		StringBuffer buf = new StringBuffer();

		Messages.appendFormat(buf,
				"Generated from style: \"%1%\"\n", style.getName());
		Messages.appendFormat(buf, "References: %1%", String
				.valueOf(refCount));

		String next = style.getAlias();
		if (next.length() > 0) {
			buf.append('\n').append('\n');
			buf.append(next);
		}

		Vector lines = Messages.splitList(Messages.wrapText(Messages.decorate(Messages
				.decorate(buf.toString(), "/*"), "*/"), 80), '\n', false);
		int n = lines.size();

		buf.setLength(0);
		buf.append("/*").append('\n');

		for (int i = 0; i < n; i++) {
			buf.append(" * ");
			buf.append(lines.get(i));
			buf.append('\n');
		}

		buf.append(" */");

		return buf.toString();
	}

	/**
	 * Returns whether comments were written; RuleTable passes this back in as startLine for the
	 * next rule.
	 */
	boolean write(GenContext gctx, boolean addBreak, boolean startLine) {
		if (addBreak)
			gctx.flushOutput();

		if (startLine)
			gctx.writeBoolean(true);

		boolean writeComments = writer.options.namedRuleDescriptions;
		if (writeComments) {
			if (addBreak && !startLine)
				gctx.writeBoolean(true);

			gctx.writeRaw(buildComment());
		}

		// collect global rules
		int rem = this.flags;

		if (writer.globalRules != null) {
			Vector rules = new Vector();

			if (kind == 0) {
				collectRules(rules, 1, "div");
				collectRules(rules, 2, "div");
				collectRules(rules, 512, "span");
				collectRules(rules, 4096, "a");
			} else {
				collectRules(rules, 1, "div");
				collectRules(rules, 512, "span");
				collectRules(rules, 8, "ol");
				collectRules(rules, 16, "ul");
				collectRules(rules, 4096, "a");
				collectRules(rules, 8192, "a:hover");
			}

			int n = rules.size();

			if (n > 0) {
				OutputRule rule;

				for (int i = 0; i < n; ++i) {
					rule = (OutputRule) rules.get(i);

					if (addBreak)
						gctx.flushOutput();

					gctx.writeString(rule.getText(writeComments));
					addBreak = true;

					rule.recycle();
				}

				// restore the original flags; only the flags not covered by global rules remain to be written
				int remaining = this.flags;
				// For example, flags 0x201 with a global "div.name" entry leave rem as 0x200.
				this.flags = rem;
				rem = remaining;
			}
		}

		if (rem != 0) {
			StringBuffer buf = new StringBuffer();

			if (kind == 0) {
				if ((rem & 1) != 0) {
					appendTag(buf, "div");
					buf.append(" { ");

					if ((textStyle != null)
							&& (!writer.isPixelBased || (baseStyle == null))) {
						textStyle.writeTextCss(buf);
					}

					if (baseStyle != null)
						baseStyle.appendCss(buf);

					buf.append('}');

					if (addBreak)
						gctx.flushOutput();

					gctx.writeString(buf.toString());
					addBreak = true;
				}

				if ((rem & 2) != 0) {
					buf.setLength(0);
					appendTag(buf, "div");
					buf.append(TEXT_SUFFIX).append(" { ");

					if (textStyle != null)
						textStyle.writeTextCss(buf);

					buf.append('}');

					if (addBreak)
						gctx.flushOutput();

					gctx.writeString(buf.toString());
					addBreak = true;
				}

				if ((rem & 0x200) != 0) {
					buf.setLength(0);
					appendTag(buf, "span");
					buf.append(" { ");

					if (textStyle != null) {
						if (writer.isPixelBased && (baseStyle != null))
							textStyle.writeTextCss(buf);

						textStyle.writeBackgroundCss(buf);
					}

					buf.append('}');

					if (addBreak)
						gctx.flushOutput();

					gctx.writeString(buf.toString());
					addBreak = true;
				}

				if ((rem & 0x1000) != 0) {
					buf.setLength(0);
					appendTag(buf, "a");
					buf.append(" { ");

					if (textStyle != null)
						textStyle.writeCss(buf);

					buf.append('}');

					if (addBreak)
						gctx.flushOutput();

					gctx.writeString(buf.toString());
					addBreak = true;
				}
			} else {
				// For non-zero kinds, text-only declarations are grouped under div, ol and ul, and
				// those bits are then cleared. Mask 3 covers both bit 1 and bit 2.
				if ((textStyle != null) && textStyle.hasChanges()) {
					if ((rem & 3) != 0) {
						appendTag(buf, "div");
						rem &= ~3;
					}

					if ((rem & 8) != 0) {
						appendTag(buf, "ol");
						rem &= ~8;
					}

					if ((rem & 0x10) != 0) {
						appendTag(buf, "ul");
						rem &= ~0x10;
					}

					if (buf.length() > 0) {
						buf.append(" { ");
						textStyle.writeTextCss(buf);
						buf.append('}');

						if (addBreak)
							gctx.flushOutput();

						gctx.writeString(buf.toString());
						addBreak = true;

						buf.setLength(0);
					}
				}

				// The tags left over, including span, a and a:hover, share a single rule with the
				// full text CSS.
				if (rem != 0) {
					if ((rem & 3) != 0)
						appendTag(buf, "div");

					if ((rem & 0x200) != 0)
						appendTag(buf, "span");

					if ((rem & 8) != 0)
						appendTag(buf, "ol");

					if ((rem & 0x10) != 0)
						appendTag(buf, "ul");

					if ((rem & 0x1000) != 0)
						appendTag(buf, "a");

					if ((rem & 0x2000) != 0)
						appendTag(buf, "a:hover");

					buf.append(" { ");

					if (textStyle != null)
						textStyle.writeCss(buf);

					buf.append('}');

					if (addBreak)
						gctx.flushOutput();

					gctx.writeString(buf.toString());
				}
			}
		}

		return writeComments;
	}
}
