/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.SourcePosition;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.LineMap;

import java.io.File;
import java.net.URI;

/** A place in a source file: the file, its line and column (both from 1). */
final class SourcePositionImpl implements SourcePosition {

	private final File file;
	private final int line;
	private final int column;

	private SourcePositionImpl(File file, int line, int column) {
		this.file = file;
		this.line = line;
		this.column = column;
	}

	static SourcePosition of(CompilationUnitTree cu, long pos) {
		if(cu == null || pos < 0) return null;
		URI uri = cu.getSourceFile().toUri();
		File file = "file".equals(uri.getScheme()) ? new File(uri) : new File(cu.getSourceFile().getName());
		LineMap lines = cu.getLineMap();
		return new SourcePositionImpl(file, (int) lines.getLineNumber(pos), (int) lines.getColumnNumber(pos));
	}

	public File file() {
		return file;
	}

	public int line() {
		return line;
	}

	public int column() {
		return column;
	}

	/** "file:line" */
	public String toString() {
		return file.getPath() + ":" + line;
	}
}
