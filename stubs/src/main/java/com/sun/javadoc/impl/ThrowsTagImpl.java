/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ThrowsTag;
import com.sun.javadoc.Type;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.ThrowsTree;
import com.sun.source.util.DocTreePath;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

/** An @throws or @exception tag. */
final class ThrowsTagImpl extends TagImpl implements ThrowsTag {

	private final ThrowsTree tag;

	ThrowsTagImpl(DocImpl holder, ThrowsTree tree, String text) {
		super(holder, tree, "@" + DocImpl.tagName(tree), text, tree.getDescription());
		this.tag = tree;
	}

	public String exceptionName() {
		return tag.getExceptionName().getSignature();
	}

	public String exceptionComment() {
		return DocImpl.source(tag.getDescription());
	}

	/** The exception class, or null when it cannot be found. */
	public ClassDoc exception() {
		DocTreePath p = holder.docPath(new DocTree[] { tag, tag.getExceptionName() });
		Element e = p == null ? null : holder.env.trees.getElement(p);
		if(e instanceof TypeElement)
			return holder.env.classDoc((TypeElement) e);
		return SeeTagImpl.findClass(holder, exceptionName());
	}

	public Type exceptionType() {
		return exception();
	}
}
