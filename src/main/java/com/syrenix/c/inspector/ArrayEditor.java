package com.syrenix.c.inspector;

/**
 * Editor for options of multiple values: the values are typed in one line, split by the
 * separators of the option.
 */
final class ArrayEditor extends EditorBase {
	static final Class multipleClass = new ArrayEditor().getClass();

	public void setValue(Object value) {
		setText(row.getDescriptor().formatValue(value));
	}

	public Object getValue() {
		try {
			return row.getDescriptor().parseValues(getText());
		} catch (Exception e) {
			return null;
		}
	}

	protected boolean isTextValid() {
		try {
			row.getDescriptor().parseValues(getText());
			return true;
		} catch (Exception e) {
			table.showMessage(e.getMessage());
			return false;
		}
	}
}
