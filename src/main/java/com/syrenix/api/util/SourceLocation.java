package com.syrenix.api.util;

/**
 * The range of a query (or a token) in its source text, used in error messages.
 * Either end may be null when it is unknown.
 */
public class SourceLocation {

	public TextPosition start;
	public TextPosition end;

	public SourceLocation() {
	}

	public SourceLocation(TextPosition start, TextPosition end) {
		this.start = start;
		this.end = end;
	}
}
