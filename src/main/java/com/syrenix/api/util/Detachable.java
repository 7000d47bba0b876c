package com.syrenix.api.util;

/**
 * A value bound to a transient state (for example a pooled element) that must be detached
 * from it before it is kept in a collection.
 */
public interface Detachable {

	void detach();

	/** Detaches the object if it is Detachable. */
	static void detach(Object obj) {
		if (obj instanceof Detachable) ((Detachable) obj).detach();
	}

	/** Detaches every Detachable element of the array. */
	static void detach(Object[] arr) {
		for (int i = 0; i < arr.length; i++) detach(arr[i]);
	}
}
