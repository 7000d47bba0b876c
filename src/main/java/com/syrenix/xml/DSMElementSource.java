package com.syrenix.xml;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;

import org.w3c.dom.Node;

/**
 * An element of the XML DSM: one built over a DOM node of a loaded document, or a #CUSTOM
 * element. The FlexQuery properties and the XML functions read elements through this interface.
 */
public interface DSMElementSource extends DSMElement
{
    public SchemaElementType getElementType();

    public Node getNode();

    public QName getQName();

    public XmlDocumentModel getDocument();

    public XmlDsmType getModelContext();

    public boolean matchesAttribute(String namespaceURI, String typeName);

    public String getDefaultNS();

    public Boolean isPseudoElement();

    public String getRawValue() throws DSMException;

    public boolean acceptsName(String name);

    public String getDefaultName(String name);

    public String resolveValue(String typeName, String value) throws DSMException;

    public String resolveName(String typeName) throws DSMException;
}
