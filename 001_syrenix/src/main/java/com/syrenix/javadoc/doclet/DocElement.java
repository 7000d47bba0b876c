/*
 * Wraps one Javadoc object together with the element kind that describes it and the JavadocDsm
 * that owns it. All attribute reads go through FieldDocAttribute accessors applied to the wrapped
 * object, chosen by the attribute's flags. Parents are not stored but derived by the kind on each
 * request, and children are produced lazily through a ChildDef. Instances are pooled: init fills
 * the fields and reset clears them and hands the instance back to JavadocDsm.elementPool.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.BasicDSMAttr;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class DocElement implements DSMElement
{
    /**
     * Model used to build parent and child elements; set by init and cleared by reset.
     */
    JavadocDsm context; 
    /**
     * Underlying Javadoc object; also returned as both owner and object value.
     */
    Object object;
    protected ElementKind elementType;

    /**
     * Must run before any other method, since a pooled instance comes back with all three fields
     * null.
     */
    void init(JavadocDsm context, Object object, ElementKind elementType)
    {
        this.context = context;
        this.object = object;
        this.elementType = elementType;
    }

    /**
     * Fields are cleared before release so the pooled instance keeps no references to the model or
     * the Javadoc object; it must not be used again until init runs.
     */
    public void reset()
    {
        this.context = null;
        this.elementType = null;
        this.object = null;
        JavadocDsm.elementPool.release(this);
    }

    public final DSM getDSM()
    {
        return context; 
    }

    public Object getOwner()
    {
        return object; 
    }
    
    public Object getObjectValue()
    {
        return object; 
    }
    
    /**
     * Every element of the same kind shares this name.
     */
    public final String getName()
    {
        return elementType.getTypeName();
    }
    
    /**
     * A type that is not an ElementKind fails here with ClassCastException.
     */
    public final void setElementType(DSMElementType elementType)
    {
        this.elementType = (ElementKind) elementType;
    }
    
    public final DSMElementType getElementType()
    {
        return elementType;
    }
    
    public String getText()
    {
        return null;
    }
    
    public Object getValue() throws DSMException
    {
        return null;
    }
    
    public Object[] getValues() throws DSMException
    {
        return null;
    }

    public Object getContent() throws DSMException
    {
        return null;
    }

    public Object setValue(Object key) throws DSMException
    {
        return null;
    }

    /**
     * A null value or an empty array yields null rather than an empty attribute, so a field with
     * zero serialField tags reports no attribute at all.
     */
    public final DSMAttr getAttribute(String name, DSMAttribute a)
    {
        if (a != null) 
        {
            FieldDocAttribute attr = (FieldDocAttribute) a;

            // bit 1 marks a multi-valued attribute
            if ((attr.flags & 1) != 0)
            {
                Object[] value = ((FieldDocAttribute) a).getValues(object);

                return ((value != null) && (value.length > 0)) ? new BasicDSMAttr(name, value) : null;
            }            
            else
            {
                Object value = ((FieldDocAttribute) a).getValue(object);

                return (value != null) ? new BasicDSMAttr(name, value) : null; 
            }
        }
        
        return null;
    }
    
    /**
     * Applies the same emptiness rule as getAttribute, so for the same descriptor this is true
     * exactly when getAttribute returns non-null.
     */
    public final boolean hasAttribute(String name, DSMAttribute a)
    {
        if (a == null) return false;

        FieldDocAttribute attr = (FieldDocAttribute) a;

        if ((attr.flags & 1) != 0)
        {
            Object[] value = ((FieldDocAttribute) a).getValues(object);
            return (value != null) && (value.length > 0);
        }
        
        return ((FieldDocAttribute) a).getValue(object) != null;
    }
    
    /**
     * Always throws, naming the attribute and the kind's display name.
     */
    public final boolean removeAttribute(String name, DSMAttribute a) throws DSMException
    {
        throw new DSMException
        (
            Messages.format("Cannot remove attribute '%1%'.\nRemoving of attributes " +
            "is not supported for '%2%' element type!",
            name, elementType.getTypeDisplayName())
        );
    }

    /**
     * Reads the single value without checking the multi-valued flag; the caller picks this or
     * getAttributeValues.
     */
    public final Object getAttributeValue(String name, DSMAttribute a)
    {
        return (a != null) ? ((FieldDocAttribute) a).getValue(object) : null;
    }
    
    public final Object[] getAttributeValues(String name, DSMAttribute a)
    {
        return (a != null) ? ((FieldDocAttribute) a).getValues(object) : null;
    }
    
    public final Object getAttributeData(String name, DSMAttribute a)
    {
        return (a != null) ? ((FieldDocAttribute) a).getRawValue(object) : null;
    }

    public final Object setAttributeValue(String name, DSMAttribute a, Object val) 
        throws DSMException
    {
        return null;
    }
    
    public final Enumeration getAttributeEnumeration()
    {
        return ArrayUtil.EMPTY_ENUMERATION;
    }
    
    /**
     * Derived from the wrapped object by the kind on every call; for a field this is the
     * containing class's element.
     */
    public DSMElement getParent()
    {
        return elementType.resolveElement(object, context);
    }

    /**
     * Walks ancestors starting at the parent, not at this element, and stops at the first one
     * whose object the requested kind accepts. Returns null once getParent returns null.
     */
    public final DSMElement getChildOfType(GOMElementType type)
    {
        ElementKind e = (ElementKind) type.getDSMElementType();
        DocElement child = (DocElement) getParent();
        
        while (child != null)
        {
            if (e.accepts(child.object)) break;
            child = (DocElement) child.getParent();
        }
            
        return child;
    }
    
    /**
     * Same upward walk, but each ancestor is tested against the types from last to first. A match
     * breaks the inner loop with i at 0 or above; i of -1 means no type matched, so the walk moves
     * up. An empty array never matches and the method returns null.
     */
    public final DSMElement getFirstChildOfTypes(GOMElementType[] types)
    {
        int length = types.length;
        ElementKind e;
        DocElement child = (DocElement) getParent();

        while (child != null)
        {            
            int i = length;
            
            while (--i >= 0) 
            {
                e = (ElementKind) types[i].getDSMElementType();
                
                if (e.accepts(child.object)) break;
            }

            if (i >= 0) break;
            
            child = (DocElement) child.getParent();            
        }
        
        return child;
    }
    
    /**
     * Only resolva[0] is read and it must be a ChildDef. An empty enumeration results when the
     * def's kind rejects the wrapped object or yields no child values.
     */
    public final Enumeration findElements(Object[] resolva, GOMElementType childType)
    {
        ChildDef def = (ChildDef) resolva[0];

        if (def.elementKind.accepts(object))
        {
            Object[] propObject = def.getChildValues(object);

            if ((propObject == null) || (propObject.length <= 0)) 
            {
                return ArrayUtil.EMPTY_ENUMERATION;
            }
            
            ElementKind elementType = (ElementKind) childType.getDSMElementType();

            // An enabled child kind gets full elements from the model; otherwise ChildElement
            // wrappers record this element's object and kind as their parent.
            return elementType.isEnabled() ?
                wrapChildren(propObject, elementType) :
                wrapChildObjects(propObject, elementType);
        }
        
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    /**
     * Builds one element per nextElement call; count is fixed when the enumeration is created, and
     * reading past it throws NoSuchElementException.
     */
    private Enumeration wrapChildren(final Object[] childObjects, final ElementKind childElementType)
    {
        return new Enumeration()
        {
            private int index = 0, count = childObjects.length;

            public boolean hasMoreElements()
            {
                return index < count;
            }
            
            public Object nextElement()
            {
                if (index >= count) throw new NoSuchElementException();
                
                return context.createElement(childObjects[index++], childElementType);
            }
        };
        
    }

    /**
     * Each ChildElement receives this element's object and kind as its parent.
     */
    protected Enumeration wrapChildObjects(final Object[] childObjects, final ElementKind childElementType)
    {
        return new Enumeration()
        {
            private int index = 0, count = childObjects.length;

            public boolean hasMoreElements()
            {
                return index < count;
            }

            public Object nextElement()
            {
                if (index >= count) throw new NoSuchElementException();
                
                return new ChildElement(context, childObjects[index++], childElementType, DocElement.this.object, DocElement.this.elementType);
            }
        };
    }

    /**
     * In this class children are reached only through findElements; these generic accessors report
     * none.
     */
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

    public int countChildrenOfTypes(GOMElementType[] type) throws DSMException
    {
        return 0; 
    }
}
