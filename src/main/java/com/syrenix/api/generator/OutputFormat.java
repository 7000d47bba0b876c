/*
 * Contract for an output format: its name, file extension and MIME type, its capability flags,
 * writing a result string to a named file, to a File or as paginated output, an options dialog
 * under an AWT Window, and the Generator that goes with it.
 */
package com.syrenix.api.generator;

import com.syrenix.api.util.Settings;

import java.awt.Window;
import java.io.File;
import java.io.IOException;

/**
 * Generator Output Format interface.
 *
 */

public interface OutputFormat
{
	public Class OUTPUT_FORMAT_CLASS = OutputFormat.class;

	public String getName ();
	public String getFileExtension ();
	public String getMimeType ();

	public boolean supportsPagination ();
	public boolean isBinary ();
	public boolean isEmbeddable ();

	/**
	 * Only writeToFile declares IOException; write and writePaginated declare no checked
	 * exceptions.
	 */
	public void write (Settings p_stgs, String p_fname, String p_result);
	public void writeToFile (File p_file, String p_result) throws IOException;
	public void writePaginated (Settings p_stgs, String p_prefex, String p_result);

	public boolean showOptions (Window p_parent);

	public Generator getGenerator () throws GeneratorException, IOException;
}
