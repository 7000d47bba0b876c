package com.syrenix.html;

import com.syrenix.model.TypedValueScope;

/** 
 * Utility class for building rules 
 */
final class RuleBuilder extends CssWriter {
	RuleBuilder(HtmlRenderer aWriter, CssWriter aContext) {
		super(aWriter, aContext);
	}
	/**
	 * Builds a CSS block definition for a frame
	 */
	RenderPair blockRule(BlockRenderer aBlock) {
		// Returns null when both cell and text formatting are empty. Each empty part is released
		// back to its pool.
		RenderPair result = null;
		scratchElements.clear();
		// scratch is shared, so it is cleared and refilled with only the current node before each
		// load.
		scratchElements.add(currentNode);
		/* Default cell formatting */
		CellStyle cell = CellStyle.obtain(this);
		cell.load(aBlock, scratchElements);
		if (cell.isEmpty()) {
			cell.recycle();
			cell = null;
		}
		/* Default text formatting */
		TextStyle text = null;
		// Pixel-based output gets no text formatting for blocks, only cell formatting.
		if (!isPixelBased) {
			text = TextStyle.acquire(this);
			text.load(aBlock, scratchElements, false);
			if (text.isEmpty()) {
				text.release();
				text = null;
			}
		}
		/* Write it if there is data */
		if (text != null || cell != null) {
			SelectorRule s = SelectorRule.obtain(this);
			s.setContent(text, cell);
			result = RenderPair.obtain();
			result.init(null, null, s);
			result.layout();
		}
		return result;
	}
	/**
	 * Builds a CSS rule definition for a text unit
	 */
	RenderNode inlineStyle(TypedValueScope aUnit, RenderPair aContext, RenderNode topNode,
		boolean isUnvisitedLink) {
		RenderNode result = null;
		/* Build selector */
		scratchElements.clear();
		scratchElements.add(currentNode);
		/* Build text formatting */
		TextStyle text = TextStyle.acquire(this);
		text.load(aUnit, scratchElements, isUnvisitedLink);
		if (text.isEmpty()) {
			text.release();
			text = null;
		} else {
			// Properties equal to the enclosing context or the top node are dropped, since CSS
			// inheritance supplies them. If nothing remains, no rule is built.
			if (aContext != null) {
				TextStyle parentData = aContext.painter.textStyle;
				if (parentData != null)
					text.removeSame(parentData);
			}
			if (topNode != null)
				text.removeSame(topNode.layout.textStyle);
			if (text.isEmpty()) {
				text.release();
				text = null;
			}
		}
		/* Generate code for it */
		if (text != null) {
			SelectorRule s = SelectorRule.obtain(this);
			s.setContent(text, null);
			result = RenderNode.obtain(this);
			result.init(null, s, null);
			/* Test if it is used at all */
			if (isPixelBased && result.hasDeclarations()
				&& ((aContext != null && aContext.isShown()) || (topNode != null && topNode
					.isShown())))
				result.dirty = true;
		}
		return result;
	}
	/**
	 * Builds a rule set for a link definition
	 */
	LinkRuleSet ruleSetFor(HtmlElementWriter aWriter, ClassElement lastLink, RenderPair aContext,
		RenderNode topNode) {
		/* Default link style sheet */
		LinkRuleSet result = null;
		SelectorRule s;
		/* Build text formatting */
		TextStyle text = TextStyle.acquire(this);
		text.load(lastLink);
		if (text.isEmpty()) {
			text.release();
			text = null;
		} else {
			s = SelectorRule.obtain(this);
			s.setContent(text, null);
			result = LinkRuleSet.obtain(this);
			// 4096 is 0x1000, the same flag buildLinkPair sets when the unvisited link part is
			// present.
			result.setSelector(s, 4096);
			if (isPixelBased && result.hasDeclarations() &&
				((aContext != null && aContext.isShown()) || (topNode != null && topNode.isShown())))
				result.dirty = true;
		}
		return result;
	}
	/**
	 * Builds a link rule set
	 */
	LinkRuleSet ruleSetFor(HtmlElementWriter aWriter, ClassElement lastLink, ClassElement
		lastVisitedLink) {
		LinkRuleSet result = null;
		int linkAttributes = 0;
		/* Default link style sheet */
		SelectorRule s;
		/* Build text formatting */
		TextStyle text = TextStyle.acquire(this);
		// linkInfo is set only for the duration of this load and is cleared right after, so the
		// writer never keeps the link.
		aWriter.linkInfo = lastLink;
		text.load(aWriter, null, true);
		aWriter.linkInfo = null;
		if (text.isEmpty()) {
			text.release();
			text = null;
		} else
			linkAttributes |= 0x1000;
		TextStyle visitedText = null;
		/* Visited link */
		if (lastVisitedLink != null) {
			visitedText = TextStyle.acquire(this);
			visitedText.load(lastVisitedLink, null, true);
			if (visitedText.isEmpty()) {
				visitedText.release();
				visitedText = null;
			} else
				linkAttributes |= 0x2000;
		}
		/* Write default portion */
		if (linkAttributes != 0) {
			s = SelectorRule.obtain(this);
			// text may be null here when only the visited part has content.
			s.setContent(text, visitedText);
			result = LinkRuleSet.obtain(this);
			result.setSelector(s, linkAttributes);
		}
		// A rule set left empty after setSelector is reset and dropped, so the caller sees null.
		if (result != null && result.isEmpty()) {
			result.reset();
			result = null;
		} else if (result != null && isPixelBased && result.hasDeclarations()) {
			RenderPair context = aWriter.parentStyle;
			if (context != null && context.isShown())
				result.dirty = true;
		}
		return result;
	}
	/**
	 * Builds a list style definition
	 */
	StyleBlock buildStyle(ListElement aStyle) {
		StyleBlock result = null;
		/* Default cell formatting */
		CellStyle cell = CellStyle.obtain(this);
		// Cell formatting is read directly from the style; only the text load below uses the
		// scratch selector.
		cell.readFrom(aStyle);
		if (cell.isEmpty()) {
			cell.recycle();
			cell = null;
		}
		/* Default text formatting */
		scratchElements.clear();
		scratchElements.add(currentNode);
		TextStyle text = TextStyle.acquire(this);
		text.load(aStyle, scratchElements, false);
		if (text.isEmpty()) {
			text.release();
			text = null;
		}
		/* Write it if there is data */
		if (text != null || cell != null) {
			SelectorRule s = SelectorRule.obtain(this);
			s.setContent(text, cell);
			result = StyleBlock.acquire(this);
			// Binds no element, only the rule, which flush then interns.
			result.bind(null, s);
			result.flush();
		}
		return result;
	}
}
