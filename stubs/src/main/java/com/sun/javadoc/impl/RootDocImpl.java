/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.RootDoc;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;

/**
 * The whole run: the packages and classes named on the command line, all classes javadoc
 * includes, lookup by name, the options, and javadoc's reporter. Lists are sorted by name.
 */
public final class RootDocImpl extends DocImpl implements RootDoc {

	private final String[][] options;

	public RootDocImpl(DocEnv env, String[][] options) {
		super(env, null);
		this.options = options;
	}

	public String[][] options() {
		return options;
	}

	public PackageDoc[] specifiedPackages() {
		List<PackageElement> ps = new ArrayList<>(ElementFilter.packagesIn(env.env.getSpecifiedElements()));
		ps.sort(Comparator.comparing(p -> p.getQualifiedName().toString()));
		PackageDoc[] r = new PackageDoc[ps.size()];
		for(int i = 0; i < r.length; i++)
			r[i] = env.packageDoc(ps.get(i));
		return r;
	}

	public ClassDoc[] specifiedClasses() {
		return classDocs(ElementFilter.typesIn(env.env.getSpecifiedElements()));
	}

	/** Every included class and interface, nested ones too. */
	public ClassDoc[] classes() {
		return classDocs(ElementFilter.typesIn(env.env.getIncludedElements()));
	}

	private ClassDoc[] classDocs(java.util.Collection<TypeElement> types) {
		List<TypeElement> ts = new ArrayList<>(types);
		ts.sort(Comparator.comparing(t -> t.getQualifiedName().toString()));
		ClassDoc[] r = new ClassDoc[ts.size()];
		for(int i = 0; i < r.length; i++)
			r[i] = env.classDoc(ts.get(i));
		return r;
	}

	/** A package known to this run (from the sources or the class path), else null. */
	public PackageDoc packageNamed(String name) {
		return env.packageDoc(env.elements.getPackageElement(name));
	}

	/** A class by its full name, from the sources or the class path, else null. */
	public ClassDoc classNamed(String qualifiedName) {
		return env.classDoc(env.elements.getTypeElement(qualifiedName));
	}

	public void printError(String msg) {
		env.reporter.print(Diagnostic.Kind.ERROR, msg);
	}

	public void printWarning(String msg) {
		env.reporter.print(Diagnostic.Kind.WARNING, msg);
	}

	/** A notice is plain output, on javadoc's standard writer where it has one. */
	public void printNotice(String msg) {
		PrintWriter out = env.reporter.getStandardWriter();
		if(out == null) {
			env.reporter.print(Diagnostic.Kind.NOTE, msg);
			return;
		}
		out.println(msg);
		out.flush();
	}
}
