package com.syrenix.api.util;

/**
 * A position in a source text (an expression or a style sheet).
 */
public final class TextPosition {

	/** Character offset from the start of the text */
	public int offset;

	public TextPosition(int offset) {
		this.offset = offset;
	}
}
