package com.syrenix.util.model;

import com.syrenix.api.util.Settings;
import com.syrenix.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Settings that a program keeps in a file of its own (the generator or designer config file).
 * Values set with a history are kept as the numbered keys "key.1" (the latest) to "key.N".
 */
public class SettingsFile {
	protected Settings properties = new Settings();
	private String path;
	private boolean allowMissing = false;

	public SettingsFile() {
	}

	/**
	 * A relative file is taken in baseDir.
	 */
	public SettingsFile(String baseDir, String file) {
		setFile(FileUtils.resolvePath(baseDir, FileUtils.normalizeSeparators(file)));
	}

	public void setFile(String path) {
		this.path = path;
	}

	/**
	 * With true, a missing file loads as empty settings without a warning.
	 */
	public void setAllowMissing(boolean allowMissing) {
		this.allowMissing = allowMissing;
	}

	/**
	 * The directory of the file, against which the relative paths of the settings are resolved.
	 */
	public String getBaseName() {
		return FileUtils.parentPath(path);
	}

	public Settings getSettings() {
		return properties;
	}

	public void load() {
		properties.clear();
		File file = new File(path);
		if(!file.exists()) {
			if(!allowMissing) {
				System.err.println("Settings file not found: " + path);
			}
			return;
		}
		try {
			properties.loadFile(file);
		}
		catch(IOException e) {
			System.err.println("Cannot read settings file " + path + ": " + e.getMessage());
		}
	}

	public void save() {
		File file = new File(path);
		FileUtils.ensureParentDirs(file);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				properties.store(out, null);
			}
			finally {
				out.close();
			}
		}
		catch(IOException e) {
			System.err.println("Cannot write settings file " + path + ": " + e.getMessage());
		}
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	/**
	 * A null value removes the key.
	 */
	public void setProperty(String key, String value) {
		if(value != null) {
			properties.setProperty(key, value);
		}
		else {
			properties.remove(key);
		}
	}

	public boolean getBoolean(String key) {
		return "true".equalsIgnoreCase(properties.getProperty(key));
	}

	public void set(String key, boolean value) {
		properties.setProperty(key, String.valueOf(value));
	}

	/**
	 * The history of key, the latest value first.
	 */
	public Vector getList(String key) {
		Vector v = new Vector();
		String s;
		for(int i = 1; (s = properties.getProperty(key + '.' + i)) != null; i++) {
			v.add(s);
		}
		return v;
	}

	/**
	 * Puts value first in the history of key (a null value is taken as empty), keeping at most
	 * maxCount values.
	 */
	public void set(String key, String value, int maxCount) {
		Vector v = getList(key);
		for(int i = 1; i <= v.size(); i++) {
			properties.remove(key + '.' + i);
		}
		if(value == null) {
			value = "";
		}
		v.remove(value);
		v.insertElementAt(value, 0);
		for(int i = 0; i < v.size() && i < maxCount; i++) {
			properties.setProperty(key + '.' + (i + 1), (String)v.get(i));
		}
	}

	/**
	 * The latest value of key; with orEmpty, "" instead of null when there is none.
	 */
	public String getValue(String key, boolean orEmpty) {
		Vector v = getList(key);
		String s = (v.isEmpty() ? null : (String)v.get(0));
		return (s == null && orEmpty ? "" : s);
	}

	/**
	 * The latest path stored under key, or "".
	 */
	public String getPath(String key) {
		return getValue(key, true);
	}
}
