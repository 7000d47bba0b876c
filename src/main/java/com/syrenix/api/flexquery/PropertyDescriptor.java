package com.syrenix.api.flexquery;

/**
 * A property that FlexQuery expressions may read from objects of a registered type
 * (see FunctionRegistry.register(group, type, properties)).
 */
public class PropertyDescriptor {

	public final String name;
	public final Class type;
	public final int flags;
	public final PropertyGetter getter;

	public PropertyDescriptor(String name, Class type, PropertyGetter getter) {
		this(name, type, FlexQueryTypes.NO_FLAGS, getter);
	}

	public PropertyDescriptor(String name, Class type, int flags, PropertyGetter getter) {
		this.name = name;
		this.type = type;
		this.flags = flags;
		this.getter = getter;
	}
}
