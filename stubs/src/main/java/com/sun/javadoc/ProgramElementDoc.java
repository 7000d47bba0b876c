/*
 * Stand-in for the old doclet API interfaces (com.sun.javadoc), which no registry serves. It holds
 * only the members the project calls, and is implemented over the JDK's own javadoc
 * (jdk.javadoc.doclet, javax.lang.model, com.sun.source) in com.sun.javadoc.impl.
 */
package com.sun.javadoc;

public interface ProgramElementDoc extends Doc {
	ClassDoc containingClass();
	PackageDoc containingPackage();
	String qualifiedName();
	int modifierSpecifier();
	String modifiers();
	AnnotationDesc[] annotations();
	boolean isPublic();
	boolean isProtected();
	boolean isPrivate();
	boolean isPackagePrivate();
	boolean isStatic();
	boolean isFinal();
}
