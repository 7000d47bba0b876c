/*
 * Stand-in for the older XMLSpy Java interface (XMLSpyInterface): the dialogs of the application.
 */
package XMLSpyInterface;

public class SpyDialogs {

	public SpySchemaDocumentationDlg GetSchemaDocumentationDlg() {
		return new SpySchemaDocumentationDlg();
	}
}
