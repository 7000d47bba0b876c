package com.syrenix.xml;

/**
 * A node of a loaded XML document (an element or an attribute): the document set, XML type and
 * document it belongs to, and the element whose namespace bindings resolve its names.
 */
public interface DSMNodeSource
{
    public XmlDocumentSet getModel();

    public XmlDsmType getModelContext();

    public XmlDocumentModel getDocument();

    public AbstractXMLElement asModelElement();
}
