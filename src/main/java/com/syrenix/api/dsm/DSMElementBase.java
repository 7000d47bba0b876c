/*
 * Supplies do-nothing defaults for a DSM element: reads return null, zero or an empty enumeration,
 * and setValue and removeAttribute always throw DSMException. The only state is the owning DSM, an
 * optional name and an element type. getName falls back from the name to the type's name and then
 * to a default text. The four attribute-value helpers all go through getAttribute, which returns
 * null here, so a subclass that overrides only getAttribute makes all of them work.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.util.Enumeration;

/**
 * Provides a blank implementation of the DSMElement interface,
 * which can be used as a base class for any DSM element
 */
public abstract class DSMElementBase implements DSMElement {
	/**
	 * Set only through the constructors and cleared by reset; getDSM returns it as is.
	 */
	protected DSM dsm;
	protected String name = null;
	protected DSMElementType elementType = null;

	public DSMElementBase() {
	}

	public DSMElementBase(DSM owner) {
		this.dsm = owner;
	}

	public DSMElementBase(DSM owner, String key) {
		this.dsm = owner;
		this.name = key;
	}

	/**
	 * Clears all three fields, so afterwards getName returns Messages.DEFAULT_NAME until a name or
	 * type is set again.
	 */
	public void reset() {
		dsm = null;
		name = null;
		elementType = null;
	}

	/**
	 * Always null here, so the key serves as the id as well.
	 */
	public Object getId() {
		return null;
	}

	/**
	 * The element itself, so elements are told apart by their own equals and hashCode.
	 */
	public Object getKey() {
		return this;
	}

	public DSM getDSM() {
		return dsm;
	}

	/**
	 * Order of preference: explicit name, then type name, then default; e.g. name null with a type
	 * whose getTypeName is "Row" gives "Row".
	 */
	public String getName() {
		if (name != null) {
			return name;
		}
		return (elementType == null) ? Messages.DEFAULT_NAME : elementType
				.getTypeName();
	}

	public void setElementType(DSMElementType type) {
		this.elementType = type;
	}

	public DSMElementType getElementType() {
		return elementType;
	}

	public String getText() {
		return null;
	}

	public Object getValue() throws DSMException {
		return null;
	}

	public Object[] getValues() throws DSMException {
		return null;
	}

	public Object getContent() throws DSMException {
		return null;
	}

	//--------- writing ----------

	public Object setValue(Object value) throws DSMException {
		// Always throws. Without an element type, the element name is used in the message.
		throw new DSMException(Messages
				.format(
						"The element of '%1%' type cannot have a value.",
						getElementType() != null ? getElementType().getDisplayName() : getName()));
	}

	public DSMAttr getAttribute(String key, DSMAttribute attrs)
			throws DSMException {
		return null;
	}

	public boolean hasAttribute(String key, DSMAttribute attrs) {
		return false;
	}

	public boolean removeAttribute(String key, DSMAttribute attrs)
			throws DSMException {
		// Always throws. As with setValue, without an element type the element name is used.
		throw new DSMException(
				Messages
						.format(
								"Cannot remove attribute '%1%'.\nRemoving of attributes is not supported for '%2%' element type!",
								key, getElementType() != null ? getElementType().getDisplayName() : getName()));
	}

	/**
	 * Returns the shared empty enumeration rather than null, so callers can iterate without a null
	 * check.
	 */
	public Enumeration getAttributeEnumeration() {
		return ArrayUtil.EMPTY_ENUMERATION;
	}

	/**
	 * A missing attribute yields null instead of an error; only exceptions raised by getAttribute
	 * itself reach the caller.
	 */
	public Object getAttributeValue(String key, DSMAttribute attrs)
			throws DSMException {
		DSMAttr attr = getAttribute(key, attrs);
		return attr != null ? attr.getValue() : null;
	}

	public Object[] getAttributeValues(String key, DSMAttribute attrs)
			throws DSMException {
		DSMAttr attr = getAttribute(key, attrs);
		return attr != null ? attr.getValues() : null;
	}

	public Object getAttributeData(String key, DSMAttribute attrs)
			throws DSMException {
		DSMAttr attr = getAttribute(key, attrs);
		return attr != null ? attr.getFullValue() : null;
	}

	/**
	 * Returns whatever the attribute's setValue returns; when getAttribute finds nothing, nothing
	 * is written and null is returned.
	 */
	public Object setAttributeValue(String key, DSMAttribute attrs,
			Object value) throws DSMException {
		DSMAttr attr = getAttribute(key, attrs);
		return attr != null ? attr.setValue(value) : null;
	}

	public Enumeration findElements(Object[] keys, GOMElementType unpinned)
			throws DSMException {
		return ArrayUtil.EMPTY_ENUMERATION;
	}

	public Enumeration getChildren() throws DSMException {
		return ArrayUtil.EMPTY_ENUMERATION;
	}

	public Enumeration getChildrenOfType(GOMElementType unpinnedType)
			throws DSMException {
		return ArrayUtil.EMPTY_ENUMERATION;
	}

	public Enumeration getChildrenOfTypes(GOMElementType[] unpinnedTypes)
			throws DSMException {
		return ArrayUtil.EMPTY_ENUMERATION;
	}

	/**
	 * Zero here matches the empty enumeration from getChildren, so counts and iteration agree.
	 */
	public int getChildCount() throws DSMException {
		return 0;
	}

	public int countChildrenOfType(GOMElementType unpinnedType)
			throws DSMException {
		return 0;
	}

	public int countChildrenOfTypes(GOMElementType[] unpinnedTypes)
			throws DSMException {
		return 0;
	}

	public DSMElement getParent() {
		return null;
	}

	public DSMElement getChildOfType(GOMElementType unpinnedType) {
		return null;
	}

	public DSMElement getFirstChildOfTypes(GOMElementType[] unpinnedTypes) {
		return null;
	}

}
