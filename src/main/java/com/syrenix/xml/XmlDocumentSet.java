/*
 * Keeps a set of parsed XML documents and serves them to the generator as both its data model and
 * its query context. Documents are parsed on demand with the schema's parser and indexed two ways:
 * by normalized URL string, and by a compound (URL, caller key) pair so one file can be loaded as
 * several independent models. A static open count tracks live sets, and the shared object stack is
 * emptied when the last one closes. The namespace and QName helpers resolve prefixes against the
 * DOM node behind a generator element or an array of them, so names are formatted in the scope
 * where they appear.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.MapDSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.util.CompoundHashKey;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.ObjectStack;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 *	An implementation of DSM representing a set of XML documents as 
 * an internal XML DOM tree.
 */
public final class XmlDocumentSet
implements DSM, FlexQueryContext
{
	//==============================================================
	// INSTANCE DATA

	/**	The schema of the documents */
	XmlDsmType schema;

	/**	The status listener */
	private ProgressIndicator listener;

	/**
	 * Shared object stack, cleared when the last document set is closed.
	 */
	static final ObjectStack sharedCache = new ObjectStack();
	/**
	 * Built through the private constructor, which skips the open-count increment and the
	 * image-provider callback.
	 */
	public static final Class CLASS = new XmlDocumentSet().getClass();
	/**
	 * Raised by each public constructor call and lowered by each close, so a set that is never
	 * closed keeps the shared cache from ever being cleared.
	 */
	private static int openCount = 0;	
	/**	A vector of XmlDocumentModels (XML DOM documents) in the set */
	Vector documents;

	/**	A HashMap of XmlDocumentModels keyed by its URI */
	private HashMap documentsByUri;
	
	/**	A HashMap of XmlDocumentModels keyed by its URI & key */
	private HashMap documentsByKey;
	
	/**
	 * One mutable lookup key reused by every keyed method; it is refilled before each lookup and
	 * cloned before being stored, because a stored key that is later refilled would corrupt the
	 * map.
	 */
	private CompoundHashKey key = new CompoundHashKey();

	private XmlRootElement rootElement = null;

	/**	Used only to initialize CLASS. */
	private XmlDocumentSet()
	{
	}

	/**	Creates a new instance. */
	public XmlDocumentSet(XmlDsmType schema, ProgressIndicator listener)
	{
		this.schema = schema;
		// Counted before anything else, so close must be called exactly once per constructed set
		// to keep the count balanced.
		++openCount;
		this.listener = listener;
		this.documents = new Vector();
		this.documentsByUri = new HashMap();
		this.documentsByKey = new HashMap();
		if (schema.imageProvider != null) {
			schema.imageProvider.onOpen(this);	
		}
	}

//##################################################################
//#																 
//#						PUBLIC METHODS							 
//#																 
//##################################################################

	/**
	 * Closes the document set.
	 */
	public void close()
	{		
		// The provider is notified while schema is still set, because the next step clears it.
		if (schema.imageProvider != null)
			schema.imageProvider.onUpdate(this);
		schema = null;
		listener = null;
		
		documents.clear();
		documentsByUri.clear();
		documentsByKey.clear();
		
		//	Break the reference cycles by setting to null.
		documents = null;
		documentsByUri = null;
		rootElement = null;
		// Pre-decrement: the shared cache is cleared when this close brings the count to zero.
		if (--openCount == 0) {
			sharedCache.clear();		///	Empty cache when all document sets are closed.
		}
	}
	
	/**	Returns the DSM schema.
	 * @return the DSM schema.
	 */
	public XmlDsmType getSchema()
	{
		return schema;
	}
	
	/**
	 *	Loads a document.
	 */
	public XmlDocumentModel loadDocument(String uri) throws DSMException
	{
		// URI strings are turned into a URL first, so "a.xml" and its file-URL form map to the
		// same cache entry.
		URL url = FileUtils.toUrlOrFile(uri);
		if (url == null) {
			String message = Messages.format("Error when reading XML file:\n%1%\n%2%", uri, "Invalid file URI.");
			throw new DSMException(message);
		}
		String urlString = url.toString();
		XmlDocumentModel document = (XmlDocumentModel)documentsByUri.get(urlString);
		// A URL already parsed is returned from the map without parsing it again.
		if (document == null) {
			XmlParser parser = schema.getParser();
			try {
				if (listener != null) {
					listener.setMessage(Messages.format("Loading %1% ...", urlString));
				}
				// The parser is reused from the schema, so the DOM and declaration must be read
				// right after parse, before any other load.
				parser.parse(url.toString());
				document = new XmlDocumentModel(this, parser.getDocument(), parser.getXmlDeclaration(), url);
				documents.add(document);
				documentsByUri.put(urlString, document);
			}
			catch (IOException io) {
				String error = io.toString();
				// The catalog flag only changes the wording of the message; both failure kinds
				// still become a DSMException.
				if (parser.catalogFailed) {
					error = Messages.format("Error when accessing XML Catalog:\n%1%", error);
				}
				throw new DSMException(Messages.format("Error when reading XML file:\n%1%\n%2%", uri, error));
			}
			catch (SAXException xe) {
				String error = xe.toString();
				if (parser.catalogFailed) {
					error = Messages.format("Error when accessing XML Catalog:\n%1%", error);
				}
				// For SAX errors, the wrapped cause is passed on as well.
				throw new DSMException(Messages.format("Error when reading XML file:\n%1%\n%2%", uri, error), xe.getException());
			}
		}
		return document;
	}

	/**
	 *	Loads a document with an association given by <code>key</code>.
	 */
	public XmlDocumentModel loadDocumentWithKey(String uri, Object key)
	throws DSMException
	{
		URL url = FileUtils.toUrlOrFile(uri);
		if (url == null) {
			String message = Messages.format("Error when reading XML file:\n%1%\n%2%", uri, "Invalid file URI.");
			throw new DSMException(message);
		}
		String urlString = url.toString();
		this.key.set(urlString, key);
		// Example: loadDocument("a.xml") then loadDocumentWithKey("a.xml", K1) finds no keyed
		// entry, reuses the unkeyed model, and records it under (a, K1).
		XmlDocumentModel document = (XmlDocumentModel)documentsByKey.get(this.key);
		if (document == null) {
			document = (XmlDocumentModel)documentsByUri.get(urlString);
			// A model already bound to some key is not shared. A later call with K2 parses a.xml
			// again, so each key gets its own DOM.
			if (document == null || documentsByKey.containsValue(document)) {
				XmlParser parser = schema.getParser();
				try {
					if (listener != null) {
						listener.setMessage(Messages.format("Loading %1% ...", urlString));
					}
					parser.parse(url.toString());
					document = new XmlDocumentModel(this, parser.getDocument(), parser.getXmlDeclaration(), url);
					documents.add(document);
					//	Don't displace a document previously registered
					//	without a key; just add this one with key.
					if (documentsByUri.containsKey(urlString) == false) {
						documentsByUri.put(urlString, document);
					}
				}
				catch (IOException io) {
					String error = io.toString();
					if (parser.catalogFailed) {
						error = Messages.format("Error when accessing XML Catalog:\n%1%", error);
					}
					throw new DSMException(Messages.format("Error when reading XML file:\n%1%\n%2%", uri, error));
				}
				catch (SAXException xe) {
					String error = xe.toString();
					if (parser.catalogFailed) {
						error = Messages.format("Error when accessing XML Catalog:\n%1%", error);
					}
					throw new DSMException(Messages.format("Error when reading XML file:\n%1%\n%2%", uri, error), xe.getException());
				}
			}
			// The clone is stored because this.key is refilled on the next keyed call.
			documentsByKey.put(this.key.clone(), document);
		}
		return document;
	}
	
	/**
	 *	Returns the document corresponding to <code>uri</code>.
	 */
	public XmlDocumentModel findDocument(String uri)
	{
		URL url = FileUtils.toUrlOrFile(uri);
		if (url == null) return null;
		return (XmlDocumentModel)documentsByUri.get(url.toString());
	}

	/**
	 *	Returns the document corresponding to <code>(uri, key)</code>.
	 */
	public XmlDocumentModel findDocumentWithKey(String uri, Object key)
	{
		URL url = FileUtils.toUrlOrFile(uri);
		if (url == null) return null;
		// Uses the same shared key object as loading, so it is not re-entrant with concurrent
		// keyed calls.
		this.key.set(url.toString(), key);
		return (XmlDocumentModel)documentsByKey.get(this.key);
	}

	/**
	 *	Registers <code>document</code> if it is not already registered.
	 * 
	 * @return	<code>1</code> if successfully registered,
	 * 			<code>0</code> if document already registered, or
	 * 			<code>-1</code> if <code>document</code> is <code>null</code>.
	 */
	public int registerDocument(XmlDocumentModel document, Object key)
	{
		if (document == null) {
			return -1;
		}
		// Keyed by the document's own base URL, so registering an already-loaded model under a new
		// key makes it reachable by findDocumentWithKey without parsing again.
		this.key.set(document.baseUrl, key);
		// An existing entry wins; a second registration under the same (URL, key) does not replace
		// it.
		if (documentsByKey.containsKey(this.key)) {
			return 0;
		}
		documentsByKey.put(this.key.clone(), document);
		return 1;
	}

	public String getName()
	{
		if (documents.size() == 1) {
			// Only a set of exactly one document has a name, read from that document's xmlURI
			// attribute; zero or several documents give the empty string.
			return (String)((XmlDocumentModel)documents.firstElement()).getAttributeValue("xmlURI", (DSMAttribute)null);
		}
		else {
			return Messages.EMPTY;
		}
	}

	public DSMType getDsmType()
	{
		return schema;
	}
	
	/**
	 *	Returns the default root element of this DSM.
	 */
	public DSMElement getRootElement()
	{
		// The schema's default root type chooses the root: the documents type gives a pseudo-root
		// over all documents, and the document type gives the first document. Otherwise it is the
		// first document's DOM root element.
		DSMElementType defaultRoot = schema.defaultRootType;
		if (defaultRoot != null) {
			if (defaultRoot == schema.documentsType) {
				if (rootElement == null) {
					// Created lazily and cached until close, so repeated calls return the same
					// pseudo-root.
					rootElement = new XmlRootElement(this);
				}
				return rootElement;
			}
			else if (defaultRoot == schema.documentType) {
				return (XmlDocumentModel)documents.firstElement();
			}
		}
		// At least one document must be loaded, since firstElement throws on an empty vector.
		XmlDocumentModel model = (XmlDocumentModel)documents.firstElement();
		Element root = model.getDomDocument().getDocumentElement();
		// A document with no document element gives a null root.
		return root != null ? model.getModelElement(root) : null;
	}

	/**	
	 *	Returns the element for <code>obj</code>, if it matches a type in
	 *	<code>types</code> array (or no types are given), <code>null</code> otherwise.
	 */
	public DSMElement findElement(Object obj, GOMElementType[] types)
	{
		DSMElementSource source = null;
		// A wrapper is unwrapped to its source; any other object leaves source null, and null is
		// returned.
		if (obj instanceof DSMElementSource) {
			source = (DSMElementSource)obj;
		}
		else if (obj instanceof XMLWrapper) {
			source = ((XMLWrapper)obj).getSource();
		}
		// With no type filter, the source is returned unchecked.
		if (types == null || types.length <= 0 || source == null) {
			return source;
		}	
		SchemaElementType objType = source.getElementType();
		if (objType != null) {
			for (int i = types.length; --i >= 0; ) {
				SchemaElementType tgtType = (SchemaElementType)types[i].getDSMElementType();
				// A group type matches any type that descends from it; a plain type must be the
				// identical object.
				if (tgtType.group == true? objType.isDescendantOf(tgtType) : objType == tgtType) {
					return source;
				}
			}
		}
		return null;
	}

	//	For XML query.
	public FlexQueryContext[] getContexts()
	{
		return new FlexQueryContext[] { this };
	}

	public MapDSMElement createElement()
	{
		// The returned element comes from a pool and is bound to this set before it is handed out.
		PooledDsmElement context = PooledDsmElement.obtain();
		context.bind(this);
		return context;
	}

	public String getNamespaceForIndex(int index)
	{
		return null;
	}

	public String findPrefix(String uri, GOMElement node)
	{
		// A generator element whose DSM element is null gives a null prefix.
		DSMElementSource element = (DSMElementSource)node.getDSMElement();
		if (element != null) {
			XmlDocumentModel document = element.getDocument();
			if (document != null) {
				return document.lookupPrefix(element.getNode(), uri);
			}
		}
		return null;
	}

	public String resolvePrefixFromElements(String uri, Object[] nodes)
	{
		if (nodes != null) {
			// Elements are tried in array order and the first non-null prefix wins; entries that
			// are not generator elements are skipped.
			for (int i = 0; i < nodes.length; ++i) {
				Object obj = nodes[i];
				if (obj instanceof GOMElement) {
					DSMElementSource element = (DSMElementSource)((GOMElement)obj).getDSMElement();
					XmlDocumentModel document = element.getDocument();
					if (document != null) {
						String ns = document.lookupPrefix(element.getNode(), uri);
						if (ns != null) {
							return ns;
						}
					}
				}
			}
		}
		return null;
	}

	public String getNamespaceOrEmpty(String prefix, GOMElement node)
	{
		DSMElementSource element = (DSMElementSource)node.getDSMElement();
		if (element != null) {
			XmlDocumentModel document = element.getDocument();
			if (document != null) {
				String uri = document.lookupNamespaceURI(element.getNode(), prefix);
				if (uri != null) {
					return uri;
				}
			}
		}
		// An unresolved prefix becomes the empty string rather than null, so callers can test the
		// length.
		return Messages.EMPTY;
	}

	public String getNamespaceOrEmpty(String prefix, Object[] nodes)
	{
		if (nodes != null) {
			for (int i = 0; i < nodes.length; ++i) {
				Object obj = nodes[i];
				if (obj instanceof GOMElement) {
					DSMElementSource element = (DSMElementSource)((GOMElement)obj).getDSMElement();
					XmlDocumentModel document = element.getDocument();
					if (document != null) {
						String uri = document.lookupNamespaceURI(element.getNode(), prefix);
						if (uri != null) {
							return uri;
						}
					}
				}
			}
		}
		return Messages.EMPTY;
	}

	public QName createQName(String uri, String localName, GOMElement node)
	{
		// An empty local name gives null; a missing or empty URI gives an unqualified name with no
		// prefix lookup.
		if (localName.length() == 0) {
			return null;
		}
		if (uri == null || uri.length() == 0) {
			return new QName(localName);
		}
		String prefix = findPrefix(uri, node);
		return new QName(uri, localName, prefix);
	}

	public QName createQName(String uri, String localName, Object[] nodes)
	{
		if (localName.length() == 0) {
			return null;
		}
		if (uri == null || uri.length() == 0) {
			return new QName(localName);
		}
		String prefix = resolvePrefixFromElements(uri, nodes);
		return new QName(uri, localName, prefix);
	}

	public QName parseQName(String qname, DSMElementSource node)
	{
		if (qname.length() == 0) {
			return null;
		}
		String prefix = null;
		// With no colon, i is -1, so substring(i + 1) is the whole string. Example: "xs:int" gives
		// prefix "xs" and local name "int"; "item" looks up the null prefix, the default
		// namespace.
		int i = qname.indexOf(':');
		if (i >= 0) {
			prefix = qname.substring(0, i);
		}
		XmlDocumentModel document = node.getDocument();
		if (document != null) {
			String uri = document.lookupNamespaceURI(node.getNode(), prefix);
			if (uri != null && uri.length() > 0) {
				String localName = qname.substring(i + 1);
				return new QName(uri, localName, prefix);
			}
		}
		// If the prefix is not bound, the raw string, colon included, becomes an unqualified local
		// name.
		return new QName(qname);
	}

	public QName parseQName(String qname, GOMElement node)
	{
		if (qname.length() == 0) {
			return null;
		}
		String prefix = null;
		int i = qname.indexOf(':');
		if (i >= 0) {
			prefix = qname.substring(0, i);
		}
		// Unresolved prefixes arrive here as the empty string, which the length test treats as no
		// namespace.
		String uri = getNamespaceOrEmpty(prefix, node);
		if (uri.length() > 0) {
			String localName = qname.substring(i + 1);
			return new QName(uri, localName, prefix);
		}
		return new QName(qname);
	}

	public QName parseQName(String qname, Object[] nodes)
	{
		if (qname.length() == 0) {
			return null;
		}
		String prefix = null;
		int i = qname.indexOf(':');
		if (i >= 0) {
			prefix = qname.substring(0, i);
		}
		String uri = getNamespaceOrEmpty(prefix, nodes);
		if (uri.length() > 0) {
			String localName = qname.substring(i + 1);
			return new QName(uri, localName, prefix);
		}
		return new QName(qname);
	}

	public QName resolveQName(QName name, GOMElement node)
	{
		if (name == null || name.namespaceURI == null) {
			return name;
		}
		String prefix = findPrefix(name.namespaceURI, node);
		// The prefix is swapped only when one is in scope and differs; the original object is
		// returned otherwise, including when no prefix is found.
		if (prefix != null && prefix.equals(name.prefix) == false) {
			name = new QName(name.namespaceURI, name.localName, prefix);
		}
		return name;
	}

	public QName resolveQName(QName name, Object[] nodes)
	{
		if (name == null || name.namespaceURI == null) {
			return name;
		}
		String prefix = resolvePrefixFromElements(name.namespaceURI, nodes);
		if (prefix != null && prefix.equals(name.prefix) == false) {
			name = new QName(name.namespaceURI, name.localName, prefix);
		}
		return name;
	}

	public String formatQName(int format, QName qname, GOMElement node)
	{
		StringBuffer buffer = new StringBuffer();
		if (qname != null) {
			String prefix;
			switch (format) {
			// Qualified form uses the prefix in scope, falls back to the name's own prefix, and
			// adds nothing when both are empty. Example: {urn:a}x with "a" in scope gives "a:x".
			case XmlConstants.FORM_QUALIFIED:
				if (qname.namespaceURI != null) {
					prefix = findPrefix(qname.namespaceURI, node);
					if (prefix == null) {
						prefix = qname.prefix;
					}
					if (prefix != null && prefix.length() > 0) {
						buffer.append(prefix).append(':');
					}
				}
				break;
			// Full form gives the Clark notation "{uri}local". Any other format value gives only
			// the local name.
			case XmlConstants.FORM_FULL:
				if (qname.namespaceURI != null) {
					buffer.append('{').append(qname.namespaceURI).append('}');
				}
				break;
			}
			buffer.append(qname.localName);
		}
		return buffer.toString();
	}

	public String formatQName(int format, QName qname, Object[] nodes)
	{
		StringBuffer buffer = new StringBuffer();
		if (qname != null) {
			String prefix;
			switch (format) {
			case XmlConstants.FORM_QUALIFIED:
				if (qname.namespaceURI != null) {
					prefix = resolvePrefixFromElements(qname.namespaceURI, nodes);
					if (prefix == null) {
						prefix = qname.prefix;
					}
					if (prefix != null && prefix.length() > 0) {
						buffer.append(prefix).append(':');
					}
				}
				break;
			case XmlConstants.FORM_FULL:
				if (qname.namespaceURI != null) {
					buffer.append('{').append(qname.namespaceURI).append('}');
				}
				break;
			}
			buffer.append(qname.localName);
		}
		return buffer.toString();
	}

	/**
	 * Same as formatQName but for a plain URI and name pair; there is no stored prefix to fall
	 * back on, and an empty name gives the empty string.
	 */
	public String formatName(int format, String uri, String name, GOMElement node)
	{
		StringBuffer buffer = new StringBuffer();
		if (name.length() > 0) {
			String prefix;
			switch (format) {
			case XmlConstants.FORM_QUALIFIED:
				if (uri.length() > 0) {
					prefix = findPrefix(uri, node);
					if (prefix != null && prefix.length() > 0) {
						buffer.append(prefix).append(':');
					}
				}
				break;
			case XmlConstants.FORM_FULL:
				if (uri.length() > 0) {
					buffer.append('{').append(uri).append('}');
				}
				break;
			}
			buffer.append(name);
		}
		return buffer.toString();
	}

	public String formatName(int format, String uri, String name, Object[] nodes)
	{
		StringBuffer buffer = new StringBuffer();
		if (name.length() > 0) {
			String prefix;
			switch (format) {
			case XmlConstants.FORM_QUALIFIED:
				if (uri.length() > 0) {
					prefix = resolvePrefixFromElements(uri, nodes);
					if (prefix != null && prefix.length() > 0) {
						buffer.append(prefix).append(':');
					}
				}
				break;
			case XmlConstants.FORM_FULL:
				if (uri.length() > 0) {
					buffer.append('{').append(uri).append('}');
				}
				break;
			}
			buffer.append(name);
		}
		return buffer.toString();
	}


}
