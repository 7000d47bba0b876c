package com.syrenix.html;

/**
 * A CSS rule made of a text style and a base (cell or second text) style. Subclasses give it a
 * selector name; the tag flags record which tags the rule was used with.
 */
class RuleBase {
	CssWriter writer;
	int flags;
	TextStyle textStyle;
	StyleBase baseStyle;
	boolean hasSize;
	String selectorName;

	RuleBase() {
	}

	void setContent(TextStyle textStyle, StyleBase baseStyle) {
		this.textStyle = textStyle;
		this.baseStyle = baseStyle;
		hasSize = textStyle != null && textStyle.hasSizeValue();
	}

	boolean isEmpty() {
		return textStyle == null && baseStyle == null;
	}

	void appendCss(StringBuffer buf) {
		if (textStyle != null)
			textStyle.writeCss(buf);
		if (baseStyle != null)
			baseStyle.appendCss(buf);
	}

	/**
	 * Releases the styles and clears the flags and name.
	 */
	void reset() {
		if (textStyle != null) {
			textStyle.release();
			textStyle = null;
		}
		if (baseStyle != null) {
			baseStyle.recycle();
			baseStyle = null;
		}
		hasSize = false;
		flags = 0;
		selectorName = null;
	}

	void recycle() {
		reset();
	}

	/**
	 * Appends "tag.selector", separated by a comma from a tag already in the buffer.
	 */
	final void appendTag(StringBuffer buf, String tag) {
		if (buf.length() > 0)
			buf.append(", ");
		buf.append(tag).append('.').append(selectorName);
	}
}
