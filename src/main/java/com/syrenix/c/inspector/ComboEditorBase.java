package com.syrenix.c.inspector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Base of the editors choosing a value with a combo box.
 */
public abstract class ComboEditorBase extends BooleanBaseEditor implements ActionListener {

	protected JComboBox comboBox;

	/** true while the combo is filled or set by the program */
	private boolean loading;

	public void configure(PropertyInspector table) {
		super.configure(table);
		initialize(table);
	}

	/**
	 * Builds the combo box.
	 */
	public void initialize(PropertyInspector table) {
		comboBox = new JComboBox();
		comboBox.setFont(table.getFont());
		comboBox.addActionListener(this);
		add(comboBox, BorderLayout.CENTER);
		setEditorComponent(comboBox);
	}

	public void configureRow(PropertyRow row) {
		super.configureRow(row);
		loading = true;
		try {
			loadRow(row);
		} finally {
			loading = false;
		}
	}

	/**
	 * Fills the combo box for the row; the default keeps the items.
	 */
	public void loadRow(PropertyRow row) {
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		comboBox.setEnabled(enabled);
	}

	public void actionPerformed(ActionEvent e) {
		// A choice from the list ends the edit.
		if (!loading && "comboBoxChanged".equals(e.getActionCommand()) && comboBox.isPopupVisible())
			valueChanged();
	}
}
