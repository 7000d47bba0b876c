package com.syrenix.html;

/**
 * Base of the pooled style value objects (text and cell styles) that rules are built from.
 * hash and changeCount are kept by the subclass as it loads properties.
 */
abstract class StyleBase {
	CssWriter writer;
	int hash;
	int changeCount;

	abstract boolean isEmpty();

	abstract void writeCss(StringBuffer buf);

	/**
	 * Returns the instance to its pool.
	 */
	abstract void release();

	void appendCss(StringBuffer buf) {
		writeCss(buf);
	}

	void recycle() {
		release();
	}

	/**
	 * True for styles of a block (cell) rather than of text.
	 */
	boolean isBlock() {
		return false;
	}
}
