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

/** A primitive type or void; also any type known by its name only (an unresolved class). */
final class PrimitiveTypeImpl implements Type {

	private final String name;
	private final boolean primitive;

	PrimitiveTypeImpl(String name, boolean primitive) {
		this.name = name;
		this.primitive = primitive;
	}

	public String typeName() { return name; }
	public String qualifiedTypeName() { return name; }
	public String simpleTypeName() {
		return primitive ? name : name.substring(name.lastIndexOf('.') + 1);
	}
	public String dimension() { return ""; }
	public String toString() { return name; }
	public boolean isPrimitive() { return primitive; }
	public ClassDoc asClassDoc() { return null; }
	public ParameterizedType asParameterizedType() { return null; }
	public TypeVariable asTypeVariable() { return null; }
	public WildcardType asWildcardType() { return null; }
	public AnnotationTypeDoc asAnnotationTypeDoc() { return null; }
}
