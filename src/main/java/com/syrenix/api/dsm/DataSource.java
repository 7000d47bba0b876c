package com.syrenix.api.dsm;

import com.syrenix.api.util.Settings;

import java.io.IOException;
import java.util.Vector;

/**
 * The registry of DSM types of a project: DSM type providers registered by class and by the
 * extension of their configuration files (implemented by com.syrenix.data.DSMTypeRegistry).
 */
public interface DataSource {
	/**
	 * Registers the provider that creates the DSM types of the given class.
	 */
	public void register(DSMTypeProvider provider, Class cls);

	/**
	 * Registers the provider for the DSM type configuration files with the given extension.
	 */
	public void registerProvider(String ext, String description, DSMTypeProvider provider);

	/**
	 * Loads the DSM types defined in a configuration file.
	 * @return the new type entries or <code>null</code> if nothing new was loaded
	 */
	public Vector loadConfig(String configPath, DSMTypeProvider provider) throws IOException;

	/**
	 * Registers a DSM type under the given id and name, created by the provider.
	 */
	public void registerType(String typeId, String typeName, Settings properties, DSMTypeProvider provider);

	/**
	 * A kind of DSM type configuration file: its extension and description.
	 */
	public interface Entry {
		public String getExtension();

		public String getDescription();
	}
}
