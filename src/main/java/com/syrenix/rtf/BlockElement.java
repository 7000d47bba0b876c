/*
 * Keeps the padding, width and border settings of one table-like block and writes its rows as RTF.
 * The constructor reads padding and, when the output is tuned for MS Word, width limits from the
 * TableLayout; attach reads the rest once an RtfState owns the block and then drops the layout.
 * Each openBorder closes the previous row before taking a new TableRow from the generator's cache,
 * and close flushes the last row and returns the gap that RtfState.computeGap derives from the
 * bottom margin.
 */
package com.syrenix.rtf;

import com.syrenix.element.Bounds;
import com.syrenix.generator.element.ElementCollection;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.TableLayout;

final class BlockElement extends LayoutElement {

	private TableLayout props;

	boolean hasParent;

	int maxWidth;

	int maxHeight;

	private TableRow currentBorder = null;

	private TableRow previousBorder = null;

	int topPadding = 54;

	int bottomPadding = 54;

	int leftPadding = 0;

	int rightPadding = 0;

	Bounds layout;

	int borderWidth;

	boolean borderVisible;

	int width;

	int height;

	int spacing;

	boolean keepTogether;

	BlockElement(RtfGenerator gen, TableLayout cc) {
		super(gen);
		this.props = cc;

		if (cc.isVisibleId(101724162)) {
			topPadding = cc.getInt(101724162);
			// Negative values are clamped to zero; unset values keep the field defaults.
			if (topPadding < 0) {
				topPadding = 0;
			}
		}

		if (cc.isVisibleId(101724163)) {
			bottomPadding = cc.getInt(101724163);
			if (bottomPadding < 0) {
				bottomPadding = 0;
			}
		}

		if (cc.isVisibleId(101720066)) {
			leftPadding = cc.getInt(101720066);
			if (leftPadding < 0) {
				leftPadding = 0;
			}
		}

		if (cc.isVisibleId(101720067)) {
			rightPadding = cc.getInt(101720067);
			if (rightPadding < 0) {
				rightPadding = 0;
			}
		}

		maxWidth = 0;
		maxHeight = 0;

		if (format.tuneForMsWord) {
			// Assumes the row array holds at least getRowCount entries.
			Object[] rows = cc.getRows().toArray();

			int rlen = cc.getRowCount();
			for (int i = 0; i < rlen; i++) {
				ElementCollection row = (ElementCollection) rows[i];

				int e;

				e = NodeState.getWidth(138412288, row.getFirstCell());
				e /= 2;

				if (maxWidth < e) {
					maxWidth = e;
				}

				e = NodeState.getWidth(138412544, row.getLastCell());
				e /= 2;

				if (maxHeight < e) {
					maxHeight = e;
				}
			}

			// Example: a largest halved first-cell value of 30 gives maxWidth 20; without MS Word
			// tuning both limits stay 0.
			maxWidth -= 10;

			// With leftPadding 3 the height limit grows by 12; with no left padding it shrinks by
			// 25.
			maxHeight += (leftPadding > 0) ? (leftPadding * 4) : -25;
		}

		layout = cc.getMargins();
		spacing = cc.getInt(100663299);
	}

	@Override
	protected void attach(RtfState st) {
		super.attach(st);

		hasParent = (state.parent != null);
		borderWidth = props.getInt(100663297);
		borderVisible = props.getBoolean(100663300)
				&& format.allowAutoFit;
		width = (int) props.getUsableWidth();
		height = (int) props.getAvailableWidth();
		keepTogether = props.getBoolean(105906177);
		if (props.getBoolean(105906178)) {
			wasRoot = true;
		}
		flagged = format.neverKeepRowsTogether;

		// Cleared so the layout is no longer referenced; a second attach would find it null.
		props = null;
	}

	@Override
	protected int close(GenContext context) {
		if (currentBorder != null) {
			currentBorder.setKeepFollow(active);
		}
		// flush is true, so a row written directly is also reset here.
		closeBorder(context, true);

		return state.computeGap((int) layout.bottom);
	}

	CellDefinition getParentNode() {
		return state.parent;
	}

	void openBorder(GenContext context, ElementCollection row, int rowIndex,
			boolean newPage) {
		closeBorder(context, false);
		currentBorder = (TableRow) generator.shadingCache.acquire();

		if (currentBorder == null) {
			currentBorder = new TableRow(generator);
		}

		currentBorder.setup(this, row, rowIndex, newPage);
		// Only the first row has inParagraph set, because previousBorder stays null until a
		// closeBorder has run with a row open.
		currentBorder.inParagraph = (previousBorder == null);
	}

	// hands the current row to the parent cell, or writes it out directly
	private void closeBorder(GenContext gen, boolean flush) {
		if (currentBorder != null) {
			currentBorder.closeBraces = flush;
			if (hasParent) {
				state.parent.addRow(currentBorder);
			} else {
				gen.writeString(currentBorder.toString());
				currentBorder.releaseCells();

				if (flush) {
					currentBorder.reset();
				}

				if (previousBorder != null) {
					previousBorder.reset();
				}
			}
		}

		// Runs even when no row was open, so after the first openBorder previousBorder is still
		// null.
		previousBorder = currentBorder;
	}

	TableRow getBorder() {
		return currentBorder;
	}

	TableRow getPreviousBorder() {
		return previousBorder;
	}

}
