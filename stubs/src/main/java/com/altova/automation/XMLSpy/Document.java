/*
 * Stand-in for XMLSpy's Java automation API (com.altova.automation): an open schema. Its
 * documentation is a plain XHTML page with one anchor per global component of the schema
 * ("element name", "complexType name" ...) and no diagrams.
 */
package com.altova.automation.XMLSpy;

import com.altova.automation.libs.COMIUnknownObject;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Document extends COMIUnknownObject {

	private String url;

	Document(String url) {
		this.url = url;
	}

	public void switchViewMode(Enums.SPYViewModes mode) {
	}

	public void generateSchemaDocumentation(SchemaDocumentationDlg dlg) throws Exception {
		writeSchemaPage(url, dlg.outputFile);
	}

	/**
	 * Writes the documentation page of the schema at url to outputFile. The older interface's
	 * stand-in (XMLSpyInterface.SpyDoc) writes through this too.
	 */
	public static void writeSchemaPage(String url, String outputFile) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element schema = factory.newDocumentBuilder().parse(url).getDocumentElement();
		Writer out = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8");
		try {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html><body>\n");
			int n = 0;
			for (Node c = schema.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c.getNodeType() != Node.ELEMENT_NODE || ((Element) c).getAttribute("name").length() == 0)
					continue;
				out.write("<h2><a name=\"c" + (++n) + "\">" + c.getLocalName() + " "
						+ ((Element) c).getAttribute("name") + "</a></h2>\n");
			}
			out.write("</body></html>\n");
		}
		finally {
			out.close();
		}
	}

	public void close(boolean discard) {
	}
}
