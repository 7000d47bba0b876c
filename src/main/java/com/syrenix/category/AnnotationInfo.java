package com.syrenix.category;

/**
 * An object type of the generator object model: a type whose properties the expressions may
 * read.
 */
public final class AnnotationInfo
	extends DocNode
{
	private Class type;

	AnnotationInfo(DocModel model, Class type, Class[] classes)
	{
		super(model, QueryChecker.getTypeName(type), classes);

		this.type = type;

		initClasses(classes);
	}

	String getKeyPrefix() {
		return "type." + type.getName();
	}

	public String getQualifiedName() {
		return type.getName();
	}

	Class getType() {
		return type;
	}
}
