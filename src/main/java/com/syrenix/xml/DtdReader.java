/*
 * Reads a DTD by having the Xerces SAX parser parse a small stub document whose DOCTYPE names the
 * DTD, with this object acting as both the entity resolver and the declaration handler. During
 * parsing, elementDecl and attributeDecl fill the shared elements map, keyed by element name,
 * creating an entry the first time any declaration or content model mentions a name. After the
 * parse, readDtd registers every value in that map with the model. Each readDtd call clears the
 * map first, so a reader can be reused for another DTD.
 */
package com.syrenix.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import com.syrenix.util.Messages;

/**
 * Reads a DTD by parsing a stub document that refers to it, and turns each element and attribute
 * declaration into an SchemaElementType registered with the model.
 */
public final class DtdReader
    implements EntityResolver, DeclHandler
{
    private XmlDsmType model;
    private String systemId;
    private HashMap elements;


    DtdReader(XmlDsmType model)
    {
        this.elements = new HashMap();
        this.model = model;
    }

    void readDtd(String systemId)
        throws SAXException, IOException
    {
        this.systemId = systemId;
        XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
        reader.setProperty("http://xml.org/sax/properties/declaration-handler", this);
        reader.setEntityResolver(this);

        // A stub document whose DOCTYPE refers to the DTD, so that parsing it reports the DTD's declarations
        String xml = Messages.format("<?xml version=\"1.0\"?> <!DOCTYPE %1% SYSTEM \"%2%\" [" +
            "<!ELEMENT %1% EMPTY>]> <%1%/>", "__stub_root_element__", this.systemId);

        // The map is seeded through putPseudoTypes before parsing, so those types are in it when
        // declarations arrive and are registered along with the declared elements.
        elements.clear();
        model.putPseudoTypes(elements);

        reader.parse(new InputSource(new StringReader(xml)));

        model.registerElementTypes(
            (SchemaElementType[])elements.values().toArray(new SchemaElementType[elements.size()]));
    }

    public InputSource resolveEntity(String publicId, String systemId)
        throws SAXException, IOException
    {
        // Returning null for any other entity makes SAX fall back to its default resolution.
        return this.systemId.equals(systemId)? new InputSource(systemId) : null;
    }

    public void elementDecl(String name, String model)
    {
        // The stub root is declared in the stub's internal subset and is not part of the DTD.
        if (name.equals("__stub_root_element__")) {
            return;
        }

        SchemaElementType element = (SchemaElementType)elements.get(name);

        // The element may already exist because an earlier content model or attribute declaration
        // mentioned it.
        if (element == null) {
            element = createElement(name);
        }

        setContentModel(element, model);

        // This overrides the false that setContentModel gives elements that were only referenced
        // so far.
        element.validated = true;
    }

    private void setContentModel(SchemaElementType element, String model)
    {
        // An EMPTY element keeps its children map unchanged, since setChildren is never reached.
        if (model.equals("EMPTY")) {
            return;
        }

        HashMap children = element.getChildren();

        // The comment, PI and namespace types are added to every non-EMPTY content model, before
        // its own entries.
        this.model.putCommentType(children);
        this.model.putPiType(children);
        this.model.putNamespaceType(children);

        if (model.equals("ANY")) {
            this.model.putAnySpec(children);
        }
        else if (model.equals("(#PCDATA)")) {
            element.setType(2);
        }
        else {
            // Grouping, choice and occurrence characters become spaces, so only names remain:
            // "(#PCDATA|b|c)*" yields the tokens #PCDATA, b and c.
            model = Messages.replaceChars(model, "(),|?+*", " ");
            StringTokenizer tok = new StringTokenizer(model);
            String name;
            while (tok.hasMoreTokens()) {
                name = tok.nextToken();
                if (name.equals("#PCDATA")) {
                    this.model.putTextTypes(children);
                    continue;
                }

                SchemaElementType child = (SchemaElementType)elements.get(name);
                if (child == null) {
                    child = createElement(name);
                    child.validated = false;
                }

                // Children are keyed by QName, so a name that appears twice, as in "(a, a)", gives
                // one entry.
                children.put(child.getQName(), child.getDeclaration());
            }
        }
        element.setChildren(children);
    }

    private SchemaElementType createElement(String name)
    {
        SchemaElementType element = new SchemaElementType(model.parseQName(name));
        elements.put(name, element);
        return element;
    }

    public void attributeDecl(
        String elementName, String attributeName, String type, String required, String defaultValue)
    {
        SchemaElementType element = (SchemaElementType)elements.get(elementName);

        if (element == null) {
            element = createElement(elementName);
        }

        XmlNamedValue attr = new XmlNamedValue(model.parseQName(attributeName), null);
        setAttributeType(attr, type, defaultValue, "#FIXED".equals(required));

        element.addAttribute(attr);
    }

    private void setAttributeType(SchemaType attr, String type, String defaultValue, boolean fixed)
    {
        // Type 2 is the starting value; it stays when the type is an enumeration or matches no
        // entry in ATTRIBUTE_TYPE_NAMES.
        attr.setType(2);

        if (type.startsWith("(") && type.endsWith(")")) {
            // For "(yes|no)", the parentheses are stripped and the rest is split at '|' into the
            // values yes and no.
            Vector enums = Messages.splitList(type.substring(1, type.length() - 1), '|');
            for (int i = 0; i < enums.size(); i ++) {
                attr.addValue(enums.get(i));
            }
        }
        else {
            // The search runs from the end of the table, and the last matching entry wins.
            for (int i = XmlConstants.ATTRIBUTE_TYPE_NAMES.length; --i >= 0;) {
                if (type.equals(XmlConstants.ATTRIBUTE_TYPE_NAMES[i])) {
                    attr.setType(XmlConstants.ATTRIBUTE_TYPE_CODES[i]);
                    break;
                }
            }
            for (int i = XmlConstants.LIST_TYPE_NAMES.length; --i >= 0;) {
                if (type.equals(XmlConstants.LIST_TYPE_NAMES[i])) {
                    attr.addFlag(1);
                    break;
                }
            }
            attr.setQualifiedName(type);
        }

        // Flag 2 is added only for a #FIXED attribute that has a default value.
        if (defaultValue != null) {
            attr.setPublicId(defaultValue);
            if (fixed) {
                attr.addFlag(2);
            }
        }
    }

    // Entity declarations are ignored.
    public void internalEntityDecl(String entityName, String value) {}

    public void externalEntityDecl(String entityName, String publicId, String systemId) {}
}
