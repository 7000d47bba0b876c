package com.syrenix.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * The texts and icons of a program's user interface, read from a properties resource, and the
 * buttons made with them. Without the resource (or a key in it) lookups give null and labels
 * are the keys themselves.
 */
public class ButtonFactory {

	private final Properties properties = new Properties();
	private final ResourceLoader loader = new ResourceLoader();

	public ButtonFactory() {
	}

	/**
	 * Reads the properties resource at the class path (with or without a leading '/').
	 */
	public ButtonFactory(String resourcePath) {
		java.net.URL url = ResourceLoader.findResource(resourcePath);
		if (url == null)
			return;
		try {
			InputStream in = url.openStream();
			try {
				properties.load(in);
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			// no texts
		}
	}

	/**
	 * The text for the key, or null.
	 */
	public String lookup(String key) {
		return properties.getProperty(key);
	}

	public String lookupOr(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * The text for the key, or the key.
	 */
	public String getLabel(String key) {
		return lookupOr(key, key);
	}

	/**
	 * The icon named by the key's value, or by the key itself when it has none; a blank
	 * placeholder when the icon file is not there.
	 */
	public Icon getIcon(String key) {
		return loader.loadIcon(lookupOr(key, key));
	}

	public JButton createButton(String key) {
		return new JButton(getLabel(key));
	}

	/**
	 * The small "..." button next to a field that opens a chooser.
	 */
	public JButton createBrowseButton() {
		JButton b = new JButton("...");
		b.setMargin(new Insets(0, 4, 0, 4));
		return b;
	}

	/**
	 * The small icon buttons beside an expression editor.
	 */
	public JButton createCheckButton() {
		return createIconButton("icon.check_expression");
	}

	public JButton createAssistantButton() {
		return createIconButton("icon.expression_assistant");
	}

	private JButton createIconButton(String key) {
		JButton b = new JButton(getIcon(key));
		b.setMargin(new Insets(1, 1, 1, 1));
		return b;
	}

	public Icon createUpIcon() {
		return new ArrowIcon(true);
	}

	public Icon createDownIcon() {
		return new ArrowIcon(false);
	}

	/**
	 * A small filled triangle pointing up or down, in the component's text color.
	 */
	private static class ArrowIcon implements Icon {
		private final boolean up;

		ArrowIcon(boolean up) {
			this.up = up;
		}

		public int getIconWidth() {
			return 9;
		}

		public int getIconHeight() {
			return 5;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color old = g.getColor();
			Color fg = c != null && c.isEnabled() ? c.getForeground() : UIManager.getColor("Label.disabledForeground");
			g.setColor(fg != null ? fg : Color.black);
			for (int i = 0; i < 5; i++) {
				int row = up ? i : 4 - i;
				g.drawLine(x + 4 - i, y + row, x + 4 + i, y + row);
			}
			g.setColor(old);
		}
	}
}
