/*
 * Describes one kind of DSM element: its names, whether it holds children or a value, its
 * attribute types and definitions, the child qualifiers it allows, whether it accepts a given
 * element, and a linked GOM type.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

public interface DSMElementType extends ElementTypeInfo, ElementTypeProperties
{
    public static Class dsmElementTypeClass = DSMElementType.class;


    public String getTypeName();

    public String getDisplayName();

    public String getQualifiedName(boolean forJSDoc);

    public String getNamespace();

    public boolean isContainer();

    public boolean isValued();

    public AttributeType[] getAttributeTypes();

    public String getTagName();

    public String getDescription();

    public AttributeDef[] getAttributeDefs();

    public Qualifier[] getChildren();

    public boolean accepts(DSMElement elem) throws DSMException;

    public String getLabel();

    public void setGomType(GOMElementType elementType);

    public GOMElementType getGomType();
}
