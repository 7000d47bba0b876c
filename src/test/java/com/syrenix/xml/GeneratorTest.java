/*
 * Runs the headless Generator with command lines that must fail and checks what it prints to
 * standard output for the expected message, plus one check of LineWriter's line-start tracking.
 * run swaps System.out for a UTF-8 buffer, asserts that start returns false, and restores
 * System.out in a finally block so a failing run does not leave later tests printing into the
 * buffer.
 */
package com.syrenix.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import com.syrenix.generator.element.LineWriter;

/**
 * The headless generator refuses to run without a template or with an unknown format.
 */
public class GeneratorTest {

    private String run(String[] args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            assertFalse(new Generator().start(args, null));
        } finally {
            System.setOut(out);
        }
        // Decoded with the same charset the PrintStream wrote in.
        return buf.toString("UTF-8");
    }

    private String xmlFile() throws Exception {
        // The XML input is the library.xml resource found on the test classpath.
        return new File(getClass().getResource("/com/syrenix/xml/library.xml").toURI()).getPath();
    }

    @Test
    public void missingTemplateIsRefused() throws Exception {
        String dir = System.getProperty("java.io.tmpdir");
        // Format, output directory and input file are all given, but no -template, so the run
        // stops with that message.
        String out = run(new String[] { "-nodialog", "-quiet", "-config", new File(dir, "none.config").getPath(),
                "-format", "HTML", "-d", dir, xmlFile() });
        assertTrue(out, out.contains("No template file specified"));
    }

    @Test
    public void unknownFormatIsRefused() throws Exception {
        String dir = System.getProperty("java.io.tmpdir");
        // A template is named, so the run reaches the format check, where XYZ is refused.
        String out = run(new String[] { "-nodialog", "-quiet", "-config", new File(dir, "none.config").getPath(),
                "-template", "T.tpl", "-format", "XYZ", "-d", dir, xmlFile() });
        assertTrue(out, out.contains("Unknown format name 'XYZ'"));
    }

    @Test
    public void unreadableMainConfigWithoutTemplateFails() throws Exception {
        String dir = System.getProperty("java.io.tmpdir");
        // -docflexconfig names a directory, not a config file, and no template is given, so
        // generation fails.
        String out = run(new String[] { "-nodialog", "-quiet", "-docflexconfig", dir, "-format", "HTML", "-d", dir, xmlFile() });
        assertTrue(out, out.contains("GENERATION FAILED"));
    }

    @Test
    public void emptyWriteKeepsLineStart() {
        StringBuffer buffer = new StringBuffer();
        LineWriter line = new LineWriter(buffer);
        // writeLine ends the line, the empty write adds nothing, and newLineIfNeeded therefore
        // adds no second separator.
        line.writeLine("a");
        line.write("");
        line.newLineIfNeeded(false);
        assertEquals("a" + System.getProperty("line.separator"), buffer.toString());
    }
}
