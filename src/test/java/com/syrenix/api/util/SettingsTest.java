/*
 * Tests Settings: grouping dotted keys by prefix, taking subsets, expanding ${...} macros and
 * copying given Properties.
 */
package com.syrenix.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.Test;

public class SettingsTest {

	private static TreeSet names(Enumeration en) {
		return new TreeSet(Collections.list(en));
	}

	@Test
	public void groupsKeysByPrefix() {
		Settings s = new Settings();
		s.setProperty("openURL.command", "open");
		s.setProperty("openURL.1.command", "a");
		s.setProperty("openURL.1.mimeType", "text/html");
		s.setProperty("openURL.2.command", "b");
		s.setProperty("template.directory", "t");
		s.setProperty("plain", "p");

		// propertyNames lists the distinct next segments after "openURL.", and prefixes lists the
		// distinct first segments of all keys.
		assertEquals("[1, 2, command]", names(s.propertyNames("openURL")).toString());
		assertEquals("[openURL, plain, template]", names(s.prefixes()).toString());
		Settings sub = s.subset("openURL.1");
		// subset keeps only the keys under "openURL.1." with that prefix removed, so mimeType is
		// read directly.
		assertEquals(2, sub.size());
		assertEquals("text/html", sub.getProperty("mimeType"));
	}

	@Test
	public void expandsMacros() {
		Settings s = new Settings();
		s.setProperty("dir", "${THIS_DIR}/out");
		s.setProperty("file", "${dir}/a.html");
		Properties macros = new Properties();
		macros.setProperty("THIS_DIR", "/home");

		assertEquals("/home/out", s.expandProperty("dir", macros));
		// An absent key expands to null rather than to an empty string.
		assertNull(s.expandProperty("none", macros));
		s.expandAll(macros, true);
		assertEquals("/home/out", s.getProperty("dir"));
		// with ownKeys, a value may refer to the other keys
		assertEquals(-1, s.getProperty("file").indexOf("${dir}"));
	}

	@Test
	public void copiesTheGivenProperties() {
		Properties p = new Properties();
		p.setProperty("template.directory", "t");
		Settings s = new Settings(p);
		// callers read the copy with get(), as a map
		assertEquals("t", s.get("template.directory"));
		p.setProperty("template.directory", "u");
		// The constructor copies p, so a later change to p does not reach s.
		assertEquals("t", s.getProperty("template.directory"));
	}
}
