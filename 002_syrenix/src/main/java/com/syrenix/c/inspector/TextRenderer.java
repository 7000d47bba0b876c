package com.syrenix.c.inspector;

import java.awt.BorderLayout;

import javax.swing.JLabel;

import com.syrenix.util.Messages;

/**
 * Shows a value as a line of text.
 */
final class TextRenderer extends Renderer {
	static final Class renderClass = new TextRenderer().getClass();

	private JLabel label;

	public void configure(PropertyInspector table) {
		super.configure(table);
		label = new JLabel();
		label.setFont(table.getFont());
		add(label, BorderLayout.CENTER);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		label.setEnabled(enabled);
	}

	public void setValue(Object value) {
		label.setForeground(table.getTextColor());
		label.setText(value != null ? value.toString() : Messages.EMPTY);
	}

	public Object getValue() {
		return label.getText();
	}
}
