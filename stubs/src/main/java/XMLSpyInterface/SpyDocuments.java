/*
 * Stand-in for the older XMLSpy Java interface (XMLSpyInterface): opening a schema.
 */
package XMLSpyInterface;

public class SpyDocuments {

	public SpyDoc OpenURL(String url, long type, long loading, String user, String password) {
		return new SpyDoc(url);
	}

	public SpyDoc OpenFile(String path, boolean dialog) {
		return new SpyDoc(new java.io.File(path).toURI().toString());
	}
}
