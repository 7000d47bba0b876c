/*
 * Stand-alone element named #CUSTOM, of the kind DSM.createElement returns, holding one value and
 * a name-keyed map of attributes and reporting no children, no parent and no text. Attributes are
 * read and written on the map directly or through MapAttribute views that look the name up again
 * on each call, so a view follows later changes. The qualifier arguments are never used.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public abstract class MapDSMElement implements DSMElement
{
    protected Object value;
    /**
     * Created on the first setAttributeValue; until then every reader treats the element as having
     * no attributes.
     */
    protected HashMap attributes;


    public MapDSMElement()
    {
        this.value = null;
        this.attributes = null;
    }


    public void reset()
    {
        this.value = null;
        // Once created, the map is emptied rather than dropped, so it stays non-null.
        if (this.attributes != null) this.attributes.clear();
    }


    public Object getId()
    {
        return this;
    }

    public Object getKey()
    {
        return this;
    }

    /**
     * Ignores the type, so getName keeps returning the #CUSTOM name.
     */
    public void setElementType(DSMElementType elementType)
    {
    }

    public String getText()
    {
        return null;
    }


    public String getName()
    {
        return DSMTypeConstants.CUSTOM_ELEMENT_NAME;
    }


    public Object getValue()
    {
        return value;
    }

    public Object[] getValues()
    {
        // Example: value "x" gives ["x"]; a null value gives null, not an empty array.
        return value != null ? new Object[] { value } : null;
    }


    public Object getContent()
    {
        return this.value;
    }


    public Object setValue(Object newValue)
    {
        Object oldValue = this.value;
        this.value = newValue;
        return oldValue;
    }


    public DSMAttr getAttribute(String attrName, DSMAttribute qualifier)
    {
        // A name mapped to null still counts as present, and each call builds a new view.
        return attributes != null && attributes.containsKey(attrName) ? new MapAttribute(attrName) : null;
    }

    public boolean hasAttribute(String attrName, DSMAttribute qualifier)
    {
        return attributes != null && attributes.containsKey(attrName);
    }


    public boolean removeAttribute(String attrName, DSMAttribute qualifier) throws DSMException
    {
        if (attributes != null && attributes.containsKey(attrName))
        {
            attributes.remove(attrName);
            return true;
        }
        return false;
    }


    public Object getAttributeValue(String attrName, DSMAttribute qualifier)
    {
        // Cannot tell an absent name from one mapped to null; getAttributeValues below can.
        return attributes != null ? attributes.get(attrName) : null;
    }


    public Object[] getAttributeValues(String attrName, DSMAttribute qualifier)
    {
        if (attributes != null)
        {
            Object obj = attributes.get(attrName);
            // Example: a name mapped to null gives [null], an absent name gives null; containsKey
            // runs only when the value is null.
            if (obj != null || attributes.containsKey(attrName)) return new Object[] { obj };
        }
        return null;
    }


    public Object getAttributeData(String attrName, DSMAttribute qualifier)
    {
        return attributes != null ? attributes.get(attrName) : null;
    }


    public Object setAttributeValue(String attrName, DSMAttribute qualifier, Object newValue)
    {
        if (attributes == null) attributes = new HashMap();
        // Returns the previous value, or null when the name was new.
        return attributes.put(attrName, newValue);
    }


    public Enumeration getAttributeEnumeration()
    {
        // Builds views of the names present now, in HashMap order; names added later are missed,
        // but each view reads current values. A null or empty map gives the shared empty
        // enumeration.
        if (attributes != null && !attributes.isEmpty())
        {
            Vector vector = new Vector();
            for (Iterator i = attributes.keySet().iterator(); i.hasNext();)
            {
                vector.add(new MapAttribute((String) i.next()));
            }
            return vector.elements();
        }
        return com.syrenix.util.ArrayUtil.EMPTY_ENUMERATION;
    }


    public Enumeration findElements(Object[] arguments, GOMElementType filter)
    {
        return com.syrenix.util.ArrayUtil.EMPTY_ENUMERATION;
    }

    public Enumeration getChildren()
    {
        return com.syrenix.util.ArrayUtil.EMPTY_ENUMERATION;
    }

    public Enumeration getChildrenOfType(GOMElementType type)
    {
        return com.syrenix.util.ArrayUtil.EMPTY_ENUMERATION;
    }

    public Enumeration getChildrenOfTypes(GOMElementType[] types)
    {
        return com.syrenix.util.ArrayUtil.EMPTY_ENUMERATION;
    }

    public int getChildCount()
    {
        return 0;
    }

    public int countChildrenOfType(GOMElementType type)
    {
        return 0;
    }

    public int countChildrenOfTypes(GOMElementType[] types)
    {
        return 0;
    }

    public DSMElement getParent()
    {
        return null;
    }

    public DSMElement getChildOfType(GOMElementType type)
    {
        return null;
    }

    public DSMElement getFirstChildOfTypes(GOMElementType[] types)
    {
        return null;
    }


    /**
     * Non-static, so it reads and writes the enclosing element's map; after the name is removed
     * getValue returns null and setValue puts it back.
     */
    private class MapAttribute implements DSMAttr
    {
        private String attributeName;

        MapAttribute(String name)
        {
            this.attributeName = name;
        }

        public void clear()
        {
        }

        public String getName()
        {
            return attributeName;
        }

        public Object getValue()
        {
            return attributes.get(attributeName);
        }

        public Object[] getValues()
        {
            // Always a one-element array, holding null when the name has no value.
            return new Object[] { attributes.get(attributeName) };
        }

        public Object getFullValue()
        {
            return attributes.get(attributeName);
        }

        public Object setValue(Object value)
        {
            return attributes.put(attributeName, value);
        }
    }
}
