/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ParameterizedType;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.Type;
import com.sun.javadoc.TypeVariable;
import com.sun.javadoc.WildcardType;

import java.util.Collections;
import java.util.List;

import javax.lang.model.element.TypeParameterElement;
import javax.lang.model.type.IntersectionType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

/** A type variable such as T; asClassDoc() is the class of its erasure. */
final class TypeVariableImpl implements TypeVariable {

	private final DocEnv env;
	private final javax.lang.model.type.TypeVariable var;

	TypeVariableImpl(DocEnv env, javax.lang.model.type.TypeVariable var) {
		this.env = env;
		this.var = var;
	}

	/** The declared bounds; none for an unbounded variable. */
	public Type[] bounds() {
		TypeMirror b = var.getUpperBound();
		List<? extends TypeMirror> list;
		if(b.getKind() == TypeKind.INTERSECTION)
			list = ((IntersectionType) b).getBounds();
		else if(b.getKind() == TypeKind.DECLARED && b.toString().equals("java.lang.Object"))
			list = Collections.emptyList();
		else
			list = Collections.singletonList(b);
		return env.types(list);
	}

	/** The class or method declaring the variable. */
	public ProgramElementDoc owner() {
		return env.programElementDoc(((TypeParameterElement) var.asElement()).getGenericElement());
	}

	private String name() {
		return var.asElement().getSimpleName().toString();
	}

	public String typeName() { return name(); }
	public String qualifiedTypeName() { return name(); }
	public String simpleTypeName() { return name(); }
	public String dimension() { return ""; }
	public String toString() { return name(); }
	public boolean isPrimitive() { return false; }
	public ClassDoc asClassDoc() { return env.classDocOf(var); }
	public ParameterizedType asParameterizedType() { return null; }
	public TypeVariable asTypeVariable() { return this; }
	public WildcardType asWildcardType() { return null; }
	public AnnotationTypeDoc asAnnotationTypeDoc() { return null; }
}
