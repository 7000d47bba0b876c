/*
 * Stand-in for the older XMLSpy Java interface (XMLSpyInterface): an open schema. Its
 * documentation is a plain XHTML page with one anchor per global component of the schema
 * ("element name", "complexType name" ...) and no diagrams.
 */
package XMLSpyInterface;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SpyDoc {

	private String url;

	SpyDoc(String url) {
		this.url = url;
	}

	public void SwitchViewMode(long mode) {
	}

	public void GenerateSchemaDocumentation(SpySchemaDocumentationDlg dlg) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element schema = factory.newDocumentBuilder().parse(url).getDocumentElement();
		Writer out = new OutputStreamWriter(new FileOutputStream(dlg.outputFile), "UTF-8");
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

	public void Close(boolean discard) {
	}

	public void ReleaseInstance() {
	}
}
