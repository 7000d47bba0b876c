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

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

/**
 * A class used with type arguments, e.g. java.util.List<java.lang.String>. The names leave the
 * arguments out; toString() has them. Its supertypes carry the arguments through.
 */
final class ParameterizedTypeImpl implements ParameterizedType {

	private final DocEnv env;
	private final DeclaredType type;

	ParameterizedTypeImpl(DocEnv env, DeclaredType type) {
		this.env = env;
		this.type = type;
	}

	private ClassDocImpl classDoc() {
		return env.classDoc((TypeElement) type.asElement());
	}

	public Type[] typeArguments() {
		return env.types(type.getTypeArguments());
	}

	private boolean isInterface() {
		return type.asElement().getKind().isInterface();
	}

	/** null for an interface. */
	public Type superclassType() {
		if(isInterface()) return null;
		for(TypeMirror t : env.types.directSupertypes(type))
			if(!((DeclaredType) t).asElement().getKind().isInterface())
				return env.type(t);
		return null;
	}

	public Type[] interfaceTypes() {
		List<TypeMirror> list = new ArrayList<>();
		for(TypeMirror t : env.types.directSupertypes(type))
			if(((DeclaredType) t).asElement().getKind().isInterface())
				list.add(t);
		return env.types(list);
	}

	/** The enclosing type of an inner class, e.g. Outer<T> of Outer<T>.Inner; else null. */
	public Type containingType() {
		TypeMirror t = type.getEnclosingType();
		return t.getKind() == TypeKind.DECLARED ? env.type(t) : null;
	}

	public String typeName() { return classDoc().typeName(); }
	public String qualifiedTypeName() { return classDoc().qualifiedTypeName(); }
	public String simpleTypeName() { return classDoc().simpleTypeName(); }
	public String dimension() { return ""; }
	public String toString() { return type.toString(); }
	public boolean isPrimitive() { return false; }
	public ClassDoc asClassDoc() { return classDoc(); }
	public ParameterizedType asParameterizedType() { return this; }
	public TypeVariable asTypeVariable() { return null; }
	public WildcardType asWildcardType() { return null; }
	public AnnotationTypeDoc asAnnotationTypeDoc() { return null; }
}
