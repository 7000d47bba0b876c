package com.syrenix.c.inspector;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A text field with a button opening a dialog to edit the value; optionally a swatch on the
 * left shows the value (colors).
 */
public class BaseEditor extends EditorBase {
	static final Class baseClass = new BaseEditor().getClass();

	/** Whether only the text is shown (no swatch). */
	protected boolean textOnly = true;

	/** Whether the value text is shown next to the swatch. */
	protected boolean textVisible = true;

	/** Shows the value beside the text, when not text only. */
	protected JLabel swatch;

	private JButton button;

	public void configure(PropertyInspector table) {
		super.configure(table);
		if (!textOnly) {
			swatch = new JLabel();
			swatch.setPreferredSize(new Dimension(table.getRowHeight() - 4, table.getRowHeight() - 4));
			add(swatch, BorderLayout.WEST);
		}
		button = table.getLocalizer().createBrowseButton();
		button.setFocusable(false);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openEditor();
			}
		});
		add(button, BorderLayout.EAST);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	public void setValue(Object value) {
		setText(value != null ? value.toString() : "");
	}

	public Object getValue() {
		return getText();
	}

	/**
	 * Performs the button click action: edits the text in a larger area.
	 */
	protected void openEditor() {
		JTextArea area = new JTextArea(getText(), 8, 40);
		int res = JOptionPane.showConfirmDialog(this, new JScrollPane(area),
				row != null ? row.getDisplayName() : null, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		if (res == JOptionPane.OK_OPTION) {
			setText(area.getText());
			commitEdit();
		} else
			cancelEdit();
	}
}
