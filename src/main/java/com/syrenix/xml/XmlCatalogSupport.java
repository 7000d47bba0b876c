/*
 * Registers the XML query functions and element, attribute and type properties with the host's
 * function registry, and registers itself as the data source provider for "xmltype" configuration
 * files. Catalog names from a configuration are opened by openCatalogSource, turned into a Xerces
 * XMLCatalogResolver by buildCatalogResolver and stored by setCatalogs; resolveSystemId then tries
 * that resolver before falling back to plain URI resolution against a base URL. Resolvers are
 * cached per distinct set of catalog sources, so reconfiguring with the same catalogs reuses one
 * resolver. The static index of XML Schema builtin type names is built by the constructor, so the
 * static XSD checks at the end need at least one instance to have been created first.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.dsm.DSMTypeProvider;
import com.syrenix.api.dsm.DataSource;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.util.CompoundHashKey;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.ObjectIntMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.apache.xerces.util.XMLCatalogResolver;

/**
 * Provider of the XML DSM type: registers the FlexQuery functions and
 * properties and resolves system ids through Xerces XML catalogs.
 */
public class XmlCatalogSupport implements DSMTypeProvider {

  /**
   * Engine this provider serves; it supplies the function registry, the data source, the default
   * catalog file, the configuration keys and the formatter used for warnings.
   */
  DocumentEngine host;
  /**
   * Resolver cache, keyed by a source's string form when there is one catalog, or by a
   * CompoundHashKey over all source strings when there are several.
   */
  private HashMap resolverCache = new HashMap();
  /**
   * Resolver for the current catalogs; null when none are configured, in which case system ids are
   * only resolved against the base URL.
   */
  private XMLCatalogResolver catalogResolver = null;
  /**
   * Static and shared by all instances: maps each builtin XML Schema type name to its position in
   * XmlConstants.BUILTIN_TYPE_NAMES.
   */
  private static ObjectIntMap schemaTypeIndex = null;

  /**
   * Functions are registered and the type index is built before the provider is registered with
   * the data source.
   */
  XmlCatalogSupport(DocumentEngine host) {
    this.host = host;
    registerQueries(host.getFunctionRegistry());
    initSchemaTypes();
    host.getDataSource().registerProvider("xmltype", "XML Type Configuration Files (*.xmltype)", this);
  }

  /**
   * Registers the DSM property getters, then each XML function class, then any further definitions
   * read from a classpath resource.
   */
  private void registerQueries(com.syrenix.api.flexquery.FunctionRegistry registry) {
    registerDsmQueries(registry);
    com.syrenix.xml.functions.GetXMLDocument.register(registry);
    com.syrenix.xml.functions.LoadXMLDocumentFunction.register(registry);
    com.syrenix.xml.functions.FindXMLDocument.register(registry);
    com.syrenix.xml.functions.MarkXMLDocument.register(registry);
    com.syrenix.xml.functions.FindXMLElementByIdFunction.register(registry);
    com.syrenix.xml.functions.CreateStubElement.register(registry);
    com.syrenix.xml.functions.HasXMLAttribute.register(registry);
    com.syrenix.xml.functions.GetXMLAttributeFunction.register(registry);
    com.syrenix.xml.functions.SetXMLAttributeFunction.register(registry);

    com.syrenix.xml.functions.RemoveXMLAttribute.register(registry);
    com.syrenix.xml.functions.QNameFunction.register(registry);
    com.syrenix.xml.functions.ConstructQName.register(registry);
    com.syrenix.xml.functions.AdaptQName.register(registry);
    com.syrenix.xml.functions.ToQName.register(registry);
    com.syrenix.xml.functions.GetQNameVar.register(registry);
    com.syrenix.xml.functions.GetAttrQNameValue.register(registry);
    com.syrenix.xml.functions.GetAttrQNameValues.register(registry);
    com.syrenix.xml.functions.XMLNameFunction.register(registry);

    com.syrenix.xml.functions.FindNSByPrefixFunction.register(registry);
    com.syrenix.xml.functions.FindPrefixByNSFunction.register(registry);
    com.syrenix.xml.functions.AdoptNSBinding.register(registry);
    com.syrenix.xml.functions.BelongsToNS.register(registry);
    com.syrenix.xml.functions.TestDefaultNSFunction.register(registry);
    com.syrenix.xml.functions.GetNamespaceURI.register(registry);
    com.syrenix.xml.functions.IsXSPredefinedType.register(registry);
    com.syrenix.xml.functions.ResolveURI.register(registry);

    // The properties resource is optional: if it is absent, or reading it raises an IOException,
    // only the programmatic registrations above take effect.
    URL resource = XmlDocumentSet.CLASS.getResource("/com/syrenix/xml/resources/flexquery.properties");
    if (resource != null) {
      try {
        registry.loadDefinitions(resource, XmlDocumentSet.CLASS);
      }
      catch (IOException e) {
      }
    }
  }

  /**
   * Static, so the same DSM properties can be registered on a registry without building a provider
   * instance.
   */
  static void registerDsmQueries(com.syrenix.api.flexquery.FunctionRegistry registry) {
    QName.defineProperties(registry);

    registry.register(XmlConstants.INSTANCE_SCOPE, DSMElement.CLASS, new com.syrenix.api.flexquery.PropertyDescriptor[] {
        new com.syrenix.api.flexquery.PropertyDescriptor("qName", QName.qNameClass, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              // Every element getter casts the target to DSMElementSource, so these properties
              // only work on elements of the XML DSM.
              DSMElementSource state = (DSMElementSource)target;
              return state.getQName();
            }
        }),
        new com.syrenix.api.flexquery.PropertyDescriptor("namespaceURI", com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              DSMElementSource state = (DSMElementSource)target;
              return state.getQName().getNamespaceURI();
            }
        }),
        new com.syrenix.api.flexquery.PropertyDescriptor("localName", com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              DSMElementSource state = (DSMElementSource)target;
              return state.getQName().getLocalName();
            }
        }),
        new com.syrenix.api.flexquery.PropertyDescriptor("pseudoElement", com.syrenix.api.flexquery.FlexQueryTypes.BOOLEAN_CLASS, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              DSMElementSource state = (DSMElementSource)target;
              return state.isPseudoElement();
            }
        }),
        new com.syrenix.api.flexquery.PropertyDescriptor("rawValue", com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              DSMElementSource state = (DSMElementSource)target;
              return state.getRawValue();
            }
        }),
        new com.syrenix.api.flexquery.PropertyDescriptor("defaultNS", com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              DSMElementSource state = (DSMElementSource)target;
              return state.getDefaultNS();
            }
        }),
    });
    registry.register(XmlConstants.INSTANCE_SCOPE, GOMElement.CLASS, new com.syrenix.api.flexquery.PropertyDescriptor[] {
        new com.syrenix.api.flexquery.PropertyDescriptor("qName", QName.qNameClass, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              GOMElement state = (GOMElement)target;
              // GOM elements are unwrapped to their DSM element, which must likewise be a
              // DSMElementSource.
              return ((DSMElementSource)state.getDSMElement()).getQName();
            }
        }),
        new com.syrenix.api.flexquery.PropertyDescriptor("localName", com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              GOMElement state = (GOMElement)target;
              return ((DSMElementSource)state.getDSMElement()).getQName().getLocalName();
            }
        }),
        new com.syrenix.api.flexquery.PropertyDescriptor("pseudoElement", com.syrenix.api.flexquery.FlexQueryTypes.BOOLEAN_CLASS, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              GOMElement state = (GOMElement)target;
              return ((DSMElementSource)state.getDSMElement()).isPseudoElement();
            }
        }),
    });

    registry.register(XmlConstants.INSTANCE_SCOPE, DSMAttr.CLASS,new com.syrenix.api.flexquery.PropertyDescriptor[] {
        new com.syrenix.api.flexquery.PropertyDescriptor("qName", QName.qNameClass, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              // An XmlAttr is itself a QName and is returned as is; any other DSM attribute gets a
              // new QName built from its plain name.
              return target instanceof XmlAttr? (QName)target : new QName(((DSMAttr)target).getName());
            }
        }),
        new com.syrenix.api.flexquery.PropertyDescriptor("namespaceURI", com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              // Attributes that are not XmlAttr have no namespace, so the empty string is
              // returned.
              return target instanceof XmlAttr? ((QName)target).getNamespaceURI() : Messages.EMPTY;
            }
        }),
        new com.syrenix.api.flexquery.PropertyDescriptor("localName", com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              return target instanceof XmlAttr? ((QName)target).getLocalName() : ((DSMAttr)target).getName();
            }
        }),
        new com.syrenix.api.flexquery.PropertyDescriptor("rawValue", com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              // XML attributes give their raw text; others give their value's toString, or the
              // empty string when the value is null.
              if(target instanceof XmlAttr) return ((XmlAttr)target).getRawValue();
              Object value = ((DSMAttr)target).getValue();
              return value != null? value.toString() : Messages.EMPTY;
            }
        }),
    });
    registry.register(XmlConstants.INSTANCE_SCOPE, GOMAttribute.CLASS, new com.syrenix.api.flexquery.PropertyDescriptor[] {
        new com.syrenix.api.flexquery.PropertyDescriptor("qName", QName.qNameClass, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              GOMAttribute state = (GOMAttribute)target;
              DSMAttr attr = state.getDSMAttr();
              // Same rule as the DSMAttr qName property, applied to the DSM attribute behind the
              // GOM attribute.
              return attr instanceof XmlAttr? (QName)attr : new QName(attr.getName());
            }
        }),
        new com.syrenix.api.flexquery.PropertyDescriptor("rawValue", com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              GOMAttribute state = (GOMAttribute)target;
              DSMAttr attr = state.getDSMAttr();
              if(attr instanceof XmlAttr) return ((XmlAttr)attr).getRawValue();
              Object value = attr.getValue();
              return value != null? value.toString() : Messages.EMPTY;
            }
        }),
    });

    registry.register(XmlConstants.TYPE_SCOPE, DSMType.CLASS, new com.syrenix.api.flexquery.PropertyDescriptor[] {
        new com.syrenix.api.flexquery.PropertyDescriptor("imageProvider", DSMImageProvider.ELEMENT_CLASS_REF, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              // On a DSM type the image provider comes straight from the XmlDsmType, and a null
              // target yields null.
              return target != null? ((XmlDsmType)target).getImageProvider() : null;
            }
        }),
    });
    registry.register(XmlConstants.INSTANCE_SCOPE, DSM.CLASS, new com.syrenix.api.flexquery.PropertyDescriptor[] {
        new com.syrenix.api.flexquery.PropertyDescriptor("imageProvider", DSMImageProvider.ELEMENT_CLASS_REF, 3, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              // On a DSM instance the image provider is taken from the instance's DSM type.
              return target != null? ((DSM)target).getDsmType().getImageProvider() : null;
            }
        }),
    });
    registry.register(XmlConstants.TYPE_SCOPE, DSMImageProvider.ELEMENT_CLASS_REF, new com.syrenix.api.flexquery.PropertyDescriptor[] {
        new com.syrenix.api.flexquery.PropertyDescriptor("class", com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              return target != null? ((XmlFlexHandler)target).getClass().getName() : null;
            }
        }),
        new com.syrenix.api.flexquery.PropertyDescriptor("name", com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              return target != null? ((XmlFlexHandler)target).getProductName() : null;
            }
        }),
        new com.syrenix.api.flexquery.PropertyDescriptor("version", com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS, new com.syrenix.api.flexquery.PropertyGetter() { 
            public Object getValue(com.syrenix.api.flexquery.EvalContext context, Object target) throws com.syrenix.api.SyreNixException {
              return target != null? ((XmlFlexHandler)target).getVendorName() : null;
            }
        }),
    });
  }

  public DSMType createType() {
    return new XmlDsmType(this);
  }

  /**
   * Opens each named catalog, drops duplicate sources and returns a cached or newly built
   * resolver, or null when the list is null, empty or yields no source.
   */
  XMLCatalogResolver buildCatalogResolver(Vector catalogNames) throws DSMException {
    XMLCatalogResolver cr = null;
    if(catalogNames != null && !catalogNames.isEmpty()) {
      Vector resolvedCatPaths = new Vector();
      if (catalogNames != null) {
        for (int i = 0; i < catalogNames.size(); i++) {
          String catFile = (String) catalogNames.get(i);
          Object source;
          // The reserved name stands for the host's default catalog file; unlike an ordinary name,
          // an empty default is an error rather than being skipped.
          if (catFile.equalsIgnoreCase("urn:syrenix-com:xml:defaultcatalog")) {
            try {
              source = openCatalogSource(host.getDefaultCatalogFile());
            }
            catch (DSMException e) {
              throw new DSMException("Cannot open default XML catalog:", e);
            }
            if(source == null) throw new DSMException("No default XML catalog file specified!");
          }
          else {
            try {
              source = openCatalogSource(catFile);
            }
            catch (DSMException e) {
              throw new DSMException("Cannot open XML catalog:", e);
            }
            // An ordinary name that openCatalogSource rejects as empty is skipped silently.
            if(source == null) continue;
          }
          // Duplicates are detected with equals on the URL or File, so listing the same catalog
          // twice adds only one source; for example ["cat.xml", "", "cat.xml"] leaves n == 1.
          if(!resolvedCatPaths.contains(source))
            resolvedCatPaths.add(source);
        }
      }
      int n = resolvedCatPaths.size();
      switch(n) {
      case 0:
        break;
      case 1:
        {
          // With one source the key is its string form, a URL text or an absolute file path, which
          // is also the single catalog entry handed to Xerces.
          String key = resolvedCatPaths.firstElement().toString();
          cr = (XMLCatalogResolver)resolverCache.get(key);
          if(cr == null) {
            cr = new XMLCatalogResolver(new String[] { key });
            resolverCache.put(key, cr);
          }
        }
        break;
      default:
        // With several sources all their strings, in list order, become both the resolver's
        // catalog list and the parts of the cache key.
        String[] cats = new String[n];
        while(--n >= 0) cats[n] = resolvedCatPaths.get(n).toString();
        CompoundHashKey key = CompoundHashKey.createInstance(cats);
        cr = (XMLCatalogResolver)resolverCache.get(key);
        if(cr == null) {
          cr = new XMLCatalogResolver(cats);
          resolverCache.put(key, cr);
        }
      }
    }
    return cr;
  }

  /**
   * Turns a catalog name into a URL when it parses as one and can be opened, or into an existing
   * File when it is a file path; returns null when Messages.isNotEmpty rejects the name.
   */
  private Object openCatalogSource(String catFile) throws DSMException {
    Object source = null; 
    if(Messages.isNotEmpty(catFile)) {
      try {
        URL url = new URL(catFile);
        try {
          // The stream is opened and closed only to prove the URL is readable before it is
          // accepted.
          url.openStream().close();
          source = url;
        }
        catch (FileNotFoundException e) {
          throw new DSMException("File not found: " + catFile);
        }
        catch (IOException e) {
          throw new DSMException(Messages.format("\"%1%\"\n%2%", catFile, e.toString()));
        }
      }
      catch (MalformedURLException e) {
        // A name that is neither a URL nor a file path is an error; a file path is made absolute
        // and must exist.
        if (!FileUtils.isFilePath(catFile))
          throw new DSMException("Malformed URL on catalog file: " + catFile);
        String asPath = FileUtils.absolutePath(catFile);
        File file = new File(asPath);
        if (!file.exists())
          throw new DSMException("File does not exist: " + asPath);
        source = file;
      }
    }
    return source;
  }
  
  XMLCatalogResolver getCatalogResolver() {
    return catalogResolver;
  }

  /**
   * Replaces the current resolver; a null or empty list leaves no resolver, so later lookups use
   * only the base URL.
   */
  void setCatalogs(Vector catalogs) throws DSMException {
    catalogResolver = buildCatalogResolver(catalogs);
  }

  // Resolves a system id with the current catalogs, else against the base URL
  public String resolveSystemId(String systemId, String baseUrl) throws DSMException {
    // Uses whatever resolver the last setCatalogs call left in place.
    return resolveWithCatalog(catalogResolver, systemId, baseUrl);
  }

  /**
   * Static so callers holding their own resolver can use the same lookup order without a provider
   * instance.
   */
  static String resolveWithCatalog(XMLCatalogResolver catalogResolver, String systemId, String baseUrl) throws DSMException {
    String id = null;
    if(catalogResolver != null) {
      try {
        // The system identifier mapping is tried first and the URI mapping only when it yields
        // null; the first non-null result is returned unchanged.
        id = catalogResolver.resolveSystem(systemId);
        if(id == null) id = catalogResolver.resolveURI(systemId);
        if(id != null) return id;
      }
      catch (IOException e) {
        // Catalog access failures surface as DSMException carrying the IOException text.
        throw new DSMException(Messages.format("Error when accessing XML Catalog:\n%1%", e.toString()));
      }
    }
    // Without a resolver, or when neither mapping matches, the id is resolved against baseUrl by
    // FileUtils and percent escapes in the result are decoded.
    return FileUtils.decodePercent(FileUtils.resolveUri(systemId, baseUrl).toString());
  }
  
  /**
   * Builds one provider for the host, loads the configuration for each host key through it, then
   * registers it with a null name and description.
   */
  static void installResolver(DocumentEngine host) {
    DataSource dataSource = host.getDataSource();
    XmlCatalogSupport resolver = new XmlCatalogSupport(host);
    for (Enumeration dataKeys = host.getKeys(); dataKeys.hasMoreElements();) {
      try {
        String key = (String)dataKeys.nextElement();
        dataSource.loadConfig(key, resolver);
      }
      catch (IOException e) {
        // A key whose configuration cannot be read is logged as a warning and the loop goes on to
        // the next key.
        host.getFormatter().logWarningMessage(e.getMessage());
      }
    }
    dataSource.registerProvider(null, null, resolver);
  }
  
  ////////////  XML Schema-specific support  //////////////////  
  private static void initSchemaTypes() {
    // Built only once; later constructor calls find the index already set and skip this.
    if(schemaTypeIndex == null) {
      schemaTypeIndex = new ObjectIntMap(XmlConstants.BUILTIN_TYPE_NAMES.length);
      for(int i = XmlConstants.BUILTIN_TYPE_NAMES.length; --i  >= 0; )
        schemaTypeIndex.put(XmlConstants.BUILTIN_TYPE_NAMES[i], i);
    }
  }

  /**
   * Returns the builtin index only for names in the XML Schema namespace and -1 for any other
   * namespace, including null.
   */
  static int schemaTypeId(String namespaceURI, String typeName) {
    return "http://www.w3.org/2001/XMLSchema".equals(namespaceURI)? schemaTypeIndex.get(typeName) : -1;
  }

  /**
   * True only for the XML Schema namespace together with a name present in the builtin index.
   */
  static boolean isXsdType(String namespaceURI, String typeName) {
    return "http://www.w3.org/2001/XMLSchema".equals(namespaceURI)
      && schemaTypeIndex.containsKey(typeName)
    ;
  }

  /**
   * Null-safe: a null qName gives FALSE; for example xs:string gives TRUE and a string name in
   * another namespace gives FALSE.
   */
  public static Boolean isXsdTypeName(QName qName) {
    return qName != null && "http://www.w3.org/2001/XMLSchema".equals(qName.namespaceURI)
      && schemaTypeIndex.containsKey(qName.localName)
      ? Boolean.TRUE
      : Boolean.FALSE;
  }

  /**
   * TRUE only when the namespace is XML Schema, the local name equals typeName and typeName is a
   * builtin; xs:string checked against "string" gives TRUE, against "int" gives FALSE, and a null
   * qName gives FALSE.
   */
  public static Boolean isXsdNamed(QName qName, String typeName) {
    return qName == null || !"http://www.w3.org/2001/XMLSchema".equals(qName.namespaceURI)
      || !typeName.equals(qName.localName)
      || !schemaTypeIndex.containsKey(typeName)
      ? Boolean.FALSE
      : Boolean.TRUE;
  }
}
