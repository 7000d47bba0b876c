/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.ParamTag;
import com.sun.source.doctree.ParamTree;

/** An @param tag; a type parameter's name is given without its angle brackets. */
final class ParamTagImpl extends TagImpl implements ParamTag {

	private final ParamTree param;

	ParamTagImpl(DocImpl holder, ParamTree tree, String text) {
		super(holder, tree, "@param", text, tree.getDescription());
		this.param = tree;
	}

	public String parameterName() {
		return param.getName().getName().toString();
	}

	public String parameterComment() {
		return DocImpl.source(param.getDescription());
	}

	public boolean isTypeParameter() {
		return param.isTypeParameter();
	}
}
