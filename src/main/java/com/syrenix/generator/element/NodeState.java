package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.util.ElementList;

/**
 * The generator side of an element iterator or a sorted/grouped element list: it makes the
 * iterator and the items QueryStepBlock steps through.
 */
interface NodeState
{
	StockIterator createContext(GenContext context) throws GeneratorException;

	ElementList selectItems(GenContext context) throws GeneratorException;
}
