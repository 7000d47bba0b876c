package com.syrenix.generator.element;

/**
 * Groups of the FlexQuery functions registered by the function library (see GeneratorConstants).
 */
public final class FunctionCategories
{
	private FunctionCategories() {}

	public static final Object[] ELEMENT_MAP = { "elementMap" };
}
