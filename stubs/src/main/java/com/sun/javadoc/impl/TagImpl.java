/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.Doc;
import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.Tag;
import com.sun.source.doctree.AuthorTree;
import com.sun.source.doctree.DeprecatedTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.HiddenTree;
import com.sun.source.doctree.ParamTree;
import com.sun.source.doctree.ReturnTree;
import com.sun.source.doctree.SerialDataTree;
import com.sun.source.doctree.SerialFieldTree;
import com.sun.source.doctree.SerialTree;
import com.sun.source.doctree.SinceTree;
import com.sun.source.doctree.ThrowsTree;
import com.sun.source.doctree.UnknownBlockTagTree;
import com.sun.source.doctree.VersionTree;

import java.util.List;

/**
 * A tag of a comment: a block tag ("@since"), an inline tag ("@code") or running text ("Text").
 * name() keeps the '@'; kind() is the name, with "@exception" read as "@throws" and "@link",
 * "@linkplain" as "@see".
 */
class TagImpl implements Tag {

	final DocImpl holder;
	final DocTree tree;
	final String name;
	final String text;
	final List<? extends DocTree> body;

	private Tag[] inlineTags;
	private Tag[] firstSentenceTags;

	TagImpl(DocImpl holder, DocTree tree, String name, String text, List<? extends DocTree> body) {
		this.holder = holder;
		this.tree = tree;
		this.name = name;
		this.text = text;
		this.body = body;
	}

	/** The description of a block tag, where it has one. */
	static List<? extends DocTree> bodyOf(DocTree b) {
		switch(b.getKind()) {
		case AUTHOR: return ((AuthorTree) b).getName();
		case DEPRECATED: return ((DeprecatedTree) b).getBody();
		case HIDDEN: return ((HiddenTree) b).getBody();
		case PARAM: return ((ParamTree) b).getDescription();
		case RETURN: return ((ReturnTree) b).getDescription();
		case SERIAL: return ((SerialTree) b).getDescription();
		case SERIAL_DATA: return ((SerialDataTree) b).getDescription();
		case SERIAL_FIELD: return ((SerialFieldTree) b).getDescription();
		case SINCE: return ((SinceTree) b).getBody();
		case THROWS: case EXCEPTION: return ((ThrowsTree) b).getDescription();
		case UNKNOWN_BLOCK_TAG: return ((UnknownBlockTagTree) b).getContent();
		case VERSION: return ((VersionTree) b).getBody();
		default: return null;
		}
	}

	public String name() {
		return name;
	}

	public Doc holder() {
		return holder;
	}

	public String kind() {
		switch(name) {
		case "@exception": return "@throws";
		case "@link": case "@linkplain": return "@see";
		default: return name;
		}
	}

	public String text() {
		return text;
	}

	public String toString() {
		return name + ":" + text;
	}

	/** The description as text and inline tags; a tag without one is its text alone. */
	public Tag[] inlineTags() {
		if(inlineTags == null)
			inlineTags = body == null ? new Tag[] { new TagImpl(holder, tree, "Text", text, null) }
					: holder.inline(body, tree);
		return inlineTags.clone();
	}

	public Tag[] firstSentenceTags() {
		if(firstSentenceTags == null)
			firstSentenceTags = body == null ? inlineTags()
					: holder.inline(holder.env.trees.getFirstSentence(body), tree);
		return firstSentenceTags.clone();
	}

	public SourcePosition position() {
		return tree == null ? null : holder.positionOf(tree);
	}
}
