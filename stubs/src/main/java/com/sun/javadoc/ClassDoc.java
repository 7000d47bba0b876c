/*
 * Stand-in for the old doclet API interfaces (com.sun.javadoc), which no registry serves. It holds
 * only the members the project calls, and is implemented over the JDK's own javadoc
 * (jdk.javadoc.doclet, javax.lang.model, com.sun.source) in com.sun.javadoc.impl.
 */
package com.sun.javadoc;

public interface ClassDoc extends ProgramElementDoc, Type {
	boolean isAbstract();
	boolean isSerializable();
	boolean isExternalizable();
	MethodDoc[] serializationMethods();
	FieldDoc[] serializableFields();
	boolean definesSerializableFields();
	ClassDoc superclass();
	Type superclassType();
	boolean subclassOf(ClassDoc cd);
	ClassDoc[] interfaces();
	Type[] interfaceTypes();
	TypeVariable[] typeParameters();
	ParamTag[] typeParamTags();
	FieldDoc[] fields();
	FieldDoc[] fields(boolean filter);
	FieldDoc[] enumConstants();
	MethodDoc[] methods();
	MethodDoc[] methods(boolean filter);
	ConstructorDoc[] constructors();
	ConstructorDoc[] constructors(boolean filter);
	ClassDoc[] innerClasses();
	ClassDoc[] innerClasses(boolean filter);
	ClassDoc findClass(String className);
	ClassDoc[] importedClasses();
	PackageDoc[] importedPackages();
}
