/*
 * Stand-in for the old doclet API interfaces (com.sun.javadoc), which no registry serves. It holds
 * only the members the project calls, and is implemented over the JDK's own javadoc
 * (jdk.javadoc.doclet, javax.lang.model, com.sun.source) in com.sun.javadoc.impl.
 */
package com.sun.javadoc;

public interface Doc {
	String name();
	String commentText();
	String getRawCommentText();
	Tag[] tags();
	Tag[] tags(String tagName);
	SeeTag[] seeTags();
	Tag[] inlineTags();
	Tag[] firstSentenceTags();
	SourcePosition position();
	boolean isIncluded();
	boolean isField();
	boolean isEnumConstant();
	boolean isConstructor();
	boolean isMethod();
	boolean isAnnotationTypeElement();
	boolean isInterface();
	boolean isException();
	boolean isError();
	boolean isEnum();
	boolean isAnnotationType();
	boolean isOrdinaryClass();
	boolean isClass();
}
