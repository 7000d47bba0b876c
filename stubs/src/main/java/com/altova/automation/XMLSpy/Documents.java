/*
 * Stand-in for XMLSpy's Java automation API (com.altova.automation): opening a schema.
 */
package com.altova.automation.XMLSpy;

import com.altova.automation.libs.COMIUnknownObject;

public class Documents extends COMIUnknownObject {

	public Document openURL(String url, Enums.SPYURLTypes type, Enums.SPYLoading loading, String user, String password) {
		return new Document(url);
	}

	public Document openFile(String path, boolean dialog) {
		return new Document(new java.io.File(path).toURI().toString());
	}
}
