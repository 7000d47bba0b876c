package com.syrenix.c.inspector;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Base of the value cell views of a {@link PropertyInspector}. One instance per class is
 * cached by the inspector and configured for each row before its value is set.
 */
public abstract class Renderer extends JPanel {

	/** The inspector this view works for. */
	protected PropertyInspector table;

	/** The row currently shown. */
	protected PropertyRow row;

	protected Renderer() {
		super(new BorderLayout());
	}

	/**
	 * Attaches the view to the inspector; called once after instantiation.
	 */
	void setInspector(PropertyInspector table) {
		this.table = table;
		configure(table);
	}

	/**
	 * Class-based initialization after instantiation.
	 */
	public void configure(PropertyInspector table) {
		setOpaque(true);
		setBackground(table.getBackground());
		setForeground(table.getTextColor());
		setFont(table.getFont());
	}

	/**
	 * Prepares the view for the row.
	 */
	public void configureRow(PropertyRow row) {
		this.row = row;
	}

	public abstract void setValue(Object value);

	public abstract Object getValue();

	void updateBorder(boolean focus) {
		setBorder(focus ? table.border : BorderFactory.createEmptyBorder(1, 1, 1, 1));
	}

	/**
	 * Returns the component painting the value; the focused cell gets the editor border.
	 */
	public Component getRendererComponent(boolean focus) {
		updateBorder(focus);
		return this;
	}
}
