package com.syrenix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.TemplateException;
import com.syrenix.data.DSMTypeRegistry;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A client runs a template over an XML document through a Project, as the headless generator
 * does: the run gets as far as the template's signature check, which an unsigned file fails.
 */
public class ProjectTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws IOException {
		File f = new File(folder.getRoot(), name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	private File copy(String name) throws IOException {
		File f = new File(folder.getRoot(), name);
		Files.copy(getClass().getResourceAsStream("/com/syrenix/xml/" + name), f.toPath());
		return f;
	}

	@Test
	public void unsignedTemplateIsRefusedBeforeGenerating() throws Exception {
		Project project = Project.open(write("syrenix.config", "template.directory=\n").getPath());
		// the data model: an XML Schema named by a DSM type file, and a document read through it
		copy("library.xsd");
		String xml = copy("library.xml").getPath();
		File types = write("library.xmltype",
				"library.name=Library\nlibrary.class=com.syrenix.xml.XmlDsmType\nlibrary.xsd.files=library.xsd\n");
		assertEquals(1, project.getDataSource().loadConfig(types.getPath(), null).size());
		DSM dsm = ((DSMTypeRegistry) project.getDataSource()).getDsmType("library").createDsm(new Object[] { xml }, null);
		assertEquals("library", dsm.getRootElement().getName());

		// a template for that type, iterating its books, but with no signature
		File tpl = write("Library.tpl", "<SYRENIX_TEMPLATE VER='1.19'>\nDSM_TYPE_ID='library'\n"
				+ "<ROOT>\n<ELEMENT_ITER>\nDESCR='Books'\nTARGET_ET='book'\nFILTER='hasAttr(\"year\")'\n</ELEMENT_ITER>\n</ROOT>\n</SYRENIX_TEMPLATE>\n");
		File out = new File(folder.getRoot(), "out.html");
		OutputFormat format = project.getOutputFormat("HTML");
		assertNull(project.getOutputFormat("XYZ"));
		Generator gen = format.getGenerator();
		try {
			gen.load(tpl.getPath());
			gen.generate(dsm, null, out);
			fail("an unsigned template must not run");
		} catch (TemplateException e) {
			// the signature refusal is headerless; a syntax or model error in the file is not
			assertTrue(e.getMessage(), e.isHeaderless());
			assertTrue(e.getMessage(), e.getMessage().indexOf(tpl.getName()) >= 0);
		}
		assertTrue(!out.exists());

		try {
			project.loadTemplate(tpl.getPath());
			fail("an unsigned template must not load");
		} catch (TemplateException e) {
			assertTrue(e.getMessage(), e.isHeaderless());
		}
	}
}
