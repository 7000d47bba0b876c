package com.syrenix.editor.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

/**
 * Lays the components of a tree cell out in one row, in the order they were added, each at its
 * preferred size. The constraint of a component is an int[] { gap before, gap after } in pixels.
 * Mode 0 (compact) aligns the components to the top; mode 1 centers them vertically.
 */
public class CellLayout implements LayoutManager2 {

	private final HashMap gaps = new HashMap();
	private int mode = 1;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints instanceof int[])
			gaps.put(comp, constraints);
		else
			gaps.remove(comp);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		gaps.remove(comp);
	}

	private int gap(Component comp, int i) {
		int[] g = (int[]) gaps.get(comp);
		return (g != null && g.length > i ? g[i] : 0);
	}

	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			int width = 0, height = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				Dimension d = c.getPreferredSize();
				width += gap(c, 0) + d.width + gap(c, 1);
				height = Math.max(height, d.height);
			}
			Insets in = parent.getInsets();
			return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
		}
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int x = in.left;
			int height = parent.getHeight() - in.top - in.bottom;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				Dimension d = c.getPreferredSize();
				x += gap(c, 0);
				int y = in.top + (mode == 0 ? 0 : Math.max(0, (height - d.height) / 2));
				c.setBounds(x, y, d.width, d.height);
				x += d.width + gap(c, 1);
			}
		}
	}

	public float getLayoutAlignmentX(Container target) {
		return 0f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}
}
