/*
 * Stand-in for the old doclet API interfaces (com.sun.javadoc), which no registry serves. It holds
 * only the members the project calls, and is implemented over the JDK's own javadoc
 * (jdk.javadoc.doclet, javax.lang.model, com.sun.source) in com.sun.javadoc.impl.
 */
package com.sun.javadoc;

public interface SeeTag extends Tag {
	String label();
	PackageDoc referencedPackage();
	String referencedClassName();
	ClassDoc referencedClass();
	String referencedMemberName();
	MemberDoc referencedMember();
}
