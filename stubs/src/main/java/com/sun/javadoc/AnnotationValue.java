/*
 * Stand-in for the old doclet API interfaces (com.sun.javadoc), which no registry serves. It holds
 * only the members the project calls, and is implemented over the JDK's own javadoc
 * (jdk.javadoc.doclet, javax.lang.model, com.sun.source) in com.sun.javadoc.impl.
 */
package com.sun.javadoc;

public interface AnnotationValue {
	/** A boxed primitive or String, a Type, a FieldDoc (enum constant), an AnnotationDesc or an AnnotationValue[]. */
	Object value();
	String toString();
}
