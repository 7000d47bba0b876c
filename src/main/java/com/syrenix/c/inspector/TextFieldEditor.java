package com.syrenix.c.inspector;

/**
 * Editor for text with predefined values: the values are offered in the list of the combo box.
 */
class TextFieldEditor extends AreaView {
	static final Class textFieldClass = new TextFieldEditor().getClass();

	public void loadRow(PropertyRow row) {
		comboBox.removeAllItems();
		Object[] values = row.getDescriptor().getValues();
		if (values != null)
			for (int i = 0; i < values.length; i++)
				comboBox.addItem(values[i]);
	}
}
