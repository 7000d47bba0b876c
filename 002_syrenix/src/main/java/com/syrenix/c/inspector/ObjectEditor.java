package com.syrenix.c.inspector;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Editor for file and directory paths; the button opens a file chooser.
 */
final class ObjectEditor extends BaseEditor {
	static final Class objectClass = new ObjectEditor().getClass();

	protected void openEditor() {
		String text = getText().trim();
		JFileChooser fc = new JFileChooser();
		if (text.length() > 0)
			fc.setSelectedFile(new File(text));
		// Type 11 rows hold directories.
		if (row != null && row.getDescriptor().getType() == 11)
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (fc.showDialog(this, null) == JFileChooser.APPROVE_OPTION) {
			setText(fc.getSelectedFile().getPath());
			commitEdit();
		} else
			cancelEdit();
	}
}
