package com.syrenix.editor.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The bullet of a list item, drawn in the item's color and centered in the icon: type 0 is a
 * filled disc, 1 a circle, 2 a filled square; an unknown type (-1) draws the disc.
 */
public class ListMarkerIcon implements Icon {

	private final int width;
	private final int height;
	private int bulletType = 0;
	private Color color = null;

	public ListMarkerIcon(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setBulletType(int bulletType) {
		this.bulletType = bulletType;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Color old = g.getColor();
		g.setColor(color != null ? color : (c != null ? c.getForeground() : Color.black));
		int size = Math.min(width, height) - 2;
		int bx = x + (width - size) / 2;
		int by = y + (height - size) / 2;
		switch (bulletType) {
		case 1:
			g.drawOval(bx, by, size - 1, size - 1);
			break;
		case 2:
			g.fillRect(bx, by, size, size);
			break;
		default:
			g.fillOval(bx, by, size, size);
			break;
		}
		g.setColor(old);
	}
}
