/*
 * Stand-in for the older XMLSpy Java interface (XMLSpyInterface), which ships with XMLSpy and
 * can't be had here. Only what the XMLSpy integration (com.syrenix.xml.xmlspy) reaches by
 * reflection is present. It runs no XMLSpy; its documents write a plain schema documentation
 * page (see SpyDoc).
 */
package XMLSpyInterface;

public class SpyApplication {

	private boolean visible = false;

	public SpyApplication() {
	}

	public void ShowApplication(boolean show) {
		visible = show;
	}

	public SpyDialogs GetDialogs() {
		return new SpyDialogs();
	}

	public SpyDocuments GetDocuments() {
		return new SpyDocuments();
	}

	public void Quit() {
		visible = false;
	}

	public void ReleaseInstance() {
	}
}
