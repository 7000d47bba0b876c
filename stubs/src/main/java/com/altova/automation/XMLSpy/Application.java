/*
 * Stand-in for XMLSpy's Java automation API (com.altova.automation): the application object. It
 * runs no XMLSpy; its documents write a plain schema documentation page (see Document).
 */
package com.altova.automation.XMLSpy;

import com.altova.automation.libs.COMIUnknownObject;

public class Application extends COMIUnknownObject {

	private boolean visible = false;

	public Application() {
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Dialogs getDialogs() {
		return new Dialogs();
	}

	public Documents getDocuments() {
		return new Documents();
	}

	public void quit() {
		visible = false;
	}
}
