package com.syrenix.api.util;

/**
 * The pair (element, attribute name) as a hash key.
 */
public final class AttributeKey implements Cloneable {

	/** Shared key for lookups; reset by every set() call. Store a clone, never this instance. */
	public static final AttributeKey SHARED = new AttributeKey();

	private Object element;
	private String name;

	public AttributeKey set(Object element, String name) {
		this.element = element;
		this.name = name;
		return this;
	}

	public Object clone() {
		AttributeKey copy = new AttributeKey();
		copy.element = element;
		copy.name = name;
		return copy;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof AttributeKey)) return false;
		AttributeKey other = (AttributeKey) obj;
		return (element == null ? other.element == null : element.equals(other.element))
			&& (name == null ? other.name == null : name.equals(other.name));
	}

	public int hashCode() {
		return (element != null ? element.hashCode() * 31 : 0) + (name != null ? name.hashCode() : 0);
	}
}
