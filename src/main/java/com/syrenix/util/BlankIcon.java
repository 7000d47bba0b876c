package com.syrenix.util;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon that paints nothing: a placeholder and spacer. Its size is in the public fields;
 * leftInset adds empty width before it.
 */
public class BlankIcon implements Icon {

	public int width;
	public int height;
	public int leftInset;

	public BlankIcon() {
		this(16, 16);
	}

	public BlankIcon(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getIconWidth() {
		return leftInset + width;
	}

	public int getIconHeight() {
		return height;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
	}
}
