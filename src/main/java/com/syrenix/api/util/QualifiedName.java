package com.syrenix.api.util;

/**
 * A name qualified by the key of its owner; a map key for per-owner properties.
 */
public final class QualifiedName {

	/** Shared key for lookups; reset by every set() call, so it is not for concurrent use. */
	public static final QualifiedName lookupKey = new QualifiedName(null, null);

	private Object key;
	private String name;

	public QualifiedName(Object key, String name) {
		this.key = key;
		this.name = name;
	}

	public QualifiedName set(Object key, String name) {
		this.key = key;
		this.name = name;
		return this;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof QualifiedName)) return false;
		QualifiedName other = (QualifiedName) obj;
		return (key == null ? other.key == null : key.equals(other.key))
			&& (name == null ? other.name == null : name.equals(other.name));
	}

	public int hashCode() {
		return (key != null ? key.hashCode() * 31 : 0) + (name != null ? name.hashCode() : 0);
	}
}
