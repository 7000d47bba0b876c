package com.syrenix.xml;

import org.w3c.dom.Element;

/**
 * A namespace binding in force in an element: a #NAMESPACE pseudo-element with the prefix, the
 * namespace URI, the element that declares it and whether it comes from an xmlns attribute of the
 * document ("original") or was declared later.
 */
final class NamespaceBinding extends XmlElement
{
    String prefix;
    String uri;
    boolean declared;
    Element scopeElement;

    NamespaceBinding(XmlDocumentModel document, Element scopeElement, String prefix, String uri,
                     boolean declared)
    {
        super(document, document.modelContext.namespaceType);
        this.scopeElement = scopeElement;
        this.prefix = prefix;
        setAttribute("prefix", prefix);
        setAttribute("elementId", document.getModelElement(scopeElement));
        update(uri, declared);
    }

    void update(String uri, boolean declared)
    {
        this.uri = uri;
        this.declared = declared;
        setAttribute("namespaceURI", uri);
        setAttribute("original", Boolean.valueOf(declared));
    }
}
