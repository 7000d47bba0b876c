/*
 * Maps class elements to StyleRules, cached both by element serial and by class index. Elements
 * with the same class index but different content are chained through next, and each gets a
 * numbered selector name. write collects rules that were referenced, sorts them by rank and then
 * by style, and emits them with a heading comment per rank. One spare table is pooled in
 * CssWriter.ruleTablePool.
 */
package com.syrenix.html;

import com.syrenix.generator.element.GenContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

final class RuleTable {
	private static final int CHUNK_SIZE = 128;
	private static final String[] HEADINGS = {
			"NAMED RULES (generated from paragraph styles)",
			"NAMED RULES (generated from character styles)",
			"NAMED RULES (generated from character styles for hyperlinks)" };

	private CssWriter context;
	private StyleRule[] byRuleId;
	private StyleRule[] bySortKey;

	private RuleTable() {
		byRuleId = new StyleRule[CHUNK_SIZE];
		bySortKey = new StyleRule[CHUNK_SIZE];
	}

	static RuleTable obtain(CssWriter context) {
		RuleTable table;

		if ((table = CssWriter.ruleTablePool) != null) {
			CssWriter.ruleTablePool = null;
		} else
			table = new RuleTable();

		table.context = context;
		return table;
	}

	void reset() {
		Arrays.fill(byRuleId, null);
		Arrays.fill(bySortKey, null);

		if (CssWriter.ruleTablePool == null)
			CssWriter.ruleTablePool = this;

		context = null;
	}

	private StyleRule[] grow(StyleRule[] array, int index) {
		// Rounds up to the next multiple of 128 above index. For example, index 130 gives
		// (258/128)*128 = 256, and index 128 also gives 256.
		int newSize = ((index + CHUNK_SIZE) / CHUNK_SIZE) * CHUNK_SIZE;
		StyleRule[] newArray = new StyleRule[newSize];
		System.arraycopy(array, 0, newArray, 0, array.length);
		return newArray;
	}

	/**
	 * Returns the cached rule for the element's serial, or builds one. A new rule that matches a
	 * rule already chained under its class index is discarded in favour of that rule.
	 */
	StyleRule ruleFor(ClassElement style) {
		int serial = style.serial;
		StyleRule rule;

		if ((byRuleId.length <= serial) || ((rule = byRuleId[serial]) == null)) {
			rule = StyleRule.obtain(context);
			rule.init(style);

			if (style.className != null) {
				int index = style.classIndex;

				if (index < bySortKey.length) {
					StyleRule existing;

					if ((existing = bySortKey[index]) != null) {
						StyleRule last;

						while (true) {
							// Identical content means the new rule is recycled and the existing
							// one is shared, so several serials can map to one rule.
							if (rule.sameAs(existing)) {
								rule.recycle();
								rule = existing;
								break;
							}

							if (existing.next == null) {
								last = existing;

								NameContext names = (NameContext) context.document
										.getContext();
								// Numbering starts after the last chained rule's index and skips
								// names already known to NameContext. For example, after last
								// index 0 with "x-1" taken, the new rule becomes "x-2".
								index = last.getIndex();

								do {
									++index;
									rule.setIndex(index);
								} while (names.containsName(rule.selectorName));

								last.next = rule;
								break;
							}

							existing = existing.next;
						}
					} else
						bySortKey[index] = rule;
				} else {
					bySortKey = grow(bySortKey, index);
					bySortKey[index] = rule;
				}
			}

			if (byRuleId.length <= serial)
				byRuleId = grow(byRuleId, serial);

			// The serial cache is filled even when the rule is shared, so later lookups skip the
			// deduplication step.
			byRuleId[serial] = rule;
		}

		return rule;
	}

	void write(GenContext gctx, boolean addBreak) {
		Vector rules = new Vector();
		int n = bySortKey.length;

		// Walks from the end, which does no harm since the list is sorted below.
		while (--n >= 0) {
			StyleRule rule;

			if ((rule = bySortKey[n]) != null) {
				// Non-zero flags mean appendSelector marked the rule as referenced; unreferenced
				// rules are not written.
				if (rule.flags != 0)
					rules.add(rule);

				while ((rule = rule.next) != null) {
					if (rule.flags != 0)
						rules.add(rule);
				}
			}
		}

		if ((n = rules.size()) > 0) {
			Collections.sort(rules);

			StyleRule rule;
			int lastRank = -1;
			int rank;
			boolean startLine = false;

			for (int i = 0; i < n; i++) {
				rule = (StyleRule) rules.get(i);

				// HEADINGS is indexed by rank 0..2, so a heading is written each time sorting
				// moves to a new rank.
				if ((rank = rule.rank()) != lastRank) {
					if (context.options.namedRuleDescriptions) {
						if (addBreak) {
							gctx.flushOutput();
							addBreak = false;
						}

						CssWriter.writeComment(gctx, HEADINGS[rank]);
						startLine = false;
					}

					lastRank = rank;
				}

				// Each rule's returned value becomes the next rule's startLine.
				startLine = rule.write(gctx, addBreak, startLine);
				addBreak = true;
			}
		}
	}
}
