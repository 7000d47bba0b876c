package com.syrenix.generator.element;

import com.syrenix.data.TypeRegistry;

/**
 * Binds a sub-generator made by BaseOutputFormat.getInstance to the data model of the
 * generator it runs for.
 */
final class ParserSetup
{
	private ParserSetup()
	{
	}

	static void bindModel(XmlGeneratorBase parser, TypeRegistry dsm)
	{
		parser.dsmModel = dsm;
	}
}
