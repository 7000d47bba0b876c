/*
 * Shared Class references for FlexQuery value types, together with flag bits, an element-name
 * suffix and a zero NONE value. AbstractFlexQuery implements this interface and defaults its
 * return type to OBJECT_CLASS, and ConstantFlexQuery uses OBJECT_CLASS for a null value.
 */
package com.syrenix.api.flexquery;

import java.awt.Rectangle;

public interface TypeConstants
{
    public static final Class VOID_CLASS   = java.lang.Void.class;
    public static final Class STRING_CLASS = java.lang.String.class;
    public static final Class NUMBER_CLASS = java.lang.Number.class;
    public static final Class INTEGER_CLASS = java.lang.Integer.class;
    public static final Class BOOLEAN_CLASS = java.lang.Boolean.class;
    public static final Class DATE_CLASS = java.util.Date.class;
    /**
     * Binary is this library's own binary value class, not a java.lang type.
     */
    public static final Class BINARY_CLASS = com.syrenix.api.util.Binary.class;
    public static final Class OBJECT_CLASS = java.lang.Object.class;
    public static final Class OBJECT_ARRAY_CLASS = java.lang.Object[].class;
    public static final Class VECTOR_CLASS = java.util.Vector.class;
    public static final Class ENUMERATION_CLASS = java.util.Enumeration.class;
    public static final Class COMPARABLE_CLASS = java.lang.Comparable.class;
    public static final Class FLEX_QUERY_CLASS = FlexQuery.class;
    public static final Class FLEX_VAR_CLASS = FlexVar.class;
    public static final Class ARGUMENT_LIST_CLASS = ArgumentList.class;
    public static final Class RECTANGLE_CLASS = Rectangle.class;
    public static final Class BOOLEAN_QUERY_CLASS = BooleanQuery.class;

    /**
     * Each value is a single bit except FLAG_3, which is 3, FLAG_1 and FLAG_2 together.
     */
    public static final int FLAG_1 = 0x1;
    public static final int FLAG_2 = 0x2;
    public static final int FLAG_3 = 0x3;
    public static final int FLAG_4 = 0x4;
    public static final int FLAG_8 = 0x8;
    public static final int FLAG_16 = 0x10;

    public static final String ELEMENT_SUFFIX = "_element";

    public static final int NONE = 0;
}
