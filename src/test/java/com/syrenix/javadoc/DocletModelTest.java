/*
 * Each test runs javadoc with ModelLauncher, which stores the RootDoc in the static root instead
 * of generating. Doclet.options then turns that RootDoc into doclet state, a Javadoc DSM type from
 * createDsmType turns the state into a DSM, and the helpers walk it. Element types are looked up
 * by name in types. Attributes and children are resolved through an element's type and then up its
 * first-base chain. createDsmType must therefore run before any walk, and root holds only the
 * latest run, since it is shared by all tests.
 */
package com.syrenix.javadoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrenix.api.Project;
import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMBaseRef;
import com.syrenix.api.dsm.DSMCallback;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMConfig;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.util.Settings;
import com.syrenix.javadoc.element.DsmRegistry;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.ErrorReporter;
import com.sun.javadoc.DocletLauncher;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.impl.DocEnv;
import com.sun.javadoc.impl.RootDocImpl;

import java.io.File;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.tools.DocumentationTool;
import javax.tools.ToolProvider;

import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

import org.junit.Test;

/**
 * Runs the JDK's javadoc tool over a small source folder (test resources, package "shapes") and
 * walks the data model that the doclet builds from it, through the Javadoc DSM.
 */
public class DocletModelTest {

	/** The RootDoc of the last run of ModelLauncher. */
	static RootDoc root;

	/**
	 * The launcher, with its options, which builds the RootDoc as it does and hands it to the
	 * doclet's option parsing, but keeps it for the test instead of starting the generation.
	 */
	public static class ModelLauncher extends DocletLauncher {
		/**
		 * Kept from init so that run can build the DocEnv with the tool's reporter.
		 */
		private Reporter reporter;

		public void init(Locale locale, Reporter reporter) {
			super.init(locale, reporter);
			this.reporter = reporter;
		}

		/**
		 * Builds the RootDoc with -private and -nodialog as its options, stores it in root, and
		 * returns true only when the doclet accepts those options, so the tool reports failure
		 * otherwise.
		 */
		public boolean run(DocletEnvironment environment) {
			root = new RootDocImpl(new DocEnv(environment, reporter),
					new String[][] { { "-private" }, { "-nodialog" } });
			return Doclet.validOptions(root.options(), root);
		}
	}

	/**
	 * Circle.java's parent folder is shapes, and its parent is the source root that -sourcepath
	 * needs.
	 */
	private static File sources() throws Exception {
		URL url = DocletModelTest.class.getResource("/com/syrenix/javadoc/sample/shapes/Circle.java");
		return new File(url.toURI()).getParentFile().getParentFile();
	}

	/**
	 * Runs the system documentation tool with the given doclet class, writing diagnostics to out.
	 * The caller's options come first, then the sample -sourcepath and -subpackages shapes. The
	 * result is the task's success flag.
	 */
	private static boolean javadoc(Class doclet, StringWriter out, String... options) throws Exception {
		DocumentationTool tool = ToolProvider.getSystemDocumentationTool();
		List<String> args = new ArrayList<String>(Arrays.asList(options));
		args.addAll(Arrays.asList("-sourcepath", sources().getPath(), "-subpackages", "shapes"));
		return tool.getTask(out, null, null, doclet, args, null).call().booleanValue();
	}

	// --- walking the model through the DSM ---

	private DSMElementType[] types;

	/**
	 * Linear search in the types array that createDsmType fills; an unknown name fails the test at
	 * once.
	 */
	private DSMElementType type(String name) {
		for(int i = 0; i < types.length; i++)
			if(types[i].getTypeName().equals(name)) return types[i];
		throw new AssertionError("no element type " + name);
	}

	/**
	 * A minimal GOMElementType passed to findElements, in which every name method returns the
	 * given name; the DSM type is looked up again on each call.
	 */
	private GOMElementType gomType(final String name) {
		return new GOMElementType() {
			public DSMElementType getDSMElementType() { return type(name); }
			public String getName() { return name; }
			public String getGlobalName() { return name; }
			public String getDisplayName() { return name; }
			public String getPrintName() { return name; }
			public boolean isLocal() { return false; }
			public String getSmallIconName() { return null; }
			public String getBigIconName() { return null; }
		};
	}

	/** The definition of the attribute in the element's type or in one of its base types. */
	private DSMAttribute attrDef(DSMElement el, String name) {
		// Walks from the element's type through the first entry of getChildTypes to the next type.
		// The walk ends at a type with no such entry, and a name missing along the whole chain
		// fails the test.
		for(DSMElementType t = el.getElementType(); t != null; ) {
			DSMAttribute[] attrs = t.getAttributeGroups();
			for(int i = 0; attrs != null && i < attrs.length; i++)
				if(attrs[i].getName().equals(name)) return attrs[i];
			DSMBaseRef[] bases = t.getChildTypes();
			t = bases != null && bases.length > 0 ? type(bases[0].getBaseName()) : null;
		}
		throw new AssertionError("no attribute " + name);
	}

	/**
	 * attr and attrs read a single value and an array value, each with the definition attrDef
	 * finds.
	 */
	private Object attr(DSMElement el, String name) throws Exception {
		return el.getAttributeValue(name, attrDef(el, name));
	}

	private Object[] attrs(DSMElement el, String name) throws Exception {
		return el.getAttributeValues(name, attrDef(el, name));
	}

	/** The children of the given type, by the element's type or one of its base types. */
	private List<DSMElement> children(DSMElement el, String typeName) throws Exception {
		List<DSMElement> list = new ArrayList<DSMElement>();
		// The same walk as attrDef. The first type on the chain that declares a defined child
		// named typeName decides, and its parameters go to findElements. If no type declares it,
		// an empty list comes back instead of a failure.
		for(DSMElementType t = el.getElementType(); t != null; ) {
			DSMChildType[] kids = t.getAttributeTypes();
			for(int i = 0; kids != null && i < kids.length; i++) {
				if(kids[i].getChildName().equals(typeName) && kids[i].isChildDefined()) {
					for(Enumeration en = el.findElements(kids[i].getParameters(), gomType(typeName)); en.hasMoreElements();)
						list.add((DSMElement) en.nextElement());
					return list;
				}
			}
			DSMBaseRef[] bases = t.getChildTypes();
			t = bases != null && bases.length > 0 ? type(bases[0].getBaseName()) : null;
		}
		return list;
	}

	/**
	 * Returns the first element whose name attribute equals name, and fails the test otherwise.
	 */
	private DSMElement named(List<DSMElement> list, String name) throws Exception {
		for(DSMElement el : list)
			if(name.equals(attr(el, "name"))) return el;
		throw new AssertionError("no element named " + name);
	}

	/**
	 * Builds a javadoc DSM type on a fresh engine whose config is an empty temporary file, deleted
	 * on JVM exit. The DSMConfig supplies only the title, the display name and the engine as
	 * provider; every other answer is null or does nothing. The element types are kept in types
	 * for the lookup helpers.
	 */
	private DSMType createDsmType(String apiName) throws Exception {
		File config = File.createTempFile("syrenix", ".config");
		config.deleteOnExit();
		final DocumentEngine engine = new DocumentEngine(new ErrorReporter(), config.getPath());
		final String title = apiName;
		DSMType dsmType = new DsmRegistry(true).createType();
		dsmType.initialize(new DSMConfig() {
			public String getTitle() { return title; }
			public String getVersion() { return null; }
			public Settings getOptions() { return null; }
			public URL getLocation() { return null; }
			public void loadProperties(URL url) { }
			public DSMElementType getRootType() { return null; }
			public DSMCallback getCallback() { return null; }
			public Project getProvider() { return engine; }
			public String getDisplayName() { return title; }
		});
		types = dsmType.getElementTypes();
		return dsmType;
	}

	@Test
	public void walksPackagesClassesMethodsAndTags() throws Exception {
		StringWriter out = new StringWriter();
		// The tool's output serves as the failure message, so a rejected run shows why.
		assertTrue(out.toString(), javadoc(ModelLauncher.class, out, "-private"));

		// The RootDoc kept by ModelLauncher goes through Doclet.options.getDocletState as the
		// input of the DSM, whose root element stands for the RootDoc.
		DSMElement rootEl = createDsmType("javadoc")
				.createDsm(Doclet.options.getDocletState(root), null).getRootElement();
		assertEquals("RootDoc", rootEl.getName());

		List<DSMElement> packages = children(rootEl, "PackageDoc");
		// The sample has one package, shapes, holding Circle and the interface Shape.
		assertEquals(1, packages.size());
		DSMElement pkg = packages.get(0);
		assertEquals("shapes", attr(pkg, "name"));

		List<DSMElement> classes = children(pkg, "ClassDoc");
		assertEquals(2, classes.size());
		DSMElement circle = named(classes, "Circle");
		assertEquals("shapes.Circle", attr(circle, "qualifiedName"));
		assertEquals("A circle given by its radius.", attr(circle, "commentText"));
		assertEquals(Boolean.TRUE, attr(circle, "isClass"));
		assertEquals(Boolean.TRUE, attr(named(classes, "Shape"), "isInterface"));
		Object[] interfaces = attrs(circle, "interfaces");
		assertEquals(1, interfaces.length);

		List<String> tags = new ArrayList<String>();
		for(DSMElement tag : children(circle, "Tag"))
			tags.add(attr(tag, "name") + " " + attr(tag, "text"));
		assertEquals(Arrays.asList("@author Test", "@see Shape#area()"), tags);

		// a method, its comment, its parameter and its tags
		DSMElement scale = named(children(circle, "MethodDoc"), "scale");
		assertEquals("Scales this circle.", attr(scale, "commentText"));
		// signature holds only the parameter types in parentheses, with no names.
		assertEquals("(double)", attr(scale, "signature"));
		assertEquals(1, children(scale, "Parameter").size());
		assertEquals("factor", attr(children(scale, "Parameter").get(0), "name"));
		List<String> kinds = new ArrayList<String>();
		for(DSMElement tag : children(scale, "Tag"))
			kinds.add((String) attr(tag, "kind"));
		// The tag kinds come in this order, and throwsTags picks out just the one @throws tag.
		assertEquals(Arrays.asList("@param", "@return", "@throws"), kinds);
		assertEquals(1, attrs(scale, "throwsTags").length);

		// the constructor and the field
		assertEquals(1, children(circle, "ConstructorDoc").size());
		DSMElement radius = named(children(circle, "FieldDoc"), "radius");
		// The private field is listed because the run uses -private.
		assertEquals(Boolean.TRUE, attr(radius, "isPrivate"));
		assertEquals("The radius of the circle.", attr(radius, "commentText"));

		// the parent of a member is its class, of a class its package
		assertEquals("Circle", attr(scale.getParent(), "name"));
		assertEquals("shapes", attr(circle.getParent(), "name"));
	}

	@Test
	public void rawSignatureKeepsArrayBrackets() throws Exception {
		StringWriter out = new StringWriter();
		assertTrue(out.toString(), javadoc(ModelLauncher.class, out, "-private"));
		DSMElement rootEl = createDsmType("javadoc")
				.createDsm(Doclet.options.getDocletState(root), null).getRootElement();
		DSMElement circle = named(children(children(rootEl, "PackageDoc").get(0), "ClassDoc"), "Circle");
		// rawSignature keeps the qualified type name with its array brackets.
		assertEquals("(shapes.Circle[])", attr(named(children(circle, "MethodDoc"), "first"), "rawSignature"));
	}

	@Test
	public void aWrongOptionGivesTheDocletsMessage() throws Exception {
		StringWriter out = new StringWriter();
		// With the plain launcher and an option it cannot parse, the run must fail, and the
		// doclet's own message must appear in the tool output.
		assertFalse(javadoc(DocletLauncher.class, out, "-nodialog", "-p:=x"));
		assertTrue(out.toString(), out.toString().contains("[SyreNix] Invalid parameter option: -p:=x"));
	}
}
