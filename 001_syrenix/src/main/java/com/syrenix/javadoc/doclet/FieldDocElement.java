/*
 * Describes Javadoc FieldDoc objects to the model: a table of attribute accessors that each read
 * one FieldDoc property, a child definition that exposes the field's type as a child element, and
 * a parent link to the containing class. Depending on the root schema's mode, the field type is
 * offered either as the "type" attribute (mode 1) or as a "Type" child (mode 0), never both.
 * DocElement drives these pieces: it casts the attribute descriptors to FieldDocAttribute, uses
 * accepts when walking ancestors and finding children, and calls resolveElement from getParent.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMTypeRef;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.ProgramElementDoc;

public final class FieldDocElement extends ElementKind 
{
    /**
     * Type name for the entity type.   
     */      
    static final String TYPE_NAME = "FieldDoc";

    /**
     * Each entry overrides only the accessor it needs and casts the element to FieldDoc, so only
     * objects that pass accepts may be passed in.
     */
    private FieldDocAttribute[] attributes = new FieldDocAttribute[]
    {
        new FieldDocAttribute("constantValue", 13) {
            final Object getValue(Object element)
            {
                return ((FieldDoc) element).constantValue(); 
            }
        },
        new FieldDocAttribute("constantValueExpression", 2) {
            final Object getValue(Object element)
            {
                return ((FieldDoc) element).constantValueExpression(); 
            }
        },
        new FieldDocAttribute("isTransient", 5) {
            // Returns Boolean constants, never null, so when read as a single value the attribute
            // is present whether it is true or false.
            final Object getValue(Object element)
            {
                return ((FieldDoc) element).isTransient() ? Boolean.TRUE : Boolean.FALSE;
            }
        },
        new FieldDocAttribute("isVolatile", 5) {
            final Object getValue(Object element)
            {
                return ((FieldDoc) element).isVolatile() ? Boolean.TRUE : Boolean.FALSE;
            }
        },
        new FieldDocAttribute("serialFieldTags", 11, 1, "SerialFieldTag") {
            // DocElement treats a null or empty result from getValues as absent.
            final Object[] getValues(Object element)
            {
                return ((FieldDoc) element).serialFieldTags(); 
            }
        },
        new FieldDocAttribute("type", 11, 0, "Type") {
            // Exclusive with the Type child below, which applies only when mode is 0.
            public boolean isApplicable()
            {
                return FieldDocElement.this.root.mode == 1; 
            }

            final Object getValue(Object element)
            {
                return ((FieldDoc) element).type(); 
            }
        },
    };
    
    /**
     * Child definitions that findElements reads through getChildValues.
     */
    private ChildDef[] childTypes = new ChildDef[]
    {
        new ChildDef("Type", this) {
            public boolean isApplicable()
            {
                return FieldDocElement.this.root.mode == 0; 
            }

            // Always a one-element array, so findElements never takes its empty path for this
            // child.
            final Object[] getChildValues(Object element)
            {
                return new Object[] { ((FieldDoc) element).type() };
            }
        }, 
    };
    
    
    /**
     * Constructs FieldDocElement, which represents
     * FieldDoc instances.
     */      
    public FieldDocElement(RootSchema s)
    {
        super(s);
    }

    /**
     * Always returns "FieldDoc".
     */      
    public String getTypeName()
    {
        return TYPE_NAME;
    }

    /**
     * Returns list of parent types. Always returns single parent
     * MemberDoc.
     */      
    public DSMTypeRef[] getChildTypes()
    {
        return new DSMTypeRef[] { new DSMTypeRef("MemberDoc") };
    }
    
    /**
     * Return list of attributes supported by this element type.
     */      
    public DSMAttribute[] getAttributeGroups()
    {
        // Returns the field itself rather than a copy, so all callers share this array.
        return attributes;
    }
    
    /**
     * Returns list of child element types supported by this 
     * element kind.
     */      
    public DSMChildType[] getAttributeTypes()
    {
        return childTypes;
    }

    /**
     * Returns true if specified object represents FieldDoc 
     * instance.
     */      
    boolean accepts(Object element)
    {
        // Used by DocElement's ancestor walks and by findElements to test whether an object
        // belongs to this kind.
        return (element instanceof FieldDoc);
    }

    /**
     * Resolves latent containment link: returns the element
     * of the class containing the field.
     */      
    DSMElement resolveElement(Object element, JavadocDsm model)
    {
        // FieldDoc is a ProgramElementDoc in the doclet API; the parent is wrapped with the
        // model's general program-element kind, not with a class-specific kind.
        return model.createElement(
            ((ProgramElementDoc) element).containingClass(),
            model.programElementKind);
    }
}
