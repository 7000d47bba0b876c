package com.syrenix.category;

/**
 * A property of an object of the generator object model, with the type of its value.
 */
public final class ClassInfo
	extends DocNode
{
	private Class type;
	private Class ownerType;

	ClassInfo(DocModel model, String name, Class type, Class ownerType, Class[] classes)
	{
		super(model, name, classes);

		this.type = type;
		this.ownerType = ownerType;

		initClasses(classes);
	}

	String getKeyPrefix() {
		return "property." + QueryChecker.getTypeName(ownerType) + '.' + name;
	}

	public Class getType() {
		return type;
	}
}
