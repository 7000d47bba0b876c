/*
 * Before each test, builds a data source over the library XML sample in a temporary project. The
 * project gets a config with an empty template directory, the schema and document copied from
 * resources, and an xmltype file registering the type library. A text generator then supplies the
 * XmlGeneratorBase on which a caching DsmContext is built. Each test creates the root ElementNode,
 * drains or abandons a NodeSequence, and checks that root.refCount is back to 1.
 */
package com.syrenix.generator.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrenix.api.Project;
import com.syrenix.api.dsm.DSM;
import com.syrenix.data.DSMTypeRegistry;
import com.syrenix.data.ElementType;
import com.syrenix.generator.txt.TextGenerator;
import com.syrenix.util.DocumentEngine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Node sequences over the library document give back every reference they take: after a walk
 * and a reset, the root node holds only its own.
 */
public class NodeSequenceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DsmContext ctx;
	private DSM dsm;

	private File write(String name, String text) throws IOException {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private File copy(String name) throws IOException {
		File f = new File(folder.getRoot(), name);
		// Both resources are taken from the shared /com/syrenix/xml/ folder and land side by side
		// in the temporary root.
		Files.copy(getClass().getResourceAsStream("/com/syrenix/xml/" + name), f.toPath());
		return f;
	}

	@Before
	public void openLibrary() throws Exception {
		Project project = Project.open(write("syrenix.config", "template.directory=\n").getPath());
		copy("library.xsd");
		String xml = copy("library.xml").getPath();
		File types = write("library.xmltype",
				"library.name=Library\nlibrary.class=com.syrenix.xml.XmlDsmType\nlibrary.xsd.files=library.xsd\n");
		DSMTypeRegistry registry = (DSMTypeRegistry) project.getDataSource();
		// The xmltype file must be loaded before getDsmType and getTypeDefinition can find
		// library.
		registry.loadConfig(types.getPath(), null);
		dsm = registry.getDsmType("library").createDsm(new Object[] { xml }, null);
		XmlGeneratorBase gen = (XmlGeneratorBase) new TextGenerator((DocumentEngine) project).getGenerator();
		// The generator's model is pointed at the library definition before the DsmContext is
		// built on the generator.
		gen.dsmModel = registry.getTypeDefinition("library");
		ctx = new DsmContext(dsm, gen);
		ctx.cacheEnabled = true;
	}

	@Test
	public void chainReleasesTheParentsItSkips() throws Exception {
		ElementNode root = ElementNode.create(ctx, dsm.getRootElement());
		ElementType title = ctx.context.findTypeByName("title");
		NodeSequence titles = root.chain(title.self);
		int n = 0;
		while (titles.hasMore()) {
			// Each handed-out node is released at once, so any count left on the root above 1 can
			// only come from references the sequence itself still holds.
			titles.nextNode().release();
			n++;
		}
		// reset runs before the count is read, so it must give back whatever the chain still
		// holds.
		titles.reset();
		// Two titles are walked in the sample document.
		assertEquals(2, n);
		// each book is skipped on the way to its title
		assertEquals(1, root.refCount);
	}

	@Test
	public void resetReleasesTheNodeLookedAhead() throws Exception {
		ElementNode root = ElementNode.create(ctx, dsm.getRootElement());
		NodeSequence books = root.selectAll();
		// hasMore fetches the first book, which nextNode would hand out
		assertTrue(books.hasMore());
		books.reset();
		assertEquals(1, root.refCount);

		// The same check for a chain, whose look-ahead has to pass a book to reach a title.
		NodeSequence titles = root.chain(ctx.context.findTypeByName("title").self);
		assertTrue(titles.hasMore());
		titles.reset();
		assertEquals(1, root.refCount);
	}
}
