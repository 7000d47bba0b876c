/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ProgramElementDoc;

import java.lang.reflect.Modifier;
import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

/** A class or a member: where it is declared, its modifiers and annotations. */
abstract class ProgramElementDocImpl extends DocImpl implements ProgramElementDoc {

	ProgramElementDocImpl(DocEnv env, Element element) {
		super(env, element);
	}

	/** The enclosing class; null for a top-level class. */
	public ClassDoc containingClass() {
		Element e = element.getEnclosingElement();
		return e instanceof TypeElement ? env.classDoc((TypeElement) e) : null;
	}

	public PackageDoc containingPackage() {
		return env.packageOf(element);
	}

	public String qualifiedName() {
		ClassDoc c = containingClass();
		return c == null ? name() : c.qualifiedName() + "." + name();
	}

	/** The modifiers as java.lang.reflect.Modifier bits, implicit ones included. */
	public int modifierSpecifier() {
		int m = 0;
		for(javax.lang.model.element.Modifier k : element.getModifiers()) {
			switch(k) {
			case PUBLIC: m |= Modifier.PUBLIC; break;
			case PROTECTED: m |= Modifier.PROTECTED; break;
			case PRIVATE: m |= Modifier.PRIVATE; break;
			case ABSTRACT: m |= Modifier.ABSTRACT; break;
			case STATIC: m |= Modifier.STATIC; break;
			case FINAL: m |= Modifier.FINAL; break;
			case TRANSIENT: m |= Modifier.TRANSIENT; break;
			case VOLATILE: m |= Modifier.VOLATILE; break;
			case SYNCHRONIZED: m |= Modifier.SYNCHRONIZED; break;
			case NATIVE: m |= Modifier.NATIVE; break;
			case STRICTFP: m |= Modifier.STRICT; break;
			default: break;
			}
		}
		return m;
	}

	/**
	 * The modifiers as written in a declaration, e.g. "public static final"; what an interface
	 * implies for itself and its members is left out.
	 */
	public String modifiers() {
		int m = modifierSpecifier();
		Element owner = element.getEnclosingElement();
		if(isInterface() || isAnnotationType())
			m &= ~(Modifier.ABSTRACT | (owner instanceof TypeElement ? Modifier.STATIC : 0));
		if(owner != null && owner.getKind().isInterface()) {
			m &= ~Modifier.PUBLIC;
			if(this instanceof MethodDocImpl) m &= ~Modifier.ABSTRACT;
			if(isField()) m &= ~(Modifier.STATIC | Modifier.FINAL);
			if(this instanceof ClassDoc) m &= ~Modifier.STATIC;
		}
		return Modifier.toString(m);
	}

	public AnnotationDesc[] annotations() {
		return env.annotations(element.getAnnotationMirrors());
	}

	private boolean has(javax.lang.model.element.Modifier m) {
		Set<javax.lang.model.element.Modifier> s = element.getModifiers();
		return s.contains(m);
	}

	public boolean isPublic() { return has(javax.lang.model.element.Modifier.PUBLIC); }
	public boolean isProtected() { return has(javax.lang.model.element.Modifier.PROTECTED); }
	public boolean isPrivate() { return has(javax.lang.model.element.Modifier.PRIVATE); }
	public boolean isPackagePrivate() { return DocEnv.accessOf(element) == 1; }
	public boolean isStatic() { return has(javax.lang.model.element.Modifier.STATIC); }
	public boolean isFinal() { return has(javax.lang.model.element.Modifier.FINAL); }

	boolean isAbstractElement() { return has(javax.lang.model.element.Modifier.ABSTRACT); }

	public String toString() {
		return qualifiedName();
	}
}
