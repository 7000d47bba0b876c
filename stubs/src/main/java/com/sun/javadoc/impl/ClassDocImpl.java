/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.ParameterizedType;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;
import com.sun.javadoc.TypeVariable;
import com.sun.javadoc.WildcardType;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.util.TreePath;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.TypeParameterElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;

/**
 * A class, interface, enum or annotation type. It is also the Type of a plain use of the class.
 * name() is the name within the package ("Outer.Inner"). The member lists with filter=true hold
 * what javadoc documents; with filter=false all declared members.
 */
class ClassDocImpl extends ProgramElementDocImpl implements ClassDoc {

	final TypeElement type;

	ClassDocImpl(DocEnv env, TypeElement type) {
		super(env, type);
		this.type = type;
	}

	public String name() {
		ClassDoc c = containingClass();
		return c == null ? type.getSimpleName().toString() : c.name() + "." + type.getSimpleName();
	}

	public String qualifiedName() {
		return type.getQualifiedName().toString();
	}

	// ---- kind ----

	private boolean isSubclassOf(String name) {
		TypeElement t = env.elements.getTypeElement(name);
		return t != null && env.types.isSubtype(env.types.erasure(type.asType()), env.types.erasure(t.asType()));
	}

	public boolean isInterface() {
		return type.getKind() == ElementKind.INTERFACE;
	}

	public boolean isAnnotationType() {
		return type.getKind() == ElementKind.ANNOTATION_TYPE;
	}

	public boolean isEnum() {
		return type.getKind() == ElementKind.ENUM;
	}

	public boolean isClass() {
		return !type.getKind().isInterface();
	}

	public boolean isError() {
		return isClass() && isSubclassOf("java.lang.Error");
	}

	public boolean isException() {
		return isClass() && isSubclassOf("java.lang.Exception");
	}

	public boolean isOrdinaryClass() {
		return isClass() && !isEnum() && !isError() && !isException();
	}

	public boolean isAbstract() {
		return isAbstractElement();
	}

	public boolean isSerializable() {
		return isSubclassOf("java.io.Serializable");
	}

	public boolean isExternalizable() {
		return isSubclassOf("java.io.Externalizable");
	}

	// ---- serialization ----

	/** readObject, writeObject, readObjectNoData, readResolve, writeReplace, readExternal, writeExternal */
	public MethodDoc[] serializationMethods() {
		List<MethodDoc> list = new ArrayList<>();
		for(ExecutableElement m : ElementFilter.methodsIn(type.getEnclosedElements())) {
			switch(m.getSimpleName().toString()) {
			case "readObject": case "writeObject": case "readObjectNoData": case "readResolve":
			case "writeReplace": case "readExternal": case "writeExternal":
				list.add((MethodDoc) env.executableDoc(m));
				break;
			default:
				break;
			}
		}
		return list.toArray(new MethodDoc[list.size()]);
	}

	private VariableElement serialPersistentFields() {
		for(VariableElement f : ElementFilter.fieldsIn(type.getEnclosedElements()))
			if(f.getSimpleName().contentEquals("serialPersistentFields"))
				return f;
		return null;
	}

	/** The class declares serialPersistentFields. */
	public boolean definesSerializableFields() {
		return isSerializable() && serialPersistentFields() != null;
	}

	/**
	 * The serialPersistentFields field where the class declares it (its @serialField tags
	 * describe the fields), else the fields serialized by default: neither static nor transient.
	 */
	public FieldDoc[] serializableFields() {
		if(!isSerializable()) return new FieldDoc[0];
		VariableElement spf = serialPersistentFields();
		if(spf != null) return new FieldDoc[] { env.fieldDoc(spf) };
		List<FieldDoc> list = new ArrayList<>();
		for(VariableElement f : ElementFilter.fieldsIn(type.getEnclosedElements()))
			if(!f.getModifiers().contains(javax.lang.model.element.Modifier.STATIC)
					&& !f.getModifiers().contains(javax.lang.model.element.Modifier.TRANSIENT))
				list.add(env.fieldDoc(f));
		return list.toArray(new FieldDoc[list.size()]);
	}

	// ---- supertypes ----

	public ClassDoc superclass() {
		return isInterface() || isAnnotationType() ? null : env.classDocOf(type.getSuperclass());
	}

	public Type superclassType() {
		return isInterface() || isAnnotationType() ? null : env.type(type.getSuperclass());
	}

	/** Reflexive; an interface is a subclass of java.lang.Object only. */
	public boolean subclassOf(ClassDoc cd) {
		if(!(cd instanceof ClassDocImpl)) return false;
		TypeElement other = ((ClassDocImpl) cd).type;
		if(isInterface() || isAnnotationType())
			return other.getQualifiedName().contentEquals("java.lang.Object");
		for(ClassDoc c = this; c != null; c = c.superclass())
			if(((ClassDocImpl) c).type == other) return true;
		return false;
	}

	public ClassDoc[] interfaces() {
		List<ClassDoc> list = new ArrayList<>();
		for(TypeMirror t : type.getInterfaces()) {
			ClassDoc c = env.classDocOf(t);
			if(c != null) list.add(c);
		}
		return list.toArray(new ClassDoc[list.size()]);
	}

	public Type[] interfaceTypes() {
		return env.types(type.getInterfaces());
	}

	public TypeVariable[] typeParameters() {
		List<? extends TypeParameterElement> tps = type.getTypeParameters();
		TypeVariable[] r = new TypeVariable[tps.size()];
		for(int i = 0; i < r.length; i++)
			r[i] = (TypeVariable) env.type(tps.get(i).asType());
		return r;
	}

	public ParamTag[] typeParamTags() {
		List<ParamTag> list = new ArrayList<>();
		for(Tag t : tags())
			if(t instanceof ParamTag && ((ParamTag) t).isTypeParameter())
				list.add((ParamTag) t);
		return list.toArray(new ParamTag[list.size()]);
	}

	// ---- members ----

	public FieldDoc[] fields() {
		return fields(true);
	}

	public FieldDoc[] fields(boolean filter) {
		List<FieldDoc> list = new ArrayList<>();
		for(VariableElement f : ElementFilter.fieldsIn(type.getEnclosedElements()))
			if(f.getKind() == ElementKind.FIELD && (!filter || env.shows(f)))
				list.add(env.fieldDoc(f));
		return list.toArray(new FieldDoc[list.size()]);
	}

	public FieldDoc[] enumConstants() {
		List<FieldDoc> list = new ArrayList<>();
		for(VariableElement f : ElementFilter.fieldsIn(type.getEnclosedElements()))
			if(f.getKind() == ElementKind.ENUM_CONSTANT)
				list.add(env.fieldDoc(f));
		return list.toArray(new FieldDoc[list.size()]);
	}

	public MethodDoc[] methods() {
		return methods(true);
	}

	/** The methods; an annotation type lists its elements under elements() instead. */
	public MethodDoc[] methods(boolean filter) {
		List<MethodDoc> list = new ArrayList<>();
		if(!isAnnotationType())
			for(ExecutableElement m : ElementFilter.methodsIn(type.getEnclosedElements()))
				if(!filter || env.shows(m))
					list.add((MethodDoc) env.executableDoc(m));
		return list.toArray(new MethodDoc[list.size()]);
	}

	public ConstructorDoc[] constructors() {
		return constructors(true);
	}

	public ConstructorDoc[] constructors(boolean filter) {
		List<ConstructorDoc> list = new ArrayList<>();
		for(ExecutableElement m : ElementFilter.constructorsIn(type.getEnclosedElements()))
			if(!filter || env.shows(m))
				list.add((ConstructorDoc) env.executableDoc(m));
		return list.toArray(new ConstructorDoc[list.size()]);
	}

	public ClassDoc[] innerClasses() {
		return innerClasses(true);
	}

	public ClassDoc[] innerClasses(boolean filter) {
		List<ClassDoc> list = new ArrayList<>();
		for(TypeElement t : ElementFilter.typesIn(type.getEnclosedElements()))
			if(!filter || env.shows(t))
				list.add(env.classDoc(t));
		return list.toArray(new ClassDoc[list.size()]);
	}

	// ---- names used in this class ----

	/**
	 * A class as its name would be read in this class: a full name, a class nested here or in an
	 * enclosing class, a class of this package, a single-type import, an import on demand, or
	 * java.lang. "Outer.Inner" resolves Outer first.
	 */
	public ClassDoc findClass(String className) {
		TypeElement t = env.elements.getTypeElement(className);
		if(t != null) return env.classDoc(t);
		int dot = className.indexOf('.');
		String first = dot < 0 ? className : className.substring(0, dot);
		TypeElement found = findSimple(first);
		if(found == null) return null;
		if(dot >= 0) {
			found = env.elements.getTypeElement(found.getQualifiedName() + className.substring(dot));
			if(found == null) return null;
		}
		return env.classDoc(found);
	}

	private TypeElement findSimple(String name) {
		for(Element c = type; c instanceof TypeElement; c = c.getEnclosingElement()) {
			if(((TypeElement) c).getSimpleName().contentEquals(name)) return (TypeElement) c;
			for(TypeElement n : ElementFilter.typesIn(c.getEnclosedElements()))
				if(n.getSimpleName().contentEquals(name)) return n;
		}
		PackageElement pkg = env.elements.getPackageOf(type);
		TypeElement t = env.elements.getTypeElement(pkg.isUnnamed() ? name : pkg.getQualifiedName() + "." + name);
		if(t != null) return t;
		for(ImportTree imp : imports()) {
			if(imp.isStatic()) continue;
			String q = imp.getQualifiedIdentifier().toString();
			if(q.endsWith("." + name))
				t = env.elements.getTypeElement(q);
			else if(q.endsWith(".*"))
				t = env.elements.getTypeElement(q.substring(0, q.length() - 1) + name);
			if(t != null) return t;
		}
		return env.elements.getTypeElement("java.lang." + name);
	}

	private List<? extends ImportTree> imports() {
		TypeElement top = type;
		while(top.getEnclosingElement() instanceof TypeElement)
			top = (TypeElement) top.getEnclosingElement();
		TreePath p = env.trees.getPath(top);
		if(p == null) return new ArrayList<ImportTree>();
		CompilationUnitTree cu = p.getCompilationUnit();
		return cu.getImports();
	}

	/** The classes of the single-type imports of this class's source file. */
	public ClassDoc[] importedClasses() {
		List<ClassDoc> list = new ArrayList<>();
		for(ImportTree imp : imports()) {
			String q = imp.getQualifiedIdentifier().toString();
			if(imp.isStatic() || q.endsWith(".*")) continue;
			TypeElement t = env.elements.getTypeElement(q);
			if(t != null) list.add(env.classDoc(t));
		}
		return list.toArray(new ClassDoc[list.size()]);
	}

	/** The packages imported on demand ("import pkg.*;") by this class's source file. */
	public PackageDoc[] importedPackages() {
		List<PackageDoc> list = new ArrayList<>();
		for(ImportTree imp : imports()) {
			if(imp.isStatic()) continue;
			if(!(imp.getQualifiedIdentifier() instanceof MemberSelectTree)) continue;
			MemberSelectTree s = (MemberSelectTree) imp.getQualifiedIdentifier();
			if(!s.getIdentifier().contentEquals("*")) continue;
			PackageElement p = env.elements.getPackageElement(s.getExpression().toString());
			if(p != null) list.add(env.packageDoc(p));
		}
		return list.toArray(new PackageDoc[list.size()]);
	}

	// ---- as a Type ----

	/** The name within the package, as name(). */
	public String typeName() {
		return name();
	}

	public String qualifiedTypeName() {
		return qualifiedName();
	}

	public String simpleTypeName() {
		return type.getSimpleName().toString();
	}

	public String dimension() {
		return "";
	}

	public boolean isPrimitive() {
		return false;
	}

	public ClassDoc asClassDoc() {
		return this;
	}

	public ParameterizedType asParameterizedType() {
		return null;
	}

	public TypeVariable asTypeVariable() {
		return null;
	}

	public WildcardType asWildcardType() {
		return null;
	}

	public AnnotationTypeDoc asAnnotationTypeDoc() {
		return null;
	}
}
