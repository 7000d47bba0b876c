package com.syrenix.api.util;

import java.util.Arrays;

/**
 * A hash key made of several subkeys, equal when all subkeys are equal in order.
 */
public final class CompoundHashKey implements Cloneable {

	public static final Class CLASS = CompoundHashKey.class;

	private Object[] subkeys;

	public CompoundHashKey() {
		subkeys = new Object[0];
	}

	public CompoundHashKey(Object key1, Object key2) {
		subkeys = new Object[] { key1, key2 };
	}

	private CompoundHashKey(Object[] subkeys) {
		this.subkeys = subkeys;
	}

	/** A key of the given subkeys; null gives a key with no subkeys. */
	public static CompoundHashKey createInstance(Object[] subkeys) {
		return new CompoundHashKey(subkeys != null ? subkeys.clone() : new Object[0]);
	}

	/**
	 * Prepares values to be kept as subkeys: nested arrays become keys themselves and
	 * Detachable values are detached.
	 */
	public static void prepareSubkeys(Object[] subkeys) {
		for (int i = 0; i < subkeys.length; i++) {
			Object key = subkeys[i];
			if (key instanceof Object[]) {
				prepareSubkeys((Object[]) key);
				subkeys[i] = createInstance((Object[]) key);
			}
			else Detachable.detach(key);
		}
	}

	/** Reuses this key for the pair (key1, key2). */
	public CompoundHashKey set(Object key1, Object key2) {
		subkeys = new Object[] { key1, key2 };
		return this;
	}

	public Object clone() {
		return new CompoundHashKey(subkeys.clone());
	}

	public boolean equals(Object obj) {
		return obj instanceof CompoundHashKey
			&& Arrays.equals(subkeys, ((CompoundHashKey) obj).subkeys);
	}

	public int hashCode() {
		return Arrays.hashCode(subkeys);
	}
}
