package com.syrenix.c.inspector;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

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
		// A file option may name its extensions ("html;htm") and their description.
		String exts = row != null ? (String) row.getDescriptor().getProperty("file_filter_exts") : null;
		if (exts != null)
			fc.setFileFilter(new FileNameExtensionFilter(
					(String) row.getDescriptor().getProperty("file_filter_description"), exts.split(";")));
		if (fc.showDialog(this, null) == JFileChooser.APPROVE_OPTION) {
			setText(fc.getSelectedFile().getPath());
			commitEdit();
		} else
			cancelEdit();
	}
}
