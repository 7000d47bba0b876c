/*
 * Draws and edits a check box cell for an inspector row, as renderer or editor by the constructor
 * flag. Both paths use prepare, which sets the box from the cell value and from the row taken from
 * the model's visible rows by index; in editor use, a click ends the edit.
 */
package com.syrenix.c.inspector;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer or editor of the "Default" column: a check box telling whether the row uses its
 * default value.
 */
final class DefaultColumnCell extends AbstractCellEditor implements TableCellRenderer,
		TableCellEditor, ActionListener {

	private PropertyInspector table;

	private JCheckBox checkBox;

	/** The row being edited. */
	private PropertyRow property;

	DefaultColumnCell(PropertyInspector table, boolean renderer) {
		this.table = table;
		checkBox = new JCheckBox();
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		checkBox.setOpaque(true);
		// Only the editor instance listens, so painting with the renderer never stops an edit.
		if (!renderer)
			checkBox.addActionListener(this);
	}

	PropertyRow getProperty() {
		return property;
	}

	private Component prepare(PropertyRow pr, Object value, boolean isSelected) {
		// Only Boolean.TRUE checks the box; null or any other value leaves it clear.
		checkBox.setSelected(Boolean.TRUE.equals(value));
		// Rows without a value show no check box.
		checkBox.setVisible(pr.hasValue());
		checkBox.setEnabled(pr.isEnabled() && !pr.isReadOnly());
		checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return checkBox;
	}

	public Component getTableCellRendererComponent(JTable tab, Object value, boolean isSelected,
			boolean hasFocus, int rowIndex, int columnIndex) {
		return prepare(table.model.getVisibleRow(rowIndex), value, isSelected);
	}

	public Component getTableCellEditorComponent(JTable tab, Object value, boolean isSelected,
			int rowIndex, int columnIndex) {
		// Kept so getProperty can report the row whose edit just ended.
		property = table.model.getVisibleRow(rowIndex);
		return prepare(property, value, true);
	}

	public Object getCellEditorValue() {
		return checkBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
	}

	public void actionPerformed(ActionEvent e) {
		// A click commits the new state at once, without waiting for focus to leave the cell.
		stopCellEditing();
	}
}
