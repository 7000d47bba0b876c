/*
 * Drives Kit end to end over a small schema: the options name an external Java command on the test
 * classpath, the XML data source type is loaded with them, and Kit is initialised from the
 * imageProvider subset, started, run over three global components and finished. The stand helper
 * builds proxies of GOM interfaces that return the given DSM element from getDSMElement, a nested
 * proxy for a ProgressIndicator, false for boolean methods and null otherwise. Each component must
 * then have an image named by its type and name joined with an underscore, and an existing PNG
 * file of that name.
 */
package com.syrenix.xml.OxygenXML;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.util.Settings;
import com.syrenix.util.DocumentEngine;
import com.syrenix.xml.XmlDocumentSet;
import com.syrenix.xml.XmlDsmType;
import com.syrenix.xml.XmlDsmTypeTest;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Oxygen XML diagrams of a schema, with the stand-in (oxygen.SchemaDocumentation) as the
 * command: Kit is set up from the XML type's options as XmlDsmType sets it up once the licence
 * allows it, and each global component of the schema gets its diagram.
 */
public class KitTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A GOM element or context holding only what Kit asks of it. */
    private static Object stand(Class type, Object dsmElement) {
        // A ProgressIndicator return gets its own proxy, built by the same method with no DSM
        // element, so calls on it do not meet null.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, a) ->
                m.getName().equals("getDSMElement") ? dsmElement
                : m.getReturnType() == ProgressIndicator.class ? stand(ProgressIndicator.class, null)
                : m.getReturnType() == boolean.class ? Boolean.FALSE : null);
    }

    @Test
    public void eachGlobalComponentGetsItsDiagram() throws Exception {
        File xsd = tmp.newFile("shop.xsd");
        // One global component of each kind, element order, complexType line and simpleType sku,
        // in namespace urn:shop.
        Files.writeString(xsd.toPath(), "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'"
                + " targetNamespace='urn:shop'><xs:element name='order' type='xs:string'/>"
                + "<xs:complexType name='line'/><xs:simpleType name='sku'>"
                + "<xs:restriction base='xs:string'/></xs:simpleType></xs:schema>");
        Settings options = new Settings();
        // Quoting keeps paths with spaces as single arguments; the command runs the current Java
        // home's java with the test classpath.
        options.setProperty("imageProvider.OxygenXML.command", "\"" + System.getProperty("java.home")
                + "/bin/java\" -cp \"" + System.getProperty("java.class.path") + "\" oxygen.SchemaDocumentation");
        DocumentEngine engine = new DocumentEngine();
        XmlDsmType dsmType = XmlDsmTypeTest.load(options, tmp.getRoot().toURI().toURL(), engine);
        // The document set built from the schema path supplies the elements that stand for
        // components below.
        XmlDocumentSet docs = (XmlDocumentSet) dsmType.createDsm(new Object[] { xsd.getPath() }, null);

        Kit kit = new Kit();
        // init receives only the imageProvider subset of the options, which holds the command.
        kit.init(options.subset("imageProvider"), engine);
        HashMap runOptions = new HashMap();
        // PNG is asked for here, and the file names checked at the end carry that extension.
        runOptions.put("diagram.format", "png");
        runOptions.put("diagram.annotations", "false");
        // The context proxy's getDSMElement gives null.
        assertTrue(kit.start((GOMContext) stand(GOMContext.class, null), runOptions));

        // the components as a template builds them: stub elements of the document set
        DSMElement schemaInfo = docs.createElement();
        schemaInfo.setAttributeValue("namespace", null, "urn:shop");
        String[][] globals = { { "element", "order" }, { "complexType", "line" }, { "simpleType", "sku" } };
        Vector components = new Vector();
        for (int i = 0; i < globals.length; i++) {
            DSMElement c = docs.createElement();
            c.setAttributeValue("id", null, "c" + i);
            // schemaInfo holds a GOM proxy around the shared element, so the namespace is reached
            // through getDSMElement.
            c.setAttributeValue("schemaInfo", null, stand(GOMElement.class, schemaInfo));
            c.setAttributeValue("type", null, globals[i][0]);
            c.setAttributeValue("name", null, globals[i][1]);
            // For a global component path is just its name, and pathRootType is its type.
            c.setAttributeValue("path", null, globals[i][1]);
            c.setAttributeValue("pathRootType", null, globals[i][0]);
            components.add(stand(GOMElement.class, c));
        }
        File out = new File(tmp.getRoot(), "diagrams");
        // The diagrams folder does not exist yet when the run starts.
        assertTrue(kit.runDiagrams(xsd.getPath(), out.getPath(), components));
        assertTrue(kit.finish());

        for (int i = 0; i < globals.length; i++) {
            // The Vector holds proxies, so getDSMElement recovers the DSM element that
            // getImageName and getImageFile are asked about.
            DSMElement c = ((GOMElement) components.get(i)).getDSMElement();
            // For example the complexType named line gives complexType_line and the file
            // complexType_line.png.
            assertEquals(globals[i][0] + "_" + globals[i][1], kit.getImageName(c));
            assertEquals(globals[i][0] + "_" + globals[i][1] + ".png", kit.getImageFile(c).getName());
            assertTrue(kit.getImageFile(c).isFile());
        }
    }
}
