/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MemberDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.SeeTag;
import com.sun.javadoc.ConstructorDoc;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.ReferenceTree;
import com.sun.source.util.DocTreePath;

import java.util.Arrays;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;

/**
 * An @see tag or an inline {@link}/{@linkplain}: a reference "pkg", "Class", "Class#member" or
 * "#member" with an optional label, or (@see only) a quoted string or an HTML link, which refer
 * to nothing.
 */
final class SeeTagImpl extends TagImpl implements SeeTag {

	private final DocTree[] chain;
	private final ReferenceTree ref;
	private final List<? extends DocTree> label;

	private boolean resolved;
	private PackageDoc pkg;
	private ClassDoc cls;
	private MemberDoc member;

	SeeTagImpl(DocImpl holder, DocTree tree, String name, String text, List<? extends DocTree> reference,
			List<? extends DocTree> label, DocTree[] chain) {
		super(holder, tree, name, text, null);
		this.chain = chain;
		this.ref = !reference.isEmpty() && reference.get(0) instanceof ReferenceTree
				? (ReferenceTree) reference.get(0) : null;
		this.label = label != null ? label
				: ref != null ? reference.subList(1, reference.size()) : null;
	}

	public String label() {
		return label == null ? "" : DocImpl.source(label).trim();
	}

	private String signature() {
		return ref == null ? null : ref.getSignature().trim();
	}

	public String referencedClassName() {
		resolve();
		if(cls != null) return cls.qualifiedName();
		String s = signature();
		if(s == null) return null;
		int i = s.indexOf('#');
		String c = i >= 0 ? s.substring(0, i) : s;
		return c.length() > 0 && pkg == null ? c : null;
	}

	public String referencedMemberName() {
		String s = signature();
		int i = s == null ? -1 : s.indexOf('#');
		return i >= 0 ? s.substring(i + 1) : null;
	}

	public PackageDoc referencedPackage() {
		resolve();
		return pkg;
	}

	public ClassDoc referencedClass() {
		resolve();
		return cls;
	}

	public MemberDoc referencedMember() {
		resolve();
		return member;
	}

	/** javac resolves the reference where the sources are at hand; otherwise it is looked up by name. */
	private void resolve() {
		if(resolved) return;
		resolved = true;
		if(ref == null) return;
		DocTree[] path = Arrays.copyOf(chain, chain.length + 1);
		path[chain.length] = ref;
		DocTreePath p = holder.docPath(path);
		Element e = p == null ? null : holder.env.trees.getElement(p);
		if(e != null) {
			if(e instanceof PackageElement) {
				pkg = holder.env.packageDoc((PackageElement) e);
				return;
			}
			if(e instanceof TypeElement)
				cls = holder.env.classDoc((TypeElement) e);
			else {
				Object d = holder.env.doc(e);
				if(d instanceof MemberDoc) {
					member = (MemberDoc) d;
					cls = member.containingClass();
				}
			}
			if(cls != null) pkg = cls.containingPackage();
			return;
		}
		String s = signature();
		int i = s.indexOf('#');
		String c = i >= 0 ? s.substring(0, i) : s;
		if(c.length() == 0) {
			cls = holder instanceof ClassDoc ? (ClassDoc) holder
					: holder instanceof ProgramElementDoc ? ((ProgramElementDoc) holder).containingClass() : null;
		}
		else {
			cls = findClass(holder, c);
			if(cls == null && i < 0) {
				PackageElement pe = holder.env.elements.getPackageElement(c);
				if(pe != null) {
					pkg = holder.env.packageDoc(pe);
					return;
				}
			}
		}
		if(cls == null) return;
		pkg = cls.containingPackage();
		if(i >= 0)
			member = findMember(cls, s.substring(i + 1));
	}

	/** A member by name; with a parameter list, the first one of that name and parameter count. */
	private static MemberDoc findMember(ClassDoc cls, String m) {
		int p = m.indexOf('(');
		String name = (p >= 0 ? m.substring(0, p) : m).trim();
		int count = -1;
		if(p >= 0) {
			String args = m.substring(p + 1, m.lastIndexOf(')') > p ? m.lastIndexOf(')') : m.length()).trim();
			count = args.length() == 0 ? 0 : args.split(",").length;
		}
		if(p < 0)
			for(FieldDoc f : cls.fields(false))
				if(f.name().equals(name)) return f;
		for(MethodDoc md : cls.methods(false))
			if(md.name().equals(name) && (count < 0 || md.parameters().length == count)) return md;
		for(ConstructorDoc cd : cls.constructors(false))
			if(cd.name().equals(name) && (count < 0 || cd.parameters().length == count)) return cd;
		return null;
	}

	/** A class named in a comment, looked up from where the comment is. */
	static ClassDoc findClass(DocImpl holder, String name) {
		if(holder instanceof ClassDoc)
			return ((ClassDoc) holder).findClass(name);
		if(holder instanceof ProgramElementDoc) {
			ClassDoc c = ((ProgramElementDoc) holder).containingClass();
			if(c != null) return c.findClass(name);
		}
		if(holder instanceof PackageDoc)
			return ((PackageDoc) holder).findClass(name);
		TypeElement t = holder.env.elements.getTypeElement(name);
		return t == null ? null : holder.env.classDoc(t);
	}
}
