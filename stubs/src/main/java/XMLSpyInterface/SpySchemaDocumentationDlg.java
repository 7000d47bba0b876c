/*
 * Stand-in for the older XMLSpy Java interface (XMLSpyInterface): the settings of a schema
 * documentation run. Only the output file is used by the stand-in SpyDoc.
 */
package XMLSpyInterface;

public class SpySchemaDocumentationDlg {

	String outputFile;

	public void SetOutputFile(String file) {
		outputFile = file;
	}

	public void SetShowResult(boolean show) {
	}

	public void IncludeAll(boolean all) {
	}

	public void SetIncludeSimpleTypes(boolean include) {
	}

	public void AllDetails(boolean all) {
	}

	public void SetShowDiagram(boolean show) {
	}

	public void SetDiagramFormat(long format) {
	}

	public void ReleaseInstance() {
	}
}
