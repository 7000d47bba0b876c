/*
 * Stand-in for the older XMLSpy Java interface (XMLSpyInterface): an open schema. Its
 * documentation is a plain XHTML page with one anchor per global component of the schema
 * ("element name", "complexType name" ...) and no diagrams.
 */
package XMLSpyInterface;

import com.altova.automation.XMLSpy.Document;

public class SpyDoc {

	private String url;

	SpyDoc(String url) {
		this.url = url;
	}

	public void SwitchViewMode(long mode) {
	}

	public void GenerateSchemaDocumentation(SpySchemaDocumentationDlg dlg) throws Exception {
		Document.writeSchemaPage(url, dlg.outputFile);
	}

	public void Close(boolean discard) {
	}

	public void ReleaseInstance() {
	}
}
