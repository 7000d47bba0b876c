/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.Type;

import javax.lang.model.element.VariableElement;

/** A parameter of a method or constructor. */
final class ParameterImpl implements Parameter {

	private final DocEnv env;
	private final VariableElement param;

	ParameterImpl(DocEnv env, VariableElement param) {
		this.env = env;
		this.param = param;
	}

	public Type type() {
		return env.type(param.asType());
	}

	public String name() {
		return param.getSimpleName().toString();
	}

	/** The type as declared, with packages, e.g. "java.lang.String[]". */
	public String typeName() {
		return type().toString();
	}

	public AnnotationDesc[] annotations() {
		return env.annotations(param.getAnnotationMirrors());
	}

	public String toString() {
		return typeName() + " " + name();
	}
}
