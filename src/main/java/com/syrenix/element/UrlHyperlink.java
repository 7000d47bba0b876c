/*
 * Represents a link to an external resource as one URL string on top of BaseLink's fields, read
 * and written between <URL_HLINK> and </URL_HLINK> tags.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.util.Messages;

import java.io.IOException;

/**
 * Hyperlink to an Internet resource.
 *
 */
public class UrlHyperlink extends BaseLink {

	private String url = Messages.EMPTY;

	public UrlHyperlink() {
	}

	private UrlHyperlink(UrlHyperlink target) {
		super(target);

        url = target.url;
	}

	public Object clone() {
		return new UrlHyperlink(this);
	}

	public int getType() {
		return 1;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String value) {
		// Null becomes the empty string and other values are trimmed, so "  a  " is stored as "a".
		url = (value != null) ? value.trim() : Messages.EMPTY;
	}

	protected String getStartTag() {
		return "<URL_HLINK>";
	}
	protected String getEndTag() {
		return "</URL_HLINK>";
	}
	protected int getEndToken() {
		return -1251654433;
	}

	protected boolean readField(int id, TemplateReader in) throws TemplateException, IOException {
		switch(id) {
			case -158426395:
				// Text read here is stored exactly as readPath returns it, without the trimming
				// that setUrl applies.
				url = in.readPath();
				return true;
			default:
				return super.readField(id, in);
		}
	}

	protected void writeAttributes(TemplateWriter out) {
		super.writeAttributes(out);
        // A URL with no text writes nothing, so it reads back as the empty default.
        if (Messages.hasText(url)) {
            out.writeString(url, "URL_EXPR");
        }
    }
}
