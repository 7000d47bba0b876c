/*
 * Chains two enumerations so callers read them as one sequence, draining first before any element
 * of second is returned.
 */
package com.syrenix.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The elements of the first enumeration, then those of the second.
 */
final class MergedEnumeration implements Enumeration {
	private Enumeration first;
	private Enumeration second;

	MergedEnumeration(Enumeration first, Enumeration second) {
		this.first = first;
		this.second = second;
	}

	public boolean hasMoreElements() {
		return first.hasMoreElements() || second.hasMoreElements();
	}

	public Object nextElement() {
		// Each call rechecks first, so second is only touched once first reports no more elements;
		// both empty gives NoSuchElementException.
		if(first.hasMoreElements()) return first.nextElement();
		if(second.hasMoreElements()) return second.nextElement();
		throw new NoSuchElementException();
	}
}
