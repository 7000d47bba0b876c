package com.syrenix.xml;

import java.io.IOException;
import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.util.XMLCatalogResolver;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XNIException;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.syrenix.util.Messages;

/**
 * This special DOMParser re-defines several methods to add features not
 * otherwise exposed through the parser API. One of those features is the
 * ability to reenter entity resolution to add its own resolvers. This is used
 * to add support for XML catalog files.
 */

class XmlParser extends DOMParser
    implements EntityResolver
{
    /**
     * Holds the declaration last rebuilt by xmlDecl. Stays at Messages.EMPTY until one has been
     * seen.
     */
    private String xmlDeclaration = Messages.EMPTY; // never null
    /**
     * Set by parse(String) before parsing starts. resolveEntity resolves relativeSystemId against
     * it.
     */
    private String baseUri; // parsed system id

    // Catalog support
    private String catalogUri = null;
    private String publicId = null;
    private String relativeSystemId = null;
    private XMLCatalogResolver catalogResolver = null;

    // Set when the catalog resolver fails
    boolean catalogFailed;

    /*------------------------------------------------------------------*\
    |*			Constructors                                        *|
    \*------------------------------------------------------------------*/

    /**
     * Creates an instance of the parser.
     * @param factory the document builder factory
     * @throws SAXException if an error occurs during initialization
     */
    
    public XmlParser(DocumentBuilderFactory factory)
        throws SAXException
    {
        // The limited handler is installed only for validating parsers. Non-validating parsers get
        // no handler from here.
        if (factory.isValidating()) {
            setErrorHandler(new LimitedErrorHandler());
        }
        
        setFeature("http://xml.org/sax/features/validation",
                factory.isValidating());
    
        setFeature("http://xml.org/sax/features/namespaces",
                factory.isNamespaceAware());
        
        // The Xerces features are phrased the opposite way to the factory flags, hence the
        // negations. Ignoring whitespace means not including it, expanding entities means not
        // creating reference nodes, and coalescing means not creating CDATA nodes.
        setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace",
                !factory.isIgnoringElementContentWhitespace());

        setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes",
                !factory.isExpandEntityReferences());

        setFeature("http://apache.org/xml/features/include-comments",
                !factory.isIgnoringComments());

        setFeature("http://apache.org/xml/features/create-cdata-nodes",
                !factory.isCoalescing());

        // Routes entity lookups through resolveEntity so the settings from setCatalog take effect.
        setEntityResolver(this);
    }

    /*------------------------------------------------------------------*\
    |*			Public Methods                                      *|
    \*------------------------------------------------------------------*/

    /**
     * Parses an XML document from a location identified by a URI reference,
     * remembering it as the base URI for entity resolution.
     * 
     * @param systemId The system identifier (URI reference).
     * 
     * @exception org.xml.sax.SAXException Throws exception on SAX error.
     * @exception java.io.IOException Throws exception on i/o error.
     */
    public void parse (String systemId)
    throws SAXException, IOException
    {
        // Must be set before super.parse, because resolveEntity reads it during the parse.
        baseUri = systemId;
        super.parse(systemId);
    }

    /**
     * Saves the xml declaration.
     */
    public void xmlDecl(String version, String encoding, String standalone,
            Augmentations augs)
            throws XNIException
    {
        // Rebuilds the declaration from its parts. For example, version 1.0 and encoding UTF-8
        // with no standalone give <?xml version="1.0" encoding="UTF-8"?>. A missing version is
        // written as 1.0.
        super.xmlDecl(version, encoding, standalone, augs);
        
        StringBuffer sb = new StringBuffer();
        Messages.appendFormat(sb, "<?xml version=\"%1%\"", version != null ? version : "1.0");
        if (encoding != null) {
            Messages.appendFormat(sb, " encoding=\"%1%\"", encoding);
        }
        if (standalone != null) {
            Messages.appendFormat(sb, " standalone=\"%1%\"", standalone);
        }
        sb.append("?>");
        
        xmlDeclaration = sb.toString();
    }
    
    /**
     * Gets the xml declaration, or empty string if not specified.
     * 
     * @return never null, possibly empty
     */
    public String getXmlDeclaration() {
        return xmlDeclaration;
    }

    /**
     * Sets up entity resolution. An entity matching the given public id, or
     * the system id resolved relative to the parsed document's base URI, is
     * read from catalogUri. The other resolver, if non-null, handles all
     * other entities. Also clears the failure flag.
     * 
     * @param catalogUri the location to read matching entities from, possibly null.
     * @param publicId the public id to match, possibly null
     * @param relativeSystemId the system id relative to the base URI, possibly null
     * @param exactResolver the resolver that handles all other entities, possibly null.
     */
    void setCatalog (String catalogUri,
            String publicId,
            String relativeSystemId,
            XMLCatalogResolver exactResolver)
    {
        // These settings stay in place until the next call. catalogFailed is cleared only here.
        this.catalogUri = catalogUri;
        this.publicId = publicId;
        this.relativeSystemId = relativeSystemId;
        this.catalogResolver = exactResolver;
        catalogFailed = false;
    }

    /**
     * Called by the core to resolve entities. It first checks the entity
     * against the configured public and system ids, then uses the
     * supplemental resolver (if one is specified).
     */
    public InputSource resolveEntity(String publicId, String systemId)
    throws SAXException, IOException
    {
        if (catalogUri != null) {
            // The public id test runs first and wins over the system id test.
            if (this.publicId != null
                    && this.publicId.equals(publicId)) {
                return new InputSource(catalogUri);
            } else if (relativeSystemId != null
                    && Messages.isNotEmpty(systemId)) {
                try {
                    // The comparison is exact string equality after resolving. For example, base
                    // file:/a/doc.xml with relativeSystemId dtd/x.dtd matches only
                    // file:/a/dtd/x.dtd. A null or malformed baseUri throws here and is caught
                    // below.
                    URI base = new URI(baseUri);
                    URI target = base.resolve(relativeSystemId);
                    if (systemId.equals(target.toString())) {
                        return new InputSource(catalogUri);
                    }
                } catch (Exception e) {
                    // unusable base URI; fall through to the other resolver
                }
            }
        }
        
        if (catalogResolver != null) {
            try {
                // A failure is recorded in catalogFailed and then rethrown, so the parse still
                // fails.
                return catalogResolver.resolveEntity(publicId, systemId);
            } catch (IOException ex) {
                catalogFailed = true;
                throw ex;
            } catch (SAXException ex) {
                catalogFailed = true;
                throw ex;
            }
        }
        
        // Null tells the SAX parser to open the system id itself.
        return null;
    }
    
    /*------------------------------------------------------------------*\
    |*			Inner Classes                                       *|
    \*------------------------------------------------------------------*/
    /**
     * Implements a basic error handler.
     */

    private final static class LimitedErrorHandler extends DefaultHandler
    {
        /** The maximum number of errors reported. */
        private static int maxErrors = 10;
        
        /** The number of errors reported so far. */
        private int errorCount = 0;
        
        /**
         * Prints the error to standard error, up to the maximum number.
         */
        
        @Override
        public void error (SAXParseException exception)
        throws SAXException
        {
            // Errors past the tenth are dropped silently. The count is per handler, and one
            // handler serves every parse done by this parser.
            if (errorCount >= maxErrors) return;
            
            String systemId = exception.getSystemId();
            if (systemId == null) systemId = "null";
            String msg = Messages.format("Error: URI=%1% Line=%2%: %3%",
                                        systemId, String.valueOf(exception.getLineNumber()),
                                        exception.getMessage());

            // Only recoverable errors arrive here, and none is rethrown, so parsing continues.
            // Warnings and fatal errors keep DefaultHandler behaviour.
            System.err.println(msg);
            
            errorCount++;
        }
        
    } // class LimitedErrorHandler
    
} // class XmlParser
