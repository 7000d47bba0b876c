/*
 * Stand-in for XMLSpy's Java automation API (com.altova.automation): the dialogs of the
 * application.
 */
package com.altova.automation.XMLSpy;

import com.altova.automation.libs.COMIUnknownObject;

public class Dialogs extends COMIUnknownObject {

	public SchemaDocumentationDlg getSchemaDocumentationDlg() {
		return new SchemaDocumentationDlg();
	}
}
