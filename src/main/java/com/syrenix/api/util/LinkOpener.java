package com.syrenix.api.util;

import java.net.URL;

/**
 * Opens a URL (a generated document, a help link) with an external program.
 */
public interface LinkOpener {
	public void openUrl(URL url, String mimeType) throws Exception;
}
