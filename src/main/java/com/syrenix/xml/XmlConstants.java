/*
 * Gathers the string keys, names, parallel lookup tables and message formats shared by the XML
 * support. As interface fields they are implicitly public, static and final. Two pairs of arrays
 * are read by position: each type name's code sits at the same index in the matching codes array,
 * and those codes select the cases of SchemaType.createValidator. Message strings use numbered
 * placeholders such as %1% and %2%, filled in argument order by the Messages helpers.
 */
package com.syrenix.xml;

import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.template.TemplateParamContext;

/**
 * Common constants used by the XML Document support.
 */
public interface XmlConstants
{
	// =====================================================================================
	// =====================================================================================
	
	// XML namespace
	
	String XML_PREFIX = "xml";
	/**
	 * The Namespaces in XML rules bind the xml prefix to this URI without any declaration, and the
	 * xmlns prefix marks namespace declarations themselves.
	 */
	String XML_NAMESPACE_URI = "http://www.w3.org/XML/1998/namespace";
	String XML_LOCAL_NAME = "xml";
	String XMLNS_PREFIX = "xmlns";

	// =====================================================================================
	// =====================================================================================
	
	// Configuration settings

	int DEFAULT_TYPE_CODE = 5;
	/**
	 * CatalogDialog compares stored entries to this URN ignoring case, shows the engine's default
	 * catalog in its place and writes the URN back for that row on OK.
	 */
	String DEFAULT_CATALOG_URN = "urn:syrenix-com:xml:defaultcatalog";	// Marks default catalog
	
	// DTD options
	
	String DTD_FILE_PROPERTY = "dtd.file";
	String DTD_PUBLIC_ID_PROPERTY = "dtd.publicID";
	String DTD_SYSTEM_ID_PROPERTY = "dtd.systemID";
	
	// XSD options
	
	String XSD_FILES_PROPERTY = "xsd.files";
	String XSD_CATALOGS_PROPERTY = "xsd.catalogs";
	String XSD_INCLUDE_ABSTRACT_TYPES_PROPERTY = "xsd.includeAbstractTypes";
	String XSD_INCLUDE_GLOBAL_TYPES_PROPERTY = "xsd.includeGlobalTypes";
	
	// Option keys
	
	String NS_KEY = "ns";
	String PREFIX_KEY = "prefix";
	String URI_KEY = "uri";
	String DEFAULT_KEY = "default";
	String PSEUDO_ALL_KEY = "pseudo-elements.all";
	String PSEUDO_TEXT_KEY = "pseudo-elements.TEXT";
	String PSEUDO_CDATA_KEY = "pseudo-elements.CDATA";
	String PSEUDO_COMMENT_KEY = "pseudo-elements.COMMENT";
	String PSEUDO_PI_KEY = "pseudo-elements.PI";
	String PSEUDO_DOCTYPE_KEY = "pseudo-elements.DOCTYPE";
	String PSEUDO_NAMESPACE_KEY = "pseudo-elements.NAMESPACE";
	String PSEUDO_DOCUMENT_KEY = "pseudo-elements.DOCUMENT";
	String PSEUDO_DOCUMENTS_KEY = "pseudo-elements.DOCUMENTS";
	String DEFAULT_ROOT_ELEMENT_KEY = "defaultRootElement";
	String DOCUMENT_NAME = "Document";
	String DOCUMENTS_NAME = "Documents";
	String DEFAULT_DOCUMENT_ELEMENT_KEY = "defaultDocumentElement";
	
	String IMAGE_PROVIDER_KEY = "imageProvider";
	
	// Property paths
	
	String FLEXQUERY_PROPERTIES_PATH =
				"/com/syrenix/xml/resources/flexquery.properties";

	String DSM_PROPERTIES_PATH =
				"/com/syrenix/xml/resources/dsm.properties";
				
	// Java Classes
	
	Class[] XML_FUNCTION_GROUP = new Class[]
	{
		XmlDocumentSet.CLASS,
		GOMContext.CLASS,
	};

	Class[] PARAM_CLASSES = new Class[]
	{
		XmlDocumentSet.CLASS,
		TemplateParamContext.CLASS,
	};

	// Property groups: the groups of FunctionRegistry.register under which the XML DSM registers
	// the properties of its objects (the objects of a loaded document, and the DSM type).

	Object[] INSTANCE_SCOPE = { "xml" };
	Object[] TYPE_SCOPE = { "xmlType" };

	// =====================================================================================
	// =====================================================================================

	// Xerces2 settings

	String SAX_PARSER_CLASS_NAME
		= "org.apache.xerces.parsers.SAXParser";
	
	// Standard SAX2 properties
	
	String DECLARATION_HANDLER_PROPERTY
		= "http://xml.org/sax/properties/declaration-handler";

	// Attribute type names (indices correspond to ATTRIBUTE_TYPE_CODES)

	String CDATA_TYPE = "CDATA";
	String ID_TYPE = "ID";
	String IDREF_TYPE = "IDREF";
	String IDREFS_TYPE = "IDREFS";
	String NMTOKEN_TYPE = "NMTOKEN";
	String NMTOKENS_TYPE = "NMTOKENS";
	String ENTITY_TYPE = "ENTITY";
	String ENTITIES_TYPE = "ENTITIES";
	/**
	 * #FIXED is a DTD default-value keyword rather than an attribute type, so it is not in
	 * ATTRIBUTE_TYPE_NAMES.
	 */
	String FIXED_DEFAULT = "#FIXED";

	/**
	 * ATTRIBUTE_TYPE_CODES below holds one code per entry, read at the same index. ID gives 10,
	 * and IDREF and IDREFS give 11, which createValidator maps to ElementRefConverter. The other
	 * five give 2, which hits no case there and falls back to a string converter. LIST_TYPE_NAMES
	 * then repeats the three types whose values are whitespace-separated token lists.
	 */
	String[] ATTRIBUTE_TYPE_NAMES = new String[]
	{
		CDATA_TYPE,
		ID_TYPE,
		IDREF_TYPE,
		IDREFS_TYPE,
		NMTOKEN_TYPE,
		NMTOKENS_TYPE,
		ENTITY_TYPE,
		ENTITIES_TYPE,
	};

	// Type codes corresponding to ATTRIBUTE_TYPE_NAMES
	
	int[] ATTRIBUTE_TYPE_CODES = new int[]
	{
		2,
		10,
		11,
		11,
		2,
		2,
		2,
		2,
	};
	
	// List type attributes
	
	String[] LIST_TYPE_NAMES = new String[]
	{
		IDREFS_TYPE,
		NMTOKENS_TYPE,
		ENTITIES_TYPE,
	};

	// Special element contents
	
	String EMPTY_CONTENT = "EMPTY";
	/**
	 * EMPTY and ANY are the DTD content keywords that take the place of a parenthesised content
	 * model.
	 */
	String ANY_CONTENT = "ANY";
	
	// Pseudo-elements
	
	String PCDATA_NAME = "#PCDATA";
	/**
	 * PCDATA_MODEL is the DTD content model of an element that holds only text.
	 */
	String PCDATA_MODEL = "(#PCDATA)";
	/**
	 * These pseudo-element names start with '#', which an XML name cannot, so they never clash
	 * with real element names.
	 */
	String TEXT_NAME = "#TEXT";
	String CDATA_NAME = "#CDATA";
	String COMMENT_NAME = "#COMMENT";
	String PI_NAME = "#PI";
	String DOCTYPE_NAME = "#DOCTYPE";
	String NAMESPACE_NAME = "#NAMESPACE";
	String DOCUMENT_NODE_NAME = "#DOCUMENT";
	String DOCUMENTS_NODE_NAME = "#DOCUMENTS";
	
	// Option keys
	
	String XML_NAME_KEY = "xmlName";
	String XML_URI_KEY = "xmlURI";
	String XML_DECL_KEY = "xmlDecl";
	String NAMESPACES_KEY = "namespaces";
	String TARGET_KEY = "target";
	String NAME_KEY = "name";
	String PUBLIC_ID_KEY = "publicId";
	String SYSTEM_ID_KEY = "systemId";
	String INTERNAL_SUBSET_KEY = "internalSubset";
	String PREFIX_ATTR_KEY = "prefix";
	String NAMESPACE_URI_KEY = "namespaceURI";
	String ELEMENT_ID_KEY = "elementId";
	String ORIGINAL_KEY = "original";

	// =====================================================================================
	// =====================================================================================
	
	// Some other settings

	// Name of the element in the stub document 
	
	String STUB_ROOT_ELEMENT = "__stub_root_element__";

	// Template of the stub document 
	
	String ROOT_DOCUMENT_TEMPLATE = 
		  "<?xml version=\"1.0\"?> "
		+ "<!DOCTYPE %1% SYSTEM \"%2%\" "
		+ "[<!ELEMENT %1% EMPTY>]> "
		+ "<%1%/>";
	
	// XS Loader settings
	
	String DOM_IMPLEMENTATION_CLASS
		= "org.apache.xerces.dom.DOMXSImplementationSourceImpl";
	
	String LOADER_FEATURE = "XS-Loader";
	
	// Namespace
	
	String XML_SCHEMA_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema";

    // Built-in simple types
    
	String ANY_SIMPLE_TYPE_NAME = "anySimpleType";
	/**
	 * SchemaType.createValidator compares built-in names against these two by reference.
	 */
	String BASE64_BINARY_NAME = "base64Binary";
	String HEX_BINARY_NAME = "hexBinary";
	
	/**
	 * BUILTIN_TYPE_CODES below has 46 entries, like this list, matched by index. base64Binary
	 * (index 3) and hexBinary give 9, date gives 6, dateTime 8, time 7, boolean 5 and QName 12,
	 * and createValidator turns each of these into the converter for its case. Names coded 2 get
	 * the string fallback.
	 */
	String[] BUILTIN_TYPE_NAMES = new String[]
	{
		ANY_SIMPLE_TYPE_NAME,
		"anyType",
		"anyURI",
		BASE64_BINARY_NAME,
		"boolean",
		"byte",
		"date",
		"dateTime",
		"decimal",
		"double",
		"duration",
		"ENTITIES",
		"ENTITY",
		"float",
		"gDay",
		"gMonth",
		"gMonthDay",
		"gYear",
		"gYearMonth",
		HEX_BINARY_NAME,
		"ID",
		"IDREF",
		"IDREFS",
		"int",
		"integer",
		"language",
		"long",
		"Name",
		"NCName",
		"negativeInteger",
		"NMTOKEN",
		"NMTOKENS",
		"nonNegativeInteger",
		"nonPositiveInteger",
		"normalizedString",
		"NOTATION",
		"positiveInteger",
		"QName",
		"short",
		"string",
		"time",
		"token",
		"unsignedByte",
		"unsignedInt",
		"unsignedLong",
		"unsignedShort",
	};

	// Type codes corresponding to BUILTIN_TYPE_NAMES

	int[] BUILTIN_TYPE_CODES = new int[]
	{
		2,
		2,
		2,
		9,
		5,
		4,
		6,
		8,
		3,
		3,
		2,
		2,
		2,
		3,
		2,
		2,
		2,
		2,
		2,
		9,
		10,
		11,
		11,
		4,
		4,
		2,
		4,
		2,
		2,
		4,
		2,
		2,
		4,
		4,
		2,
		2,
		4,
		12,
		4,
		2,
		7,
		2,
		4,
		4,
		4,
		4,
	};

	// Form setting internal codes
	
	int FORM_QUALIFIED = 0;	
	/**
	 * The FORM_ codes index FORM_NAMES, e.g. FORM_UNQUALIFIED (1) gives "unqualified".
	 */
	int FORM_UNQUALIFIED = 1;	
	int FORM_FULL = 2;
	
	String[] FORM_NAMES = new String[] {"qualified", "unqualified", "full"};

	// =====================================================================================
	// =====================================================================================

	// Other internal constants
	
	// Model element name
	
	String MODEL_ELEMENT_NAME = "XMLModelElement";
	
	// Keys

	String NS_BINDINGS_KEY = "NS_BINDINGS";

	// =====================================================================================
	// Error message formats
	
	String XSD_LOAD_ERROR_MESSAGE = "Cannot load XSD file(s) '%1%'\n%2%";
	/**
	 * In the load messages %1% is the quoted file and %2% follows on a new line; the namespace
	 * messages take the missing URI or prefix as %1% and the XML Type name as %2%.
	 */
	String DTD_LOAD_ERROR_MESSAGE = "Cannot load DTD file '%1%'\n%2%";
	String NO_NAMESPACE_URI_MESSAGE = "No namespace URI '%1%' "
									+ "declared in the configuration of '%2%' XML Type !"; 
	String NO_NAMESPACE_PREFIX_MESSAGE = "No namespace prefix '%1%' "
									+ "declared in configuration of '%2%' XML Type !"; 
	String XML_PARSER_INIT_ERROR_MESSAGE = "Cannot initialize XML parser:";
	String INVALID_FILE_URI_MESSAGE = "Invalid file URI.";
	String XML_READ_ERROR_MESSAGE = "Error when reading XML file:\n%1%\n%2%";
	String CATALOG_ACCESS_ERROR_MESSAGE = "Error when accessing XML Catalog:\n%1%";
	
	// Loading message
	
	String LOADING_MESSAGE = "Loading %1% ...";
	
	// =====================================================================================
	// =====================================================================================
	
	// Templates

	// Schema information templates
	
	String ANNOTATION_TEMPLATE = "<u>Annotation for XSD-type<code> %1%</code></u>:";
}
