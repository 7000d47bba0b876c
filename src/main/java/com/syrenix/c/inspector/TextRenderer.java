package com.syrenix.c.inspector;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import com.syrenix.util.Messages;

/**
 * Shows a value as a line of text, or as wrapped lines when the inspector wraps text.
 */
final class TextRenderer extends Renderer {
	static final Class renderClass = new TextRenderer().getClass();

	private JLabel label;

	/** Used instead of the label when the text wraps. */
	private JTextArea area;

	public void configure(PropertyInspector table) {
		super.configure(table);
		if (table.isWrapText()) {
			area = new JTextArea();
			area.setLineWrap(true);
			area.setWrapStyleWord(true);
			area.setEditable(false);
			area.setOpaque(false);
			area.setFont(table.getFont());
			add(area, BorderLayout.CENTER);
		} else {
			label = new JLabel();
			label.setFont(table.getFont());
			add(label, BorderLayout.CENTER);
		}
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (area != null)
			area.setEnabled(enabled);
		else
			label.setEnabled(enabled);
	}

	public void setValue(Object value) {
		String text = value != null ? value.toString() : Messages.EMPTY;
		if (area != null) {
			area.setForeground(table.getTextColor());
			area.setText(text);
		} else {
			label.setForeground(table.getTextColor());
			label.setText(text);
		}
	}

	public Object getValue() {
		return area != null ? area.getText() : label.getText();
	}
}
