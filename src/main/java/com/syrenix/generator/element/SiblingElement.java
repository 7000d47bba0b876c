package com.syrenix.generator.element;

import com.syrenix.element.NamedStyle;
import com.syrenix.util.Messages;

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
	 * The generator the style belongs to.
	 */
	public final XmlGeneratorBase getOwner()
	{
		return document;
	}

	/**
	 * Whether the style is in effect: no calling template overrides it.
	 */
	public final boolean isInUse()
	{
		return next == null;
	}

	/**
	 * The class name that the style's key gives, or the empty string.
	 */
	public final String getClassName()
	{
		Object key = getLinkedObject();
		return key instanceof String ? (String) key : Messages.EMPTY;
	}

	/**
	 * The style that stands for this one: the overriding one, if any.
	 */
	public final SiblingElement self()
	{
		return next != null ? next : this;
	}
}
