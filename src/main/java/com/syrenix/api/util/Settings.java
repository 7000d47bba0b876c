package com.syrenix.api.util;

import com.syrenix.util.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Properties whose keys are grouped by prefixes: "prefix.name". Values may refer to macros,
 * expanded with Messages.expandMacros.
 */
public class Settings extends Properties {

	public Settings() {
		super();
	}

	/**
	 * A copy of the given properties (null: none); callers read the copy with get().
	 */
	public Settings(Properties properties) {
		super();
		if (properties != null)
			putAll(properties);
	}

	public void load(URL url) throws IOException {
		InputStream is = url.openStream();
		try {
			load(is);
		}
		finally {
			is.close();
		}
	}

	/**
	 * A missing file throws FileNotFoundException.
	 */
	public void loadFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			load(is);
		}
		finally {
			is.close();
		}
	}

	public String getString(String key) {
		return getProperty(key);
	}

	public void setString(String key, String value) {
		setProperty(key, value);
	}

	/**
	 * The distinct names that follow "prefix." in the keys, up to the next '.': with "ns.a.uri",
	 * "ns.a.prefix" and "ns.b.uri", prefix "ns" gives "a" and "b".
	 */
	public Enumeration propertyNames(String prefix) {
		return subset(prefix).prefixes();
	}

	/**
	 * The distinct parts of the keys before their first '.' (the whole key when it has none), in
	 * no given order.
	 */
	public Enumeration prefixes() {
		Vector v = new Vector();
		for(Enumeration en = propertyNames(); en.hasMoreElements(); ) {
			String key = (String)en.nextElement();
			int pos = key.indexOf('.');
			String prefix = (pos >= 0 ? key.substring(0, pos) : key);
			if(prefix.length() > 0 && !v.contains(prefix)) {
				v.add(prefix);
			}
		}
		return v.elements();
	}

	/**
	 * The properties under "prefix.", with the prefix removed from their keys.
	 */
	public Settings subset(String prefix) {
		String start = prefix + '.';
		Settings s = new Settings();
		for(Enumeration en = propertyNames(); en.hasMoreElements(); ) {
			String key = (String)en.nextElement();
			if(key.startsWith(start) && key.length() > start.length()) {
				s.setProperty(key.substring(start.length()), getProperty(key));
			}
		}
		return s;
	}

	/**
	 * The value of key with the macros found in macros expanded, or null when there is no such key.
	 */
	public String expandProperty(String key, Properties macros) {
		String value = getProperty(key);
		return (value != null ? Messages.expandMacros(value, macros) : null);
	}

	/**
	 * Expands the macros in every value. With ownKeys, a value may also refer to the other keys of
	 * these settings; macros wins over them.
	 */
	public void expandAll(Properties macros, boolean ownKeys) {
		Properties source = macros;
		if(ownKeys) {
			source = new Properties(macros);
			for(Enumeration en = propertyNames(); en.hasMoreElements(); ) {
				String key = (String)en.nextElement();
				if(macros.getProperty(key) == null) {
					source.setProperty(key, getProperty(key));
				}
			}
		}
		for(Enumeration en = propertyNames(); en.hasMoreElements(); ) {
			String key = (String)en.nextElement();
			setProperty(key, Messages.expandMacros(getProperty(key), source));
		}
	}
}
