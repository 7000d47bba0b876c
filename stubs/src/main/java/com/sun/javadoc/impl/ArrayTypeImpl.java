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

/** An array type: its element type, with the brackets as dimension(), e.g. "[][]". */
final class ArrayTypeImpl implements Type {

	private final Type element;
	private final String dimension;

	ArrayTypeImpl(Type element, String dimension) {
		this.element = element;
		this.dimension = dimension;
	}

	public String typeName() { return element.typeName(); }
	public String qualifiedTypeName() { return element.qualifiedTypeName(); }
	public String simpleTypeName() { return element.simpleTypeName(); }
	public String dimension() { return dimension; }
	public String toString() { return element.toString() + dimension; }
	public boolean isPrimitive() { return element.isPrimitive(); }
	public ClassDoc asClassDoc() { return element.asClassDoc(); }
	public ParameterizedType asParameterizedType() { return element.asParameterizedType(); }
	public TypeVariable asTypeVariable() { return element.asTypeVariable(); }
	public WildcardType asWildcardType() { return element.asWildcardType(); }
	public AnnotationTypeDoc asAnnotationTypeDoc() { return element.asAnnotationTypeDoc(); }
}
