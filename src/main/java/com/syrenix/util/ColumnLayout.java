package com.syrenix.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Places its components one under another as a column inside the container, sized and aligned
 * on each axis by a spec:
 * 0 fill the container, 1 leading (left/top), 2 center, 3 trailing (right/bottom),
 * 4 natural (preferred size at the leading edge), 5 stretch (fill, but not below the preferred
 * size). A width or height percent, when positive and the layout is flexible, sizes the column
 * to that part of the container instead.
 */
public class ColumnLayout implements LayoutManager {

	/** Specs for a cell's horizontal alignment: left, center, right, justify. */
	public static final int[] SPACINGS = {1, 2, 3, 0};
	/** Specs for a cell's vertical alignment: top, middle, bottom, baseline. */
	public static final int[] GAPS = {1, 2, 3, 1};
	/** Specs for an image in a cell, by horizontal and vertical alignment. */
	public static final int[] WIDTH_SPECS = {1, 2, 3, 0};
	public static final int[] HEIGHT_SPECS = {1, 2, 3, 1};

	private int widthSpec;
	private int heightSpec;
	private float widthPercent;
	private float heightPercent;
	private boolean flexible = true;
	private boolean fillWidth;

	public ColumnLayout() {
		this(4, 4);
	}

	public ColumnLayout(int widthSpec, int heightSpec) {
		this.widthSpec = widthSpec;
		this.heightSpec = heightSpec;
	}

	public void setWidthSpec(int spec) {
		widthSpec = spec;
	}

	public void setHeightSpec(int spec) {
		heightSpec = spec;
	}

	public void setSpacing(int spec) { setWidthSpec(spec); }
	public void setGap(int spec) { setHeightSpec(spec); }

	public void setWidthPercent(float percent) {
		widthPercent = percent;
	}

	public void setHeightPercent(float percent) {
		heightPercent = percent;
	}

	/**
	 * When false, the percents are not used and the components keep their own sizes.
	 */
	public void setFlexible(boolean flexible) {
		this.flexible = flexible;
	}

	/**
	 * Makes the column at least as wide as the container.
	 */
	public void setFillWidth(boolean fillWidth) {
		this.fillWidth = fillWidth;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return columnSize(parent, false);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return columnSize(parent, true);
	}

	private Dimension columnSize(Container parent, boolean minimum) {
		synchronized (parent.getTreeLock()) {
			int w = 0, h = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
				w = Math.max(w, d.width);
				h += d.height;
			}
			Insets in = parent.getInsets();
			return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
		}
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int aw = Math.max(0, parent.getWidth() - in.left - in.right);
			int ah = Math.max(0, parent.getHeight() - in.top - in.bottom);
			int n = parent.getComponentCount();
			int visible = 0, ph = 0;
			for (int i = 0; i < n; i++) {
				Component c = parent.getComponent(i);
				if (c.isVisible()) {
					visible++;
					ph += c.getPreferredSize().height;
				}
			}
			int hs = heightSpec;
			int total;
			if (flexible && heightPercent > 0) {
				total = Math.round(ah * heightPercent / 100f);
				hs = 1;
			}
			else
				total = size(hs, ph, ah);
			int y = in.top + offset(hs, total, ah);
			// One component takes the whole height of the column; several keep their own.
			for (int i = 0; i < n; i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				int h = visible == 1 ? total : d.height;
				int ws = fillWidth ? 5 : widthSpec;
				int w;
				if (flexible && widthPercent > 0) {
					w = Math.round(aw * widthPercent / 100f);
					ws = 1;
				}
				else
					w = size(ws, d.width, aw);
				c.setBounds(in.left + offset(ws, w, aw), y, w, h);
				y += h;
			}
		}
	}

	/**
	 * The extent a spec gives a component of the preferred extent in the available one.
	 */
	private static int size(int spec, int preferred, int available) {
		switch (spec) {
			case 0:
				return available;
			case 5:
				return Math.max(available, preferred);
			default:
				return Math.min(preferred, available);
		}
	}

	private static int offset(int spec, int extent, int available) {
		switch (spec) {
			case 2:
				return (available - extent) / 2;
			case 3:
				return available - extent;
			default:
				return 0;
		}
	}
}
