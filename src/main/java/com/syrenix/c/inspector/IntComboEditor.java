package com.syrenix.c.inspector;

import javax.swing.JComboBox;

import com.syrenix.model.Option;
import com.syrenix.util.ArrayUtil;

/**
 * Editor for integer code properties, choosing among the allowed values of the
 * row with a combo box.
 */
public class IntComboEditor extends ComboEditorBase {
	/**
	 * The class of the instances.
	 */
	static final Class CLASS = new IntComboEditor().getClass();

	/** Allowed value codes of the underlying property row */
	private int[] choiceValues;

	/**
	 * Reset the editor. Property and value codes are extracted.
	 */
	@Override
	public void loadRow(PropertyRow row) {
		// The combo items are rebuilt in the same order as choiceValues, so combo index i always
		// stands for choiceValues[i]. setValue and getValue depend on this mapping.
		super.loadRow(row);

		// Cache (and set) values and choices
		this.choiceValues = row.getAllowedValues();

		final Option property = row.getDescriptor();
		final JComboBox combo = this.comboBox;
		// Clear the combo before refilling so that no old item shifts the indices away from
		// choiceValues.
		combo.removeAllItems();

		final int size = this.choiceValues.length;
		for (int i = 0; i < size; i++)
			combo.addItem(property.labelForCode(this.choiceValues[i]));
	}

	/**
	 * Replace the allowed value codes the combo items stand for.
	 */
	protected void setAllowedValues(int[] values) {
		this.choiceValues = values;
	}

	/**
	 * Set the value of this editor.
	 */
	public void setValue(Object value) {
		// The value must be a Number; a null value throws here.
		final int v = ((Number) value).intValue();

		// Search the value from the end of the list; -1 when not found.
		int i = -1;
		// The search stops at the first match from the end, so with duplicate codes the last index
		// wins. No match leaves -1, which clears the combo selection.
		for (int size = this.choiceValues.length; --size >= 0 && i < 0;)
			if (this.choiceValues[size] == v)
				i = size;
		this.comboBox.setSelectedIndex(i);
	}

	/**
	 * Get the state of this editor.
	 */
	public Object getValue() {
		final int i = this.comboBox.getSelectedIndex();
		// When nothing is selected, null is returned rather than a code.
		return i >= 0 ? ArrayUtil.toInteger(this.choiceValues[i]) : null;
	}

	/**
	 * Check whether given the property row as prototype, this editor is ok for
	 * the given option.
	 */
	protected boolean accepts(PropertyRow row, Option property) {
		final Option descriptor = row.getDescriptor();

		// The option must have the same type, limit and codes as the row, and its effective value
		// must be one of the row's allowed codes.
		if (descriptor.getType() == property.getType()
				&& descriptor.getLimit() == property.getLimit()
				&& descriptor.getCodes() == property.getCodes()) {
			int i = ((Number) property.getEffectiveValue()).intValue();
			int[] values = row.getAllowedValues();
			int size = values.length;
			while (--size >= 0)
				if (values[size] == i)
					return true;
		}
		return false;
	}

	/**
	 * Find the value for the specified option, given the property row as
	 * prototype. If this editor can be used for the supplied option, the value
	 * is returned. Otherwise, null is returned.
	 */
	protected Object extractValue(PropertyRow row, Option property) {
		final Option descriptor = row.getDescriptor();

		if (descriptor.getType() == property.getType()
				&& descriptor.getLimit() == property.getLimit()
				&& descriptor.getCodes() == property.getCodes()) {
			// This check is the same as in accepts, but it returns the boxed code instead of true.
			int i = ((Number) property.getEffectiveValue()).intValue();
			int[] values = row.getAllowedValues();
			int size = values.length;
			while (--size >= 0)
				if (values[size] == i)
					return ArrayUtil.toInteger(i);
		}
		return null;
	}

}
