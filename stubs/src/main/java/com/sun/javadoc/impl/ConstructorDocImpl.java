/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.ConstructorDoc;

import javax.lang.model.element.ExecutableElement;

/** A constructor; its name is the simple name of its class. */
final class ConstructorDocImpl extends ExecutableMemberDocImpl implements ConstructorDoc {

	ConstructorDocImpl(DocEnv env, ExecutableElement exec) {
		super(env, exec);
	}

	public String name() {
		return exec.getEnclosingElement().getSimpleName().toString();
	}

	public boolean isConstructor() {
		return true;
	}
}
