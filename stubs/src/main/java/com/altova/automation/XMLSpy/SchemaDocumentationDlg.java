/*
 * Stand-in for XMLSpy's Java automation API (com.altova.automation): the settings of a schema
 * documentation run. Only the output file is used by the stand-in Document.
 */
package com.altova.automation.XMLSpy;

import com.altova.automation.libs.COMIUnknownObject;

public class SchemaDocumentationDlg extends COMIUnknownObject {

	String outputFile;
	boolean showDiagram;
	Enums.SPYImageKind diagramFormat = Enums.SPYImageKind.spyImageType_PNG;

	public void setOutputFile(String file) {
		outputFile = file;
	}

	public void setShowResult(boolean show) {
	}

	public void includeAll(boolean all) {
	}

	public void setIncludeSimpleTypes(boolean include) {
	}

	public void allDetails(boolean all) {
	}

	public void setShowDiagram(boolean show) {
		showDiagram = show;
	}

	public void setDiagramFormat(Enums.SPYImageKind format) {
		diagramFormat = format;
	}
}
