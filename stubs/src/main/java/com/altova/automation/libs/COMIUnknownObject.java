/*
 * Stand-in for XMLSpy's Java automation API (com.altova.automation), which ships with XMLSpy and
 * can't be had here. Only what the XMLSpy integration (com.syrenix.xml.xmlspy) reaches by
 * reflection is present: the objects of the API and their dispose().
 */
package com.altova.automation.libs;

public class COMIUnknownObject {

	protected boolean disposed = false;

	public void dispose() {
		disposed = true;
	}
}
