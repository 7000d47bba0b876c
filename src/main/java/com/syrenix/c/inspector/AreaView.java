package com.syrenix.c.inspector;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

/**
 * Base of the editors typing text into an editable combo box.
 */
public abstract class AreaView extends ComboEditorBase {

	/** The text field of the combo box. */
	protected JTextComponent textComponent;

	public void initialize(PropertyInspector table) {
		super.initialize(table);
		comboBox.setEditable(true);
		textComponent = (JTextComponent) comboBox.getEditor().getEditorComponent();
	}

	public void setValue(Object value) {
		comboBox.setSelectedItem(value);
	}

	public Object getValue() {
		return textComponent.getText();
	}

	public void actionPerformed(ActionEvent e) {
		// Enter in the text field ends the edit as well.
		if ("comboBoxEdited".equals(e.getActionCommand()))
			commitEdit();
		else
			super.actionPerformed(e);
	}
}
