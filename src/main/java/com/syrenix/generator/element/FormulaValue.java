package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;

/**
 * The value of a DSM attribute (or of the element itself) of an element node: read, tested and
 * written through the node.
 */
public interface FormulaValue
{
	boolean matches(ElementNode el, GenContext gc, Object value) throws GeneratorException, DSMException;

	Object getValue(ElementNode el, GenContext gc) throws GeneratorException, DSMException;

	Object[] getValues(ElementNode el, GenContext gc) throws GeneratorException, DSMException;

	/**
	 * The full (displayed) value.
	 */
	Object getIndex(ElementNode el, GenContext gc) throws GeneratorException, DSMException;

	Object setValue(ElementNode el, Object value) throws GeneratorException, DSMException;
}
