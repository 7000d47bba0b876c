package com.syrenix.generator.element;

/**
 * The image of a DSM element saved to a file.
 */
final class ElementFileAttachment extends FileAttachment
{
	/** the element whose image this is */
	final ElementNode element;

	/**
	 * The element's image could not be saved: no file.
	 */
	ElementFileAttachment(ElementNode element)
	{
		this.element = element;
	}

	ElementFileAttachment(ElementNode element, String filePath, int kind)
	{
		super(filePath);
		this.element = element;
		this.kind = kind;
	}

	ElementFileAttachment(ElementFileAttachment prev, String filePath)
	{
		super(prev, filePath);
		this.element = prev.element;
	}
}
