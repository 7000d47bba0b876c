package com.syrenix.util;

/**
 * Something that tells whether it takes an object, e.g. a view asked whether a copied item
 * can be pasted into it.
 */
public interface Selectable {

	boolean accepts(Object obj);
}
