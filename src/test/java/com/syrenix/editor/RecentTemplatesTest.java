/*
 * Checks that a removed entry stays off the recent-template list after a save. Two relative paths
 * are written by hand into designer.ini and loaded. One is removed by its resolved File and the
 * list is saved. A fresh RecentTemplates reading the same file must then list only the other
 * entry, resolved against the folder.
 */
package com.syrenix.editor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecentTemplatesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aRemovedMissingFileStaysOffTheListAfterSave() throws Exception {
		File config = folder.newFile("designer.ini");
		FileWriter w = new FileWriter(config);
		w.write("template.1.path=a.tpl\ntemplate.2.path=b.tpl\n");
		w.close();

		RecentTemplates recent = new RecentTemplates(config.getPath());
		recent.load();
		assertEquals(2, recent.getTopNames().size());
		recent.removeEntry(new File(folder.getRoot(), "a.tpl"));
		recent.save();

		RecentTemplates reloaded = new RecentTemplates(config.getPath());
		reloaded.load();
		assertEquals(1, reloaded.getTopNames().size());
		assertEquals(new File(folder.getRoot(), "b.tpl").getPath(), reloaded.getFirstName());
	}
}
