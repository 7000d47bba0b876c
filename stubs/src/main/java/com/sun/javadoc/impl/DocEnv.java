/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.Type;
import com.sun.source.util.DocTrees;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;

import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

/**
 * One javadoc run: the JDK's environment and reporter, and one wrapper per element, so that the
 * same class, package or member always comes back as the same object (callers compare by
 * identity).
 */
public final class DocEnv {

	final DocletEnvironment env;
	final Reporter reporter;
	final Elements elements;
	final Types types;
	final DocTrees trees;

	/** 3 = public, 2 = protected, 1 = package, 0 = private, as read from what javadoc included. */
	final int access;

	private final Map<Element, Object> docs = new HashMap<>();

	/** Types, annotations and annotation values by the JDK's object for them, so they too stay the same objects. */
	private final Map<Object, Object> wrappers = new IdentityHashMap<>();

	public DocEnv(DocletEnvironment env, Reporter reporter) {
		this.env = env;
		this.reporter = reporter;
		this.elements = env.getElementUtils();
		this.types = env.getTypeUtils();
		this.trees = env.getDocTrees();
		this.access = readAccess();
	}

	public int access() {
		return access;
	}

	/**
	 * The JDK's doclet API does not hand the -public/-protected/-package/-private choice to the
	 * doclet, so it is read back from which classes and members javadoc included: the lowest
	 * access that occurs among them. Nothing below public included while some protected element
	 * was left out means -public; with no evidence either way javadoc's default, protected, holds.
	 */
	private int readAccess() {
		boolean[] in = new boolean[4];
		boolean[] out = new boolean[4];
		for(TypeElement t : ElementFilter.typesIn(env.getIncludedElements())) {
			note(t, in, out);
			for(Element m : t.getEnclosedElements())
				if(m.getKind() != ElementKind.OTHER)
					note(m, in, out);
		}
		for(int a = 0; a < 3; a++)
			if(in[a])
				return a;
		return out[2] ? 3 : 2;
	}

	private void note(Element e, boolean[] in, boolean[] out) {
		int a = accessOf(e);
		if(env.isIncluded(e))
			in[a] = true;
		else
			out[a] = true;
	}

	static int accessOf(Element e) {
		Set<Modifier> m = e.getModifiers();
		if(m.contains(Modifier.PUBLIC)) return 3;
		if(m.contains(Modifier.PROTECTED)) return 2;
		if(m.contains(Modifier.PRIVATE)) return 0;
		return 1;
	}

	/**
	 * What the filtered member lists show: what javadoc includes; for a class outside the run,
	 * the members the access choice lets through.
	 */
	boolean shows(Element e) {
		Element owner = e.getEnclosingElement();
		if(env.isIncluded(e))
			return true;
		if(owner != null && owner.getKind() != ElementKind.PACKAGE && owner.getKind() != ElementKind.MODULE
				&& !env.isIncluded(owner))
			return accessOf(e) >= access;
		return false;
	}

	// ---- element wrappers -------------------------------------------------------------------

	public PackageDocImpl packageDoc(PackageElement p) {
		if(p == null) return null;
		Object d = docs.get(p);
		if(d == null) {
			d = new PackageDocImpl(this, p);
			docs.put(p, d);
		}
		return (PackageDocImpl) d;
	}

	public ClassDocImpl classDoc(TypeElement t) {
		if(t == null) return null;
		Object d = docs.get(t);
		if(d == null) {
			d = t.getKind() == ElementKind.ANNOTATION_TYPE
					? new AnnotationTypeDocImpl(this, t) : new ClassDocImpl(this, t);
			docs.put(t, d);
		}
		return (ClassDocImpl) d;
	}

	public ExecutableMemberDocImpl executableDoc(ExecutableElement m) {
		if(m == null) return null;
		Object d = docs.get(m);
		if(d == null) {
			if(m.getKind() == ElementKind.CONSTRUCTOR)
				d = new ConstructorDocImpl(this, m);
			else if(m.getEnclosingElement().getKind() == ElementKind.ANNOTATION_TYPE)
				d = new AnnotationTypeElementDocImpl(this, m);
			else
				d = new MethodDocImpl(this, m);
			docs.put(m, d);
		}
		return (ExecutableMemberDocImpl) d;
	}

	public FieldDocImpl fieldDoc(VariableElement f) {
		if(f == null) return null;
		Object d = docs.get(f);
		if(d == null) {
			d = new FieldDocImpl(this, f);
			docs.put(f, d);
		}
		return (FieldDocImpl) d;
	}

	/** The wrapper of a package, class or member; null for other elements. */
	public Object doc(Element e) {
		if(e == null) return null;
		switch(e.getKind()) {
		case PACKAGE:
			return packageDoc((PackageElement) e);
		case CLASS: case INTERFACE: case ENUM: case ANNOTATION_TYPE: case RECORD:
			return classDoc((TypeElement) e);
		case METHOD: case CONSTRUCTOR:
			return executableDoc((ExecutableElement) e);
		case FIELD: case ENUM_CONSTANT:
			return fieldDoc((VariableElement) e);
		default:
			return null;
		}
	}

	ProgramElementDoc programElementDoc(Element e) {
		Object d = doc(e);
		return d instanceof ProgramElementDoc ? (ProgramElementDoc) d : null;
	}

	ClassDoc classDocOf(TypeMirror t) {
		if(t == null) return null;
		TypeMirror erased = types.erasure(t);
		if(erased.getKind() != TypeKind.DECLARED) return null;
		Element e = ((DeclaredType) erased).asElement();
		return e instanceof TypeElement ? classDoc((TypeElement) e) : null;
	}

	PackageDoc packageOf(Element e) {
		return packageDoc(elements.getPackageOf(e));
	}

	// ---- types ------------------------------------------------------------------------------

	/**
	 * A plain class or interface type is its ClassDoc; a class with type arguments becomes a
	 * ParameterizedType, an array its element type with a dimension.
	 */
	public Type type(TypeMirror t) {
		if(t == null) return null;
		Type r = (Type) wrappers.get(t);
		if(r == null) {
			r = newType(t);
			if(r != null) wrappers.put(t, r);
		}
		return r;
	}

	private Type newType(TypeMirror t) {
		switch(t.getKind()) {
		case DECLARED: {
			DeclaredType dt = (DeclaredType) t;
			TypeElement te = (TypeElement) dt.asElement();
			TypeMirror outer = dt.getEnclosingType();
			boolean plain = dt.getTypeArguments().isEmpty() && (outer.getKind() != TypeKind.DECLARED
					|| ((DeclaredType) outer).getTypeArguments().isEmpty());
			return plain ? classDoc(te) : new ParameterizedTypeImpl(this, dt);
		}
		case ARRAY: {
			StringBuilder dims = new StringBuilder();
			TypeMirror c = t;
			while(c.getKind() == TypeKind.ARRAY) {
				dims.append("[]");
				c = ((ArrayType) c).getComponentType();
			}
			return new ArrayTypeImpl(type(c), dims.toString());
		}
		case TYPEVAR:
			return new TypeVariableImpl(this, (javax.lang.model.type.TypeVariable) t);
		case WILDCARD:
			return new WildcardTypeImpl(this, (javax.lang.model.type.WildcardType) t);
		case NONE:
		case NULL:
			return null;
		default:
			if(t.getKind().isPrimitive() || t.getKind() == TypeKind.VOID)
				return new PrimitiveTypeImpl(t.toString(), true);
			// unresolved, intersection and union types have a name only
			return new PrimitiveTypeImpl(t.toString(), false);
		}
	}

	Type[] types(List<? extends TypeMirror> list) {
		Type[] r = new Type[list.size()];
		for(int i = 0; i < r.length; i++)
			r[i] = type(list.get(i));
		return r;
	}

	AnnotationDesc[] annotations(List<? extends AnnotationMirror> list) {
		AnnotationDesc[] r = new AnnotationDesc[list.size()];
		for(int i = 0; i < r.length; i++)
			r[i] = annotation(list.get(i));
		return r;
	}

	AnnotationDesc annotation(AnnotationMirror m) {
		AnnotationDesc r = (AnnotationDesc) wrappers.get(m);
		if(r == null) {
			r = new AnnotationDescImpl(this, m);
			wrappers.put(m, r);
		}
		return r;
	}

	com.sun.javadoc.AnnotationValue annotationValue(javax.lang.model.element.AnnotationValue v) {
		if(v == null) return null;
		com.sun.javadoc.AnnotationValue r = (com.sun.javadoc.AnnotationValue) wrappers.get(v);
		if(r == null) {
			r = new AnnotationValueImpl(this, v);
			wrappers.put(v, r);
		}
		return r;
	}
}
