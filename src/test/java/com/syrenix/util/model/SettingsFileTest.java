/*
 * Checks that SettingsFile keeps a most-recent-first history per key, capped by the limit passed
 * to set, and that save writes the file into a sub-folder from which a second instance loads the
 * same values.
 */
package com.syrenix.util.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keepsAHistoryOfValues() throws Exception {
		SettingsFile s = new SettingsFile(folder.getRoot().getPath(), "sub/generator.config");
		// With missing files allowed, load succeeds on the absent file and an unset path reads as
		// "".
		s.setAllowMissing(true);
		s.load();
		assertEquals("", s.getPath("template"));

		s.set("template", "a.tpl", 2);
		s.set("template", "b.tpl", 2);
		s.set("template", "a.tpl", 2);
		s.set("template", "c.tpl", 2);
		// With a limit of 2: a, then b gives [b, a], a again moves to the front as [a, b], and c
		// gives [c, a], dropping b.
		assertEquals("[c.tpl, a.tpl]", s.getList("template").toString());
		s.set("output.launchViewer", true);
		s.save();
		// save created the missing "sub" folder along with the file.
		assertTrue(new File(folder.getRoot(), "sub/generator.config").exists());

		SettingsFile t = new SettingsFile(folder.getRoot().getPath(), "sub/generator.config");
		t.load();
		assertEquals("c.tpl", t.getPath("template"));
		assertEquals("[c.tpl, a.tpl]", t.getList("template").toString());
		assertTrue(t.getBoolean("output.launchViewer"));
	}
}
