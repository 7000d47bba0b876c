/*
 * Describes one configured DSM type: its id, display name and settings, plus how to obtain the
 * DSMType implementation, which is either given directly, made by a provider, or loaded by class
 * name through the project's class loader. getDsmType creates the instance lazily and initializes
 * it once with this entry as its configuration. getTypeDefinition lazily builds a TypeRegistry
 * over the entry. Documentation for the type itself comes from its doc or doc.url settings.
 * Element and attribute documentation comes from a map that loadProperties fills and getDoc reads
 * back by key.
 */
package com.syrenix.data;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.Project;
import com.syrenix.api.dsm.DSMCallback;
import com.syrenix.api.dsm.DSMConfig;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DataSource;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.dsm.DSMTypeProvider;
import com.syrenix.api.util.Settings;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Information about a DSM Type configuration entry.
 */
public final class DSMTypeEntry implements DSMConfig, Comparable {
    /**
     * The creating registry; it supplies the project class loader and the class-to-provider
     * lookup.
     */
    private DSMTypeRegistry registry;
	private String id;
	private String name;
	private Settings properties = null;

	/**
	 * Set by one constructor, or found by class inside getDsmType and kept for later calls.
	 */
	private DSMTypeProvider typeFactory = null;
	private String dsmTypeClassName = null;
	private DSMType dsmType = null;
	/**
	 * Becomes true only after initialize returns normally, so a failed initialization is tried
	 * again on the next getDsmType call.
	 */
	private boolean initialized = false;

	private URL configUrl = null;
	/**
	 * Keyed by property name from loadProperties: URL arrays under names ending ".doc.url", and
	 * strings under every other name.
	 */
	private HashMap docs = new HashMap();
	
	private DSMElementType elementType = null;
	
	private TypeRegistry typeDefinition = null; 
	
	DSMTypeEntry(DSMTypeRegistry dsmReg, String typeId, String typeName, Settings properties, 
			     String clsName) {
		this(dsmReg, typeId, typeName, properties);
		dsmTypeClassName = Messages.nullIfBlank(clsName);
	}
	
	DSMTypeEntry(DSMTypeRegistry dsmReg, String typeId, String typeName, Settings properties, 
			     DSMTypeProvider factory) {
		this(dsmReg, typeId, typeName, properties);
		typeFactory = factory;
	}

	DSMTypeEntry(DSMTypeRegistry dsmReg, String typeId, String typeName, Settings properties, 
			     DSMType type) {
		this(dsmReg, typeId, typeName, properties);
		dsmType = type;
	}

	/**
	 * A null or blank name falls back to the id; for example, name "  " with id "xml" gives the
	 * name "xml".
	 */
	private DSMTypeEntry(DSMTypeRegistry dsmReg, String typeId, String typeName, Settings properties) {
		registry = dsmReg;
		id = typeId;
		if (typeName != null) typeName = typeName.trim();
		name = (typeName != null && typeName.length() > 0) ? typeName : typeId;
		this.properties = properties;
	}
	
	void setConfigUrl(URL url) {
		configUrl = url;
	}
	
	public String toString() {
		return name;
	}

	public int compareTo(Object obj) {
		return toString().compareToIgnoreCase(((DSMTypeEntry) obj).toString());
	}

	public String getDisplayName() {
		return name;
	}

	public DSMCallback getCallback() {
		return null;
	}

	/**
	 * The title is the type id, and the version is the display name.
	 */
	public String getTitle() {
		return id; 
	}
	
	public String getVersion() {
		return name; 
	}
	
	/**
	 * doc.url holds semicolon-separated locations resolved against configUrl, and their contents
	 * are joined. Without it, the plain doc setting or an empty string is used; an IOException
	 * turns into its own text as the documentation instead of propagating.
	 */
	public String getDocumentation() {
		String doc = null;
		Vector docUrls = Messages.splitList((String) properties.get("doc.url"), ';');
		if (! docUrls.isEmpty()) {
			try {
				URL[] urls = new URL[docUrls.size()];
				for (int i = 0; i < urls.length; i++) {
					urls[i] = FileUtils.resolveResource(
					             configUrl, (String) docUrls.get(i), getClass(), false);
				}
				doc = FileUtils.urlsToString(urls);
			}
			catch (IOException ex) {
				doc = ex.toString();
			}
		}
		else {
			doc = (String) properties.get("doc");
			if (doc == null) doc = Messages.EMPTY;
		}
		return doc;
	}

	public String getHtmlDescription() {
		StringBuffer sb = new StringBuffer();

		sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" valign=\"top\">");
		String rowFormat = 
			"<tr><td style=\"white-space:nowrap\"><font size=\"-1\"><b>%1%&nbsp;</b></font></td><td style=\"white-space:nowrap\"><code>&nbsp;</code></td><td>%2%</td></tr>";
		String codeRow = Messages.format(rowFormat, "%1%", "<code>%2%</code>");
		rowFormat = Messages.format(rowFormat, "%1%", "<i>%2%</i>");
		Messages.appendFormat(sb, rowFormat, "DSM Type:", Messages.escapeHtml(name));
		Messages.appendFormat(sb, codeRow, "ID:", Messages.escapeHtml(id));
		if (configUrl != null) {
			// A local path is shown when the URL maps to a file, and the URL text otherwise.
			File confFile = FileUtils.urlToFile(configUrl);
			Messages.appendFormat(sb, codeRow, "Config File:", (confFile != null) ? confFile.toString() : configUrl.toString());
		}
		sb.append("</table>");
		String doc = getDocumentation();
		if (doc.length() > 0) sb.append("<p>").append(doc);
		return sb.toString();
	}
	
	public Settings getOptions() {
		return properties;
	}

	public URL getLocation() {
		return configUrl;
	}

	/**
	 * Each value is expanded against the loaded settings themselves and trimmed before being
	 * sorted by its name's suffix into the docs map; later calls add to or overwrite the same map.
	 */
	public void loadProperties(URL url) throws IOException {
		Settings conf = new Settings();
		conf.load(url);
		Enumeration enum_ = conf.propertyNames();
		while (enum_.hasMoreElements()) {
			String name = (String) enum_.nextElement();
			String value = conf.expandProperty(name, conf).trim();
			if (name.endsWith(".doc.url")) {
				Vector v = Messages.splitList(value, ';');
				if (value.length() > 0 && ! v.isEmpty()) {
					try {
						URL[] urls = new URL[v.size()];
						for (int i = 0; i < urls.length; i++) {
							// Relative locations resolve against the properties file being loaded.
							urls[i] = new URL(url, (String) v.get(i));
						}
						docs.put(name, urls);
					}
					catch (MalformedURLException ex) {
						// This turns "x.doc.url" into "x.doc"; for "a.doc.url", length 9 minus 8
						// plus 4 keeps 5 characters, giving "a.doc". The error text is added after
						// any text already stored there.
						String docName = name.substring(0, name.length() - ".doc.url".length() + ".doc".length());
						String doc = (String) docs.get(docName);
						doc = (doc == null || doc.length() <= 0) ? ex.toString() : doc + "<p>" + ex.toString();
						docs.put(docName, doc);
					}
				}
			}
			else if (name.endsWith(".doc")) {
				if (value.length() > 0) {
					String doc = (String) docs.get(name);
					// Text stored earlier under the same key, such as an error from the matching
					// .doc.url, stays after the new value, separated by <p>.
					doc = (doc == null || doc.length() <= 0) ? value : (value + "<p>" + doc);
					docs.put(name, doc);
				}
			}
			else docs.put(name, value);
		}
	}
	
	/**
	 * The key's .doc text comes first, and the content of its .doc.url locations is appended after
	 * it.
	 */
	private String getDoc(String key) {
		String doc = (String) docs.get(key + ".doc");
		URL[] urls = (URL[]) docs.get(key + ".doc.url");
		if (urls != null) {
			StringBuffer text = new StringBuffer();
			if (doc != null) text.append(doc);
			doc = FileUtils.appendUrls(text, urls).toString();
		}
		return (doc != null) ? doc : Messages.EMPTY;
	}
	
	String getDocHtml(String key) {
		String doc = getDoc(key);
		if (doc.length() == 0) {
			// Only the "#CUSTOM" key has a fallback, made of two bundled pages.
			if (key.equals("#CUSTOM")) {
				doc = FileUtils.resourceListToString(getClass(),
					"/com/syrenix/resources/doc/refs/custom_et.htm;/com/syrenix/resources/doc/refs/custom_elements.htm");
			}
		}
		return doc;
	}

	String getChildDoc(String elemName, ElementType holderType) {
		// With a holder, the key becomes "Holder.child.elem"; without one, it is the bare element
		// name.
		if (holderType != null) elemName = Messages.format("%1%.child.%2%", holderType.getName(), elemName);
		return getDoc(elemName);
	}

	boolean isShowContainingTypes(String elemName) {
		// The setting is read from the docs map, with true passed as the fallback value.
		String key = Messages.format("%1%.show.containingTypes", elemName);
		String s = (String) docs.get(key);
		return ArrayUtil.toBoolean(s, true);
	}

	String getAttrDoc(String attrName, ElementType holderType) {
		// A null holder gives "*.attr.name", the type-independent key that AttributeEntry uses as
		// its general fallback.
		String fullName = Messages.format("%1%.attr.%2%", 
		                             (holderType != null) ? holderType.getName() : "*", attrName);
		return getDoc(fullName);
	}

	/**
	 * A wildcard root type is created on first use and then reused.
	 */
	public DSMElementType getRootType() {
		if (elementType == null) {
			elementType = new WildcardElement.WildcardElementType();
		}
		return elementType;
	}

	public DataSource getRegistry() {
		return registry;
	}

	public Project getProvider() {
		return registry.getConfig();
	}
	
	/**
	 * The instance is resolved in order: an existing one, then the provider, then the class name.
	 * For the class name, a provider registered for the loaded class is used, or else a
	 * no-argument instance is created. Every failure becomes a DSMException that names this type.
	 */
	DSMType getDsmType() throws DSMException {
		if (dsmType == null) {
			if (typeFactory != null) {
				dsmType = typeFactory.createType();
			}
			else {
				if (dsmTypeClassName == null) throw newException("DSM Type class not specified");
				Class clazz;
				try {
					clazz = registry.getConfig().getClassLoader2().loadClass(dsmTypeClassName);
				}
				catch (ClassNotFoundException ex) {
					throw newException(Messages.format("Cannot load DSM Type class.\nClass not found: %1%", 
					                                   dsmTypeClassName));
				}
				
				typeFactory = registry.findTypeLoader(clazz);
				if (typeFactory != null) {
					dsmType = typeFactory.createType();
				}
				else {
					Object obj = null;
					try {
						obj = clazz.newInstance();
					}
					catch (Throwable t) {
						throw createException(Messages.format("Cannot create an instance of DSM Type class: %1%", 
						                                          clazz.getName()), t);
					}
					try {
						dsmType = (DSMType) obj;
					}
					catch (ClassCastException ex) {
						throw newException(Messages.format("The provided DSM Type class '%1%'\n" +
						                                   "is not an implemention com.syrenix.api.dsm.DSMType interface !",
					                                       clazz.getName()));
					}
				}
			}
		}
		
		// This step runs on every path, including an instance supplied at construction.
		if (! initialized) {
			try {
				dsmType.initialize(this);
				initialized = true;
			}
			catch (Throwable t) {
				throw createException(null, t);
			}
		}
		
		return dsmType;
	}

	TypeRegistry getTypeDefinition() throws DSMException {
		if (typeDefinition == null) {
			typeDefinition = new TypeRegistry(this);
		}
		return typeDefinition;
	}

	/**
	 * The optional message goes on its own line after the type-name header.
	 */
	private DSMException createException(String message, Throwable t) {
		String msg = Messages.format("Cannot initialize DSM Type '%1%'", name);
		if (message != null) msg += ('\n' + message);
		// A SyreNixException cause goes to its dedicated constructor overload.
		if (t instanceof SyreNixException) {
			return new DSMException(msg, (SyreNixException) t);
		}
		else return new DSMException(msg, t);
	}

	private DSMException newException(String message) {
		return createException(message, null);
	}
}
