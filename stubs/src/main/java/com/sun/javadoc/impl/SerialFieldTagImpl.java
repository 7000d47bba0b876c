/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.SerialFieldTag;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.SerialFieldTree;
import com.sun.source.util.DocTreePath;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

/** An @serialField tag: field name, field type and description. */
final class SerialFieldTagImpl extends TagImpl implements SerialFieldTag {

	private final SerialFieldTree tag;

	SerialFieldTagImpl(DocImpl holder, SerialFieldTree tree, String text) {
		super(holder, tree, "@serialField", text, tree.getDescription());
		this.tag = tree;
	}

	public String fieldName() {
		return tag.getName().getName().toString();
	}

	public String fieldType() {
		return tag.getType().getSignature();
	}

	/** The class of the field type, or null for a primitive or an unknown type. */
	public ClassDoc fieldTypeDoc() {
		DocTreePath p = holder.docPath(new DocTree[] { tag, tag.getType() });
		Element e = p == null ? null : holder.env.trees.getElement(p);
		if(e instanceof TypeElement)
			return holder.env.classDoc((TypeElement) e);
		String t = fieldType();
		int i = t.indexOf('[');
		return SeeTagImpl.findClass(holder, i >= 0 ? t.substring(0, i) : t);
	}

	public String description() {
		return DocImpl.source(tag.getDescription());
	}
}
