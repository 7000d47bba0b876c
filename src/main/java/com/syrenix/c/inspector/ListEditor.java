package com.syrenix.c.inspector;

/**
 * Editor for string enumerations: one of the choices of the option.
 */
final class ListEditor extends ComboEditorBase {
	static final Class choiceClass = new ListEditor().getClass();

	public void loadRow(PropertyRow row) {
		comboBox.removeAllItems();
		String[] choices = row.getChoiceLabels();
		for (int i = 0; i < choices.length; i++)
			comboBox.addItem(choices[i]);
	}

	public void setValue(Object value) {
		comboBox.setSelectedItem(value);
	}

	public Object getValue() {
		return comboBox.getSelectedItem();
	}
}
