/*
 * Describes a node of a data source model that callers navigate and edit through this interface
 * alone. An element has an id, a key, a name and a type, and it belongs to a DSM. It has a value
 * and attributes, each attribute addressed by a key together with its DSMAttribute group
 * definition. It also has a parent and children that can be enumerated, counted or fetched by
 * GOMElementType. Most value and child accessors declare DSMException.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

import java.util.Enumeration;

/**
 * An element of a data source model: a named, typed node with a value, attributes and children.
 * DSMElementBase and MapDSMElement give the default answers.
 */
public interface DSMElement {
	/**
	 * The Class object of this interface, matching DSMAttr.CLASS for attributes.
	 */
	public static final Class CLASS = DSMElement.class;

	/**
	 * Puts a pooled element back in its initial state.
	 */
	public void reset();

	public Object getId();

	public Object getKey();

	public DSM getDSM();

	public String getName();

	public void setElementType(DSMElementType type);

	public DSMElementType getElementType();

	public String getText();

	public Object getValue() throws DSMException;

	public Object[] getValues() throws DSMException;

	public Object getContent() throws DSMException;

	public Object setValue(Object value) throws DSMException;

	/**
	 * Each attribute method takes a key together with the DSMAttribute definition of its group;
	 * hasAttribute is the only one that declares no DSMException.
	 */
	public DSMAttr getAttribute(String key, DSMAttribute attrs) throws DSMException;

	public boolean hasAttribute(String key, DSMAttribute attrs);

	public boolean removeAttribute(String key, DSMAttribute attrs) throws DSMException;

	public Enumeration getAttributeEnumeration();

	public Object getAttributeValue(String key, DSMAttribute attrs) throws DSMException;

	public Object[] getAttributeValues(String key, DSMAttribute attrs) throws DSMException;

	public Object getAttributeData(String key, DSMAttribute attrs) throws DSMException;

	public Object setAttributeValue(String key, DSMAttribute attrs, Object value) throws DSMException;

	/**
	 * The child queries come in single-type and type-array forms; getChildOfType and
	 * getFirstChildOfTypes declare no DSMException, unlike the enumerating and counting forms.
	 */
	public Enumeration findElements(Object[] keys, GOMElementType type) throws DSMException;

	public Enumeration getChildren() throws DSMException;

	public Enumeration getChildrenOfType(GOMElementType type) throws DSMException;

	public Enumeration getChildrenOfTypes(GOMElementType[] types) throws DSMException;

	public int getChildCount() throws DSMException;

	public int countChildrenOfType(GOMElementType type) throws DSMException;

	public int countChildrenOfTypes(GOMElementType[] types) throws DSMException;

	public DSMElement getParent();

	public DSMElement getChildOfType(GOMElementType type);

	public DSMElement getFirstChildOfTypes(GOMElementType[] types);
}
