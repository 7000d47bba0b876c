/*
 * Builds the default CSS rules for html, body, the five link pseudo-classes and div from a
 * control's styles, then writes them. A rule already present in the name-to-OutputRule map always
 * takes precedence over the loaded one. One idle instance is kept in a single pool slot on
 * CssWriter. The usual order is acquire (binds the writer), load, an optional mergeFrom against a
 * parent set, write, then recycle.
 */
package com.syrenix.html;

import com.syrenix.element.FormulaControl;
import com.syrenix.generator.element.GenContext;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

/**
 * Default rules for html, body, link states and div
 */
final class RuleSet {
	/**
	 * Parallel to pseudoClasses: the cell with stateIds[i] styles pseudoClasses[i].
	 */
	private static final int[] stateIds = {
		220266497, 220266498, 220266499, 220266500, 220266501
	};
	private static final String[] pseudoClasses = {
		"a:link", "a:visited", "a:hover", "a:active", "a:focus"
	};
	private CssWriter context;
	private Color background = null;
	/**
	 * A stateRules slot is created lazily and kept across recycles; it counts only while the
	 * matching stateElements entry is non-null.
	 */
	private ClassElement[] stateElements = new ClassElement[stateIds.length];
	private RuleBase[] stateRules = new RuleBase[stateIds.length];
	private ClassElement divElement = null;
	private RuleBase divRule;
	private RuleSet() {
	}
	/**
	 * Creates a rule set
	 */
	static RuleSet acquire(CssWriter aWriter) {
		RuleSet result;
		// Taking the pooled instance empties the slot, so a second acquire before recycle creates
		// a new instance.
		if ((result = CssWriter.ruleSetPool) != null)
			CssWriter.ruleSetPool = null;
		else
			result = new RuleSet();
		result.context = aWriter;
		return result;
	}
	/**
	 * Cleans up this instance
	 */
	void recycle() {
		// Rules are recycled only where an element was set; the rule objects stay in the arrays
		// for load to reuse. The instance is pooled only if the slot is free.
		for (int i = stateIds.length; --i >= 0; ) {
			if (stateElements[i] != null) {
				stateElements[i] = null;
				stateRules[i].recycle();
			}
		}
		if (divElement != null) {
			divElement = null;
			divRule.recycle();
		}
		if (CssWriter.ruleSetPool == null)
			CssWriter.ruleSetPool = this;
		context = null;
	}
	/**
	 * Loads formats from a control
	 */
	void load(FormulaControl aControl, ClassElement divStyle) {
		// Null when the color attribute is not visible.
		background = aControl.isVisibleId(219152387) ? aControl
			.getColor(219152387) : null;
		for (int i = stateIds.length; --i >= 0; ) {
			stateElements[i] = (ClassElement) aControl.getCell(stateIds[i]);
			if (stateElements[i] != null) {
				if (stateRules[i] == null)
					stateRules[i] = new RuleBase();
				loadRule(stateRules[i], stateElements[i]);
			}
		}
		if (divStyle != null) {
			divElement = divStyle;
			if (divRule == null)
				divRule = new RuleBase();
			loadRule(divRule, divStyle);
		}
	}
	/**
	 * Loads a rule definition from a style
	 */
	void loadRule(RuleBase rule, ClassElement aStyle) {
		// Uses the shared scratch vector from CssWriter, which is cleared here, so other users of
		// it must not be mid-use.
		Vector selector = CssWriter.scratchElements;
		selector.clear();
		selector.add(aStyle.getLinkedObject());
		TextStyle text = TextStyle.acquire(context);
		text.load(aStyle, selector, true);
		if (text.isEmpty()) {
			text.release();
			text = null;
		}
		CellStyle cell = null;
		// Only paragraph styles contribute cell formatting; other styles give text formatting
		// only.
		if (aStyle.isParagraph()) {
			cell = CellStyle.obtain(context);
			cell.load(aStyle, selector);
			if (cell.isEmpty()) {
				cell.recycle();
				cell = null;
			}
		}
		// Either part may be null; when both are, the rule is empty, and isDefault and write treat
		// it as absent.
		rule.setContent(text, cell);
	}
	/**
	 * Drops definitions that are the same as in another rule set
	 */
	void mergeFrom(RuleSet other) {
		// Background is compared by reference, so equal colors held in distinct Color objects are
		// both kept. Div rules are not merged.
		if (background == other.background)
			background = null;
		for (int i = stateIds.length; --i >= 0; ) {
			if (stateElements[i] != null && stateElements[i] == other.stateElements[i]) {
				stateElements[i] = null;
				stateRules[i].recycle();
			}
		}
	}
	private boolean hasSelector(HashMap aSet, String aName) {
		return aSet != null && aSet.containsKey(aName);
	}
	private OutputRule getSelector(HashMap aSet, String aName) {
		return aSet != null ? (OutputRule) aSet.get(aName) : null;
	}
	/**
	 * Returns true only when write would output nothing. In top mode the html rule is forced when
	 * not pixel-based or when the map has "html".
	 */
	boolean isDefault(HashMap aSet, boolean top) {
		/* Test for forced definitions */
		if (top && (!context.isPixelBased || hasSelector(aSet, "html")))
			return false; //$NON-NLS-1$
		if (hasSelector(aSet, "body") //$NON-NLS-1$
			|| background != null)
			return false;
		for (int i = stateIds.length; --i >= 0; ) {
			if (hasSelector(aSet, pseudoClasses[i]) || (stateElements[i] != null && !stateRules[i]
				.isEmpty()))
				return false;
		}
		if (hasSelector(aSet, "div") //$NON-NLS-1$
			|| (divElement != null && !divRule.isEmpty()))
			return false;
		return true;
	}
	void write(GenContext aWriter, HashMap aSet, boolean top, boolean wrote) {
		// With namedRuleDescriptions set, default sets are skipped entirely and other sets get a
		// comment header.
		boolean compactOutput = context.options.namedRuleDescriptions;
		if (compactOutput) {
			if (isDefault(aSet, top))
				return;
			// wrote marks that output precedes, so flushOutput separates each new rule from it.
			if (wrote) {
				aWriter.flushOutput();
				wrote = false;
			}
			CssWriter.writeComment(aWriter, "DEFAULT RULES"); //$NON-NLS-1$
		}
		StringBuffer sb = new StringBuffer();
		if (top) {
			OutputRule aRule = getSelector(aSet, "html"); //$NON-NLS-1$
			// Writes the map's html rule or, when not pixel-based, one carrying the writer's font
			// size, as in "html { <font size>}".
			if (aRule != null || !context.isPixelBased) {
				if (wrote)
					aWriter.flushOutput();
				sb.setLength(0);
				sb.append("html"); //$NON-NLS-1$
				sb.append(' ');
				if (aRule != null)
					aRule.appendTo(sb, compactOutput);
				else {
					sb.append("{ "); //$NON-NLS-1$
					context.appendFontSize(sb);
					sb.append('}');
				}
				aWriter.writeString(sb.toString());
				wrote = true;
			}
		}
		/* Body */
		OutputRule aRule = getSelector(aSet, "body"); //$NON-NLS-1$
		// A map rule wins over the background; otherwise a background gives "body { background:
		// <css color>; }".
		if (aRule != null || background != null) {
			if (wrote)
				aWriter.flushOutput();
			sb.setLength(0);
			sb.append("body"); //$NON-NLS-1$
			sb.append(' ');
			if (aRule != null)
				aRule.appendTo(sb, compactOutput);
			else {
				sb.append("{ "); //$NON-NLS-1$
				sb.append("background: "); //$NON-NLS-1$
				sb.append(CssWriter.colorToCss(background));
				sb.append("; ");
				sb.append('}');
			}
			aWriter.writeString(sb.toString());
			wrote = true;
		}
		/* States */
		for (int i = 0; i < stateIds.length; i++) {
			// Written in array order: link, visited, hover, active, focus. Among equally specific
			// CSS rules the later one wins.
			aRule = getSelector(aSet, pseudoClasses[i]);
			if (aRule != null || (stateElements[i] != null && !stateRules[i].isEmpty())) {
				if (wrote)
					aWriter.flushOutput();
				/* Write default portion */
				sb.setLength(0);
				sb.append(pseudoClasses[i]);
				sb.append(' ');
				if (aRule != null)
					aRule.appendTo(sb, compactOutput);
				else {
					sb.append("{ ");
					stateRules[i].appendCss(sb);
					sb.append('}');
				}
				aWriter.writeString(sb.toString());
				wrote = true;
			}
		}
		/* Blocks */
		aRule = getSelector(aSet, "div"); //$NON-NLS-1$
		// Last rule written, so wrote is not updated afterwards.
		if (aRule != null || (divElement != null && !divRule.isEmpty())) {
			if (wrote)
				aWriter.flushOutput();
			sb.setLength(0);
			sb.append("div"); //$NON-NLS-1$
			sb.append(' ');
			if (aRule != null)
				aRule.appendTo(sb, compactOutput);
			else {
				sb.append("{ ");
				divRule.appendCss(sb);
				sb.append('}');
			}
			aWriter.writeString(sb.toString());
		}
	}
}
