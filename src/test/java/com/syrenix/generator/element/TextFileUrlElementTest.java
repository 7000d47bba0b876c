/*
 * Wires a text generator by hand to the library sample. A project config, the schema and the XML
 * are placed in a temporary folder, and an xmltype registers the library type. The generator then
 * gets that model, a template on it, and a DsmContext as its renderer's source. A
 * TextFileUrlElement under the template's root section is given a quoted path to a freshly written
 * notes.txt, then resolved and generated.
 */
package com.syrenix.generator.element;

import static org.junit.Assert.assertEquals;

import com.syrenix.api.Project;
import com.syrenix.data.DSMTypeRegistry;
import com.syrenix.element.TemplateImpl;
import com.syrenix.generator.txt.TextGenerator;
import com.syrenix.util.DocumentEngine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An include-text control reads the file that its URL expression names.
 */
public class TextFileUrlElementTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File copy(String name) throws IOException {
		File f = new File(folder.getRoot(), name);
		Files.copy(getClass().getResourceAsStream("/com/syrenix/xml/" + name), f.toPath());
		return f;
	}

	private File write(String name, String text) throws IOException {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void includesTheFileItsExpressionNames() throws Exception {
		Project project = Project.open(write("syrenix.config", "template.directory=\n").getPath());
		copy("library.xsd");
		String xml = copy("library.xml").getPath();
		DSMTypeRegistry registry = (DSMTypeRegistry) project.getDataSource();
		registry.loadConfig(write("library.xmltype",
				"library.name=Library\nlibrary.class=com.syrenix.xml.XmlDsmType\nlibrary.xsd.files=library.xsd\n").getPath(), null);
		XmlGeneratorBase gen = (XmlGeneratorBase) new TextGenerator((DocumentEngine) project).getGenerator();
		gen.dsmModel = registry.getTypeDefinition("library");
		// The template is created on the same model so that the element's parent section exists.
		gen.template = new TemplateImpl((DocumentEngine) project, gen.dsmModel);
		// The renderer needs a DSM source even though the included file does not come from the
		// XML.
		gen.renderer.setDsmSource(new DsmContext(registry.getDsmType("library").createDsm(new Object[] { xml }, null), gen));
		File text = write("notes.txt", "hello");

		TextFileUrlElement include = new TextFileUrlElement(gen);
		include.setParent(gen.template.getRootSection());
		// The path is wrapped in single quotes to make a string literal in the expression, and
		// backslashes become forward slashes so a Windows path carries none into it.
		include.setFileUrlExpr("'" + text.getPath().replace('\\', '/') + "'");
		// resolve runs only after parent and expression are set, and before generate.
		include.resolve();
		// The file holds "hello" with no newline, yet the output ends with the platform line
		// separator.
		assertEquals("hello" + System.lineSeparator(), include.generate(gen.renderer));
	}
}
