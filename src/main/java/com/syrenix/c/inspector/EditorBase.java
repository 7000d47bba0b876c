package com.syrenix.c.inspector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * Base of the editors typing a value into a text field.
 */
public abstract class EditorBase extends BooleanBaseEditor {

	protected JTextField inputField;

	public void configure(PropertyInspector table) {
		super.configure(table);
		inputField = new JTextField();
		inputField.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		inputField.setFont(table.getFont());
		// Enter finishes the edit.
		inputField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commitEdit();
			}
		});
		add(inputField, BorderLayout.CENTER);
		setEditorComponent(inputField);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		inputField.setEnabled(enabled);
	}

	protected void setText(String text) {
		inputField.setText(text);
		inputField.setCaretPosition(0);
	}

	protected String getText() {
		return inputField.getText();
	}

	/**
	 * Checks the text before it is taken; the default takes any text.
	 */
	protected boolean isTextValid() {
		return true;
	}

	protected boolean isInputValid() {
		return isTextValid();
	}
}
