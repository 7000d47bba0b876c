package com.syrenix.util;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Icons painted side by side, left to right, centered vertically, as one icon. The icon after the first (the
 * spacer) is the toggle; the size is taken again by refresh when a member icon changes size.
 */
public class CompositeIcon implements Icon {

	private final Vector icons = new Vector();
	private int width;
	private int height;

	public void add(Icon icon) {
		icons.add(icon);
		refresh();
	}

	/**
	 * Puts the icon after the first one, in place of the toggle there.
	 */
	public void setToggleIcon(Icon icon) {
		if (icons.size() > 1)
			icons.set(1, icon);
		else
			icons.add(icon);
		refresh();
	}

	/**
	 * Keeps only the first count icons.
	 */
	public void truncate(int count) {
		if (icons.size() > count) {
			icons.setSize(count);
			refresh();
		}
	}

	/**
	 * Takes the size again from the member icons.
	 */
	public void refresh() {
		width = 0;
		height = 0;
		for (int i = 0; i < icons.size(); i++) {
			Icon icon = (Icon) icons.get(i);
			width += icon.getIconWidth();
			height = Math.max(height, icon.getIconHeight());
		}
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		for (int i = 0; i < icons.size(); i++) {
			Icon icon = (Icon) icons.get(i);
			icon.paintIcon(c, g, x, y + (height - icon.getIconHeight()) / 2);
			x += icon.getIconWidth();
		}
	}
}
