package com.syrenix.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrenix.util.DocumentEngine;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * The section tree of a template read by TemplateReader is written back by TemplateWriter as text
 * that reads back to the same tree. Only the root section is read: a whole template file also
 * needs a valid signature (the licence check in TemplateImpl), which a hand-made file cannot have.
 */
public class TemplateRoundTripTest {

	private static String readTree(TemplateImpl template, Reader in) throws Exception {
		TemplateReader reader = new TemplateReader(template, in);
		assertEquals("<ROOT>".hashCode(), reader.readWordToken());
		ContainerElement root = new ContainerElement(template, 0, "<ROOT>", "</ROOT>", "</ROOT>".hashCode());
		root.read(reader);

		StringWriter out = new StringWriter();
		TemplateWriter writer = new TemplateWriter(template, out, true);
		root.writeTo(writer);
		writer.close();
		return out.toString();
	}

	@Test
	public void rewrittenTreeReadsBackEqual() throws Exception {
		TemplateImpl template = new TemplateImpl(new DocumentEngine());
		InputStream in = getClass().getResourceAsStream("roundtrip.tpl");
		String first = readTree(template, new InputStreamReader(in, "utf-8"));
		String second = readTree(template, new StringReader(first));

		assertEquals(first, second);
		assertTrue(first.contains("DESCR='Summary of the document'"));
		// the quote and the line break inside a value are escaped again
		assertTrue(first.contains("DESCR='It\\'s nested\\nin two lines'"));
		assertTrue(first.contains("FIRST_ITEM_ONLY"));
	}

	@Test
	public void escapedValueComesBackUnchanged() throws Exception {
		TemplateImpl template = new TemplateImpl(new DocumentEngine());
		StringWriter out = new StringWriter();
		TemplateWriter writer = new TemplateWriter(template, out, true);
		writer.writeString("a'b\\c\nd\u00e9", "DESCR");
		writer.close();

		TemplateReader reader = new TemplateReader(template, new StringReader(out.toString()));
		assertEquals("DESCR".hashCode(), reader.readWordToken());
		assertEquals("a'b\\c\nd\u00e9", reader.readPath());
	}
}
