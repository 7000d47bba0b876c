/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.Doc;
import com.sun.javadoc.SeeTag;
import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.Tag;
import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.LinkTree;
import com.sun.source.doctree.LiteralTree;
import com.sun.source.doctree.ParamTree;
import com.sun.source.doctree.SeeTree;
import com.sun.source.doctree.SerialFieldTree;
import com.sun.source.doctree.TextTree;
import com.sun.source.doctree.ThrowsTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.util.DocTreePath;
import com.sun.source.util.TreePath;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Element;

/**
 * A documented element and its comment. The comment is read through DocTrees; block tags become
 * Tag, ParamTag, ThrowsTag, SeeTag or SerialFieldTag, the text between them Text tags and inline
 * tags, with {@link} and {@linkplain} as SeeTags.
 */
abstract class DocImpl implements Doc {

	final DocEnv env;
	final Element element;

	private boolean read;
	private DocCommentTree comment;
	private TreePath path;
	private Tag[] tags;
	private Tag[] inlineTags;
	private Tag[] firstSentenceTags;

	DocImpl(DocEnv env, Element element) {
		this.env = env;
		this.element = element;
	}

	private void read() {
		if(read) return;
		read = true;
		if(element == null) return;
		path = env.trees.getPath(element);
		comment = env.trees.getDocCommentTree(element);
	}

	DocCommentTree comment() {
		read();
		return comment;
	}

	TreePath treePath() {
		read();
		return path;
	}

	/** The path to a tree of this comment, for resolving its references; null without sources. */
	DocTreePath docPath(DocTree[] chain) {
		if(treePath() == null || comment() == null) return null;
		DocTreePath p = new DocTreePath(path, comment);
		for(DocTree t : chain)
			if(t != null)
				p = new DocTreePath(p, t);
		return p;
	}

	public String name() {
		return element == null ? "" : element.getSimpleName().toString();
	}

	public String getRawCommentText() {
		String s = element == null ? null : env.elements.getDocComment(element);
		return s == null ? "" : s;
	}

	/** The main description, inline tags as written, block tags left out. */
	public String commentText() {
		return comment() == null ? "" : source(comment.getFullBody());
	}

	public Tag[] tags() {
		if(tags == null) {
			List<Tag> list = new ArrayList<>();
			if(comment() != null)
				for(DocTree b : comment.getBlockTags())
					list.add(blockTag(b));
			tags = list.toArray(new Tag[list.size()]);
		}
		return tags.clone();
	}

	/** The block tags of the name, given with or without its '@'. */
	public Tag[] tags(String tagName) {
		String n = tagName.startsWith("@") ? tagName : "@" + tagName;
		List<Tag> list = new ArrayList<>();
		for(Tag t : tags())
			if(t.name().equals(n))
				list.add(t);
		return list.toArray(new Tag[list.size()]);
	}

	public SeeTag[] seeTags() {
		List<SeeTag> list = new ArrayList<>();
		for(Tag t : tags())
			if(t instanceof SeeTag)
				list.add((SeeTag) t);
		return list.toArray(new SeeTag[list.size()]);
	}

	public Tag[] inlineTags() {
		if(inlineTags == null)
			inlineTags = comment() == null ? new Tag[0] : inline(comment.getFullBody(), null);
		return inlineTags.clone();
	}

	public Tag[] firstSentenceTags() {
		if(firstSentenceTags == null)
			firstSentenceTags = comment() == null ? new Tag[0] : inline(comment.getFirstSentence(), null);
		return firstSentenceTags.clone();
	}

	public SourcePosition position() {
		TreePath p = treePath();
		if(p == null) return null;
		CompilationUnitTree cu = p.getCompilationUnit();
		long pos = env.trees.getSourcePositions().getStartPosition(cu, p.getLeaf());
		return SourcePositionImpl.of(cu, pos);
	}

	/** Where a tree of this comment starts. */
	SourcePosition positionOf(DocTree t) {
		TreePath p = treePath();
		if(p == null || comment() == null) return null;
		CompilationUnitTree cu = p.getCompilationUnit();
		long pos = env.trees.getSourcePositions().getStartPosition(cu, comment, t);
		return SourcePositionImpl.of(cu, pos);
	}

	public boolean isIncluded() {
		return element != null && env.env.isIncluded(element);
	}

	public boolean isField() { return false; }
	public boolean isEnumConstant() { return false; }
	public boolean isConstructor() { return false; }
	public boolean isMethod() { return false; }
	public boolean isAnnotationTypeElement() { return false; }
	public boolean isInterface() { return false; }
	public boolean isException() { return false; }
	public boolean isError() { return false; }
	public boolean isEnum() { return false; }
	public boolean isAnnotationType() { return false; }
	public boolean isOrdinaryClass() { return false; }
	public boolean isClass() { return false; }

	public String toString() {
		return name();
	}

	// ---- comment trees to tags --------------------------------------------------------------

	/** Comment trees as they are written. */
	static String source(List<? extends DocTree> list) {
		StringBuilder b = new StringBuilder();
		for(DocTree t : list)
			b.append(t.toString());
		return b.toString();
	}

	private Tag blockTag(DocTree b) {
		String text = afterName(b.toString());
		switch(b.getKind()) {
		case PARAM:
			return new ParamTagImpl(this, (ParamTree) b, text);
		case THROWS:
		case EXCEPTION:
			return new ThrowsTagImpl(this, (ThrowsTree) b, text);
		case SEE:
			return new SeeTagImpl(this, b, "@see", text, ((SeeTree) b).getReference(), null,
					new DocTree[] { b });
		case SERIAL_FIELD:
			return new SerialFieldTagImpl(this, (SerialFieldTree) b, text);
		default:
			return new TagImpl(this, b, "@" + tagName(b), text, TagImpl.bodyOf(b));
		}
	}

	/** The text of a tag after its "@name" (block) or "{@name" ... "}" (inline). */
	static String afterName(String s) {
		int i = 0;
		if(s.startsWith("{")) {
			i++;
			if(s.endsWith("}"))
				s = s.substring(0, s.length() - 1);
		}
		if(i < s.length() && s.charAt(i) == '@') {
			while(i < s.length() && !Character.isWhitespace(s.charAt(i)))
				i++;
		}
		while(i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
		return s.substring(i);
	}

	static String tagName(DocTree t) {
		if(t instanceof com.sun.source.doctree.BlockTagTree)
			return ((com.sun.source.doctree.BlockTagTree) t).getTagName();
		if(t instanceof com.sun.source.doctree.InlineTagTree)
			return ((com.sun.source.doctree.InlineTagTree) t).getTagName();
		return t.getKind().tagName;
	}

	/**
	 * Text and inline tags: running text and HTML become one Text tag, each inline tag a tag of
	 * its own. parent is the block tag the list belongs to, if any.
	 */
	Tag[] inline(List<? extends DocTree> list, DocTree parent) {
		List<Tag> r = new ArrayList<>();
		StringBuilder text = new StringBuilder();
		DocTree first = null;
		for(DocTree t : list) {
			Tag tag = null;
			switch(t.getKind()) {
			case TEXT:
			case ENTITY: case START_ELEMENT: case END_ELEMENT: case COMMENT: case ERRONEOUS:
				if(text.length() == 0)
					first = t;
				text.append(t.getKind() == DocTree.Kind.TEXT ? ((TextTree) t).getBody() : t.toString());
				continue;
			case LINK:
			case LINK_PLAIN: {
				LinkTree l = (LinkTree) t;
				List<DocTree> ref = new ArrayList<>();
				ref.add(l.getReference());
				tag = new SeeTagImpl(this, t, "@" + tagName(t), afterName(t.toString()), ref, l.getLabel(),
						new DocTree[] { parent, t });
				break;
			}
			case CODE:
			case LITERAL:
				tag = new TagImpl(this, t, "@" + tagName(t), ((LiteralTree) t).getBody().getBody(), null);
				break;
			default:
				tag = new TagImpl(this, t, "@" + tagName(t), afterName(t.toString()), null);
			}
			if(text.length() > 0) {
				r.add(new TagImpl(this, first, "Text", text.toString(), null));
				text.setLength(0);
			}
			r.add(tag);
		}
		if(text.length() > 0)
			r.add(new TagImpl(this, first, "Text", text.toString(), null));
		return r.toArray(new Tag[r.size()]);
	}
}
