/*
 * Class constants for the value types that query type checking works with, plus an element name
 * prefix and integer flag constants. Implementing classes use them unqualified; FlexQueryBase, for
 * example, takes OBJECT_CLASS as its default result class and ConstantQuery uses it for null
 * values.
 */
package com.syrenix.api.flexquery;

import java.awt.Rectangle;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * Provides a set of classes used for SyreNix expression type checking
 */
public interface FlexQueryTypes {
	public static final Class VOID_CLASS = Void.class;
	public static final Class STRING_CLASS = String.class;
	public static final Class NUMBER_CLASS = Number.class;
	public static final Class INTEGER_CLASS = Integer.class;
	public static final Class BOOLEAN_CLASS = Boolean.class;
	public static final Class DATE_CLASS = Date.class;
	public static final Class BINARY_CLASS = com.syrenix.api.util.Binary.class;
	
	public static final Class OBJECT_CLASS = Object.class;
	/**
	 * The Class of Object[], kept apart from OBJECT_CLASS so array results can be told from single
	 * values.
	 */
	public static final Class OBJECT_ARRAY_CLASS = Object[].class; 
	
	public static final Class VECTOR_CLASS = Vector.class;
	public static final Class MAP_CLASS = Map.class;
	public static final Class ENUMERATION_CLASS = Enumeration.class;
	
	public static final Class COMPARABLE_CLASS = Comparable.class;
	public static final Class QUERY_CLASS = FlexQuery.class;
	public static final Class VAR_CLASS = FlexVar.class;
	public static final Class ARGUMENT_LIST_CLASS = ArgumentList.class;
	
	public static final Class RECTANGLE_CLASS = Rectangle.class;
	public static final Class BOOLEAN_QUERY_CLASS = BooleanQuery.class;
	
    public static final String ELEMENT_PREFIX = "_element";
    
    /**
     * NO_FLAGS is the empty set; TYPE_FLAG_ONE, TWO, FOUR, EIGHT and SIXTEEN are each a single
     * bit, so they can be combined with bitwise OR and tested with AND.
     */
    public static final int NO_FLAGS = 0x000;
    
    public static final int TYPE_FLAG_ONE = 0x001;
    public static final int TYPE_FLAG_TWO = 0x002;
    public static final int TYPE_FLAG_THREE = 0x003;
    public static final int TYPE_FLAG_FOUR = 0x004;
    public static final int TYPE_FLAG_EIGHT = 0x008;
    public static final int TYPE_FLAG_SIXTEEN = 0x010;

}
