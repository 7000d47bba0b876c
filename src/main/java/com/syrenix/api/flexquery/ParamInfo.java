package com.syrenix.api.flexquery;

/**
 * Describes a parameter of a FlexQuery function: its name, its type and its flags.
 */
public class ParamInfo {

	public final String name;
	public final Class type;
	public final int flags;

	public ParamInfo(String name, Class type) {
		this(name, type, FlexQueryTypes.NO_FLAGS);
	}

	public ParamInfo(String name, Class type, int flags) {
		this.name = name;
		this.type = type;
		this.flags = flags;
	}
}
