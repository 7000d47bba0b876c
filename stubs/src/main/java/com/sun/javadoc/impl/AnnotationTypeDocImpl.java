/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.AnnotationTypeElementDoc;

import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;

/** An annotation type and its elements. */
final class AnnotationTypeDocImpl extends ClassDocImpl implements AnnotationTypeDoc {

	AnnotationTypeDocImpl(DocEnv env, TypeElement type) {
		super(env, type);
	}

	public AnnotationTypeElementDoc[] elements() {
		List<ExecutableElement> ms = ElementFilter.methodsIn(type.getEnclosedElements());
		AnnotationTypeElementDoc[] r = new AnnotationTypeElementDoc[ms.size()];
		for(int i = 0; i < r.length; i++)
			r[i] = (AnnotationTypeElementDoc) env.executableDoc(ms.get(i));
		return r;
	}

	public AnnotationTypeDoc asAnnotationTypeDoc() {
		return this;
	}
}
