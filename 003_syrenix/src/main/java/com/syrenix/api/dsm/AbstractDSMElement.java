/*
 * Base for DSM elements that keeps the owning DSM, an optional explicit name and an element type,
 * and answers every other DSMElement query as an element with no content, value, attributes,
 * children or parent. getElementName uses the explicit name first and the type's name second. The
 * four attribute-value accessors all look the attribute up through getAttribute, so a subclass
 * that overrides only getAttribute gets working value reads and writes. setValue and
 * removeAttribute throw instead of returning, with messages built from the type's display name or,
 * without a type, the element name.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.util.Enumeration;

public abstract class AbstractDSMElement implements DSMElement
{
    /**
     * Owning model; only the DSM-taking constructors set it, and reset clears it.
     */
    protected DSM dsm;

    protected String name;
    protected DSMElementType elementType;

//---------------------------------- constructors --------------------------------------------------------------------

    public AbstractDSMElement()
    {
        this.name = null;
        this.elementType = null;
    }


    public AbstractDSMElement(DSM dsm)
    {
        this.name = null;
        this.elementType = null;

        this.dsm = dsm;
    }


    /**
     * The type is left null for setElementType to fill; in getElementName the given name wins over
     * the type's name either way.
     */
    public AbstractDSMElement(DSM dsm, String name)
    {
        this.elementType = null;

        this.dsm = dsm;
        this.name = name;
    }

//------------------------------ public methods ------------------------------------------------------------------

    public void reset()
    {
        // Returns the fields to the state the no-argument constructor leaves.
        dsm = null;
        name = null;
        elementType = null;
    }

    public Object getSelf()
    {
        // Returns null unless a subclass overrides it.
        return null;
    }

//------------------------------- DSMElement implementation --------------------------------------------------------

    public DSM getDsm()
    {
        return dsm;
    }


    public String getElementName()
    {
        // Example: name "item" gives "item" even with a type set; name null and a type named "row"
        // gives "row"; both null gives Messages.EMPTY.
        if (this.name != null) return this.name;
        return elementType != null ? elementType.getTypeName() : Messages.EMPTY;
    }

    public void setElementType(DSMElementType dsmType)
    {
        this.elementType = dsmType;
    }

    public DSMElementType getElementType()
    {
        return this.elementType;
    }

    public String getPrefix()
    {
        return null;
    }


    public Object getContent() throws DSMException
    {
        return null;
    }

    public Object[] getContents() throws DSMException
    {
        return null;
    }


    public Object getCurrentValue() throws DSMException
    {
        return null;
    }


    /**
     * Always throws; without an element type, the element name is used in the message.
     */
    public Object setValue(Object value) throws DSMException
    {
        throw new DSMException(Messages.format
        (
            "The element of '%1%' type cannot have a value.",
            getElementType() != null ? getElementType().getDisplayName() : getElementName()
        ));
    }


    public DSMAttr getAttribute(String attrName, Qualifier qualifier) throws DSMException
    {
        return null;
    }

    public boolean hasAttribute(String attrName, Qualifier qualifier)
    {
        return false;
    }

    public boolean removeAttribute(String attrName, Qualifier qualifier) throws DSMException
    {
        // Without a type the message falls back to getElementName, so an element named "x" with no
        // type reports the name "x" where the type would go.
        throw new DSMException(Messages.format
        (
            "Cannot remove attribute '%1%'." +
             "\nRemoving of attributes is not supported for '%2%' element type!",
             attrName, getElementType() != null ? getElementType().getDisplayName() : getElementName()
        ));
    }


    public Enumeration getAttributes()
    {
        return ArrayUtil.EMPTY_ENUMERATION;
    }


    public Object getAttributeValue(String attrName, Qualifier qualifier) throws DSMException
    {
        // With the default getAttribute returning null, this and the three accessors below return
        // null; setAttributeValue then neither creates an attribute nor fails.
        DSMAttr attr = getAttribute(attrName, qualifier);
        return attr != null ? attr.getValue() : null;
    }

    public Object[] getAttributeValues(String attrName, Qualifier qualifier) throws DSMException
    {
        DSMAttr attr = getAttribute(attrName, qualifier);
        return attr != null ? attr.getValues() : null;
    }

    public Object getAttributeRaw(String attrName, Qualifier qualifier) throws DSMException
    {
        DSMAttr attr = getAttribute(attrName, qualifier);
        return attr != null ? attr.getRawValue() : null;
    }

    public Object setAttributeValue(String attrName, Qualifier qualifier, Object newValue) throws DSMException
    {
        DSMAttr attr = getAttribute(attrName, qualifier);
        return attr != null ? attr.setValue(newValue) : null;
    }

    /**
     * Children queries return the shared empty enumeration and counts of zero, matching an element
     * that also has no parent.
     */
    public Enumeration findChildren(Object[] arguments, GOMElementType filter) throws DSMException
    {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    public Enumeration getChildren() throws DSMException
    {
        return ArrayUtil.EMPTY_ENUMERATION;
    }


    public Enumeration getChildrenOfType(GOMElementType type) throws DSMException
    {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    public Enumeration getChildrenOfTypes(GOMElementType[] types) throws DSMException
    {
        return ArrayUtil.EMPTY_ENUMERATION;
    }


    public int getChildCount() throws DSMException
    {
        return 0;
    }

    public int countChildrenOfType(GOMElementType type) throws DSMException
    {
        return 0;
    }

    public int countChildrenOfTypes(GOMElementType[] types) throws DSMException
    {
        return 0;
    }


    public DSMElement getParent()
    {
        return null;
    }

    public DSMElement findChildOfType(GOMElementType type)
    {
        return null;
    }

    public DSMElement findChildOfTypes(GOMElementType[] type)
    {
        return null;
    }

}
