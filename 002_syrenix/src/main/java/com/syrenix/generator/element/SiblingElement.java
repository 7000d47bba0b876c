package com.syrenix.generator.element;

import com.syrenix.element.NamedStyle;

/**
 * A named style of a template as the generator uses it: indexed by its style type (group) and
 * index in the generator's StyleMap, where the styles of a calling template override those of the
 * called one (next).
 */
public class SiblingElement extends NamedStyle
{
	/** the generator that owns the style */
	protected XmlGeneratorBase document;

	/** the index of the style within its group */
	int index;

	/** the style this one displaced in an override, restored afterwards */
	SiblingElement previous = null;

	/** the style overriding this one, or null */
	SiblingElement next = null;

	public SiblingElement(XmlGeneratorBase document)
	{
		this.document = document;
	}

	/**
	 * The group: the style type.
	 */
	public final int getGroupId()
	{
		return getKind();
	}

	/**
	 * Takes the index from the style's key in the style sheet.
	 */
	protected void computeIndex()
	{
		Object key = getLinkedObject();
		index = (key instanceof Integer) ? ((Integer) key).intValue() : 0;
	}

	/**
	 * The style that stands for this one: the overriding one, if any.
	 */
	public final SiblingElement self()
	{
		return next != null ? next : this;
	}
}
