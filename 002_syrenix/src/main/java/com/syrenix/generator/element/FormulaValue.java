package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMException;

/**
 * The value of a DSM attribute (or of the element itself) of an element node: read, tested and
 * written through the node.
 */
public interface FormulaValue
{
	boolean matches(ElementNode el, GenContext gc, Object value) throws DSMException;

	Object getValue(ElementNode el, GenContext gc) throws DSMException;

	Object[] getValues(ElementNode el, GenContext gc) throws DSMException;

	/**
	 * The full (displayed) value.
	 */
	Object getIndex(ElementNode el, GenContext gc) throws DSMException;

	Object setValue(ElementNode el, Object value) throws DSMException;
}
