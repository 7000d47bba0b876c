package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

/**
 * Interface used by DSM providers to describe the types of their elements.
 */
public interface DSMElementType extends DSMNamed,DSMDescribed,DSMFieldDef {
	/**
	 * The Class object of this interface. As an interface constant it is implicitly public static
	 * final, and every implementing class inherits the same value.
	 */
	public static final Class ELEMENT_CLASS = DSMElementType.class;
	
	/**
	 * Provides the element type name.
	 * A non-null value is required.
	 * @return the element type name.
	 */
	public String getTypeName();
	
	/**
	 * Provides the text to use as the element label when presenting the elements of this
	 * type as a tree.
	 * If empty string is returned, the element type name will be used.
	 * @return the text for the element label.
	 */
	public String getDisplayName();
	
	/**
	 * Provides the text to show for elements when  a category is generated and shown
	 * as a levelun the tree structure for some elements of this type
	 * @param plural if <code>true</code> it will most likely be the plural form of the type name 
	 * @return the text
	 */
	public String getNameFor(boolean plural);

	/**
	 * Provides text that may be used for labeling the elements of this type.
	 * @return a non-null label for this element type
	 */
	public String getLabel();
	
	/**
	 * Indicates whether children are allowed for this element type
	 * @return whether children are allowed for this element type
	 */
	public boolean isContainer();

	/**
	 * Indicates whether the content of this element can be accessed with getValue()
	 * call
	 * @return whether the content of this element can be accessed with getValue() call
	 */
	public boolean isSimple();

	/**
	 * Indicates whether modifying the element content of this type is allowed.
	 * @return whether modifying the element content of this type is allowed.
	 */
	public boolean isReadOnly();
	
	/**
	 * Provides the parent - child relationships supported by this element type.
	 * @return the list of this element's child types.
	 * There must be at least one entry or <code>null</code> if there are no specific
	 * children element types; when <code>getChildTypes()</code> returns <code>null</code>,
	 * the children are not restricted. 
	 */
	public DSMBaseRef[] getChildTypes();
	
	/**
	 * Provides a longer description of the the element type suitable for showing to the end user
	 * @return the long description or <code>null</code>
	 */
	public String getDescription();

	/**
	 * Provides a prefix to be used for generating a default element name.
	 * If <code>null</code> is returned, the prefix in the parent's <code>DSMElementType</code>
	 * object will be used
	 * @return the prefix to use for generating default element name or <code>null</code>
	 */
	public String getPrefix();
	
	/**
	 * Provides attributes that this element type has.
	 * @return the attributes available for the elements of this type or <code>null</code>
	 * if there are no separately accessible attributes
	 */
	public DSMChildType[] getAttributeTypes();

	/**
	 * Provides the list of groups of attributes for this element type.
	 * @return the list of groups of attributes or <code>null</code> if there are attributes, but
	 * no such groups - typical for general data structure.
	 */
	public DSMAttribute[] getAttributeGroups();

	/**
	 * Indicates whether an element can be inserted in the context of the given element.
	 * @param context the context element
	 * @return <code>true</code> iff an element can be inserted in the context.
	 * @throws DSMException if the given context does not identify any element
	 */
	public boolean isAllowedIn(DSMElement context) throws DSMException;
	
	/**
	 * Provides the name of the icon that represents this element type or 
	 * <code>null</code> to use the default icon, the presence of which must  be specified
	 * in the priject configuration.
	 * @return the name of the icon that represents this element type or 
	 * <code>null</code>
	 */
	public String getIconName();

	/**
	 * Provides the name of the large icon that represents this element type or <code>null</code>
	 * @return the name of the large icon or <code>null</code>
	 */
	public String getBigIconName();
	
	/**
	 * Association with the GOM element type used internally for some data object
	 * @param elementType the GOM element type
	 */
	public void setGOMType(GOMElementType elementType);
	
	/**
	 * Retrieves the GOM element type association
	 * @return the GOM element type association or <code>null</code>
	 */
	public GOMElementType getGOMType();
}
