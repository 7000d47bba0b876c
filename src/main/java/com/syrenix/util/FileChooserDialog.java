package com.syrenix.util;

import java.awt.Component;
import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A file open dialog that hands back the chosen file as a location text and as an object.
 */
public class FileChooserDialog {

	private final Component owner;
	private final JFileChooser chooser = new JFileChooser();
	private boolean approved;

	/**
	 * The texts are those of the program the dialog belongs to; the chooser uses its own.
	 */
	public FileChooserDialog(Component owner, ButtonFactory texts) {
		this.owner = owner;
	}

	public void setTitle(String title) {
		chooser.setDialogTitle(title);
	}

	/**
	 * The hint on the approve button.
	 */
	public void setPrompt(String prompt) {
		chooser.setApproveButtonToolTipText(prompt);
	}

	public void setFilter(FileFilter filter) {
		chooser.setFileFilter(filter);
	}

	/**
	 * Starts in the folder of the location (a path or a file: URL).
	 */
	public void setInitialFile(String location) {
		File f = toFile(FileUtils.parseLocation(location));
		if (f != null)
			chooser.setCurrentDirectory(f.isDirectory() ? f : f.getParentFile());
	}

	/**
	 * Selects a file given as a File, a file: URL or a path.
	 */
	public void setSelectedFile(Object selected) {
		File f = selected instanceof String ? toFile(FileUtils.parseLocation((String) selected)) : toFile(selected);
		if (f != null)
			chooser.setSelectedFile(f);
	}

	private static File toFile(Object o) {
		if (o instanceof File)
			return (File) o;
		if (o instanceof URL && "file".equals(((URL) o).getProtocol())) {
			try {
				return new File(((URL) o).toURI());
			} catch (URISyntaxException | IllegalArgumentException e) {
				return new File(((URL) o).getPath());
			}
		}
		return null;
	}

	public void show() {
		int result = chooser.showOpenDialog(owner);
		approved = result == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null;
	}

	public boolean isApproved() {
		return approved;
	}

	public String getChosenLocation() {
		return approved ? chooser.getSelectedFile().getPath() : null;
	}

	public Object getChosenObject() {
		return approved ? chooser.getSelectedFile() : null;
	}
}
