package com.syrenix.xml;

import com.syrenix.api.dsm.DSMAttr;

/**
 * An attribute stored in an XmlElement (a pseudo-element or a document): its name and its value.
 * The string form of the entry is the string form of its value.
 */
class AttributeEntry implements DSMAttr
{
    private String name;
    Object value;

    AttributeEntry(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

    public Object[] getValues()
    {
        return value != null ? new Object[] { value } : null;
    }

    public Object getFullValue()
    {
        return value;
    }

    /**
     * Returns the value replaced.
     */
    public Object setValue(Object newValue)
    {
        Object oldValue = value;
        value = newValue;
        return oldValue;
    }

    public void clear()
    {
        value = null;
    }

    public String toString()
    {
        return value != null ? value.toString() : "";
    }
}
