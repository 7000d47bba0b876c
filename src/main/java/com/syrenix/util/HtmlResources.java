package com.syrenix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Help texts kept as HTML class-path resources.
 */
public class HtmlResources {

	private HtmlResources() {
	}

	/**
	 * Appends the text of the resource (found relative to the class unless the path starts with
	 * '/'), after the separator when the buffer already has text. A missing resource adds
	 * nothing.
	 */
	public static void appendResource(StringBuffer buffer, Class cls, String path, String separator) {
		InputStream in = cls.getResourceAsStream(path);
		if (in == null)
			return;
		StringBuffer text = new StringBuffer();
		try {
			Reader r = new InputStreamReader(in, "UTF-8");
			char[] buf = new char[4096];
			int n;
			while ((n = r.read(buf)) > 0)
				text.append(buf, 0, n);
		}
		catch (IOException e) {
			return;
		}
		finally {
			try {
				in.close();
			}
			catch (IOException e) {
				// closed anyway
			}
		}
		if (buffer.length() > 0 && separator != null)
			buffer.append(separator);
		buffer.append(text);
	}
}
