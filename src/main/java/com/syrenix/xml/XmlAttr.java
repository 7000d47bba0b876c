/*
 * Wraps one attribute of a model element and converts its text on first use; the attribute comes
 * either from a DOM Attr or from a schema attribute declaration alone. getValue, getValues and
 * getFullValue each run loadValue once and reuse the cached value and values until clear marks
 * them stale. The model, the document and the context are all read from the owning ModelElement.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMException;

import org.w3c.dom.Attr;

public final class XmlAttr extends QName implements DSMAttr, DSMNodeSource
{
    private ModelElement owner;
    private XmlNamedValue descriptor = null;
    private boolean loaded = false;
    private Object value = null;
    private Object[] values = null;

    /*package*/ XmlAttr(ModelElement owner, XmlNamedValue attr)
    {
        // No DOM attribute exists for this form, so loadValue takes its text from the
        // declaration's publicId field.
        super(attr.getQName());
        this. owner = owner;
        this.attr = null;
        this.descriptor = attr;
    }

    /*package*/ XmlAttr(ModelElement owner, Attr origin, QName qName, XmlNamedValue viewDeclaration)
    {
        super(qName);
        this. owner = owner;
        this.attr = origin;
        this.descriptor = viewDeclaration;
    }

    /*package*/ XmlAttr(ModelElement owner, Attr origin, QName qName, SchemaElementType parentType)
    {
        super(qName);
        this. owner = owner;
        this.attr = origin;
        // The declaration is looked up by this attribute's own name in the parent type. With no
        // parent type or no match it stays null, and the raw text is then returned unconverted.
        descriptor = (parentType != null)? parentType.findAttribute(this): null;
    }

    public void reset()
    {
    }

    public XmlDocumentSet getModel()
    {
        return owner.model;
    }

    public XmlDsmType getModelContext()
    {
        return owner.modelContext;
    }

    public XmlDocumentModel getDocument()
    {
        return owner.document;
    }

    public AbstractXMLElement asModelElement()
    {
        return owner;
    }

    private void loadValue() throws DSMException
    {
        String origin = (attr != null)? attr.getValue(): descriptor.publicId;
        if (descriptor != null)
        {
            // With the flag set the text goes through convertTokens: values keeps the whole array
            // and value its first element, while a null array leaves both null.
            if (descriptor.isFlagSet())
            {
                values = descriptor.attributes.convertTokens(origin, this, attr);
                value = ((values != null)? values[0]: null);
            }
            else
            {
                value = descriptor.attributes.convertCached(origin, this, attr);
                values = null;
            }
        }
        else
        {
            value = origin;
            values = null;
        }
        // Set only after conversion succeeds, so a DSMException leaves the attribute unloaded and
        // the next getter tries again.
        loaded = true;
    }

    public void clear()
    {
        if (loaded)
        {
            loaded = false;
            // Whenever a cached value is dropped, the descriptor's attributes helper is reset as
            // well.
            if (descriptor != null)
                descriptor.attributes.reset();
        }
    }

    int getCardinality()
    {
        return (descriptor != null)? descriptor.getValueType() : 2;
    }

    public String getName()
    {
        return qualifiedName;
    }

    public Object getValue() throws DSMException
    {
        if (!loaded)
            loadValue();
        return value;
    }

    public Object[] getValues() throws DSMException
    {
        if (!loaded)
            loadValue();
        // A single value is wrapped, e.g. value 5 gives {5}; no value at all gives null rather
        // than an empty array.
        return (values != null? values:
            (value != null?
                new Object[] {value}:
                    null));
    }

    public Object getFullValue() throws DSMException
    {
        if (!loaded)
            loadValue();
        return (values != null) ? values : value;
    }

    public Object setValue(Object value)
    {
        return null;
    }

    private Attr attr = null;

    public String getRawValue()
    {
        return (attr != null)? attr.getValue(): null;
    }
}
