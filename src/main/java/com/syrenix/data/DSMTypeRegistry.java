/*
 * Keeps the known DSM types keyed by id, seeded with the built-in AnyModelType entry, and adds
 * more by explicit registration or by reading property configuration files. Providers are kept per
 * configuration file extension, with null as the catch-all, and per implementation class. Files
 * found by extension are parsed with the matching provider, and each URL is recorded so that
 * loadConfig and findTypeInUrl skip files already read. getTypeDefinition, findTypeInUrl and
 * findTypeInFile record the last id requested, which getCurrentType reads back.
 */
package com.syrenix.data;

import com.syrenix.api.Project;
import com.syrenix.api.dsm.DSMConfig;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DataSource;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.dsm.DSMTypeProvider;
import com.syrenix.api.util.Settings;
import com.syrenix.data.any.AnyModelType;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public final class DSMTypeRegistry implements DataSource {
	private DocumentEngine configLoader;
	/**
	 * Each URL maps to itself, so the map serves as the set of configuration files already read.
	 */
	private HashMap loadedUrls = new HashMap();
	/**
	 * Maps an extension to its ConfigEntry; a provider registered with a blank extension sits
	 * under the null key.
	 */
	private HashMap typeConfigs = new HashMap();
	private HashMap typeEntries = new HashMap();
	/**
	 * Maps a DSMType class to the provider that creates it; DSMTypeEntry.getDsmType consults it.
	 */
	private HashMap typeClasses = new HashMap();
	
	/**
	 * Set only by successful lookups, so it names the last type definition handed out.
	 */
	private String currentTypeId = null;
	
	/**
	 * The project is cast to DocumentEngine, so any other kind of Project fails here; the built-in
	 * entry uses the model's help settings as its properties.
	 */
	public DSMTypeRegistry(Project configLoader) {
		this.configLoader = (DocumentEngine) configLoader;
		AnyModelType docModel = new AnyModelType();
		String typeId = docModel.getTypeKey();
		DSMTypeEntry entry = new DSMTypeEntry(this, typeId, docModel.getDisplayName(), docModel.getHelp(), docModel);
		typeEntries.put(typeId, entry);
	} 

	public Project getConfig() {
		return configLoader;
	}

	public void register(DSMTypeProvider factory, Class clazz) {
		typeClasses.put(clazz, factory);
	}
	
	DSMTypeProvider findTypeLoader(Class clazz) {
		return (DSMTypeProvider) typeClasses.get(clazz);
	}

	/**
	 * The settings are passed through a new Settings object; an id already present is replaced.
	 */
	public void registerType(String typeId, String typeName, Settings properties, DSMTypeProvider factory) {
		DSMTypeEntry entry = new DSMTypeEntry(this, typeId, typeName, new Settings(properties), factory);
		typeEntries.put(typeId, entry);
	}

	public void registerTypeInstance(String typeId, String typeName, Settings properties, DSMType dsmType) {
		DSMTypeEntry entry = new DSMTypeEntry(this, typeId, typeName, new Settings(properties), dsmType);
		typeEntries.put(typeId, entry);
	}
	
	/**
	 * Values are expanded with the project properties plus THIS_DIR, the directory of the file.
	 * Each prefix with a ".name" setting becomes an entry, and ids already known are skipped, so
	 * the first definition wins. Returns null when nothing new was added, but the URL is recorded
	 * either way.
	 */
	private Vector loadTypesFrom(Settings config, URL url, DSMTypeProvider factory) {
		Settings templateProps = new Settings(configLoader.getProperties());
		templateProps.setProperty("THIS_DIR", new File(url.getFile()).getParent());
		config.expandAll(templateProps, true);
		
		Vector entries = null;
		Enumeration enum_ = config.prefixes();
		while (enum_.hasMoreElements()) {
			String typeId = (String) enum_.nextElement();
			if (typeEntries.containsKey(typeId)) {
				continue;
			}
			String typeName = config.getProperty(typeId + ".name");
			if (typeName == null) {
				continue;
			}
			Settings typeProps = config.subset(typeId);
			DSMTypeEntry entry;
			if (factory != null) {
				entry = new DSMTypeEntry(this, typeId, typeName, typeProps, factory);
			}
			else {
				String className = config.getProperty(typeId + ".class");
				entry = new DSMTypeEntry(this, typeId, typeName, typeProps, className);
			}
			
			entry.setConfigUrl(url);
			typeEntries.put(typeId, entry);
			
			if (entries == null) {
				entries = new Vector();
			}
			entries.add(entry);
		}
		loadedUrls.put(url, url);
		return entries;
	}
	
	/**
	 * The entries are sorted by display name, ignoring case, through DSMTypeEntry.compareTo.
	 */
	public Enumeration getAllTypes() {
		Vector vector = new Vector(typeEntries.values());
		Collections.sort(vector);
		return vector.elements();
	}
	
	/**
	 * Returns null when the URL was already read or when the file defines no new ids.
	 */
	public Vector loadConfig(String configPath, DSMTypeProvider factory) throws IOException {
		Vector entries = null;
		URL url = FileUtils.resolveResource(null, configPath, getClass(), true);
		if (! this.loadedUrls.containsKey(url)) {
			Settings config = new Settings();
			config.load(url);
			entries = loadTypesFrom(config, url, factory);
		}
		return entries;
	}
	
	/**
	 * The provider registered for the name's extension is used, or else the catch-all one; with
	 * neither, entries fall back to their class setting.
	 */
	public Vector loadTypesForId(String configName) throws IOException {
		String ext = FileUtils.fileExtension(configName);
		ConfigEntry configEntry = (ConfigEntry) typeConfigs.get(ext);
		if (configEntry == null) configEntry = (ConfigEntry) typeConfigs.get(null);
		return loadConfig(configName, (configEntry != null) ? configEntry.getLoader() : null);
	}
	
	public Vector getLoadedUrls() {
		return new Vector(loadedUrls.values());
	}
	
	/**
	 * The same extension replaces the earlier registration, and a blank one replaces the
	 * catch-all.
	 */
	public void registerProvider(String ext, String confPath, DSMTypeProvider factory) {
		ConfigEntry configEntry = new ConfigEntry(ext, confPath, factory);
		typeConfigs.put(configEntry.getExtension(), configEntry);
	}

	public Enumeration getConfigEntries() {
		Vector entries = new Vector(typeConfigs.size());
		Iterator iter = typeConfigs.values().iterator();
		while (iter.hasNext()) {
			ConfigEntry entry = (ConfigEntry) iter.next();
			// skip the entry without an extension
			if (! entry.isBlank()) entries.add(entry);
		}
		return entries.elements();
	}
	
	public DSMConfig getTypeEntry(String typeId) {
		return (DSMConfig) typeEntries.get(typeId);
	}
	
	public DSMType getDsmType(String typeId) throws DSMException {
		DSMTypeEntry entry = (DSMTypeEntry) typeEntries.get(typeId);
		return (entry != null) ? entry.getDsmType() : null;
	}

	public TypeRegistry getTypeDefinition(String typeId) throws DSMException {
		// An empty or unknown id throws; unlike the find methods, no files are searched.
		if (Messages.isEmpty(typeId)) throw new DSMException("Null or empty DSM Type ID");
		DSMTypeEntry entry = (DSMTypeEntry) typeEntries.get(typeId);
		if (entry == null) throw new DSMException(Messages.format("Unknown DSM Type ID '%1%'", typeId));
		TypeRegistry registry = entry.getTypeDefinition();
		currentTypeId = typeId;
		return registry;
	}

	/**
	 * For an unknown id, each registered extension yields a candidate "id.ext" resolved beside
	 * ownerUrl, in HashMap order. An IOException skips that candidate, while any other error
	 * aborts the search. The search stops as soon as the id is registered.
	 */
	public TypeRegistry findTypeInUrl(String typeId, URL ownerUrl) throws DSMException {
		if (Messages.isEmpty(typeId)) throw new DSMException("Null or empty DSM Type ID");
		DSMTypeEntry entry = (DSMTypeEntry) typeEntries.get(typeId);
		
		if (entry == null) {
			Settings config = null;
			URL url;
			StringBuffer name = new StringBuffer();
			
			for (Iterator iter = typeConfigs.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry map = (Map.Entry) iter.next();
				String ext = (String) map.getKey();
				// skip the entry without an extension
				if (ext == null) continue;
				
				name.setLength(0);
				name.append(typeId).append('.').append(ext);

				url = FileUtils.resolveUrl(ownerUrl, name.toString(), true);
				if (url != null && ! loadedUrls.containsKey(url)) {
					// One Settings object is reused and cleared between candidates so that no keys
					// carry over.
					if (config == null) config = new Settings();
					else config.clear();
					
					try {
						config.load(url);
					} catch (IOException ex) {
						continue;
					} catch (Throwable t) {
						throw new DSMException(Messages.format("Error when loading DSM Type config file:\n%1%", 
									  url.toString()), t);
					}
					
					ConfigEntry ce = (ConfigEntry) map.getValue();
					loadTypesFrom(config, url, ce.getLoader());
				}

				// Checked even when the candidate was skipped, since an earlier load may already
				// have registered the id.
				if ((entry = (DSMTypeEntry) typeEntries.get(typeId)) != null) break;
			}
			
			if (entry == null) throw new DSMException(
			                               Messages.format("Unknown DSM Type ID '%1%'", typeId));
		}
		
		TypeRegistry registry = entry.getTypeDefinition();
		currentTypeId = typeId;
		return registry;
	}
	
	/**
	 * Same search as findTypeInUrl, but the candidates are files named "id.ext" inside filesDir.
	 */
	public TypeRegistry findTypeInFile(String typeId, String filesDir) throws DSMException {
		if (Messages.isEmpty(typeId)) throw new DSMException("Null or empty DSM Type ID");
		DSMTypeEntry entry = (DSMTypeEntry) typeEntries.get(typeId);
		
		if (entry == null) {
			Settings config = null;
			File file;
			StringBuffer name = new StringBuffer();
			
			for (Iterator iter = typeConfigs.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry map = (Map.Entry) iter.next();
				String ext = (String) map.getKey();
				// skip the entry without an extension
				if (ext == null) continue;
				
				name.setLength(0);
				name.append(typeId).append('.').append(ext);

				file = new File(filesDir, name.toString());
				if (! loadedUrls.containsKey(file)) {
					if (config == null) config = new Settings();
					else config.clear();
					
					try {
						config.loadFile(file);
						ConfigEntry ce = (ConfigEntry) map.getValue();
						loadTypesFrom(config, file.toURL(), ce.getLoader());
					} catch (IOException ex) {
						continue;
					} catch (Throwable t) {
						throw new DSMException(Messages.format("Error when loading DSM Type config file:\n%1%", 
									  file.toString()), t);
					}
				}

				if ((entry = (DSMTypeEntry) typeEntries.get(typeId)) != null) break;
			}
			
			if (entry == null) throw new DSMException(
			          Messages.format("Unknown DSM Type ID '%1%'", typeId));
		}
		
		TypeRegistry registry = entry.getTypeDefinition();
		currentTypeId = typeId;
		return registry;
	}

	public DSMTypeEntry getCurrentType() {
		return (currentTypeId != null) ? (DSMTypeEntry) typeEntries.get(currentTypeId) : null;
	}

	/**
	 * Links a configuration file extension to its provider; getDescription reports the path
	 * pattern.
	 */
	public static final class ConfigEntry implements Entry {
		String extension;
		String configPath;
		DSMTypeProvider loader;
		
		/**
		 * A blank extension gives a null extension and path, and only the loader is used. Otherwise the
		 * default path is "*.ext".
		 */
		ConfigEntry(String ext, String configPath, DSMTypeProvider loader) {
			if (Messages.isEmpty(ext)) {
				this.extension = null;
				this.configPath = null;
			}
			else {
				this.extension = ext;
				this.configPath = (configPath != null) ? configPath : ("*." + ext);
			}
			this.loader = loader;
		}

		public String getExtension() {
			return extension;
		}

		public String getDescription() {
			return configPath;
		}

		public DSMTypeProvider getLoader() {
			return loader;
		}
		
		boolean isBlank() {
			return extension == null;
		}
	}
}
