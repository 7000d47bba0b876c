/*
 * Holds the output state of one nesting level of the RTF generator: its parent cell, depth, root
 * block, accumulated indents, buffered text, the element being written and the spacing values that
 * become spacer paragraphs. Each begin or start method first closes the current element through
 * flushAndBreak, takes a writer from one of the document's caches or creates one, and makes it
 * current. enter binds the state to a parent cell and makes it document.output; finish closes the
 * last block, hands output back to the parent's state and returns this object to frameCache. List
 * levels are kept on a stack, and groupPending defers a level until the next block starts.
 */
package com.syrenix.rtf;

import com.syrenix.element.Bounds;
import com.syrenix.generator.element.GenContext;
import com.syrenix.util.Messages;
import com.syrenix.model.TypedValueScope;

import java.util.Stack;

final class RtfState {

	RtfGenerator document;

	CellDefinition parent;

	int depth;

	BlockElement root;

	RtfState chainHead;

	int totalWidth = 0;

	int totalHeight = 0;

	int pendingBreaks = 0;

	int level = 0;

	private StringBuffer textBuffer = null;

	LayoutElement currentElement = null;

	ParagraphWriter currentBlock = null;

	private int pendingCount = 0;

	int maxAscent = 0;

	int maxSpaceBefore = 0;

	int lineHeight = 0;

	private Stack groupStack = new Stack();

	private ListLevel currentGroup = null;

	private boolean groupPending = false;

	RtfState(RtfGenerator document) {
		this.document = document;
		parent = null;
		root = null;
		depth = 0;
		// A state that has not been entered is its own chain head, so isRoot returns true for it.
		chainHead = this;
	}

	void reset() {
		textBuffer = null;
		currentBlock = null;
		groupStack.clear();
		currentGroup = null;
	}

	void enter(CellDefinition cd, int pb, int ll) {
		parent = cd;
		BlockElement bc = parent.getLayout();
		depth = bc.state.depth + 1;
		// At depth 1 the parent's block is the root; deeper states inherit the parent's root.
		root = (depth == 1) ? bc : bc.state.root;
		chainHead = bc.state.chainHead;
		totalWidth = 0;
		totalHeight = 0;
		pendingBreaks = pb;
		level = ll;
		// Moves any text buffered in the parent's state into this one.
		appendText(bc.state.takeText());
		pendingCount = 0;
		maxAscent = 0;
		maxSpaceBefore = 0;
		lineHeight = 0;
		groupPending = false;
		document.output = this;
	}

	void finish() {
		maxAscent = 0;
		// Makes sure a block exists to receive the final flag: an open element is closed, and a
		// positive gap or an open list level gives a spacer, with inSection turned off while it is
		// written; otherwise an empty cell paragraph is started.
		if (currentBlock == null) {
			if (currentElement != null) {
				int pa = flushPending(null);
				if (pa > 0 || level > 0) {
					boolean is = document.inSection;
					document.inSection = false;
					emitSpace(pa, false);
					document.inSection = is;
					currentBlock.appendRaw(" ");
				} else {
					startBlock();
				}
			} else {
				startBlock();
			}
		}

		currentBlock.suppressParEnd = true;
		flushPending(null);

		// After this call the state is back in the cache and must not be used.
		document.output = parent.getLayout().state;
		reset();
		document.frameCache.release(this);
	}

	void flush(GenContext context) {
		maxAscent = 0;
		flushAndBreak(context);
	}

	boolean isRoot() {
		return chainHead == this;
	}

	void appendText(String tb) {
		if (tb.length() > 0) {
			if (textBuffer == null) {
				textBuffer = new StringBuffer();
			}
			textBuffer.append(tb);
		}
	}

	String takeText() {
		String txt;
		if (textBuffer != null) {
			txt = textBuffer.toString();
			textBuffer.setLength(0);
		} else {
			// Messages.EMPTY is returned when no text was ever buffered.
			txt = Messages.EMPTY;
		}
		return txt;
	}

	boolean isDocumentRoot() {
		return (parent == null && document.supportsPaging());
	}

	// flushes any pending buffered text/structure

	private int flushPending(GenContext context) {
		int prev = 0;
		if (currentElement != null) {
			// close returns the vertical gap the element still needs below it.
			prev = currentElement.close(context);
			currentElement = null;
			currentBlock = null;
			// Counts closed elements, which recordHeight uses to tell the first element from later
			// ones.
			++pendingCount;
		}
		if (parent != null) {
			parent.addText(takeText());
		}
		return prev;
	}

	// flushes pending output, inserting a spacer for any returned gap

	private void flushAndBreak(GenContext context) {
		int pa = flushPending(context);
		if (pa > 0) {
			boolean is = document.inSection;
			document.inSection = false;
			// The spacer is closed at once by the second flush, and any gap it returns is ignored.
			emitSpace(pa, false);
			document.inSection = is;
			flushPending(context);
		}
	}

	// flushes pending and begins a styled block with the given stack

	ParagraphWriter beginBlock(GenContext context, TypedValueScope stack) {
		flushAndBreak(context);
		document.writeOutput(context);
		ParagraphWriter si = (ParagraphWriter) document.paraCache.acquire();
		if (si == null) {
			si = new ParagraphWriter(document);
		}
		currentBlock = si;
		currentElement = si;
		// A pending list level is attached to this block only, then cleared.
		if (groupPending) {
			si.startStyledParagraph(this, stack, currentGroup);
			groupPending = false;
		} else {
			si.startStyledParagraph(this, stack, null);
		}
		return si;
	}

	// flushes pending and starts a cell paragraph

	private ParagraphWriter startBlock() {
		flushAndBreak(null);
		ParagraphWriter si = (ParagraphWriter) document.paraCache.acquire();
		if (si == null) {
			si = new ParagraphWriter(document);
		}
		currentBlock = si;
		currentElement = si;
		si.startCellParagraph(this, parent);
		return si;
	}

	// flushes pending and starts a border run with the given attributes

	void beginParagraph(GenContext context, TypedValueScope mp) {
		raiseLineHeight(mp.getInt(70254595));
		flushAndBreak(context);
		document.writeOutput(context);
		BorderRun ti = (BorderRun) document.charCache.acquire();
		if (ti == null) {
			ti = new BorderRun(document);
		}
		currentBlock = ti;
		currentElement = ti;
		ti.writeBorders(this, mp);
	}

	void addLineSpacing(GenContext context, int pb) {
		raiseLineHeight(pb);
		beginBlock(context, null);
		// Appends codes that keep this filler paragraph very small.
		currentBlock.tailText.append("\\sl14\\slmult1\\fs1");
	}

	// emits a spacer paragraph representing a vertical gap

	void emitSpace(int pb, boolean isBlock) {
		SpacerBlock bb = (SpacerBlock) document.borderCache.acquire();
		if (bb == null) {
			bb = new SpacerBlock(document);
		}
		currentBlock = bb;
		currentElement = bb;
		bb.writeSpacer(this, pb, isBlock);
	}

	void raiseMaxAscent(int h) {
		if (maxAscent < h) {
			maxAscent = h;
		}
	}

	void recordHeight(int h, boolean isBlock) {
		// Until an element has closed, only block heights count and raise lineHeight; afterwards
		// block heights go to maxSpaceBefore and other heights to maxAscent.
		if (pendingCount == 0) {
			if (isBlock && lineHeight < h) {
				lineHeight = h;
			}
		} else if (isBlock) {
			if (maxSpaceBefore < h) {
				maxSpaceBefore = h;
			}
		} else if (maxAscent < h) {
			maxAscent = h;
		}
	}

	void raiseLineHeight(int h) {
		if (lineHeight < h) {
			lineHeight = h;
		}
	}

	void raisePendingSpace(int h) {
		if (maxSpaceBefore < h) {
			maxSpaceBefore = h;
		}
	}

	// computes the gap size between blocks, resetting pending spacing

	int computeGap(int defaultGap) {
		// Example: default 100, maxSpaceBefore 150, maxAscent 80 and lineHeight 120 give a gap of
		// 150 and a result of 30; the first two values are reset here, lineHeight is not.
		int gap = defaultGap;
		if (gap < maxSpaceBefore) {
			gap = maxSpaceBefore;
		}
		maxSpaceBefore = 0;
		if (gap < maxAscent) {
			gap = maxAscent;
		}
		maxAscent = 0;
		int diff = gap - lineHeight;
		if (diff > 0) {
			return diff;
		}
		return 0;
	}

	void accumulate(float w, float h) {
		// Each sum is truncated after adding, so fractions carried in w and h are lost on every
		// call.
		totalWidth = (int) (totalWidth + w);
		totalHeight = (int) (totalHeight + h);
	}

	// enters a new list level with the given attribute set

	void enterGroup(GenContext context, TypedValueScope as) {
		// A pending level is consumed by an empty block before the new level nests inside it.
		if (groupPending) {
			beginBlock(context, null);
			flushPending(context);
		}
		currentGroup = new ListLevel(this, groupStack.size(), as);
		groupStack.push(currentGroup);
		Bounds mp = currentGroup.getParagraphProps();
		// The left indent is added to totalWidth and the right indent to totalHeight; exitGroup
		// subtracts the same values.
		totalWidth += (int) mp.left;
		totalHeight += (int) mp.right;
		raiseLineHeight((int) mp.top);
	}

	// exits the current list level and pops from the group stack

	void exitGroup(GenContext context) {
		// Must pair with an earlier enterGroup, since currentGroup is read without a null check.
		Bounds mp = currentGroup.getParagraphProps();
		totalWidth -= (int) mp.left;
		totalHeight -= (int) mp.right;
		raisePendingSpace((int) mp.bottom);
		groupStack.pop();
		currentGroup = groupStack.empty() ? null : (ListLevel) groupStack
				.peek();
	}

	void markGroupPending(GenContext context) {
		groupPending = true;
	}

	// switches layout context to a dynamic layout cell

	void switchTo(GenContext context, BlockElement ll) {
		if (groupPending) {
			beginBlock(context, null);
			flushPending(context);
		}
		raiseLineHeight((int) ll.layout.top);
		if (currentElement != null) {
			if (currentElement instanceof BlockElement) {
				// Two adjacent blocks are kept at least 10 apart.
				raiseMaxAscent(10);
			}
			flushAndBreak(context);
		}
		document.writeOutput(context);
		// Pending line height or breaks become one block spacer before the new layout, and
		// lineHeight is cleared so it is not counted twice.
		if (lineHeight > 0 || pendingBreaks > 0) {
			emitSpace(lineHeight, true);
			lineHeight = 0;
			flushPending(context);
		}
		ll.attach(this);
		currentElement = ll;
	}

}
