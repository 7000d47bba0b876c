/*
 * Builds a DocumentEngine from a minimal config file in a temporary folder and checks that it
 * stays at licence status 0 with no licence or with a licence file it cannot verify. In that state
 * processTemplates with updating asked for must leave the templates folder as it was.
 */
package com.syrenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocumentEngineLicenceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DocumentEngine createEngine() throws IOException {
		File config = write("syrenix.config", "template.directory=\n");
		return new DocumentEngine(new ErrorReporter(), config.getPath());
	}

	private File write(String name, String text) throws IOException {
		File f = new File(folder.getRoot(), name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@Test
	public void noLicenceGivesStatusZero() throws IOException {
		assertEquals(0, createEngine().getCurrentStatus());
	}

	@Test
	public void aLicenceFileThatCannotBeVerifiedChangesNothing() throws IOException {
		DocumentEngine engine = createEngine();
		Vector licences = new Vector();
		// The file names a product and a status of 1 but carries nothing to verify it, so loading
		// it must not raise the status.
		licences.add(write("my.license", "product.=SyreNix/XML SDK\nproduct.status=1\n").getPath());
		engine.loadLicenses(licences);
		assertEquals(0, engine.getCurrentStatus());
	}

	@Test
	public void updatingTemplatesIsRefusedWithoutLicence() throws IOException {
		DocumentEngine engine = createEngine();
		File dir = folder.newFolder("templates");
		File tpl = new File(dir, "a.tpl");
		FileWriter w = new FileWriter(tpl);
		w.write("not saved again");
		w.close();

		// With updating asked for and no licence the call returns 0 for the folder's one template.
		assertEquals(0, engine.processTemplates(dir, true));
		// nothing was backed up nor saved
		assertEquals(1, dir.listFiles().length);
		assertTrue(tpl.exists());
		assertFalse(new File(dir, "a.tpl.bak").exists());
	}
}
