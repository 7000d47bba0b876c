/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.PackageDoc;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;

/** A package; its class lists hold the nested classes too. */
final class PackageDocImpl extends DocImpl implements PackageDoc {

	private final PackageElement pkg;

	PackageDocImpl(DocEnv env, PackageElement pkg) {
		super(env, pkg);
		this.pkg = pkg;
	}

	public String name() {
		return pkg.getQualifiedName().toString();
	}

	public ClassDoc[] allClasses(boolean filter) {
		List<ClassDoc> list = new ArrayList<>();
		add(list, ElementFilter.typesIn(pkg.getEnclosedElements()), filter);
		return list.toArray(new ClassDoc[list.size()]);
	}

	private void add(List<ClassDoc> list, List<TypeElement> types, boolean filter) {
		for(TypeElement t : types) {
			if(filter && !env.shows(t)) continue;
			list.add(env.classDoc(t));
			add(list, ElementFilter.typesIn(t.getEnclosedElements()), filter);
		}
	}

	public ClassDoc[] allClasses() {
		return allClasses(true);
	}

	public ClassDoc[] ordinaryClasses() {
		List<ClassDoc> list = new ArrayList<>();
		for(ClassDoc c : allClasses())
			if(c.isOrdinaryClass()) list.add(c);
		return list.toArray(new ClassDoc[list.size()]);
	}

	public ClassDoc[] exceptions() {
		List<ClassDoc> list = new ArrayList<>();
		for(ClassDoc c : allClasses())
			if(c.isException()) list.add(c);
		return list.toArray(new ClassDoc[list.size()]);
	}

	public ClassDoc[] errors() {
		List<ClassDoc> list = new ArrayList<>();
		for(ClassDoc c : allClasses())
			if(c.isError()) list.add(c);
		return list.toArray(new ClassDoc[list.size()]);
	}

	public ClassDoc[] enums() {
		List<ClassDoc> list = new ArrayList<>();
		for(ClassDoc c : allClasses())
			if(c.isEnum()) list.add(c);
		return list.toArray(new ClassDoc[list.size()]);
	}

	public ClassDoc[] interfaces() {
		List<ClassDoc> list = new ArrayList<>();
		for(ClassDoc c : allClasses())
			if(c.isInterface()) list.add(c);
		return list.toArray(new ClassDoc[list.size()]);
	}

	public AnnotationTypeDoc[] annotationTypes() {
		List<AnnotationTypeDoc> list = new ArrayList<>();
		for(ClassDoc c : allClasses())
			if(c instanceof AnnotationTypeDoc) list.add((AnnotationTypeDoc) c);
		return list.toArray(new AnnotationTypeDoc[list.size()]);
	}

	public AnnotationDesc[] annotations() {
		return env.annotations(pkg.getAnnotationMirrors());
	}

	/** A class of this package by its name in the package ("Outer.Inner"), else by its full name. */
	public ClassDoc findClass(String className) {
		TypeElement t = pkg.isUnnamed() ? null : env.elements.getTypeElement(name() + "." + className);
		// When the name is not found in this package, the stub looks it up as a full name, so a
		// class of another package can be returned. The real doclet only searches this package's
		// included classes by name and otherwise returns null.
		if(t == null)
			t = env.elements.getTypeElement(className);
		return t == null ? null : env.classDoc(t);
	}
}
