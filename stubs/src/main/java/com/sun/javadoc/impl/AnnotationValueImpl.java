/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.AnnotationValue;

import java.util.List;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeMirror;

/** A value in an annotation; toString() is the value as Java source. */
final class AnnotationValueImpl implements AnnotationValue {

	private final DocEnv env;
	private final javax.lang.model.element.AnnotationValue value;

	AnnotationValueImpl(DocEnv env, javax.lang.model.element.AnnotationValue value) {
		this.env = env;
		this.value = value;
	}

	/**
	 * A boxed primitive or a String; a Type for a class literal; a FieldDoc for an enum
	 * constant; an AnnotationDesc for an annotation; an AnnotationValue[] for an array.
	 */
	public Object value() {
		Object v = value.getValue();
		if(v instanceof TypeMirror)
			return env.type((TypeMirror) v);
		if(v instanceof VariableElement)
			return env.fieldDoc((VariableElement) v);
		if(v instanceof AnnotationMirror)
			return env.annotation((AnnotationMirror) v);
		if(v instanceof List) {
			List<?> list = (List<?>) v;
			AnnotationValue[] r = new AnnotationValue[list.size()];
			for(int i = 0; i < r.length; i++)
				r[i] = env.annotationValue((javax.lang.model.element.AnnotationValue) list.get(i));
			return r;
		}
		return v;
	}

	public String toString() {
		return value.toString();
	}
}
