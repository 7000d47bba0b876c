package com.syrenix.generator.element;

import java.io.PrintWriter;

/**
 * The current output of a generator context: a writer (the output file) or a buffer. It counts
 * the characters written and knows whether the last one ended a line.
 */
public final class LineWriter
{
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private PrintWriter writer;
	private StringBuffer buffer;

	/** number of characters written */
	public long length = 0;

	/** nothing has been written on the current line */
	public boolean atLineStart = true;

	public LineWriter(PrintWriter writer)
	{
		this.writer = writer;
	}

	public LineWriter(StringBuffer buffer)
	{
		this.buffer = buffer;
	}

	/**
	 * Goes on writing to another writer; the counters stay.
	 */
	public void setWriter(PrintWriter writer)
	{
		this.writer = writer;
		this.buffer = null;
	}

	public void write(String str)
	{
		if (writer != null)
			writer.write(str);
		else
			buffer.append(str);

		length += str.length();
		if (str.length() > 0)
			atLineStart = str.endsWith("\n");
	}

	public void newLine()
	{
		write(LINE_SEPARATOR);
		atLineStart = true;
	}

	/**
	 * Starts a new line unless the current one is empty; always when forced.
	 */
	public void newLineIfNeeded(boolean force)
	{
		if (force || !atLineStart)
			newLine();
	}

	public void writeLine(String line)
	{
		write(line);
		newLine();
	}
}
