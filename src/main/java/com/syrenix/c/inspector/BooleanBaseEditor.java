package com.syrenix.c.inspector;

import javax.swing.JComponent;

import com.syrenix.model.Option;

/**
 * Base of the value editors of a {@link PropertyInspector}. An editor is also used to render
 * the values it edits; the inspector keeps one shared instance per editor class.
 */
public abstract class BooleanBaseEditor extends Renderer {

	/** Whether this instance is shared by all rows of its class. */
	private boolean shared;

	/** The component that gets the focus while editing. */
	private JComponent editorComponent;

	/** The cell editor using this editor, while an edit is going on. */
	private ValueColumnCell cell;

	void setShared(boolean shared) {
		this.shared = shared;
	}

	boolean isShared() {
		return shared;
	}

	protected void setEditorComponent(JComponent comp) {
		this.editorComponent = comp;
	}

	JComponent getEditorComponent() {
		return editorComponent;
	}

	/**
	 * Binds the editor to the cell editing it (null when the edit is over).
	 */
	void attach(ValueColumnCell cell) {
		this.cell = cell;
		if (cell != null && editorComponent != null)
			editorComponent.requestFocusInWindow();
	}

	void setSelectedBorder(boolean focus) {
		updateBorder(focus);
	}

	/**
	 * Called when the user changed the value with a single action (check box, list choice): the
	 * edit is finished at once.
	 */
	protected void valueChanged() {
		if (cell != null)
			cell.stopCellEditing();
	}

	/**
	 * Ends the edit, keeping the value.
	 */
	protected void commitEdit() {
		if (cell != null)
			cell.stopCellEditing();
	}

	/**
	 * Ends the edit, dropping the value.
	 */
	protected void cancelEdit() {
		if (cell != null)
			cell.cancelCellEditing();
	}

	/**
	 * Whether the value entered may be taken.
	 */
	protected boolean isInputValid() {
		return true;
	}

	/**
	 * Whether this editor, set up for the row, can show the value of the option.
	 */
	protected boolean accepts(PropertyRow row, Option property) {
		return row.matchesDescriptor(property);
	}

	/**
	 * The value of the option as this editor shows it for the row, or null when it cannot.
	 */
	protected Object extractValue(PropertyRow row, Option property) {
		return row.getValueFor(property);
	}
}
