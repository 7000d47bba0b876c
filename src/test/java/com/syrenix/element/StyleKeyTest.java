package com.syrenix.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.syrenix.util.DocumentEngine;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * The style sheet keys its styles "s1", "cs1" ... before it is written, and a template read back
 * finds each style under the same key.
 */
public class StyleKeyTest {

	@Test
	public void renumberedKeysSurviveWriteAndRead() throws Exception {
		TemplateImpl template = new TemplateImpl(new DocumentEngine());
		StyleSheet styles = new StyleSheet();
		styles.reset(template);
		styles.renumberStyles();

		NamedStyle normal = styles.getDefaultPStyle();
		assertEquals("s1", normal.getLinkedObject());
		assertSame(normal, styles.get("s1"));
		// a locked copy (as the style editor and StyleSheet.copyFrom make) keeps the key
		assertEquals("s1", new NamedStyle(normal, true).getLinkedObject());

		StringWriter out = new StringWriter();
		TemplateWriter writer = new TemplateWriter(template, out, true);
		styles.writeTo(writer);
		writer.close();

		TemplateReader reader = new TemplateReader(template, new StringReader(out.toString()));
		assertEquals("<STYLES>".hashCode(), reader.readWordToken());
		StyleSheet read = new StyleSheet();
		read.readFrom(reader);
		assertEquals("Normal", read.get("s1").getName());
		assertEquals(1, read.get("cs1").getKind());
	}

	/** A style added to the sheet is mapped under its own key, and removing it drops only that. */
	@Test
	public void addedStyleIsRemovedUnderItsOwnKey() throws Exception {
		TemplateImpl template = new TemplateImpl(new DocumentEngine());
		StyleSheet styles = new StyleSheet();
		styles.reset(template);
		styles.renumberStyles();
		NamedStyle normal = styles.getDefaultPStyle();

		NamedStyle copy = (NamedStyle) normal.clone();
		styles.add(copy);
		Object key = copy.getLinkedObject();
		assertSame(copy, styles.get(key));
		styles.remove(copy);
		assertNull(styles.get(key));
		assertSame(normal, styles.get("s1"));
	}
}
