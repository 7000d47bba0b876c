/*
 * Checks the data model that XmlDsmType builds from an XML Schema: element types with their
 * attributes and children, a schema found by system id through a catalog, the parser's message for
 * a broken schema, an XML document read into DSM elements, and the mapping between the string type
 * code and String. Before each test, the library.xsd type is built into dsmType; loadSchema can
 * rebuild it with other schema files and catalogs. The static load puts the options, location and
 * engine into a DSMConfig and passes it to initialize.
 */
package com.syrenix.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrenix.api.Project;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMCallback;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMConfig;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.api.util.Settings;
import com.syrenix.util.DocumentEngine;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The data model the generator builds from an XML Schema (library.xsd), and the elements of an
 * XML file (library.xml) read through it.
 */
public class XmlDsmTypeTest {

    /**
     * The type under test; each loadSchema call replaces it.
     */
    private XmlDsmType dsmType;
    /**
     * URL of library.xsd, used as the config location and as the base that library.xml is resolved
     * against.
     */
    private URL resources;

    @Before
    public void loadSchema() throws Exception {
        loadSchema("library.xsd", null);
    }

    private void loadSchema(String xsdFiles, String catalogs) throws Exception {
        // The location stays the library.xsd URL even when xsdFiles names something else, such as
        // the system id in the catalog test.
        resources = getClass().getResource("/com/syrenix/xml/library.xsd");
        final Settings options = new Settings();
        options.setProperty("xsd.files", xsdFiles);
        // The key is set only when catalogs are given, so the default load has no xsd.catalogs at
        // all.
        if (catalogs != null)
            options.setProperty("xsd.catalogs", catalogs);
        dsmType = load(options, resources, new DocumentEngine());
    }

    /** The XML type that a .xmltype file with these options at this location makes. */
    public static XmlDsmType load(final Settings options, final URL location, final DocumentEngine engine)
            throws Exception {
        XmlDsmType dsmType = new XmlDsmType();
        // Only the options, location and provider carry values; version, root type and callback
        // are null, and loadProperties does nothing.
        dsmType.initialize(new DSMConfig() {
            public String getDisplayName() { return "Library"; }
            public String getTitle() { return "Library"; }
            public String getVersion() { return null; }
            public Settings getOptions() { return options; }
            public URL getLocation() { return location; }
            public void loadProperties(URL url) throws IOException { }
            public DSMElementType getRootType() { return null; }
            public DSMCallback getCallback() { return null; }
            public Project getProvider() { return engine; }
        });
        return dsmType;
    }

    /**
     * Searches the types in order and returns the first whose name matches, or null if none does;
     * the cast expects that match to be a SchemaElementType.
     */
    private SchemaElementType typeNamed(String name) {
        DSMElementType[] types = dsmType.getElementTypes();
        for (int i = 0; i < types.length; i++)
            if (name.equals(types[i].getTypeName()))
                return (SchemaElementType) types[i];
        return null;
    }

    @Test
    public void schemaElementsBecomeTypesWithTheirAttributesAndChildren() {
        SchemaElementType book = typeNamed("book");
        assertNotNull("the local element 'book' is an element type", book);
        // a local name used once is plain: its alias shows only the local name
        assertEquals("book", book.getDisplayName());

        Set attrs = new HashSet();
        DSMAttribute[] attributes = book.getAttributeGroups();
        for (int i = 0; i < attributes.length; i++)
            attrs.add(attributes[i].getName());
        assertTrue(attrs.contains("id"));
        assertTrue(attrs.contains("year"));

        Set children = new HashSet();
        DSMChildType[] childTypes = book.getAttributeTypes();
        for (int i = 0; i < childTypes.length; i++)
            children.add(childTypes[i].getChildName());
        // Either the qualified child name or the plain local name is accepted.
        assertTrue(children.toString(), children.contains("library$book$title")
                || children.contains("title"));

        assertNotNull(typeNamed("library"));
        assertEquals("library", dsmType.getRootName());
    }

    @Test
    public void schemaNamedBySystemIdIsReadThroughTheCatalog() throws Exception {
        // Names under .invalid never resolve, so book can only appear if the catalog maps this
        // system id to a local copy.
        loadSchema("http://example.invalid/library.xsd", "library-catalog.xml");
        assertNotNull(typeNamed("book"));
        assertEquals("library", dsmType.getRootName());
    }

    @Test
    public void malformedSchemaReportsTheParserReason() throws Exception {
        File xsd = File.createTempFile("broken", ".xsd");
        xsd.deleteOnExit();
        FileWriter w = new FileWriter(xsd);
        // The xs:element start tag is never closed before </xs:schema>, so parsing fails and the
        // message should name xs:element.
        w.write("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"a\"></xs:schema>");
        w.close();
        Settings options = new Settings();
        // Only the bare file name is given; the location handed to load is the temp directory's
        // URL.
        options.setProperty("xsd.files", xsd.getName());
        try {
            load(options, xsd.getParentFile().toURI().toURL(), new DocumentEngine());
            fail("a malformed schema loads");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("xs:element"));
        }
    }

    @Test
    public void documentIsWalkedThroughTheSchemaTypes() throws Exception {
        // library.xml sits next to library.xsd and is passed to createDsm as a file path.
        String xml = new File(new URL(resources, "library.xml").toURI()).getPath();
        DSM dsm = dsmType.createDsm(new Object[] { xml }, null);
        DSMElement library = dsm.getRootElement();
        assertEquals("library", library.getName());
        assertEquals("Town Library", library.getAttributeValue("name", null));

        // Keeps only the children named book, in the order the enumeration gives them, so index 1
        // is the second book.
        Vector books = new Vector();
        for (Enumeration en = library.getChildren(); en.hasMoreElements();) {
            DSMElement child = (DSMElement) en.nextElement();
            if ("book".equals(child.getName()))
                books.add(child);
        }
        assertEquals(2, books.size());
        DSMElement second = (DSMElement) books.get(1);
        // String.valueOf lets the check pass whatever object type getAttributeValue returns, for
        // example a year read as a number.
        assertEquals("b2", String.valueOf(second.getAttributeValue("id", null)));
        assertEquals("2004", String.valueOf(second.getAttributeValue("year", null)));
        assertEquals(typeNamed("book"), second.getElementType());
        assertEquals(library, second.getParent());
    }

    @Test
    public void stringTypeCodeAndStringClassMapToEachOther() {
        // Checks the mapping both ways: the type code gives String.class, and String.class gives
        // the code back.
        assertEquals(String.class, dsmType.getClassForType(DSMTypeConstants.STRING_TYPE));
        assertEquals(DSMTypeConstants.STRING_TYPE, dsmType.getTypeForClass(String.class));
    }
}
