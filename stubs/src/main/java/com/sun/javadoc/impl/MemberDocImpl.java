/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.MemberDoc;

import javax.lang.model.element.Element;
import javax.lang.model.util.Elements;

/** A field, method or constructor. */
abstract class MemberDocImpl extends ProgramElementDocImpl implements MemberDoc {

	MemberDocImpl(DocEnv env, Element element) {
		super(env, element);
	}

	/** Not written in the source: made by the compiler, like a default constructor. */
	public boolean isSynthetic() {
		return env.elements.getOrigin(element) != Elements.Origin.EXPLICIT;
	}
}
