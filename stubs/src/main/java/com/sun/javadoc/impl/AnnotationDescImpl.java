/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.AnnotationTypeElementDoc;
import com.sun.javadoc.AnnotationValue;

import java.util.Map;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;

/** An annotation as written: its type and the values given explicitly. */
final class AnnotationDescImpl implements AnnotationDesc {

	private final DocEnv env;
	private final AnnotationMirror mirror;

	AnnotationDescImpl(DocEnv env, AnnotationMirror mirror) {
		this.env = env;
		this.mirror = mirror;
	}

	public AnnotationTypeDoc annotationType() {
		return (AnnotationTypeDoc) env.classDoc((TypeElement) mirror.getAnnotationType().asElement());
	}

	public ElementValuePair[] elementValues() {
		Map<? extends ExecutableElement, ? extends javax.lang.model.element.AnnotationValue> values = mirror.getElementValues();
		ElementValuePair[] r = new ElementValuePair[values.size()];
		int i = 0;
		for(Map.Entry<? extends ExecutableElement, ? extends javax.lang.model.element.AnnotationValue> e : values.entrySet())
			r[i++] = new Pair((AnnotationTypeElementDoc) env.executableDoc(e.getKey()), env.annotationValue(e.getValue()));
		return r;
	}

	public String toString() {
		return mirror.toString();
	}

	private static final class Pair implements ElementValuePair {

		private final AnnotationTypeElementDoc element;
		private final AnnotationValue value;

		Pair(AnnotationTypeElementDoc element, AnnotationValue value) {
			this.element = element;
			this.value = value;
		}

		public AnnotationTypeElementDoc element() {
			return element;
		}

		public AnnotationValue value() {
			return value;
		}

		public String toString() {
			return element.name() + "=" + value;
		}
	}
}
