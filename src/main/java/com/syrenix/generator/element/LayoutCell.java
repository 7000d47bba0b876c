/*
 * Holds the sizing and alignment data of one layout cell, bound to the element it renders. A cell
 * is either standalone, answering from its own fields, or part of a combined range in group.cells
 * from firstIndex to lastIndex. For a combined range, span width, stretch and fraction are summed
 * over that range, the base height comes from its first cell and the alignment is the one with the
 * highest priority.
 */
package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BorderFormat;
import com.syrenix.util.ArrayUtil;
import com.syrenix.model.ValueScope;
import com.syrenix.model.ContextHolder;

public final class LayoutCell
	extends ContextHolder
{
	LayoutCell()
	{
	}

	LayoutCell(BorderFormat section, float preferredWidth)
	{
		super(section);
		this.preferredWidth = preferredWidth;
		this.minWidth = section.getWidth();
		// Reads an integer setting of the section as the alignment; for combined ranges it indexes
		// ALIGNMENT_ORDER, so it must then lie between 0 and 3.
		this.alignment = section.getInt(134217729);
	}

	public LayoutCell(
		ValueScope attr,
		int rowIndex,
		int width,
		int span)
	{
		super(attr);
		this.rowIndex = rowIndex;
		this.width = width;
		this.span = span;
		// Only this constructor marks the cell as merged.
		this.merged = true;
	}

	public void attachTo(ValueScope start)
	{
		setContext(start);
	}

	public ValueScope getElement()
	{
		return super.getContext();
	}

	ElementNode resolveNode(GenContext ingress)
		throws GeneratorException
	{
		// Throws ClassCastException unless the bound element is a ContentProvider.
		return ((ContentProvider)getElement()).getContent().matchElement(ingress);
	}

	/* ---------------------------------------------------------------------- */

	float preferredWidth;
	float minWidth;

	int start = 0;
	int offset = 0;
	int rowIndex;
	int width = 0;
	int span = 1;
	float baseHeight;
	int alignment;
	float stretch;
	float fraction;

	int firstIndex = -1;// index of the first combined cell in the group; negative if none
	int lastIndex;// index of the last combined cell in the group

	ElementCollection group;
	boolean merged = false;
	ElementNode node;
	boolean hidden = false;

	/* ---------------------------------------------------------------------- */

	public int getSpanWidth()
	{
		if (this.firstIndex < 0) {
			return this.width;
		} else {
			int total = 0;
			LayoutCell cells[] = this.group.cells;
			// Sums an inclusive range: widths 10, 20 and 30 at firstIndex 0 and lastIndex 2 give
			// 60.
			for (int i = this.firstIndex; i <= this.lastIndex; i++)
				total += cells[i].width;
			return total;
		}
	}
	/* ---------------------------------------------------------------------- */

	public int getSpan()
	{
		return this.span;
	}

	public float getBaseHeight()
	{
		return ((this.firstIndex >= 0)
		    ? this.group.cells[this.firstIndex].baseHeight
		    : this.baseHeight);
	}

	public int getAlignment()
	{
		if (this.firstIndex < 0) {
			return this.alignment;
		} else {
			LayoutCell cells[] = this.group.cells;
			int a = cells[this.firstIndex].alignment;
			int ord = ALIGNMENT_ORDER[a];
			for (int i = this.firstIndex + 1; i <= this.lastIndex; i++) {
				LayoutCell cell = cells[i];
				int align2 = cell.alignment;
				int ord2 = ALIGNMENT_ORDER[align2];
				// Only a strictly greater priority wins, so on a tie the earlier cell's alignment
				// is kept; alignments 0 and 2 have priorities 2 and 1, so 0 is returned.
				if (ord < ord2) {
					a = align2;
					ord = ord2;
				}
			}
			return a;
		}
	}

	public float getStretch()
	{
		if (this.firstIndex < 0) {
			return this.stretch;
		} else {
			float stretch = 0;
			LayoutCell cells[] = this.group.cells;
			for (int i = this.firstIndex; i <= this.lastIndex; i++) {
				stretch += cells[i].stretch;
			}
			return stretch;
		}
	}

	public float getFraction()
	{
		if (this.firstIndex < 0) {
			return this.fraction;
		} else {
			float sum = 0.0f;
			LayoutCell cells[] = this.group.cells;
			for (int i = this.firstIndex; i <= this.lastIndex; i++)
				sum += cells[i].fraction;
			// The summed fraction is passed through ArrayUtil.round with 1 before it is returned.
			return ArrayUtil.round(sum, 1);
		}
	}

	public boolean isMerged()
	{
		return this.merged;
	}

	public boolean isHidden()
	{
		return this.hidden;
	}

	/* Priority of each alignment when the alignment of a cell range is selected */
	static final int ALIGNMENT_ORDER[] =
	{
		2,
		3,
		1,
		0,
	};
}
