/*
 * Contract for a generator. It loads a template from a path, a URL or a resource name paired with
 * a Class, then produces output files from a DSM and a DSMElement through the generate and
 * generateFiles overloads. A ProgressIndicator can be attached and read back, and getTemplate,
 * getOutputFormat, getMaxPages and isCanceled expose its state.
 */
package com.syrenix.api.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.template.Template;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Generator interface.
 *
 */

public interface Generator
{
	/**
	 * CLASS is implicitly public static final and holds this interface's Class object.
	 */
	public Class CLASS = Generator.class;

	public String getName ();
	public String getVersion ();
	public OutputFormat getOutputFormat ();

	/**
	 * The three load overloads take a path string, a URL, or a resource name with a Class, and
	 * each declares both SyreNixException and IOException.
	 */
	public void load (String p_path) throws SyreNixException, IOException;
	public void load (URL p_url) throws SyreNixException, IOException;
	/**
	 * Only these load overloads declare IOException alongside SyreNixException.
	 */
	public void load (String p_rsrcName, Class p_class) throws SyreNixException, IOException;

    public Template getTemplate ();

	public void setProgressIndicator (ProgressIndicator p_indicator);
	public ProgressIndicator getProgressIndicator ();

	public void reset ();

	/**
	 * generateFiles returns an array of files and declares no checked exceptions. Each generate
	 * overload returns a single File and declares GeneratorException and DSMException.
	 */
	public File[] generateFiles (String p_filePrefix, String p_template, String p_dir, DSMElement p_element);
	public File[] generateFiles (File p_file, String p_templateName);
	/**
	 * The fullest String-based overload takes the output prefix, template name, directory and
	 * encoding; the shorter String overloads drop the directory and encoding, then the prefix.
	 */
	public File generate (DSM p_metadata, DSMElement p_dsmElement,
		String p_filePrefix, String p_templateName, String p_dir, String p_encoding) throws GeneratorException, DSMException;
	public File generate (DSM p_metadata, DSMElement p_dsmElement, String p_filePrefix, String p_templateName) throws GeneratorException, DSMException;
	public File generate (DSM p_metadata, DSMElement p_dsmElement, String p_templateName) throws GeneratorException, DSMException;
	/**
	 * The File-based overloads name the target file directly instead of taking a prefix and a
	 * directory.
	 */
	public File generate (DSM p_metadata, DSMElement p_dsmElement, File p_file, String p_templateName, String p_encoding) throws GeneratorException, DSMException;
	public File generate (DSM p_metadata, DSMElement p_dsmElement, File p_file) throws GeneratorException, DSMException;

	public int getMaxPages ();
	public boolean isCanceled ();
}
