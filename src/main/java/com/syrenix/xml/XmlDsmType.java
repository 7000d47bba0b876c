/*
 * Builds an XML-backed structure type and parses documents against it. initialize reads the
 * configuration in a fixed order. It sets the namespace maps, creates pseudo-element types such as
 * #TEXT and #DOCUMENT, then loads element types from XSD files, from a DTD, or from the
 * pseudo-types alone. registerElementTypes indexes element types by QName in elementsByName and
 * attaches root candidates to #DOCUMENT, so documentType must exist before it runs. getParser,
 * createDsm and findElementType then turn DOM nodes back into those types through the same prefix
 * and URI maps. An image provider can also be loaded by class name.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMConfig;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.dsm.AbstractDSMType;
import com.syrenix.api.template.Template;
import com.syrenix.api.util.Settings;
import com.syrenix.api.generator.TemplateRunner;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.util.XMLCatalogResolver;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public final class XmlDsmType extends AbstractDSMType implements TemplateRunner {
	
	private XmlCatalogSupport catalogSupport;
	private String dsmTitle;
	
	private String dtdUrl = null;
	private String dtdPublicId = null;
	private String dtdSystemId = null;

	private SchemaElementType[] elementTypes;
	/**
	 * Maps each QName to one element type; when several types share a name, a non-aliased one
	 * keeps the entry and all of them are flagged non-plain so findElementType consults the parent
	 * element.
	 */
	HashMap elementsByName = new HashMap();
	private String defaultElementName = null;
	DSMElementType defaultRootType;
	
	/**
	 * Key under which anySpec sits in child maps, standing for any child element.
	 */
	QName anyName;
	DSMElementType dsmRoot;
	
	private XmlAttribute anySpec;
	
	SchemaElementType textType = null;
	private SchemaElementType cdataType = null;
	private SchemaElementType commentType = null;
	private SchemaElementType piType = null;
	private SchemaElementType doctypeType = null;
	
	/**
	 * Indexed by the DOM node type code of each registered pseudo-type; registerType grows the
	 * array when a code lies past its end.
	 */
	SchemaElementType[] typesById = new SchemaElementType[16];
	
	SchemaElementType namespaceType = null;
	SchemaElementType documentType;
	SchemaElementType documentsType = null;
	
	SchemaElementType customType;
	
	XmlFlexHandler imageProvider;
	private int imageProviderIndex;
	private int imageFormat;
	
	private XmlParser parser = null;
	private boolean namespaceAware = false;
	/**
	 * prefixToUri keeps every configured prefix, while uriToPrefix keeps one canonical prefix per
	 * URI, or the empty string for the default namespace.
	 */
	private HashMap prefixToUri;
	private HashMap uriToPrefix;
	
	public XmlDsmType() {
	}
	
	XmlDsmType(XmlCatalogSupport catalogSupport) {
		this.catalogSupport = catalogSupport;
	}

	public XmlCatalogSupport getContext() {
		return catalogSupport;
	}

	void registerElementTypes(SchemaElementType[] elemArray) {
		elementTypes = elemArray;
		
		HashMap nameIndex = new HashMap();
		
		// Walking backwards means the lowest-indexed type is put last into nameIndex, so it wins a
		// qualified-name clash there.
		for (int i = elemArray.length; --i >= 0;) {
			SchemaElementType type = elemArray[i];
			
			QName name = type.getQName();
			// If two types share a name, both become non-plain and the entry goes back to the
			// previous type unless that one is aliased, so a non-aliased type keeps the slot
			// whatever the array order.
			Object prevType = elementsByName.put(name, type);
			if (prevType != null) { // aliasing...
				type.plain = false;
				SchemaElementType prevElemType = (SchemaElementType)prevType;
				prevElemType.plain = false;
				if (!prevElemType.aliased) // restore the non-aliased name mapping
					elementsByName.put(name, prevType);
			}
			nameIndex.put(name.qualifiedName, type);
		}
		// Resolution runs only after every name is indexed, so a type may refer to types that come
		// later in the array.
		for (int i = elemArray.length; --i >= 0;)
			elemArray[i].resolve(this, nameIndex);
		
		Vector rootTypes = new Vector();
		if (defaultElementName != null) {
			// defaultDocumentElement lists names separated by '|', for example "book|article";
			// unknown names and container types are skipped.
			Vector names = Messages.splitList(defaultElementName, '|');
			for (int i = 0; i < names.size(); i++) {
				QName name = resolveQName(QName.EMPTY, (String)names.get(i));
				SchemaElementType type = (SchemaElementType)elementsByName.get(name);
				if (type != null && !type.isContainer())
					rootTypes.add(type);
			}
		}
		// Without usable configured names, every type that is not in scope, aliased, a group or
		// builtin becomes a root candidate.
		if (rootTypes.isEmpty()) {
			for (int i = elemArray.length; --i >= 0;) {
				SchemaElementType type = elemArray[i];
				if (!type.inScope && !type.aliased && !type.group && !type.builtin)
					rootTypes.add(type);
			}
		}
		if (!rootTypes.isEmpty()) {
			// Root candidates become allowed children of #DOCUMENT; the first becomes the default
			// root only if defaultRootElement did not already pick Document or Documents.
			HashMap rootDecl = documentType.getChildren();
			for (int i = 0; i < rootTypes.size(); i++) {
				SchemaElementType type = (SchemaElementType) rootTypes.get(i);
				rootDecl.put(type.getQName(), type.getDeclaration());
			}
			if (defaultRootType == null)
				defaultRootType = (SchemaElementType)rootTypes.firstElement();
		}
	}
	
	private void initPseudoTypes(DSMConfig config) {
		Settings settings = config.getOptions();
		
		anyName = new QName("<ANY>");
		dsmRoot = config.getRootType();
		
		anySpec = new XmlAttribute(dsmRoot);
		
		// Each pseudo-element has its own pseudo-elements.X switch, whose default is the value of
		// pseudo-elements.all.
		boolean allPseudo = ArrayUtil.toBoolean(settings.getProperty("pseudo-elements.all"), false);
		
		if (ArrayUtil.toBoolean(settings.getProperty("pseudo-elements.TEXT"), allPseudo)) {
			textType = new SchemaElementType("#TEXT", Node.TEXT_NODE, 2) {
				XmlElement parseNode(XmlDocumentModel docModel, Node node) throws DSMException {
					XmlElement textElem = null;
					try {
						String str = ((Text)node).getData();
						// Null or empty text yields no element, so the caller gets null for a
						// blank text node.
						if (str != null && str.length() > 0) {
							textElem = new XmlElement(docModel, this, node);
							textElem.setValue(str);
						}
					} catch (DOMException e) {
						throw new DSMException(e.toString());
					}
					return textElem;
				}
			};
			registerType(textType);
		}
		
		if (ArrayUtil.toBoolean(settings.getProperty("pseudo-elements.CDATA"), allPseudo)) {
			cdataType = new SchemaElementType("#CDATA", Node.CDATA_SECTION_NODE, 2) {
				XmlElement parseNode(XmlDocumentModel docModel, Node node) throws DSMException {
					try {
						XmlElement cdataElem = new XmlElement(docModel, this, node);
						cdataElem.setValue(((CDATASection)node).getData());
						return cdataElem;
					} catch (DOMException e) {
						throw new DSMException(e.toString());
					}
				}
			};
			registerType(cdataType);
		}
		
		if (ArrayUtil.toBoolean(settings.getProperty("pseudo-elements.COMMENT"), allPseudo)) {
			commentType = new SchemaElementType("#COMMENT", Node.COMMENT_NODE, 2) {
				XmlElement parseNode(XmlDocumentModel docModel, Node node) throws DSMException {
					try {
						XmlElement commentElem = new XmlElement(docModel, this, node);
						commentElem.setValue(((Comment)node).getData());
						return commentElem;
					} catch (DOMException e) {
						throw new DSMException(e.toString());
					}
				}
			};
			registerType(commentType);
		}
		
		if (ArrayUtil.toBoolean(settings.getProperty("pseudo-elements.PI"), allPseudo)) { 
			piType = new SchemaElementType("#PI", Node.PROCESSING_INSTRUCTION_NODE, 2) {
				XmlElement parseNode(XmlDocumentModel docModel, Node node) throws DSMException {
					try {
						ProcessingInstruction pi = (ProcessingInstruction)node;
						XmlElement piElem = new XmlElement(docModel, this, node);
						piElem.setValue(pi.getData());
						// The PI target is exposed as the "target" attribute declared right after
						// this type.
						piElem.setAttribute("target", (Object)pi.getTarget());
						return piElem;
					} catch (DOMException e) {
						throw new DSMException(e.toString());
					}
				}
			};
			piType.addAttribute(new XmlNamedValue("target", 2));
			registerType(piType);
		}
		
		if (ArrayUtil.toBoolean(settings.getProperty("pseudo-elements.DOCTYPE"), allPseudo)) {
			doctypeType = new SchemaElementType("#DOCTYPE", Node.DOCUMENT_TYPE_NODE, 1) {
				XmlElement parseNode(XmlDocumentModel docModel, Node node) throws DSMException {
					DocumentType dt = (DocumentType)node;
					XmlElement dtElem = new XmlElement(docModel, this, node);
					dtElem.setAttribute("name", (Object)dt.getName());
					dtElem.setAttribute("publicId", (Object)dt.getPublicId());
					dtElem.setAttribute("systemId", (Object)dt.getSystemId());
					// The internal subset is tidied for display; for example "<!--  x
					// --><!ELEMENT a ANY>" becomes "<!-- x -->" and "<!ELEMENT a ANY>" on the next
					// line.
					String internalSubset = dt.getInternalSubset();
					if (internalSubset != null) {
						internalSubset = internalSubset.trim();
						internalSubset = Messages.replace(internalSubset, "<!--  ", "<!-- ");
						internalSubset = Messages.replace(internalSubset, "  -->", " -->");
						internalSubset = Messages.replace(internalSubset, "--><!", "-->\n<!");
						dtElem.setAttribute("internalSubset", (Object)internalSubset);
					}
					return dtElem;
				}
			};
			doctypeType.addAttribute(new XmlNamedValue("name", 2));
			doctypeType.addAttribute(new XmlNamedValue("publicId", 2));
			doctypeType.addAttribute(new XmlNamedValue("systemId", 2));
			doctypeType.addAttribute(new XmlNamedValue("internalSubset", 2));
			registerType(doctypeType);
		}
		
		// Namespace awareness forces #NAMESPACE even when its switch is off; it has no DOM node
		// type and is not passed to registerType.
		if (namespaceAware || ArrayUtil.toBoolean(settings.getProperty("pseudo-elements.NAMESPACE"), allPseudo)) { 
			namespaceType = new SchemaElementType("#NAMESPACE");
			namespaceType.addAttribute(new XmlNamedValue("prefix", 2));
			namespaceType.addAttribute(new XmlNamedValue("namespaceURI", 2));
			namespaceType.addAttribute(new XmlNamedValue("elementId", 11));
			namespaceType.addAttribute(new XmlNamedValue("original", 5));
		}
		
		documentType = new SchemaElementType("#DOCUMENT", Node.DOCUMENT_NODE, 1);
		documentType.addAttribute(new XmlNamedValue("xmlName", 2));
		documentType.addAttribute(new XmlNamedValue("xmlURI", 2));
		documentType.addAttribute(new XmlNamedValue("xmlDecl", 2));
		if (namespaceType != null) {
			// The "namespaces" attribute of #DOCUMENT takes its entries from the #NAMESPACE type.
			XmlNamedValue namespaces = new XmlNamedValue("namespaces", 11);
			namespaces.addFlag(1); 
			namespaces.setCatalog(namespaceType);
			documentType.addAttribute(namespaces);
		}
		// A document may hold any element via anySpec, plus enabled comment, PI and DOCTYPE
		// pseudo-elements.
		HashMap rootChild = documentType.getChildren();
		rootChild.put(anyName, anySpec); 
		if (commentType != null)
			rootChild.put(commentType.getQName(), commentType.getDeclaration());
		
		if (piType != null)
			rootChild.put(piType.getQName(), piType.getDeclaration());					
		
		if (doctypeType != null)
			rootChild.put(doctypeType.getQName(), doctypeType.getDeclaration());
		documentType.setChildren(rootChild);
		registerType(documentType);
		
		// #DOCUMENTS is also built when defaultRootElement is "Documents", so initialize can
		// always select it as the default root in that case.
		if (ArrayUtil.toBoolean(settings.getProperty("pseudo-elements.DOCUMENTS"), allPseudo) 
				|| "Documents".equalsIgnoreCase(settings.getProperty("defaultRootElement"))) {
			documentsType = new SchemaElementType("#DOCUMENTS");
			rootChild = documentsType.getChildren();
			rootChild.put(documentType.getQName(), documentType.getDeclaration());
			documentsType.setChildren(rootChild);
		}
		
		// #CUSTOM is always built and reports itself read-only.
		customType = new SchemaElementType("#CUSTOM") {
			public boolean isReadOnly() {
				return true;
			}
		};
		customType.setType(13);
		
		URL url = getClass().getResource("/com/syrenix/xml/resources/dsm.properties");
		// A missing resource or a failed read leaves the configuration's properties unchanged.
		if (url != null) {
			try {
				config.loadProperties(url);
			} catch (IOException e) {
				// ignore
			}
		}
	}
	
	private void registerType(SchemaElementType type) {
		// Example: a type code of 20 with the initial length 16 grows the array to 21 entries
		// before storing.
		int typeId = type.typeCode;
		if (typesById.length <= typeId)
			typesById = ArrayUtil.copyOf(typesById, typeId + 1);
		typesById[typeId] = type;
	}
	
	/**
	 * Keys are the "#NAME" strings; #CUSTOM is always added, the others only when enabled.
	 */
	void putPseudoTypes(HashMap map) {
		if (textType != null)
			map.put("#TEXT", textType);
		if (cdataType != null)
			map.put("#CDATA", cdataType);
		if (commentType != null)
			map.put("#COMMENT", commentType);
		if (piType != null)
			map.put("#PI", piType);
		if (doctypeType != null)
			map.put("#DOCTYPE", doctypeType);
		if (namespaceType != null)
			map.put("#NAMESPACE", namespaceType);
		if (documentType != null)
			map.put("#DOCUMENT", documentType);
		if (documentsType != null)
			map.put("#DOCUMENTS", documentsType);
		map.put("#CUSTOM", customType);
	}
	
	void putAnySpec(HashMap map) {
		map.put(anyName, anySpec); 
	}
	
	void putTextTypes(HashMap map) {
		if (textType != null)
			map.put(textType.getQName(), textType.getDeclaration());
		if (cdataType != null)
			map.put(cdataType.getQName(), cdataType.getDeclaration());
	}
	
	void putCommentType(HashMap map) {
		if (commentType != null)
			map.put(commentType.getQName(), commentType.getDeclaration());
	}
	
	void putPiType(HashMap map) {
		if (piType != null)
			map.put(piType.getQName(), piType.getDeclaration());
	} 
	
	void putNamespaceType(HashMap map) {
		if (namespaceType != null)
			map.put(namespaceType.getQName(), namespaceType.getDeclaration());
	}
	
	public void initialize(DSMConfig config) throws DSMException {
		// The configuration's provider is cast to DocumentEngine, so initialize requires that
		// provider type.
		DocumentEngine engine = (DocumentEngine)config.getProvider();
		
		// A catalog passed to the package constructor is kept; otherwise one is created and
		// registered with the engine's data source.
		if (catalogSupport == null) {
			catalogSupport = new XmlCatalogSupport(engine);
			engine.getDataSource().register(catalogSupport, getClass());
		}
		engine.registerGenerator(getClass(), this);
		
		dsmTitle = config.getTitle();		
		Settings options = config.getOptions();
		URL optionsLoc = config.getLocation();
		
		// loadNamespaces must run first because namespaceAware decides whether #NAMESPACE exists,
		// and initPseudoTypes must precede the root choice because it builds documentsType.
		loadNamespaces(options);
		
		initPseudoTypes(config);
		
		String defRootElem = options.getProperty("defaultRootElement");
		// Matching is case-insensitive; any other value leaves the choice to registerElementTypes.
		if ("Documents".equalsIgnoreCase(defRootElem))
			defaultRootType = documentsType;
		else if ("Document".equalsIgnoreCase(defRootElem))
			defaultRootType = documentType;
		else
			defaultRootType = null;
		
		defaultElementName = options.getProperty("defaultDocumentElement");
		
    	String dtdFile = Messages.nullIfEmpty(options.getProperty("dtd.file"));
    	try {
    		URL url = FileUtils.resolveResource(optionsLoc, dtdFile, getClass(), true);
    		dtdUrl = (url != null) ? url.toString() : null;
    	} catch (IOException e) {
    		throw new DSMException(e.getMessage());
	    }
		
		// XSD files take precedence over a DTD; with neither, only the pseudo-types are registered
		// as element types.
		if (!loadXsdFiles(options, optionsLoc)) {
			if (dtdUrl != null)
				loadDtd(options);
			else {
				HashMap rootTypes = new HashMap();
				putPseudoTypes(rootTypes);
				registerElementTypes((SchemaElementType[])rootTypes.values().toArray(
						new SchemaElementType[rootTypes.size()]));
			}
		} 
		
		String imgProviderClass = Messages.nullIfEmpty(options.getProperty("imageProvider.class"));
		if (imgProviderClass != null)
			loadImageProvider(engine, imgProviderClass, options.subset("imageProvider"));
	}
		
	private boolean loadXsdFiles(Settings options, URL optionsLoc) throws DSMException {
		Vector uris = resolveUrls(optionsLoc, options.getProperty("xsd.files"));
		// Returning false when xsd.files is empty lets initialize fall back to the DTD or the
		// pseudo-types.
		if (uris == null)
			return false;
		
		Vector catalogs = resolveUrls(optionsLoc, options.getProperty("xsd.catalogs"));
		XMLCatalogResolver catalogResolver = catalogSupport.buildCatalogResolver(catalogs);
		
		// Either switch alone makes the schema loader import generated types.
		boolean importGenerated = 
				  ArrayUtil.toBoolean(options.getProperty("xsd.includeAbstractTypes"), false)
				|| ArrayUtil.toBoolean(options.getProperty("xsd.includeGlobalTypes"), false);
		XsdModelLoader modelLoader = new XsdModelLoader(this);
		modelLoader.loadSchemas(uris, catalogResolver, importGenerated);
		return true;
	}
	
	/**
	 * Splits a ';' list such as "a.xsd;b.xsd" and resolves each entry against the options
	 * location; entries that resolve to null stay as written, and an empty property yields null.
	 */
	private Vector resolveUrls(URL optionsLoc, String prop) throws DSMException {
		String patterns;
		if ((patterns = Messages.nullIfEmpty(prop)) == null)
			return null;
		Vector uriPatterns = Messages.splitList(patterns, ';');
		if (uriPatterns.isEmpty())
			return null;
		try {
			for (int i = 0; i < uriPatterns.size(); i++) {
				URL url = FileUtils.resolveResource(
						optionsLoc, (String)uriPatterns.get(i), getClass(), true);
				if (url != null)
					uriPatterns.set(i, url.toString());
			}
		} catch (IOException e) {
			throw new DSMException(e.getMessage());
	    }
		return uriPatterns.isEmpty() ? null : uriPatterns;
	}
	
	private boolean loadDtd(Settings options) throws DSMException {
    	dtdPublicId = Messages.nullIfEmpty(options.getProperty("dtd.publicID"));
    	dtdSystemId = Messages.nullIfEmpty(options.getProperty("dtd.systemID"));
		// Input errors and SAX errors are both reported with the DTD URL; a SAX error also passes
		// on its wrapped exception.
		try {
			DtdReader dtdReader = new DtdReader(this);
			dtdReader.readDtd(dtdUrl);
			return true;
		} catch(IOException e) {
			String msg = Messages.format("Cannot load DTD file '%1%'\n%2%", dtdUrl, e.toString());
			throw new DSMException(msg);
		} catch (SAXException e) {
			String msg = Messages.format("Cannot load DTD file '%1%'\n%2%", dtdUrl, e.toString());
			throw new DSMException(msg, e.getException());
		}		
	}
	
	public String getRootName() {
		return defaultRootType != null ? defaultRootType.getTypeName() : null;
	}
	
	public DSMElementType[] getElementTypes() {
		return elementTypes;
	}
	
	public boolean isStrict() {
		return true;
	}

	public Class[] getJavaClasses(Class currentDsm) {
		return new Class[] {
				currentDsm,
				XmlDocumentSet.CLASS
		};
	}
	
	public DSM createDsm(Object[] src, ProgressIndicator progr) throws DSMException {
		// No sources yields no structure at all rather than an empty document set.
		if (src.length == 0)
			return null;
		
		XmlDocumentSet ds = new XmlDocumentSet(this, progr);
		// Unless the default root is #DOCUMENTS, loading stops after the first document, including
		// the first file matched by a wildcard.
		boolean singleDoc = (documentsType == null || defaultRootType != documentsType);  
		for (int i = 0; i < src.length; i++) {
			String str = (String)src[i];
			// Wildcard sources load every matched file; a pattern matching nothing just moves on
			// to the next source.
			if (FileUtils.isWildcardPath(str)) {
				File[] files = FileUtils.globFiles(str);
				for (int j = 0; j < files.length; j++) {
					ds.loadDocument(files[j].getPath());
					if (singleDoc)
						return ds;
				}
			} else {				
				// Plain sources go through the catalog so system IDs can map to local files.
				ds.loadDocument(catalogSupport.resolveSystemId((String)src[i], null));
				if (singleDoc)
					return ds;
			}
		}
		return ds;
	}
	
	private void loadImageProvider(DocumentEngine engine, String providerClass, Settings options) throws DSMException {
		Class cls;
		try {
			// Loading, instantiating, casting and initializing each fail with their own
			// DSMException message.
			cls = engine.getClassLoader2().loadClass(providerClass);
		} catch(ClassNotFoundException e) {
			throw new DSMException(Messages.format("Cannot load Image Provider class:\nClass not found: %1%", providerClass));
		}
		
		Object providerObj = null;
		try {
			providerObj = cls.newInstance();
		} catch(Throwable t) {
			throw new DSMException(Messages.format("Cannot create an instance of Image Provider class:\n%1%", providerClass), t);
		} 
		
		try {
			imageProvider = (XmlFlexHandler)providerObj;
		} catch (ClassCastException e) {
			throw new DSMException(Messages.format("Invalid Image Provider class: %1%", providerClass));
		}		
		
		imageProvider.init(options, engine);
		
		// Runs after init so the provider can be dropped when the host reports no image format.
		updateImageFormat();
	}
	
	// drops the image provider when no image format is available for it
	void updateImageFormat() {
		if (imageProvider != null) {
			imageProviderIndex = catalogSupport.host.resolveEntryId(imageProvider);
			imageFormat = catalogSupport.host.getEntryStatus(imageProviderIndex);
			if (imageFormat < 0)
				imageProvider = null;
		}
	}	
	
	public DSMImageProvider getImageProvider() {
		return imageProvider;
	}
	
	public int getEntryStatus() {
		// Without a provider, these fall back to fixed values of 4 for the status and 0 for the
		// id.
		return (imageProvider != null) ? imageFormat : 4;
	}

	public int getEntryId() {
		return (imageProvider != null) ? imageProviderIndex : 0;
	}
	
	
	XmlParser getParser() throws DSMException {
		// The parser is built once and reused, but its catalog settings are reapplied on every
		// call.
		if (parser == null) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(namespaceAware);
				// Without a #CDATA type, coalescing folds CDATA sections into ordinary text nodes.
				factory.setCoalescing(cdataType == null); // no cdata - pure text
				factory.setValidating(false);
				
				parser = new XmlParser(factory);
			} catch (SAXException e) {
				String msg = 
					new StringBuffer()
						.append("Cannot initialize XML parser:\n")
						.append(e.toString())
						.toString();
				throw new DSMException(msg, e.getException());
			} catch (Throwable t) {
				throw new DSMException("Cannot initialize XML parser:", t);
			}
		}
		parser.setCatalog(dtdUrl, dtdPublicId, dtdSystemId, catalogSupport.getCatalogResolver());
		return parser;
	}
	
	public void run(Window parent, Template formatTemplate) {
		GeneratorWindow window = new GeneratorWindow(parent, catalogSupport.host, formatTemplate);
		window.display();
	}
	
	
	
	boolean isNamespaceAware() {
		return namespaceAware;
	}
	
	private void addNamespace(String prefix, String uri) {
		prefixToUri.put(prefix, uri);
		uriToPrefix.put(uri, prefix);
	}
	
	private void loadNamespaces(Settings options) {
		// The "ns" switch sets the initial awareness; any namespace entry with a URI turns it on.
		namespaceAware = ArrayUtil.toBoolean(options.getProperty("ns"), false);
		
		uriToPrefix = new HashMap();
		prefixToUri = new HashMap();
		
    	// The xml prefix is always bound to its standard namespace URI.
    	addNamespace("xml", "http://www.w3.org/XML/1998/namespace");
		
    	boolean defaultNsSet = false;
    	// Each namespace name reads keys ns.<name>.uri, ns.<name>.prefix and ns.<name>.default;
    	// entries without a URI are skipped.
    	for(Enumeration e = options.propertyNames("ns"); e.hasMoreElements(); ) {
    		String name = (String)e.nextElement();
    		String attPrefix = new StringBuffer().append("ns.").append(name).append('.').toString();
    		String uri = options.getProperty(new StringBuffer().append(attPrefix).append("uri").toString());
    		if (uri == null || uri.length() <= 0)
    			continue;
    		Vector prefixes = 
    			Messages.splitList(options.getProperty(new StringBuffer().append(attPrefix).append("prefix").toString()), ';');
    		// Adding prefixes backwards makes the first listed one canonical; for "a;b" bound to
    		// URI U, uriToPrefix maps U to "a".
    		for (int i = prefixes.size(); --i >= 0;)
    			addNamespace((String)prefixes.get(i), uri); 
    		// Only the first namespace flagged default gets the empty canonical prefix, which
    		// overrides its listed prefixes.
    		if (!defaultNsSet && ArrayUtil.toBoolean(options.getProperty(new StringBuffer().append(attPrefix).append("default").toString()), false)) {
    			uriToPrefix.put(uri, Messages.EMPTY);
    			defaultNsSet = true;
    		}
    		namespaceAware = true;
    	}
	}
	
	public String getNamespaceUri(String prefix) throws DSMException {
		String uri = (String)prefixToUri.get(prefix);
		if (uri == null) {
			String msg = Messages.format(
					"No namespace prefix '%1%' declared in configuration of '%2%' XML Type !", prefix, dsmTitle); 
			throw new DSMException(msg);
		}
		return uri;
	}
	
	public String getPrefix(String uri) {
		// Returns null for an unknown URI and an empty string for the default namespace.
		return (String)uriToPrefix.get(uri);
	}
	
	// throws DSMException when uri is not null and not defined in the config
	StringBuffer appendQualifiedName(StringBuffer sb, String uri, String localName) throws DSMException {
		String prefix = null;
		if (uri != null) {
			prefix = (String)uriToPrefix.get(uri);
			if (prefix == null) {
				String msg = Messages.format("No namespace URI '%1%' declared in the configuration of '%2%' XML Type !", uri, dsmTitle);
				throw new DSMException(msg);
			}
		}
		// A null URI or the default namespace yields the bare local name; URI U with prefix "a"
		// and local name "x" appends "a:x".
		if (prefix != null && prefix.length() > 0)
			sb.append(prefix).append(':');
		return sb.append(localName);
	}
	
	QName createQName(String uri, String localName) throws DSMException {
		return setQName(new QName(), uri, localName);  
	}
	
	QName parseQName(String qName) {
		return resolveQName(new QName(), qName);  
	}
	
	QName setQName(QName name, String uri, String localName) throws DSMException {
		// Unlike setQNameWithPrefix, an unconfigured URI is an error here.
		String prefix = null;
		if (uri != null) {
			prefix = (String)uriToPrefix.get(uri);
			if (prefix == null) {
				String msg = Messages.format("No namespace URI '%1%' declared in the configuration of '%2%' XML Type !", uri, dsmTitle);
				throw new DSMException(msg);
			}
		}
		name.setParts(uri, localName, prefix);
		return name;
	}
	
	QName setQNameWithPrefix(QName name, String uri, String localName, String prefix) {
		// A configured URI overrides the given prefix; with no URI, the prefix is looked up,
		// leaving the URI null if it is unknown.
		if (uri != null) {
			String tmp = (String)uriToPrefix.get(uri);
			if (tmp != null)
				prefix = tmp;
		} else if (prefix != null) {
			uri = (String)prefixToUri.get(prefix);
		}
		name.setParts(uri, localName, prefix);
		return name;
	}
	
	QName resolveQName(QName name, String qualifiedName) {
		int semiPos;
		// With namespaces on, "b:x" where b and a both map to U gives URI U, local "x" and
		// canonical prefix "a"; an unknown prefix keeps it with a null URI, and a leading colon or
		// no colon makes the whole string the local name.
		if (namespaceAware && (semiPos = qualifiedName.indexOf(':')) > 0) {
			String prefix = qualifiedName.substring(0, semiPos);
			String local = qualifiedName.substring(semiPos + 1);
			String uri = (String)prefixToUri.get(prefix);
			if (uri != null)
				prefix = (String)uriToPrefix.get(uri);
			name.setParts(uri, local, prefix);
		} else
			name.setParts(null, qualifiedName, null);
		return name;
	}

	QName fillQNameFromNode(QName name, Node node) {
		if (name == null)
			name = new QName(); // else reuse it !
		if (namespaceAware) {
			// Nodes without a local name fall back to their plain node name.
			String local = node.getLocalName();
			if (local != null)
				name.setParts(node.getNamespaceURI(), local, node.getPrefix());
			else
				name.setParts(null, node.getNodeName(), null);
		} else 
			name.setParts(null, node.getNodeName(), null);
		return name; 
	}
	
	SchemaElementType findElementType(Element elem) {
		QName name = fillQNameFromNode(QName.EMPTY, elem);
		
		SchemaElementType type = (SchemaElementType)elementsByName.get(name);
		if (type != null) {
			// Non-plain names are resolved through the parent's child declaration, recursing up
			// the ancestors; a declaration found there wins outright.
			if (!type.plain) { 
				Node parent = elem.getParentNode();
				if (parent.getNodeType() == Node.ELEMENT_NODE) {
					SchemaElementType parentType = findElementType((Element)parent);
					if (parentType != null) {
						XmlAttribute childSpec = parentType.findChildElement(type.getQName());
						if (childSpec != null) {
							type = childSpec.getDSMElementTypeOrNull();
							return type;
						}
					}
				}
				// With no matching parent declaration, an aliased type yields null while a
				// non-aliased one is returned as found.
				if (type.aliased)
					type = null; // aliased names are used only from the right parent
			}
		}
		return type;
	}
	

	public Class getClassForType(int type) {
		// Code 12 is paired with the QName class in both directions; all other codes and classes
		// go to the base type.
		if (type == 12)
			return QName.qNameClass;
		else
			return super.getClassForType(type);
	}
	
	public int getTypeForClass(Class cls) {
		if (cls == QName.qNameClass)
			return 12;
		else
			return super.getTypeForClass(cls);
	}

}
