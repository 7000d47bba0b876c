/*
 * Sizes and places a container's visible children in one column. The preferred and minimum sizes
 * come from one shared pass that takes the widest child and sums the heights. The layout pass
 * walks the same children in order and moves y down by each preferred height plus the gap. Both
 * passes hold the AWT tree lock, so the child list stays fixed during a walk.
 */
package com.syrenix.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks its components top to bottom at their preferred heights with a gap between them.
 * The alignment places each one across: 0 fill the width, 1 left, 2 center, 3 right.
 */
public class StackLayout implements LayoutManager {

	/** Alignments for a cell's horizontal alignment: left, center, right, justify. */
	public static final int[] ALIGNMENTS = {1, 2, 3, 0};

	private int alignment;
	private int gap;

	public StackLayout() {
		this(0, 0);
	}

	public StackLayout(int alignment, int gap) {
		this.alignment = alignment;
		this.gap = gap;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return stackSize(parent, false);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return stackSize(parent, true);
	}

	private Dimension stackSize(Container parent, boolean minimum) {
		synchronized (parent.getTreeLock()) {
			int w = 0, h = 0, count = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
				w = Math.max(w, d.width);
				h += d.height;
				count++;
			}
			// Gaps go only between visible children: heights 20, 30 and 10 with gap 5 give 60 + 10
			// = 70.
			if (count > 1)
				h += gap * (count - 1);
			Insets in = parent.getInsets();
			return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
		}
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			// Clamped at zero, so a container narrower than its insets never yields negative child
			// widths.
			int aw = Math.max(0, parent.getWidth() - in.left - in.right);
			int y = in.top;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				// Any alignment other than 0, 2 or 3 places the child at the left edge, as 1 does.
				// With 2, aw 100 and w 40 give x = left + 30.
				int w = alignment == 0 ? aw : Math.min(d.width, aw);
				int x = in.left;
				if (alignment == 2)
					x += (aw - w) / 2;
				else if (alignment == 3)
					x += aw - w;
				c.setBounds(x, y, w, d.height);
				// Heights are not shrunk to the container, so children past its bottom edge lie
				// outside it.
				y += d.height + gap;
			}
		}
	}
}
