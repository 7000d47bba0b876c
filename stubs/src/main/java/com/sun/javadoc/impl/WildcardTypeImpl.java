/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ParameterizedType;
import com.sun.javadoc.Type;
import com.sun.javadoc.TypeVariable;
import com.sun.javadoc.WildcardType;

import javax.lang.model.type.TypeMirror;

/** A wildcard: ?, ? extends T or ? super T. asClassDoc() is the class of its upper bound. */
final class WildcardTypeImpl implements WildcardType {

	private final DocEnv env;
	private final javax.lang.model.type.WildcardType type;

	WildcardTypeImpl(DocEnv env, javax.lang.model.type.WildcardType type) {
		this.env = env;
		this.type = type;
	}

	public Type[] extendsBounds() {
		TypeMirror b = type.getExtendsBound();
		return b == null ? new Type[0] : new Type[] { env.type(b) };
	}

	public Type[] superBounds() {
		TypeMirror b = type.getSuperBound();
		return b == null ? new Type[0] : new Type[] { env.type(b) };
	}

	public String typeName() { return "?"; }
	public String qualifiedTypeName() { return "?"; }
	public String simpleTypeName() { return "?"; }
	public String dimension() { return ""; }
	public String toString() { return type.toString(); }
	public boolean isPrimitive() { return false; }
	public ClassDoc asClassDoc() {
		TypeMirror b = type.getExtendsBound();
		return b != null ? env.classDocOf(b)
				: env.classDoc(env.elements.getTypeElement("java.lang.Object"));
	}
	public ParameterizedType asParameterizedType() { return null; }
	public TypeVariable asTypeVariable() { return null; }
	public WildcardType asWildcardType() { return this; }
	public AnnotationTypeDoc asAnnotationTypeDoc() { return null; }
}
