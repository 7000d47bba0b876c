package com.syrenix.xml;

/**
 * The value of an attribute that refers to an element by its ID (IDREF): the document and the ID.
 * The element is looked up in the document when it is asked for.
 */
public final class XMLWrapper
{
    private XmlDocumentModel document;
    private String id;

    XMLWrapper(XmlDocumentModel document, String id)
    {
        this.document = document;
        this.id = id;
    }

    /**
     * Returns the element with this ID, or null when the document has none.
     */
    public DSMElementSource getSource()
    {
        return document != null ? document.findModelElementById(id) : null;
    }

    public String toString()
    {
        return id;
    }
}
