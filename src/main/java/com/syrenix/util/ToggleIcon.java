package com.syrenix.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * The 9 x 9 box with a plus (folded) or a minus (open) that opens and closes a tree row. The
 * renderers pass true for a folded row: a property whose state is on, a folded parameter folder.
 */
public class ToggleIcon implements Icon {

	private static final int SIZE = 9;

	private final boolean folded;

	public ToggleIcon(boolean folded) {
		this.folded = folded;
	}

	public int getIconWidth() {
		return SIZE;
	}

	public int getIconHeight() {
		return SIZE;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Color old = g.getColor();
		Color bg = UIManager.getColor("Tree.background");
		g.setColor(bg != null ? bg : Color.white);
		g.fillRect(x, y, SIZE - 1, SIZE - 1);
		Color fg = UIManager.getColor("Tree.hash");
		g.setColor(fg != null ? fg : Color.gray);
		g.drawRect(x, y, SIZE - 1, SIZE - 1);
		g.setColor(c != null ? c.getForeground() : Color.black);
		int mid = SIZE / 2;
		g.drawLine(x + 2, y + mid, x + SIZE - 3, y + mid);
		if (folded)
			g.drawLine(x + mid, y + 2, x + mid, y + SIZE - 3);
		g.setColor(old);
	}
}
