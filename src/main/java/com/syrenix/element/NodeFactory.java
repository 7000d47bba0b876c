package com.syrenix.element;

/**
 * Creates the template element of one kind; TemplateImpl keeps one per slot, and TemplateReader
 * looks them up by the start token of the kind.
 */
interface NodeFactory {

	public BaseElement create();

	/**
	 * The element kind (slot) made by this factory.
	 */
	public int getIndex();
}
