package com.syrenix.c.inspector;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor of the value column: hands the edit to the inspector's editor for the row.
 */
final class ValueColumnCell extends AbstractCellEditor implements TableCellEditor {

	private PropertyInspector table;

	/** The row being edited. */
	private PropertyRow property;

	/** The editor of that row. */
	private BooleanBaseEditor editor;

	ValueColumnCell(PropertyInspector table) {
		this.table = table;
	}

	PropertyRow getProperty() {
		return property;
	}

	public boolean isCellEditable(EventObject e) {
		// A mouse starts an edit with a single click.
		return !table.readOnly && (!(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 1);
	}

	public Component getTableCellEditorComponent(JTable tab, Object value, boolean isSelected,
			int rowIndex, int columnIndex) {
		if (editor != null)
			editor.attach(null);
		property = table.model.getVisibleRow(rowIndex);
		editor = table.getCellEditorFor(property);
		editor.configureRow(property);
		editor.setValue(value);
		editor.setEnabled(property.isEnabled());
		editor.setSelectedBorder(true);
		editor.attach(this);
		return editor;
	}

	public Object getCellEditorValue() {
		return editor != null ? editor.getValue() : null;
	}

	public boolean stopCellEditing() {
		if (editor != null && !editor.isInputValid())
			return false;
		// The table takes the value and then this cell is left.
		BooleanBaseEditor ed = editor;
		fireEditingStopped();
		if (ed != null)
			ed.attach(null);
		return true;
	}

	public void cancelCellEditing() {
		BooleanBaseEditor ed = editor;
		fireEditingCanceled();
		if (ed != null)
			ed.attach(null);
	}
}
