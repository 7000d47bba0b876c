package com.syrenix.api.dsm;

import com.syrenix.api.Project;
import com.syrenix.api.util.Settings;

import java.io.IOException;
import java.net.URL;

/**
 * Describes a data store provider. getRootType serves the objects built by load, so load is
 * expected to run first. getLocation names a single file, but load takes its URL separately.
 */
public interface DSMConfig extends DSMNamed {
	/**
	 * Provides a title text for a data store representing provider independent of the actual documents being processed
	 * @return the project title text or <code>null</code>
	 */
	public String getTitle();

	/**
	 * Provides a version text for the document store represented by the provider
	 * independent of the actual documents being processed 
	 * @return the document store version text or <code>null</code>
	 */
	public String getVersion();

	/**
	 * Provides any options that the provider supports
	 * @return the provider options or <code>null</code>
	 */
	public Settings getOptions();

	/**
	 * Provides the physical location of the file(s) underlying the resource
	 * @return a URL to a single file that the resource datastore represents. 
	 */
	public URL getLocation();

	/**
	 * Loads the datastore (file-based or other stream-based resource) into internal
	 * objects for access by <code>getRootType()</code>
	 * @param url the location used to load datastore content from  
	 * @throws IOException
	 */
	public void loadProperties(URL url) throws IOException ;

	/**
	 * Provides the root element type information for the datastore
	 * @return the DSMElementType object for the root type
	 */
	public DSMElementType getRootType();
	
	/**
	 * Optionally, provides a plugin to the DSM core driver unified processing.
	 * @return a non-null callback object or <code>null</code>
	 */
	public DSMCallback getCallback();

	/**
	 * Provides access to the parent project in an auxiliary role providing unified
	 * access to resources of the application
	 * @return the parent provider or <code>null</code>
	 */
	public Project getProvider();
}
