/*
 * Loads a main configuration file into a property set and a group of resolved paths, keeps a table
 * of entries read from further configuration files, and gathers deduplicated user messages. It
 * also opens URLs through configured external commands and creates templates, template windows,
 * generators and output formats. Each constructor runs setup() and then initialize(), which
 * records edition values, reads the main file (macros, directories, URL openers, pending file
 * list) and only then builds the DataSource and FunctionRegistry. Entries load lazily: the first
 * resolve call reads the pending file list once, then tryLoadConfig searches directories by name.
 * A fallback entry and a message are made when nothing is found. Messages sit in one vector whose
 * cursor marks how far they have been shown or printed.
 */
package com.syrenix.util;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.Formatter;
import com.syrenix.api.Project;
import com.syrenix.api.dsm.DataSource;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.TemplateRunner;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.Template;
import com.syrenix.api.util.LinkOpener;
import com.syrenix.api.util.Settings;
import com.syrenix.data.DSMTypeRegistry;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.TemplateManager;
import com.syrenix.element.TemplateImpl;
import com.syrenix.generator.element.BaseOutputFormat;
import com.syrenix.generator.element.FlexQueryUtils;
import com.syrenix.html.HtmlExporter;
import com.syrenix.rtf.RtfText;
import com.syrenix.generator.txt.TextGenerator;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/**
 * The product fields below are defaults; the six-argument constructor overrides them, and
 * registerEntry puts them back when an entry with id -697997080 is registered while another
 * product id is current.
 */
public final class DocumentEngine extends Project implements LinkOpener, ConfigSource {
	private String productName = "SyreNix/XML SDK";
	private int productId = -697997080;
	private int productVariant = 2;
	
	/**
	 * Resolved against the class directory when no main configuration pathname is given; the
	 * default resource below is copied to it when the file is missing and the user goes on.
	 */
	private static final String DEFAULT_CONFIG_FILE = "syrenix.config";
	private static final String DEFAULT_CONFIG_RESOURCE = "/com/syrenix/resources/syrenix.config";
	private static final String TEMPLATE_DIR_KEY = "template.directory";
	private static final String OUTPUT_DIR_KEY = "output.directory";
	/**
	 * For each setting with two keys, the first key is read first and the alternative is used only
	 * when the first is absent.
	 */
	private static final String DSMTYPE_FILES_KEY = "dsmtype.config.files";
	private static final String DSMTYPE_FILES_ALT_KEY = "config.file.dsmtypes";
	private static final String DESIGNER_CONFIG_FILE_KEY = "designer.config.file";
	private static final String DESIGNER_CONFIG = "designer.config";
	private static final String DESIGNER_CONFIG_FILE_ALT_KEY = "config.file.designer";
	private static final String GENERATOR_CONFIG_FILE_KEY = "generator.config.file";
	private static final String GENERATOR_CONFIG = "generator.config";
	private static final String GENERATOR_CONFIG_FILE_ALT_KEY = "config.file.generator";
	private static final String CATALOG_FILE_KEY = "xml.defaultcatalog.file";

	/**
	 * The bare "openURL" prefix and each "openURL.<integer>" prefix each describe one URL opener.
	 */
	private static final String OPEN_URL_KEY = "openURL";

	/**
	 * Every "macro.<name>" setting is copied into configProperties under "<name>".
	 */
	private static final String MACRO_KEY = "macro";
	/**
	 * Always set to the absolute directory of the main configuration file, after caller properties
	 * and macros, so neither can change it.
	 */
	public static final String THIS_DIR = "THIS_DIR";
	/**
	 * Starts as the configuration directory, may be overridden by caller properties or a macro,
	 * and is then resolved against that directory to give homePath.
	 */
	private static final String DFH = "DFH";
	/**
	 * Resolved against the configuration directory only when present after caller properties and
	 * macros are applied.
	 */
	public static final String TGH = "TGH";
	
	private Properties configProperties;

	private String homePath;
	/**
	 * loadMainConfig appends File.separator when missing, so callers can add a file name directly.
	 */
	private String templateDirectory; // with ending separator
	private String outputDirectory;
	/**
	 * Stays null when neither DSM type key is set; getKeys handles the null case.
	 */
	private Vector dsmTypeFiles; // Vector of String
	/**
	 * Filled only through setOutputDir and setLibraries; getKeys lists it ahead of dsmTypeFiles.
	 */
	private Vector extraConfigFiles; // Vector of String
	private String mainConfigPath;
	private String designerConfigPath;
	private String generatorConfigPath;
	private String defaultCatalogFile;
	
	/**
	 * Edition values keyed by product id; registerEntryFor tests bits 1 and 2 of a value to choose
	 * the fallback entry it builds.
	 */
	private StateStore intValues;

	/**
	 * Indexes 22 and up hold message templates, picked as messageKeys[22 + msgIdx]; the lower
	 * indexes hold file names, keys and texts used while loading entries.
	 */
	private String[] messageKeys;
	/**
	 * Every file is put here before it is read, so a file is tried at most once even if reading it
	 * failed.
	 */
	private HashMap loadedFiles;
	private Vector configFiles;
	/**
	 * Set after the first loadPendingConfigFiles call; files added to configFiles after that are
	 * never read.
	 */
	private boolean pendingLoaded;

	/**
	 * Maps an entry id to that entry's own StateStore of values.
	 */
	private StateStore entries;
	private int mainStatus; // status of the main product entry
	/**
	 * Once this exceeds 3, pending and searched files are no longer loaded.
	 */
	private int errorCount;
	private Vector messages; // Vector of String
	/**
	 * Index of the first message not yet shown or printed; equal to messages.size() when all are
	 * out.
	 */
	private int messageCursor;
	private Random random;

	private DataSource dsm;
	private FunctionRegistry flexQuery;
	
	private ClassLoader classLoader;
	private ButtonFactory generatorProperties;
	private Formatter outputSink;
	/**
	 * Only read and written through isDebug and setDebug.
	 */
	private boolean enabled;
	private TemplateManager manager;

	/**
	 * Keys are Class objects (a null key is allowed); getGenerator picks the most specific match.
	 */
	private HashMap generatorMap;

	private StateStore userData;
	private LinkOpener listener;

	/**
	 * Kept in configuration order; openUrl takes the first opener with the highest match score.
	 */
	private Vector urlOpeners;
	
	/**
	 * setup() must run before initialize(), because initialize writes intValues and fills
	 * urlOpeners, both created in setup.
	 */
	public DocumentEngine() throws IOException {
		setup();
		initialize(null, null, null);
	}
	
	public DocumentEngine(Formatter outputSink, Properties properties) throws IOException {
		setup();
		initialize(outputSink, null, properties);
	}

	public DocumentEngine(Formatter outputSink, String configPathname) throws IOException {
		setup();
		initialize(outputSink, configPathname, null);
	}

	public DocumentEngine(Formatter outputSink, String configPathname, Properties properties) throws IOException {
		setup();
		initialize(outputSink, configPathname, properties);
	}
	
	/**
	 * The product fields are assigned before initialize, which records an edition under productId
	 * and compares it to -697997080.
	 */
	public DocumentEngine(
			Formatter outputSink, String configPathname, Properties properties,
			String productName, int productId, int productVariant) throws IOException {
		this.productName = productName;
		this.productId = productId;
		this.productVariant = productVariant;
		setup();
		initialize(outputSink, configPathname, properties);
	}

	/**
	 * Gives every mutable field its starting value; entries, messages and user data all start
	 * empty.
	 */
	private void setup() {
		intValues = new StateStore();
		this.messageKeys = ProductData.getMessageKeys();
		this.loadedFiles = new HashMap();
		this.pendingLoaded = false;

		this.entries = new StateStore();
		this.mainStatus = 0;
		this.errorCount = 0;
		this.messages = new Vector();
		this.messageCursor = 0;
		this.random = null;
		
		this.classLoader = null;
		this.generatorProperties = new ButtonFactory("/com/syrenix/resources/generator.properties");
		this.outputSink = null;
		this.enabled = true;
		this.manager = null;

		this.generatorMap = new HashMap();

		this.userData = new StateStore();
		this.listener = null;

		this.urlOpeners = new Vector();
	}
	
	/**
	 * An empty pathname falls back to syrenix.config in the class directory, so constructors
	 * always pass loadMainConfig a non-empty path.
	 */
	private void initialize(Formatter outputSink, String configPathname, Properties properties) throws IOException {
		this.setFormatter(outputSink);
		if(Messages.isEmpty(configPathname)) {
			configPathname = FileUtils.getClassDirectory(this.getClass()) + DEFAULT_CONFIG_FILE;
		}
		// Example: productId 5 with variant 3 leaves intValues as {5:3, -697997080:2}; with the
		// default id only {-697997080:2} is stored.
		this.addEdition(this.productId, this.productVariant);
		if(this.productId != -697997080) {
			this.addEdition(-697997080, 2);
		}
		// The main file is read before the DataSource is built, so the DSMTypeRegistry gets an
		// engine whose paths and properties are already set.
		loadMainConfig(configPathname, properties);
		this.dsm = new DSMTypeRegistry(this);
		this.flexQuery = new FunctionRegistry();
		FlexQueryUtils.registerAll(this.flexQuery);
	}

	public String getProductName() {
		return this.productName;
	}

	public String getVendorName() {
		return ProductData.vendorName();
	}

	public String getDisplayName() {
		return ProductData.displayNameOf(this.productName, 17368320);
	}

	public int getProductId() {
		return this.productId;
	}
	
	/**
	 * Fills configProperties, the directory and file paths, the URL openers and the pending file
	 * list; relative paths are resolved against the main file's directory.
	 */
	private void loadMainConfig(String configPathname, Properties properties) throws IOException {
		Settings settings = new Settings();
		String classDir;

		if(Messages.isNotEmpty(configPathname)) {
			File configFile = new File(configPathname);
			this.mainConfigPath = FileUtils.normalizedPath(configFile);
			File configDir = configFile.getAbsoluteFile().getParentFile();
			classDir = configDir.getAbsolutePath();
			// When the file is missing, the formatter asks the user; a cancel answer raises
			// FileNotFoundException, otherwise the default resource is copied to that path and
			// loaded.
			if(!configFile.exists()) {
				String msg = Messages.format("No SyreNix Main Configuration File (%1%)", this.mainConfigPath);
				// GUI mode puts the prompt on a new line, console mode joins it with ". ".
				String question = msg + (this.getFormatter().isGuiMode() ? "\n" : ". ")
					+ "A new file with such a pathname and default content will be created!";
				boolean cancel = this.getFormatter().warnAndAskContinue(question, null);
				if(cancel) {
					throw new FileNotFoundException(msg);
				}
				FileUtils.copyResource(this.getClass(), DEFAULT_CONFIG_RESOURCE, configFile, false);
			}
			settings.loadFile(configFile);
		}
		else {
			this.mainConfigPath = null;
			classDir = new File(FileUtils.getClassDirectory(this.getClass())).getAbsolutePath();
		}
		// Order sets precedence: DFH defaults to classDir, caller properties override it, macros
		// override both, then THIS_DIR is forced and any "URL" key is dropped. Example: caller DFH
		// "..", macro DFH "lib" gives "lib", resolved against classDir.
		this.configProperties = new Properties();
		this.configProperties.setProperty(DFH, classDir);
		if(properties != null) {
			this.configProperties.putAll(properties);
		}
		Enumeration enm = settings.propertyNames(MACRO_KEY);
		while(enm.hasMoreElements()) {
			String key = (String)enm.nextElement();
			this.configProperties.setProperty(key, settings.getProperty(MACRO_KEY + "." + key));
		}
		this.configProperties.setProperty(THIS_DIR, classDir);
		this.configProperties.remove("URL");
		this.homePath = FileUtils.resolvePath(classDir, configProperties.getProperty(DFH));
		this.configProperties.setProperty(DFH, this.homePath);
		if(this.configProperties.containsKey(TGH)) {
			this.configProperties.setProperty(TGH, FileUtils.resolvePath(classDir, configProperties.getProperty(TGH)));
		}
		// Expands the settings' values using the finished configProperties, so the directory keys
		// read below see macro values.
		settings.expandAll(this.configProperties, false);

		// Example: if resolvePath gives /opt/sx/templates, the stored value is /opt/sx/templates/;
		// the output directory below gets no separator added.
		String pathname = settings.getProperty(TEMPLATE_DIR_KEY, Messages.EMPTY);
		pathname = FileUtils.resolvePath(classDir, FileUtils.normalizeSeparators(pathname));
		if(!pathname.endsWith(File.separator)) {
			pathname = pathname + File.separator;
		}
		this.templateDirectory = pathname;
		pathname = settings.getProperty(OUTPUT_DIR_KEY, Messages.EMPTY);
		pathname = FileUtils.resolvePath(classDir, FileUtils.normalizeSeparators(pathname));
		this.outputDirectory = pathname;
		String list;
		// Assignment inside the condition keeps the first key's value when both are set; the list
		// is split on ';' and each item resolved against classDir.
		if(
			(list = settings.getProperty(DSMTYPE_FILES_KEY)) != null
			|| (list = settings.getProperty(DSMTYPE_FILES_ALT_KEY)) != null
		) {
			this.dsmTypeFiles = FileUtils.resolvePathList(classDir, list, ';');
		}
		// The empty branch keeps the pathname just read; only when both keys are absent does the
		// default file name apply.
		if(
			(pathname = settings.getProperty(DESIGNER_CONFIG_FILE_KEY)) != null
			|| (pathname = settings.getProperty(DESIGNER_CONFIG_FILE_ALT_KEY)) != null
		) {
			// using the specified pathname
		}
		else {
			pathname = DESIGNER_CONFIG;
		}
		pathname = FileUtils.resolvePath(classDir, FileUtils.normalizeSeparators(pathname));
		this.designerConfigPath = pathname;
		if(
			(pathname = settings.getProperty(GENERATOR_CONFIG_FILE_KEY)) != null
			|| (pathname = settings.getProperty(GENERATOR_CONFIG_FILE_ALT_KEY)) != null
		) {
			// using the specified pathname
		}
		else {
			pathname = GENERATOR_CONFIG;
		}
		pathname = FileUtils.resolvePath(classDir, FileUtils.normalizeSeparators(pathname));
		this.generatorConfigPath = pathname;
		// Only values that FileUtils sees as file paths are resolved; others are stored as given,
		// and an empty value ends as null through setDefaultCatalogFile.
		pathname = settings.getProperty(CATALOG_FILE_KEY);
		if(pathname != null) {
			if(FileUtils.isFilePath(pathname)) {
				pathname = FileUtils.resolvePath(classDir, FileUtils.normalizeSeparators(pathname));
			}
			this.setDefaultCatalogFile(pathname);
		}
		loadUrlOpeners(settings);
		loadConfigFileList(settings, classDir);
	}
	
	public Properties getProperties() {
		return this.configProperties;
	}
	
	public String getName() {
		return this.homePath;
	}
	
	public String getRootPath() {
		return this.templateDirectory;
	}
	
	public String getOutputDir() {
		return this.outputDirectory;
	}
	
	/**
	 * Despite the name, this splits a path variable and appends its items to extraConfigFiles;
	 * empty input is ignored and no duplicates are removed.
	 */
	public void setOutputDir(String pathVar) {
		if(Messages.isNotEmpty(pathVar)) {
			if(this.extraConfigFiles == null) {
				this.extraConfigFiles = new Vector();
			}
			this.extraConfigFiles.addAll(FileUtils.splitPathVariable(pathVar));
		}
	}
	
	/**
	 * A null vector adds nothing; each element goes through setOutputDir in order.
	 */
	public void setLibraries(Vector libs) {
		int n = (libs != null ? libs.size() : 0);
		for(int i = 0; i < n; i++) {
			this.setOutputDir((String)libs.get(i));
		}
	}
	
	/**
	 * Returns extra files first, then DSM type files. When only one list exists its enumeration is
	 * returned alone, and when both are null the result is empty.
	 */
	public Enumeration getKeys() {
		Enumeration ce = (this.dsmTypeFiles == null
			? ProductData.EMPTY_ENUMERATION : this.dsmTypeFiles.elements()
		);
		Enumeration ge = (this.extraConfigFiles == null
			? ProductData.EMPTY_ENUMERATION : this.extraConfigFiles.elements()
		);
		return (this.dsmTypeFiles == null ? ge : (this.extraConfigFiles == null ? ce : new MergedEnumeration(ge, ce)));
	}

	/**
	 * Replaces designerConfigPath, resolved with no base directory; a null pathname leaves it
	 * unchanged.
	 */
	public void loadConfig(String pathname) {
		if(pathname != null) {
			this.designerConfigPath = FileUtils.resolvePath(null, FileUtils.normalizeSeparators(pathname));
		}
	}
	
	public String getEncoding() {
		return this.designerConfigPath;
	}

	/**
	 * Replaces generatorConfigPath, not an encoding; null is ignored.
	 */
	public void setEncoding(String pathname) {
		if(pathname != null) {
			this.generatorConfigPath = FileUtils.resolvePath(null, FileUtils.normalizeSeparators(pathname));
		}
	}
	
	public String getDefaultConfigFile() {
		return this.generatorConfigPath;
	}

	public void setDefaultCatalogFile(String file) {
		// Empty strings are stored as null, so getDefaultCatalogFile never returns an empty
		// string.
		this.defaultCatalogFile = (Messages.isNotEmpty(file) ? file : null);
	}
	
	public String getDefaultCatalogFile() {
		return this.defaultCatalogFile;
	}

	/**
	 * A later call with the same key overwrites the earlier value.
	 */
	public void addEdition(int key, int value) {
		this.intValues.put(key, value);
	}

	/**
	 * Unknown keys give 0, so every bit test on them fails.
	 */
	int getIntValue(int key) {
		Object o = this.intValues.get(key);
		return (o != null ? ((Integer)o).intValue() : 0);
	}

	/**
	 * Drops entries whose -1349790145 value is -1. It then orders the rest so ids sharing a longer
	 * prefix with the current entry's id come first, breaking ties case-insensitively. Example:
	 * with prefix "SyreNix XML", "SyreNix XSL" (common length 9) sorts before "Other" (0), because
	 * compare returns 0 - 9 = -9.
	 */
	Object[] getSortedEntries() {
		Vector v = new Vector();
		StateStore entry;
		for(Iterator it = this.entries.values().iterator(); it.hasNext(); ) {
			entry = (StateStore)it.next();
			if(entry.getInt(-1349790145) != -1) v.add(entry);
		}
		Collections.sort(v, new Comparator() {
			StateStore current;
			String prefix;
			{
				// Runs when the comparator is made, so getCurrentEntry may load files and register
				// an entry before sorting starts.
				current = DocumentEngine.this.getCurrentEntry();
				if(current.getInt(-1349790145) != -1) {
					prefix = current.getString(1752961658);
				}
				else {
					prefix = null;
				}
			}

			public final int compare(Object o1, Object o2) {
				StateStore se1 = (StateStore)o1;
				StateStore se2 = (StateStore)o2;
				String id1 = se1.getString(1752961658);
				String id2 = se2.getString(1752961658);
				if(prefix != null) {
					int len = Messages.commonPrefixLength(prefix, id2) - Messages.commonPrefixLength(prefix, id1);
					if(len != 0) return len;
				}
				return id1.compareToIgnoreCase(id2);
			} 
		});
		return v.toArray();
	}

	/**
	 * Null entries are ignored. An existing entry wins if its -1728224507 boolean is set, or if
	 * its 140194490 date is not older than the new one. Example: existing and new dates equal
	 * means the new entry is skipped.
	 */
	private void registerEntry(StateStore entry, File configFile, boolean replace) {
		if(entry == null) {
			return;
		}
		int entryId = entry.getInt(968808332);
		boolean skip = false;
		StateStore ent0 = (StateStore)this.entries.get(entryId);
		if(ent0 != null) {
			if(ent0.getBoolean(-1728224507)) {
				skip = true;
			}
			else {
				Date d0 = (Date)ent0.get(140194490);
				Date d1 = (Date)entry.get(140194490);
				if(d0.compareTo(d1) >= 0) {
					skip = true;
				}
			}
		}
		if(skip) return;

		// Entries from the pending list get the boolean set, so files found later cannot replace
		// them.
		if(replace) {
			entry.put(-1728224507, true);
		}
		entry.put(1566911241, configFile);
		this.entries.put(entryId, entry);
		// Registering id -697997080 makes it the current product, and its -1439978625 value
		// becomes mainStatus.
		if(entryId == -697997080 && this.productId != -697997080) {
			this.productName = "SyreNix/XML SDK";
			this.productId = -697997080;
			this.productVariant = 2;
		}
		if(entryId == -697997080) {
			this.mainStatus = entry.getInt(-1439978625);
		}
	}
		
	/**
	 * Returns true when the file was read, even with no usable entry. It returns false when the
	 * file is missing or unreadable, and true at once for any file already tried. A missing file
	 * is reported only for pending-list files (multiple), since searched files may simply be
	 * absent.
	 */
	private boolean loadConfigFile(File file, boolean multiple) {
		StateStore entry;
		int n = 0;
		int errId;
		
		if(this.loadedFiles.containsKey(file)) return true;
		this.loadedFiles.put(file, file);

		Settings config = new Settings();
		try {
			config.loadFile(file);
		}
		catch(FileNotFoundException e) {
			if(multiple) {
				addFormattedMessage(0, new String[] {file.getPath()});
			}
			return false;
		}
		catch(IOException e) {
			addFormattedMessage(1, new String[] {file.getPath()});
			return false;
		}
		// Without the top-level key the file holds several entries, each under a prefix that has
		// "<prefix>.<key>". Entries read with -1349790145 equal to 4 are reported instead of
		// registered, and past 3 such errors the loop stops.
		if(!config.containsKey(this.messageKeys[6])) {
			Enumeration enumeration = config.prefixes();
			while(enumeration.hasMoreElements()) {
				String prefix = (String)enumeration.nextElement();
				if(!config.containsKey(prefix + '.' + this.messageKeys[6])) continue;
				++n;
				entry = ProductData.readEntry(config, prefix);
				errId = entry.getInt(-1349790145);
				if(errId != 4) {
					ProductData.initEntry(entry, this);
					this.registerEntry(entry, file, multiple);
				}
				else {
					addFormattedMessage(4, new String[] {prefix, file.getPath()});
					if (++this.errorCount > 3) {
						addMessageKey(5);
						break;
					}
				}
			}
			// A multi-entry file with no matching prefix gets its own message but still counts as
			// read.
			if(n == 0) {
				addFormattedMessage(2, new String[] {file.getPath()});
			}
			return true;
		}
		// Single-entry layout: the whole file is one entry read with messageKeys.
		entry = ProductData.readEntry(config, this.messageKeys);
		if((errId = entry.getInt(-1349790145)) == 4) {
			addFormattedMessage(3, new String[] {file.getPath()});
			if (++this.errorCount > 3) {
				addMessageKey(5);
			}
		}
		else {
			ProductData.initEntry(entry, this);
			this.registerEntry(entry, file, multiple);
		}
		return true;
	}
	
	/**
	 * Reads the pending file list from either of two keys, split on ';' and resolved against
	 * classDir; it stays null when both are absent.
	 */
	private void loadConfigFileList(Settings config, String classDir) {
		String list;
		
		if(
			(list = config.getProperty(this.messageKeys[1])) != null
			|| (list = config.getProperty(this.messageKeys[2])) != null
		) {
			this.configFiles = FileUtils.resolvePathList(classDir, list, ';');
		}
	}
	
	/**
	 * Appends path-variable items to the pending list; this must happen before the first entry is
	 * resolved, because the list is read only once.
	 */
	public void addConfigFile(String pathVar) {
		if(Messages.isNotEmpty(pathVar)) {
			if(this.configFiles == null) {
				this.configFiles = new Vector();
			}
			this.configFiles.addAll(FileUtils.splitPathVariable(pathVar));
		}
	}
	
	/**
	 * Passes each pathname to addConfigFile; a null vector adds nothing.
	 */
	public void loadLicenses(Vector configPathnames) {
		int n = (configPathnames != null ? configPathnames.size() : 0);
		for(int i = 0; i < n; i++) {
			this.addConfigFile((String)configPathnames.get(i));
		}
	}
	
	private void loadPendingConfigFiles() {
		if(this.configFiles != null) {
			File file;
			// Stops early once errorCount passes 3; pendingLoaded is set even with no list, so the
			// pass runs once.
			for(int i = 0; i < this.configFiles.size() && this.errorCount <= 3; i++) {
				file = new File((String)this.configFiles.get(i));
				this.loadConfigFile(file, true);
			}
		}
		this.pendingLoaded = true;
	}
	
	/**
	 * Returns the first existing, not yet tried file among the directories in order; null
	 * directories are skipped and null means none was found.
	 */
	private File findConfigFile(String[] dirs, String filename) {
		File file;
		String dir;
		for(int i = 0; i < dirs.length; i++) {
			dir = dirs[i];
			if(dir == null) continue;
			file = new File(FileUtils.resolvePath(dir, filename));
			if(this.loadedFiles.containsKey(file)) {
				file = null;
				continue;
			}
			if(file.exists()) return file;
		}
		return null;
	}
	
	/**
	 * Search order: "<name><messageKeys[0]>" in rootDir, then in the class directory. Next comes
	 * the same name with the default display name, then messageKeys[3] only in the class directory
	 * (dirs[0] cleared). Last, for two product ids, messageKeys[4] there. The result is true only
	 * if a file was found and read.
	 */
	private boolean tryLoadConfig(String productName, String rootDir) {
		if(errorCount > 3) {
			return false;
		}
		String[] dirs = {
			rootDir,
			FileUtils.getClassDirectory(this.getClass())
		};
		File file;
			
		file = findConfigFile(dirs, productName + this.messageKeys[0]);
		if(file == null) {
			String defProductName = ProductData.displayNameOf(ProductData.defaultName(), 17368320);
			if(!defProductName.equals(productName)) {
				file = findConfigFile(dirs, defProductName + this.messageKeys[0]);
			}
		}
		if(file == null) {
			String filename = this.messageKeys[3];
			dirs[0] = null;
			file = findConfigFile(dirs, filename);
			if(file == null) {
				switch(productId) {
					case -1155734698:
						file = findConfigFile(dirs, this.messageKeys[4]);
						break;
					case -570926278:
						file = findConfigFile(dirs, this.messageKeys[4]);
						break;
					default:
						break;
				}
			}
		}
		if(file != null) {
			if(!this.loadConfigFile(file, false)) {
				file = null;
			}
		}
		return (file != null);
	}
	
	/**
	 * Returns an entry for source that always has the -1728224507 boolean set. The first call
	 * loads pending files and returns early if that gives a marked entry. Otherwise it tries files
	 * named for this engine, then for source. With nothing found, a fallback entry is built from
	 * the edition bits.
	 */
	private StateStore registerEntryFor(ConfigSource source, StateStore entry) {
		if(!this.pendingLoaded) {
			this.loadPendingConfigFiles();
			entry = (StateStore)this.entries.get(source.getProductId());
			if(entry != null && entry.getBoolean(-1728224507)) {
				return entry;
			}
		}
		String name = source.getDisplayName();
		if(this.tryLoadConfig(this.getDisplayName(), null)) {
			entry = (StateStore)this.entries.get(source.getProductId());
		}
		if(source != this && entry == null) {
			if(this.tryLoadConfig(name, null)) {
				entry = (StateStore)this.entries.get(source.getProductId());
			}
		}
		int entryId = source.getProductId();
		if(entry == null) {
			entry = new StateStore();
			entry.put(969122858, source.getProductName());
			entry.put(-1001350439, source.getVendorName());
			entry.put(1752961658, name);
			entry.put(968808332, entryId);
			int intVal = this.getIntValue(entryId);
			if((intVal & 1) != 0) {
				entry.put(1567343815, this.messageKeys[8]);
				entry.put(-1439978625, 4);
				entry.put(-1349790145, 0);
			}
			else {
				int msgIdx;
				if((intVal & 2) != 0) {
					entry.put(1567343815, this.messageKeys[9]);
					entry.put(-1439978625, 0);
					entry.put(-1349790145, 0);
					msgIdx = 21;
				}
				else {
					entry.put(-1439978625, -1);
					entry.put(-1349790145, -1);
					msgIdx = 20;
				}
				addDetailedMessage(7, new String[] {source.getProductName()}, msgIdx, name);
			}
			this.entries.put(entryId, entry);
		}
		else {
			// A stored vendor that differs from the source's vendor is reported unless bit 1 is
			// set; -1349790145 becomes 2 and status 0 or -1 follows bit 2.
			Object obj = entry.get(-1001350439);
			if(obj != null) {
				if(!ProductData.isSameValue(obj.toString(), source.getVendorName())) {
					int intVal;
					if(((intVal = this.getIntValue(entryId)) & 1) == 0) {
						entry.put(-1349790145, 2);
						int msgIdx;
						if((intVal & 2) != 0) {
							entry.put(-1439978625, 0);
							msgIdx = 21;
						}
						else {
							entry.put(-1439978625, -1);
							msgIdx = 20;
						}
						String[] args = {
							entry.getString(1567343815),
							source.getProductName(),
							obj.toString(),
							source.getVendorName()
						};
						addDetailedMessage(8, args, msgIdx, name);
					}
				}
			}
		}
		entry.put(-1728224507, true);
		return entry;
	}
	
	/**
	 * Registers the current product's entry when it is missing or its -1728224507 boolean is
	 * unset.
	 */
	private StateStore getCurrentEntry() {
		StateStore entry = (StateStore)this.entries.get(this.productId);
		if(entry == null || !entry.getBoolean(-1728224507)) {
			entry = this.registerEntryFor(this, entry);
		}
		return entry;
	}

	/**
	 * The id is read again after registration, because registering id -697997080 can change this
	 * engine's own productId.
	 */
	public int resolveEntryId(ConfigSource source) {
		int entryId = source.getProductId();
		StateStore entry = (StateStore)this.entries.get(entryId);
		if(entry == null || !entry.getBoolean(-1728224507)) {
			this.registerEntryFor(source, entry);
			entryId = source.getProductId();
		}
		return entryId;
	}

	public int resolveEntryIdFor(String entryName, TemplateImpl source) {
		int entryId = ProductData.idOf(entryName);
		StateStore entry = (StateStore)this.entries.get(entryId);
		if(entry == null || !entry.getBoolean(-1728224507)) {
			if(!this.pendingLoaded) {
				this.loadPendingConfigFiles();
				entry = (StateStore)this.entries.get(entryId);
				if(entry != null && entry.getBoolean(-1728224507)) {
					return entryId;
				}
			}
			if(this.tryLoadConfig(entryName, source.getGeneratorDirectory())) {
				entry = (StateStore)this.entries.get(entryId);
			}
			if(entry == null) {
				if(source.isMultiKind()) {
					entry = new StateStore();
					entry.put(1752961658, entryName);
					entry.put(1567343815, this.messageKeys[9]);
					entry.put(-1439978625, 0);
					entry.put(-1349790145, 0);
				}
				String productName = source.getProductName();
				String displayName;
				if(Messages.isNotEmpty(productName)) {
					if(entry != null) {
						entry.put(969122858, productName);
					}
					StringBuffer sb = new StringBuffer();
					sb.append(productName);
					String productVersion = source.getProductVersion();
					if(Messages.isNotEmpty(productVersion)) {
						if(entry != null) {
							entry.put(-1001350439, productVersion);
						}
						// Example: product "Doc" with version "2.3.1" is shown as "Doc 2.x";
						// version "5" has no dot past index 0, so only "Doc" is shown.
						int pos = productVersion.indexOf('.');
						if(pos > 0) {
							sb.append(' ').append(productVersion.substring(0, pos + 1)).append('x');
						}
					}
					displayName = sb.toString();
				}
				else {
					if(entry != null) {
						entry.put(969122858, this.messageKeys[7]);
					}
					displayName = entryName;
				}
				int msgIdx;
				if(entry != null) {
					this.entries.put(entryId, entry);
					msgIdx = 21;
				}
				else {
					msgIdx = 20;
					entryId = 0;
				}
				this.addDetailedMessage(7, new String[] {displayName}, msgIdx, entryName);
			}
			else {
				Object obj = entry.get(-1001350439);
				if(obj != null) {
					String productVersion = source.getProductVersion();
					if(Messages.isNotEmpty(productVersion) && !ProductData.isSameValue(obj.toString(), productVersion)) {
						entry.put(-1349790145, 2);
						entry.put(-1439978625, 0);
						String productName = source.getProductName();
						String[] args = {
							entry.getString(1567343815),
							(Messages.isNotEmpty(productName) ? productName : entryName),
							obj.toString(),
							productVersion
						};
						this.addDetailedMessage(8, args, 21, entryName);
					}
				}
			}
			if(entry != null) {
				entry.put(-1728224507, true);
			}
		}
		return entryId;
	}

	/**
	 * Reads the current product's entry without loading; an empty string comes back when it is
	 * absent.
	 */
	public String getStringValue(int key) {
		StateStore entry = (StateStore)this.entries.get(this.productId);
		return (entry != null ? entry.getString(key) : Messages.EMPTY);
	}
	
	public String getEntryString(int entryId, int key) {
		StateStore entry = (StateStore)this.entries.get(entryId);
		return (entry != null ? entry.getString(key) : Messages.EMPTY);
	}
	
	/**
	 * Loads only when the entry is absent; an entry without the -1728224507 boolean is used as it
	 * is.
	 */
	public int getCurrentStatus() {
		StateStore entry = (StateStore)this.entries.get(this.productId);
		if(entry == null) {
			entry = this.getCurrentEntry();
		}
		return entry.getInt(-1439978625);
	}

	/**
	 * Unknown ids give -1.
	 */
	public int getEntryStatus(int entryId) {
		StateStore entry = (StateStore)this.entries.get(entryId);
		return (entry != null ? entry.getInt(-1439978625) : -1);
	}

	public int getMainStatus() {
		return this.mainStatus;
	}
	
	/**
	 * Same registration as getCurrentEntry, with the result discarded; getOutputFormat calls it
	 * before building a format.
	 */
	public void refreshMainEntry() {
		StateStore entry = (StateStore)this.entries.get(this.productId);
		if(entry == null || !entry.getBoolean(-1728224507)) {
			this.registerEntryFor(this, entry);
		}
	}
	
	/**
	 * Runs ProductData.initEntry again on every stored entry.
	 */
	public void processAllEntries() {
		for(Iterator it = this.entries.values().iterator(); it.hasNext(); ) {
			ProductData.initEntry((StateStore)it.next(), this);
		}
	}
	
	/**
	 * Equal texts are stored once, so repeated failures add a single message.
	 */
	private void addMessage(String message) {
		if(!this.messages.contains(message)) {
			this.messages.add(message);
		}
	}

	private void addMessageKey(int msgIdx) {
		this.addMessage(this.messageKeys[22 + msgIdx]);
	}
	
	void addFormattedMessage(int msgIdx, String[] args) {
		this.addMessage(Messages.format(this.messageKeys[22 + msgIdx], args));
	}
	
	/**
	 * Builds the template text, an optional line messageKeys[methodIdx] when methodIdx is not
	 * negative, and a blank line. It then adds a title block for message 6, or the formatted name
	 * for any other message.
	 */
	void addDetailedMessage(int msgIdx, String[] args, int methodIdx, String name) {
		StringBuffer sb = new StringBuffer();
		Messages.appendFormat(sb, this.messageKeys[22 + msgIdx], args);
		if(methodIdx >= 0) {
			sb.append('\n').append(this.messageKeys[methodIdx]);
		}
		sb.append('\n').append('\n');
		switch(msgIdx) {
			case 6: this.appendTitle(sb, true); break;
			default: this.appendMessage(sb, name, true); break;
		}
		this.addMessage(sb.toString());
	}
	
	/**
	 * With fromStart the cursor resets and a title line is added; without it, the call returns
	 * when nothing is new. Messages are split into lines, each first line prefixed through
	 * messageKeys[19], and each null marker becomes a row of '-'. Example: display lines of 12 and
	 * 30 characters give 30 dashes.
	 */
	public void showMessages(Component owner, boolean fromStart, boolean ifNeeded) {
		int n = this.messages.size();
		if(fromStart) {
			this.messageCursor = 0;
		}
		else if(this.messageCursor == n) return;
		
		StringBuffer sb = new StringBuffer();
		int options;
		// An empty list shows messageKeys[17] with option 0 instead of the list.
		if(n == 0) {
			sb.append(this.messageKeys[17]);
			options = 0;
		}
		else {
			Vector v = new Vector();
			String title, m;
			int len = 0;
			if(fromStart) {
				title = this.messageKeys[18];
				len = title.length();
				v.add(title);
			}
			String sep = SwingUtils.asString(SwingUtils.boxChar(255));
			Vector lines;
			for(int i = this.messageCursor; i < n; i++) {
				if(!v.isEmpty()) {
					v.add(null);
				}
				m = (String)this.messages.get(i);
				lines = Messages.splitList(m, '\n', false);
				for(int j = 0; j < lines.size(); j++) {
					m = (String)lines.get(j);
					title = Messages.toDisplayText(m);
					if(len < title.length()) {
						len = title.length();
					}
					if(j == 0) {
						m = Messages.format(this.messageKeys[19], sep, m);
					}
					v.add(m);
				}
			}
			for(int i = 0; i < v.size(); i++) {
				if(i > 0) {
					sb.append('\n');
				}
				m = (String)v.get(i);
				if(m == null) {
					Messages.appendRepeated(sb, '-', len);
				}
				else sb.append(m);
			}
			options = 2;
		}
		// With ifNeeded and a status other than -1 the conditional dialog is used; the cursor then
		// moves past every message.
		int status = this.getCurrentStatus();
		if(ifNeeded && status != -1) {
			MessageDialogs.showConditional(owner, 2, sb.toString(), this.messageKeys[10], options, this);
		}
		else {
			MessageDialogs.show(owner, 2, sb.toString(), this.messageKeys[10], options, this);
		}
		this.messageCursor = n;
	}

	/**
	 * Shows only messages past the cursor, as a dialog in GUI mode or printed and logged on the
	 * console.
	 */
	public void flushMessages() {
		if(this.messageCursor == this.messages.size()) return;
		Formatter out = this.getFormatter();
		if(out.isGuiMode()) {
			this.showMessages(out.getParentComponent(), false, false);
		}
		else {
			Vector v = this.collectMessages();
			out.printLines(v);
			out.logLines(v);
		}
	}
	
	/**
	 * Each message gets a messageKeys[10] header and ":" line, then its indented display text; the
	 * cursor moves to the end.
	 */
	private Vector collectMessages() {
		Vector v = new Vector();
		String m;
		for(int i = this.messageCursor; i < this.messages.size(); i++) {
			StringBuffer sb = new StringBuffer();
			sb.append(this.messageKeys[10]);
			sb.append(':').append('\n');
			m = (String)this.messages.get(i);
			m = Messages.indentLines(Messages.toDisplayText(m));
			sb.append(m);
			v.add(sb.toString());
		}
		this.messageCursor = this.messages.size();
		return v;
	}
	
	/**
	 * Wraps the text with messageKeys[12], and with messageKeys[15] as well when externalRef is
	 * true.
	 */
	public String formatMessage(String message, boolean externalRef) {
		String m = Messages.format(this.messageKeys[12], message);
		if(externalRef) {
			m = Messages.format(this.messageKeys[15], m);
		}
		return m;
	}
	
	public void appendMessage(StringBuffer sb, String message, boolean externalRef) {
		String m = this.formatMessage(message, externalRef);
		Messages.appendFormat(sb, this.messageKeys[11], m);
	}
	
	private void appendTitle(StringBuffer sb, boolean externalRef) {
		String title = this.messageKeys[14];
		if(externalRef) {
			title = Messages.format(this.messageKeys[15], title);
		}
		Messages.appendFormat(sb, this.messageKeys[13], title);
	}
	
	/**
	 * The generator is created on first use; as with Random.nextInt, n must be positive.
	 */
	public int nextRandom(int n) {
		if(this.random == null) {
			this.random = new Random();
		}
		return this.random.nextInt(n);
	}

	public DataSource getDataSource() {
		return this.dsm;
	}

	public FunctionRegistry getFunctionRegistry() {
		return this.flexQuery;
	}
	
	public void setClassLoader(ClassLoader loader) {
		this.classLoader = loader;
	}
	
	/**
	 * Falls back to this class's loader when none was set.
	 */
	public ClassLoader getClassLoader2() {
		return (this.classLoader != null ? this.classLoader : this.getClass().getClassLoader());
	}
	
	public ButtonFactory getGeneratorProperties() {
		return this.generatorProperties;
	}
	
	/**
	 * An ErrorReporter gets a back-reference to this engine through its engine field.
	 */
	public void setFormatter(Formatter out) {
		this.outputSink = out;
		if(out instanceof ErrorReporter) {
			((ErrorReporter)out).engine = this;
		}
	}
	
	/**
	 * Creates an ErrorReporter on first use, so this never returns null.
	 */
	public Formatter getFormatter() {
		if(this.outputSink == null) {
			this.setFormatter(new ErrorReporter());
		}
		return this.outputSink;
	}
	
	public Template loadTemplate(String path) throws SyreNixException, IOException {
		TemplateImpl template = new TemplateImpl(this);
		// A null path is passed on as an empty string.
		template.loadFromPath(path != null ? path : Messages.EMPTY, null);
		return template;
	}

	public Template loadTemplate(URL url) throws SyreNixException, IOException {
		TemplateImpl template = new TemplateImpl(this);
		template.loadUrl(url, null);
		return template;
	}
	
	/**
	 * A resource found through serverClass is loaded by URL; otherwise name is treated as a path.
	 */
	public Template loadTemplate(String name, Class serverClass) throws SyreNixException, IOException {
		URL url = FileUtils.resolveResource(null, name, serverClass, false);
		return (url != null ? this.loadTemplate(url) : this.loadTemplate(name));
	}

	/**
	 * When the current status is 0, it prints pending messages, a notice and help text, and
	 * processes nothing. Otherwise each file ending in ".tpl" (any case) is loaded, renamed to a
	 * backup and saved back under its name. Subdirectories come after the files of each level.
	 */
	public int processTemplates(File dir, boolean subDirs) {
		if(this.getCurrentStatus() == 0) {
			Vector v = this.collectMessages();
			StringBuffer sb = new StringBuffer();
			sb.append(this.messageKeys[10]);
			sb.append(':').append('\n');
			sb.append(this.messageKeys[16]);
			sb.append('\n');
			this.appendMessage(sb, ProductData.helpMessage(), false);
			v.add(sb.toString());
			this.getFormatter().printLines(v);
			return 0;
		}
		
		File[] files = dir.listFiles();
		// listFiles returns null for a missing path or a non-directory.
		if(files == null) {
			System.out.println("Directory not found: " + dir.getAbsolutePath());
			return 0;
		}
		int success = 0;
		File f;
		TemplateImpl template;
		String name;
		
		for(int i = 0; i < files.length; i++) {
			f = files[i];
			if(f.isFile() && (name = f.getName()).toLowerCase().endsWith(".tpl")) {
				System.out.print(FileUtils.normalizedPath(f));
				try {
					template = new TemplateImpl(this);
					template.loadFile(f, null);
					FileUtils.renameToBackup(f);
					template.saveAs(f);
					System.out.println();
					// Only files saved without an exception are counted; subdirectory counts are
					// added below.
					success++;
				}
				catch(SyreNixException e) {
					System.out.println(": " + e.toString());
				}
				catch(IOException e) {
					System.out.println(": " + e.toString());
				}
			}
		}
		if(subDirs) {
			for(int i = 0; i < files.length; i++) {
				f = files[i];
				if(f.isDirectory()) {
					success += processTemplates(f, true);
				}
			}
		}
		return success;
	}

	/**
	 * Opens a template from the manager's last directory, or a new window when there is none or
	 * loading fails; a missing file is not reported.
	 */
	public void clearCache() {
		if(this.manager == null) {
			this.manager = new TemplateManager(this);
		}
		String srcDir = this.manager.getLastDirectory();
		if(srcDir != null)
			try {
				TemplateImpl template = (TemplateImpl)this.loadTemplate(srcDir);
				this.manager.addTemplate(template);
				return;
			} catch(Throwable t) {
				if(!(t instanceof FileNotFoundException)) {
					this.getFormatter().showOpenError(t, srcDir);
				}
			}
		this.manager.openNewWindow();
	}

	/**
	 * A template already open in a window only brings that window to front.
	 */
	public void registerTemplate(Template template) {
		if(this.manager == null) {
			this.manager = new TemplateManager(this);
		}
		MainWindow refWin = this.manager.findWindowByPath(template.getFullPath());
		if(refWin != null) {
			refWin.show();
			return;
		}
		this.manager.addTemplate((TemplateImpl)template);
	}
	
	/**
	 * Same as registerTemplate, but takes a path and loads the template only when no window has
	 * it.
	 */
	public void generate(String path) throws SyreNixException, IOException {
		if(this.manager == null) {
			this.manager = new TemplateManager(this);
		}
		MainWindow refWin = this.manager.findWindowByPath(path);
		if(refWin != null) {
			refWin.show();
			return;
		}
		TemplateImpl template = (TemplateImpl)this.loadTemplate(path);
		this.manager.addTemplate(template);
	}
	
	public void setDebug(boolean on) {
		this.enabled = on;
	}
	
	public boolean isDebug() {
		return this.enabled;
	}
	
	// Registers custom Generator class
	public void registerGenerator(Class kind, TemplateRunner generator) {
		// A null generator is ignored; registering the same class again replaces the earlier
		// generator.
		if(generator != null) {
			this.generatorMap.put(kind, generator);
		}
	}
	
	// Returns custom Generator
	public TemplateRunner getGenerator(Class richType) {
		// Picks the most specific registered class that richType can be assigned to. Example: with
		// Object and Number registered, Integer gives the Number generator. With no match, or a
		// null richType, the generator under a null key is returned, if any.
		Class kind = null;
		if(richType != null) {
			Object key;
			for(Iterator it = this.generatorMap.keySet().iterator(); it.hasNext(); ) {
				key = it.next();
				if(key != null && ((Class)key).isAssignableFrom(richType)
					&& (kind == null || kind.isAssignableFrom((Class)key))
				) {
					kind = (Class)key;
				}
			}
		}
		return (TemplateRunner)this.generatorMap.get(kind);
	}

	// Sets the whole user data item
	public void setUserData(int key, Object value) {
		this.userData.put(key, value);
	}

	// Adds the element to a HashMap user data item specified by the key
	public void putUserData(int key, Object ekey, Object value) {
		// The item under key must be a HashMap or absent; a missing map is created and stored
		// first.
		HashMap hm = (HashMap)this.userData.get(key);
		if(hm == null) {
			hm = new HashMap();
			this.userData.put(key, hm);
		}
		hm.put(ekey, value);
	}
	
	// Clears the whole user data item
	public void clearUserData(int key) {
		this.userData.remove(key);
	}
	
	// Removes the user data item for the key 'ekey' stored in the HashMap
	// under the key specified
	public void removeUserData(int key, Object ekey) {
		HashMap hm = (HashMap)this.userData.get(key);
		if(hm != null) {
			hm.remove(ekey);
		}
	}

	// Returns the whole user data item
	public Object getUserData(int key) {
		return this.userData.get(key);
	}
	
	// Gets the item from the HashMap stored with the key specified in the user data
	public Object getUserDataEntry(int key, Object ekey) {
		HashMap hm = (HashMap)this.userData.get(key);
		return (hm != null ? hm.get(ekey) : null);
	}

	public void setListener(LinkOpener listener) {
		this.listener = listener;
	}
	
	public LinkOpener getListener() {
		// Returns this engine when no listener was set.
		return (this.listener != null ? this.listener : this);
	}

	/**
	 * One external command for opening URLs, picked by optional MIME type and protocol filters.
	 */
	private static final class UrlOpener {
		static final String URL_KEY = "URL";
		private static final String MIME_TYPE_SUFFIX = ".mimeType";
		private static final String PROTOCOL_SUFFIX = ".protocol";
		private static final String COMMAND_SUFFIX = ".command";
		private static final String COMMAND_PARAMS_SUFFIX = ".command.params";
		
		private String mimeType;
		private String protocol;
		private String command;
		private String commandParams;
		
		/**
		 * Throws when the command is empty, so loadUrlOpeners drops that prefix; empty parameters
		 * become null so execute passes the command alone.
		 */
		UrlOpener(Settings config, String prefix) throws Exception {
			this.mimeType = null;
			this.protocol = null;
			this.command = null;
			this.commandParams = null;
	
			this.mimeType = Messages.nullToEmpty(config.getProperty(prefix + MIME_TYPE_SUFFIX));
			this.protocol = Messages.nullToEmpty(config.getProperty(prefix + PROTOCOL_SUFFIX));
			this.command = config.getProperty(prefix + COMMAND_SUFFIX);
			this.commandParams = config.getProperty(prefix + COMMAND_PARAMS_SUFFIX);
			
			if(Messages.isEmpty(this.command)) {
				throw new Exception();
			}
			if(Messages.isEmpty(this.commandParams)) {
				this.commandParams = null;
			}
		}

		/**
		 * Each set filter adds 1 when it matches and gives -1 when it does not. Example: a
		 * "text/html" filter with no protocol, given a text/html URL, scores 1.
		 */
		int matchScore(URL url, String mimeType) {
			int score = 0;
			if(Messages.isNotEmpty(this.mimeType)) {
				if(this.mimeType.equalsIgnoreCase(mimeType)) {
					++score;
				}
				else return -1;
			}
			if(Messages.isNotEmpty(this.protocol)) {
				if(this.protocol.equalsIgnoreCase(url.getProtocol())) {
					++score;
				}
				else return -1;
			}
			return score;
		}
		
		public void execute(URL url) throws Exception {
			String urlStr;
			if("file".equals(url.getProtocol())) {
				StringBuffer sb = new StringBuffer();
				sb.append("file://");
				sb.append(url.getHost());
				sb.append(url.getPath());
				urlStr = sb.toString();
			}
			else {
				urlStr = url.toString();
			}
			urlStr = Messages.replaceChars(urlStr, ' ', "%20");
			Properties params = new Properties();
			params.setProperty(URL_KEY, urlStr);
			String cmd = Messages.expandMacros(this.command, params);
			String cmdParams;
			if(this.commandParams != null) {
				cmdParams = Messages.expandMacros(this.commandParams, params);
				Runtime.getRuntime().exec(new String[] {cmd, cmdParams});
			}
			else {
				Runtime.getRuntime().exec(cmd);
			}
		}
	}
	
	/**
	 * The bare prefix is added first, then each integer suffix in enumeration order; non-numeric
	 * suffixes and openers without a command are skipped.
	 */
	private void loadUrlOpeners(Settings config) {
		this.urlOpeners.clear();
		try {
			this.urlOpeners.add(new UrlOpener(config, OPEN_URL_KEY));
		} catch(Exception e) {
			;
		}
		Enumeration enm = config.propertyNames(OPEN_URL_KEY);
		while(enm.hasMoreElements()) {
			String suffix = (String)enm.nextElement();
			try {
				Integer.parseInt(suffix);
			}
			catch(Exception e) {
				continue;
			}
			try {
				this.urlOpeners.add(new UrlOpener(config, OPEN_URL_KEY + "." + suffix));
			} catch (Exception e) {
				;
			}
		}
	}
	
	/**
	 * The strict comparison keeps the earliest opener among equal scores, and openers scoring -1
	 * are never chosen. Any failure is rethrown as SyreNixException with the URL, the cause and,
	 * when known, the main configuration path.
	 */
	public void openUrl(URL url, String mimeType) throws Exception {
		UrlOpener opener = null;
		int maxScore = -1;
		UrlOpener o;
		int score;
		int sz = this.urlOpeners.size();
		for(int i = 0; i < sz; i++) {
			o = (UrlOpener)this.urlOpeners.get(i);
			score = o.matchScore(url, mimeType);
			if(score > maxScore) {
				opener = o;
				maxScore = score;
			}
		}
		try {
			if(opener == null) {
				throw new SyreNixException("No URL opener specified !");
			}
			opener.execute(url);
		}
		catch(Exception e) {
			StringBuffer sb = new StringBuffer();
			Messages.appendFormat(sb, "Cannot open URL \"%1%\"\n", url != null ? url.toString() : "null");
			sb.append(e instanceof SyreNixException ? e.getMessage() : e.toString());
			if(this.mainConfigPath != null) {
				sb.append("\nThe external system command to open a URL is specified in SyreNix main configuration file:\n");
				sb.append(this.mainConfigPath);
			}
			throw new SyreNixException(sb.toString());
		}
	}
	
	/**
	 * The type is interned so == compares texts; matching is case-sensitive, and an unknown or
	 * null type gives null.
	 */
	public OutputFormat getOutputFormat(String outputType) {
		BaseOutputFormat format = null;
		if(outputType != null) {
			this.refreshMainEntry();
			outputType = outputType.intern();
			if(outputType == "HTML") {
				format = new HtmlExporter(this);
			}
			else if(outputType == "RTF") {
				format = new RtfText(this);
			}
			else if(outputType == "TXT") {
				format = new TextGenerator(this);
			}
		}
		return format;
	}
	
	public String[] listTemplates() {
		// Returns the same three type names getOutputFormat accepts.
		return new String[] {"HTML", "RTF", "TXT"};
	}
	
}
