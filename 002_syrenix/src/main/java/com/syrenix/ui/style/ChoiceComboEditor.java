package com.syrenix.ui.style;

import com.syrenix.c.inspector.ComboEditorBase;
import com.syrenix.c.inspector.PropertyRow;

/**
 * Combobox editor choosing one of the string choices of a style property.
 */
public final class ChoiceComboEditor extends ComboEditorBase {
    static final Class CLASS = new ChoiceComboEditor().getClass();

    /**
     * Fills the combobox with the choices of the row.
     */
    public void loadRow(PropertyRow row) {
        super.loadRow(row);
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
