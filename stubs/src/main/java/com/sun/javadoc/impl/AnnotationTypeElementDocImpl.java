/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.AnnotationTypeElementDoc;
import com.sun.javadoc.AnnotationValue;

import javax.lang.model.element.ExecutableElement;

/** An element of an annotation type, with its default value. */
final class AnnotationTypeElementDocImpl extends MethodDocImpl implements AnnotationTypeElementDoc {

	AnnotationTypeElementDocImpl(DocEnv env, ExecutableElement exec) {
		super(env, exec);
	}

	public boolean isAnnotationTypeElement() {
		return true;
	}

	public boolean isMethod() {
		return false;
	}

	/** null when the element has no default. */
	public AnnotationValue defaultValue() {
		return env.annotationValue(exec.getDefaultValue());
	}
}
