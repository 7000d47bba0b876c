package com.syrenix.xml;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.FileUtils;
import com.syrenix.util.IteratorEnumeration;
import com.syrenix.util.Messages;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Element implementation holding a simple text value and a map of
 * attribute entries. The attribute map is created on demand only.
 * Child elements are only visible once the element has been expanded.
 */

public class XmlElement
    extends AbstractXMLElement
{
    /**
     * Text content. getContent, getContentObject, getTextContent and getChildren all read only
     * this field.
     */
    private String value = null; // simple text content
    /**
     * Maps attribute name to AttributeEntry. Stays null until the first attribute is stored, so
     * every reader checks for null first.
     */
    private HashMap attributes = null; // attribute entries
    
    /**
     * While false, every child enumeration is empty and every child count is zero, whatever the
     * node holds.
     */
    protected boolean expanded = false;
    
    /*------------------------------------------------------------------*\
    |*			    Constructors                            *|
    \*------------------------------------------------------------------*/
    
    /**
     * Creates an instance.
     * @param documentSet the document set.
     * @param n the XML node.
     */

    XmlElement(XmlDocumentSet documentSet, Node n)
    {
        super(documentSet, n);
    }

    /**
     * Takes no node. getParentElement and the ancestor lookups return null whenever node is null.
     */
    XmlElement(XmlDocumentModel documentModel, SchemaElementType elementType)
    {
        super(documentModel);
        setElementType(elementType);

    }

    XmlElement(XmlDocumentModel documentModel, SchemaElementType elementType, Node n)
    {
        super(documentModel, n);
        setElementType(elementType);

    }

    /*------------------------------------------------------------------*\
    |*			Package Methods				            *|
    \*------------------------------------------------------------------*/
    
    public final Boolean isPseudoElement()
    {
        return Boolean.TRUE;
    }

    void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Stores the entry under its own name and replaces any earlier entry with that name.
     */
    void addAttribute(AttributeEntry entry)
    {
        if (attributes == null)
            attributes = new HashMap();
        	
    	attributes.put(entry.getName(), entry);
    }
        
    /**
     * An existing entry is updated in place, so anything holding that entry object sees the new
     * value. replaceValue is not called here.
     */
    void setAttribute(String key, Object newValue)
    {
    	AttributeEntry entry = null;
    	
    	if (attributes != null)
    		entry = (AttributeEntry) attributes.get(key);
    	else
    		attributes = new HashMap();
    		
    	if (entry != null) { // already have the entry
        	entry.value = newValue;
        } else {
	    	entry = new AttributeEntry(key, newValue);
    		attributes.put(key, entry);
	    }
    }

    /**
     * A new key gets a VectorAttribute, whose accessors read the value as a Vector. An existing
     * key keeps its entry class and only has its value swapped.
     */
    void setAttributeList(String key, Vector vector)
    {
    	AttributeEntry entry = null;
    	
    	if (attributes != null)
    		entry = (AttributeEntry) attributes.get(key);
    	else
    		attributes = new HashMap();
    		
    	if (entry != null) { // already have the entry
        	entry.value = vector;
        } else {
	    	entry = new VectorAttribute(key, vector);
    		attributes.put(key, entry);
	    }
    }

    /**
     * Sets xmlName and xmlURI. A URL with a host keeps its full string form. Otherwise the file
     * part is turned into an absolute path with forward slashes.
     */
    void setDocumentUrl(URL documentUrl)
    {
        setAttribute("xmlName", (Object) FileUtils.urlFileName(documentUrl));

        String host = documentUrl.getHost();
        if (host != null && host.length() > 0)
            setAttribute("xmlURI", (Object) documentUrl.toString());
        else // stored as a file
        {
            // The path is decoded and any query dropped, so file:/my%20docs/a.xml gives
            // /my docs/a.xml. A relative file part resolves against the working directory, and
            // on Windows a rooted path such as /docs/a.xml gains the current drive letter.
            String docFileName = decodedPath(documentUrl).replace('/', File.separatorChar);
            File file = new File(docFileName);
            String docPath = file.getAbsolutePath().replace(File.separatorChar, '/');
            setAttribute("xmlURI", (Object) docPath);
        }
    }
    
    void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    static String decodedPath(URL url)
    {
        try {
            String path = new URI(url.toString()).getPath();
            if (path != null)
                return path;
        } catch (URISyntaxException e) {
            // not a valid URI; use the literal path below
        }
        return url.getPath();
    }
    
    /*------------------------------------------------------------------*\
    |*			Public Methods				            *|
    \*------------------------------------------------------------------*/

    /**
     * Tests whether an attribute with the given name is present.
     * @param aName the name of the attribute.
     * @return true if the attribute is present, false otherwise.
     */

    public boolean acceptsName(String aName)
    {
        // Reports only attributes stored in this element. The result does not depend on expanded.
        return attributes != null && attributes.containsKey(aName);
    }
    
    /**
     * Gets the string form of the attribute with the specified name.
     * @param aName the name of the attribute.
     * @return the string form of the attribute, or an empty string if absent.
     */

    public String getDefaultName(String aName)
    {
        // Returns Messages.EMPTY both when the attribute is absent and when the entry's string
        // form equals it. Use acceptsName to tell the two apart.
        Object obj = attributes != null ? attributes.get(aName) : null;
        return (obj != null ? obj.toString() : Messages.EMPTY);
    }

    /**
     * Sets the value of an attribute, creating the entry if needed.
     * @param aKey the name of the attribute.
     * @param aValue the value of the attribute.
     * @return the result of replacing the value of an existing entry,
     * or null if a new entry was created.
     */

    public Object putAttribute(String aKey, Object aValue)
    {
        // An existing entry goes through replaceValue and its result is returned. This differs
        // from the package-level setAttribute, which assigns the value directly.
        if (attributes == null)
            attributes = new HashMap();

        AttributeEntry entry = (AttributeEntry) attributes.get(aKey);

        if (entry != null) // already have the entry
            return entry.setValue(aValue);
        else
        {
            attributes.put(aKey, new AttributeEntry(aKey, aValue));
            return null;
        }
    }

    /**
     * Removes the attribute with the given name.
     * @param anInternalKey the name of the attribute.
     * @return the string form of the removed attribute, or an empty string
     * if it was absent.
     */

    public String resolveName(String anInternalKey)
    {
        // Removes the whole entry, not just its value, so acceptsName for this name then returns
        // false.
        Object obj = attributes != null ? attributes.remove(anInternalKey) : null;
        return (obj != null ? obj.toString() : Messages.EMPTY);
    }

    /*------------------------------------------------------------------*\
    |*			Inherited Methods			            *|
    \*------------------------------------------------------------------*/

    /**
     * Gets the text content of the element.
     * @return the text content, or null.
     */

    public Object getValue()
    {
        return value;
    }

    /**
     * Gets the text content as a single-element array.
     * @return an array holding the text content, or null if there is none.
     */

    public Object[] getValues()
    {
        // Wraps the text value, not child elements. Returns null rather than an empty array when
        // there is no text.
        return value != null ? new Object[]{value} : null;
    }

    /**
     * Gets the text content of the element.
     * @return the text content, or null.
     */

    public Object getContent()
    {
        return value;
    }

    /**
     * Gets the text content of the element.
     * @return the text content, or null.
     */

    public String getRawValue()
    {
        return value;
    }
    
    /**
     * Gets an attribute entry of the element.
     * @param aKey the name of the attribute.
     * @return the attribute entry, or null if absent.
     */

    public final DSMAttr getAttribute(String aKey, DSMAttribute eaFilter)
    {
        // The filter argument is not consulted here or in the other attribute lookups. The map is
        // searched by name alone.
        return attributes != null ? (DSMAttr) attributes.get(aKey) : null;
    }

    /**
     * Tests whether a given attribute is present.
     * @param aKey the name of the attribute.
     * @return true if the attribute is present.
     */

    public final boolean hasAttribute(String aKey, DSMAttribute ea)
    {
        return attributes != null && attributes.containsKey(aKey);
    }

    /**
     * Gets the first value of an attribute.
     * @param anAttributeName the name of the attribute.
     * @return the first value of the attribute, or null if absent.
     * @see #getAttributeObjects
     */

    public final Object getAttributeValue(String anAttributeName, DSMAttribute ea)
    {
        AttributeEntry entry = attributes != null ? (AttributeEntry) attributes.get(anAttributeName) : null;
        // For a VectorAttribute this is the first list item, or null for an empty list.
        return entry != null ? entry.getValue() : null;
    }

    /**
     * Gets an array of values of an attribute.
     * @param anAttributeName the name of the attribute.
     * @return the array containing the values of the attribute, or null
     * if absent.
     */

    public final Object[] getAttributeValues(String anAttributeName, DSMAttribute ea)
    {
        AttributeEntry entry = attributes != null ? (AttributeEntry) attributes.get(anAttributeName) : null;
        // A VectorAttribute returns a new array on each call. An empty list gives an empty array,
        // not null.
        return entry != null ? entry.getValues() : null;
    }

    /**
     * Gets all values of an attribute.
     * @param anAttributeName the name of the attribute.
     * @return the values of the attribute, or null if absent.
     * @see #getAttributeObjects
     */

    public final Object getAttributeData(String anAttributeName, DSMAttribute ea)
    {
        AttributeEntry entry = attributes != null ? (AttributeEntry) attributes.get(anAttributeName) : null;
        return entry != null ? entry.getFullValue() : null;
    }
    
    /**
     * Sets the value of an attribute, creating the entry if needed.
     * @param anAttributeName the name of the attribute.
     * @param aValue the attribute value.
     * @return the result of replacing the value of an existing entry,
     * or null if a new entry was created.
     */

    public Object setAttributeValue(String anAttributeName, DSMAttribute ea, Object aValue)
    {
        if (attributes == null)
            attributes = new HashMap();

        AttributeEntry entry = (AttributeEntry) attributes.get(anAttributeName);

        if (entry != null) // already have the entry
            return entry.setValue(aValue);
        else
        {
            attributes.put(anAttributeName, new AttributeEntry(anAttributeName, aValue));
            return null;
        }
    }
    
    /**
     * Enumerates the attribute entries of the element.
     */

    public final Enumeration getAttributeEnumeration()
    {
        // Entries come in HashMap order, which has no fixed relation to insertion order. Storing
        // or removing attributes while enumerating makes the underlying iterator throw
        // ConcurrentModificationException.
        return attributes != null ? new IteratorEnumeration(attributes.values().iterator()) : ArrayUtil.EMPTY_ENUMERATION;
    }

    /**
     * Enumerates the child elements; empty unless the element is expanded.
     */

    public Enumeration getChildren() throws DSMException
    {
        // Until setExpanded(true) is called, the inherited child lookup is not run at all.
        return expanded ? super.getChildren() : ArrayUtil.EMPTY_ENUMERATION;

    }
    
    /**
     * Enumerates the child elements of the given type; empty unless the
     * element is expanded.
     * @param anElementType the type of the children.
     * @throws DSMException if the operation fails.
     */

    public Enumeration getChildrenOfType(GOMElementType anElementType) throws DSMException
    {
        return expanded ? super.getChildrenOfType(anElementType) : ArrayUtil.EMPTY_ENUMERATION;
    }
    
    /**
     * Enumerates the child elements of the given types; empty unless the
     * element is expanded.
     * @throws DSMException if the operation fails.
     */
    
    public Enumeration getChildrenOfTypes(GOMElementType[] elementTypes) throws DSMException
    {
        return expanded ? super.getChildrenOfTypes(elementTypes) : ArrayUtil.EMPTY_ENUMERATION;
    }

    /**
     * Gets the number of child elements; zero unless the element is
     * expanded.
     * @throws DSMException if the operation fails.
     */

    public int getChildCount() throws DSMException
    {
        // Matches getChildElements: an element that is not expanded reports zero.
        return expanded ? super.getChildCount() : 0;
    }

    /**
     * Gets the number of child elements of the given type; zero unless the
     * element is expanded.
     * @param anElementType the type of the children to count.
     * @throws DSMException if the operation fails.
     */

    public int countChildrenOfType(GOMElementType anElementType) throws DSMException
    {
        return expanded ? super.countChildrenOfType(anElementType) : 0;
    }

    /**
     * Gets the number of child elements with one of the given types; zero
     * unless the element is expanded.
     * @param anElementTypes an array of element types to count.
     * @throws DSMException if the operation fails.
     */

    public int countChildrenOfTypes(GOMElementType[] anElementTypes) throws DSMException
    {
        return expanded ? super.countChildrenOfTypes(anElementTypes) : 0;
    }

    /**
     * Gets the parent element of the current element.
     * @return the parent element, or null if there is no XML node.
     * @throws DSMException if the operation fails.
     */

    public DSMElement getParent()
    {
        // With no node there is nothing to walk up from, so the inherited lookup is skipped.
        return node != null ? super.getParent() : null;
    }

    /**
     * Gets an ancestor of the given type, or null if there is no XML node.
     * @throws DSMException if the operation fails.
     * @see #getAncestorElementOfTypes
     */
    
    public DSMElement getChildOfType(GOMElementType type)
    {
        return node != null ? super.getChildOfType(type) : null;
    }

    /**
     * Gets an ancestor of one of the given types, or null if there is no
     * XML node.
     * @throws DSMException if the operation fails.
     * @see #getAncestorElementOfType
     */
    
    public DSMElement getFirstChildOfTypes(GOMElementType[] types)
    {
        return node != null ? super.getFirstChildOfTypes(types) : null;
    }
    
    /*------------------------------------------------------------------*\
    |*			Inner Classes				            *|
    \*------------------------------------------------------------------*/
 
    /**
     * Attribute entry holding a list of values.
     */

    private static class VectorAttribute extends AttributeEntry
    {
        VectorAttribute(String iName, Vector vector)
        {
            super(iName, vector);
        }    
        
        public Object getValue()
        {
            // Checked first because Vector.firstElement throws NoSuchElementException on an empty
            // list.
            return ((Vector) value).isEmpty() ? null : ((Vector) value).firstElement();
        }

        public Object[] getValues()
        {
            return ((Vector) value).toArray();
        }

        public Object getFullValue()
        {
            // Same content as getArray. Each call returns a new array, so changing it leaves the
            // stored Vector untouched.
            return ((Vector) value).toArray();
        }
    }   
}
