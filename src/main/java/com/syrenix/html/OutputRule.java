package com.syrenix.html;

/**
 * One rule block of the custom named-rule file: the text between the braces, shared by every
 * selector of its group. setName gives the selector it is written under.
 */
final class OutputRule {
	private final String block;
	private String name;

	OutputRule(String block) {
		this.block = block;
	}

	void setName(String name) {
		this.name = name;
	}

	/**
	 * The selector is set again by each user before writing.
	 */
	void recycle() {
		name = null;
	}

	/**
	 * Appends the braced body. With descriptions the body is kept as written in the file, comments
	 * and line breaks included; otherwise its declarations are put on one line.
	 */
	void appendTo(StringBuffer buf, boolean descriptions) {
		buf.append('{');
		if (descriptions)
			buf.append(block);
		else {
			String text = block.trim().replaceAll("\\s+", " ");
			if (text.length() > 0)
				buf.append(' ').append(text).append(' ');
		}
		buf.append('}');
	}

	/**
	 * The whole rule under its selector.
	 */
	String getText(boolean descriptions) {
		StringBuffer buf = new StringBuffer();
		buf.append(name).append(' ');
		appendTo(buf, descriptions);
		return buf.toString();
	}
}
