/*
 * Exercises the static command-line helpers of Application: matching option names, reading on/off
 * switches and named choices, storing name=value options in a Settings object, and reading
 * arguments from a file with ArgumentReader. Each test calls the helpers directly, without running
 * the generator.
 */
package com.syrenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrenix.api.util.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

public class ApplicationTest {

	@Test
	public void matchesOptionsAndSwitches() {
		// Case is ignored, but the whole name must match, so "-templates" is not "-template".
		assertTrue(Application.isOption("-Template", "-template"));
		assertFalse(Application.isOption("-templates", "-template"));
		assertTrue(Application.isOneOf("-h", Application.HELP_ARGS));
		assertTrue(Application.looksLikeOption("-x"));
		// A lone dash, or a word that does not start with one, such as a file name, is not an
		// option.
		assertFalse(Application.looksLikeOption("-"));
		assertFalse(Application.looksLikeOption("file.xml"));

		assertTrue(Application.isSwitch("-quiet", "-quiet"));
		// A switch may carry ":value" after its name, but an empty value after the colon or a
		// longer name does not match.
		assertTrue(Application.isSwitch("-quiet:false", "-quiet"));
		assertFalse(Application.isSwitch("-quieter", "-quiet"));
		assertFalse(Application.isSwitch("-quiet:", "-quiet"));
		assertTrue(Application.getSwitchValue("-quiet", "-quiet"));
		// ":off" reads as false, and a bare switch reads as true.
		assertFalse(Application.getSwitchValue("-quiet:off", "-quiet"));

		// getChoice gives an index into NODIALOG_ARGS: the bare switch 0, ":false" 1, ":QUIET" 2,
		// and a value outside the list -1.
		assertEquals(0, Application.getChoice("-nodialog", "-nodialog", Application.NODIALOG_ARGS));
		assertEquals(1, Application.getChoice("-nodialog:false", "-nodialog", Application.NODIALOG_ARGS));
		assertEquals(2, Application.getChoice("-nodialog:QUIET", "-nodialog", Application.NODIALOG_ARGS));
		assertEquals(-1, Application.getChoice("-nodialog:never", "-nodialog", Application.NODIALOG_ARGS));
	}

	@Test
	public void parsesNameValueOptions() {
		Settings target = new Settings();
		// The option text is split at '=', giving name page.width and value 20.
		assertTrue(Application.parseOption("-o:page.width=20", "page.width=20", null, target));
		assertEquals("20", target.getProperty("page.width"));
		// the value given apart is taken as a whole, '=' included
		assertTrue(Application.parseOption("-o:title", "title", "a=b", target));
		assertEquals("a=b", target.getProperty("title"));
		// The prefix and suffix wrap the name, so lang is stored as param.lang.value.
		assertTrue(Application.parsePrefixedOption("-p:lang=en", "lang=en", null, target, "param.", ".value"));
		assertEquals("en", target.getProperty("param.lang.value"));
		// no name, or no value in the option itself
		assertFalse(Application.parseOption("-o:=1", "=1", null, target));
		assertFalse(Application.parseOption("-o:size", "size", null, target));
	}

	@Test
	public void readsArgumentFiles() throws Exception {
		File f = File.createTempFile("args", ".txt");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		// Quotes keep a value with a space as one token, and spaces, tabs and newlines all
		// separate tokens.
		w.write("-template \"my templates/a.tpl\"\n  -d out\t-quiet\n");
		w.close();

		Application.ArgumentReader reader = new Application.ArgumentReader(f.getPath());
		assertEquals("-template", reader.next());
		assertEquals("my templates/a.tpl", reader.nextValue());
		assertEquals("-d", reader.next());
		assertEquals("out", reader.nextRequiredValue());
		assertEquals("-quiet", reader.next());
		assertFalse(reader.hasNext());
		// At the end nextValue gives null, while nextRequiredValue throws with a message naming
		// the last option read, "-quiet".
		assertNull(reader.nextValue());
		try {
			reader.nextRequiredValue();
			fail("no value left");
		}
		catch(Exception e) {
			assertTrue(e.getMessage().indexOf("-quiet") >= 0);
		}
	}

	@Test(expected = FileNotFoundException.class)
	public void missingArgumentFile() throws IOException {
		// The constructor opens the file at once, so a missing file fails here rather than on the
		// first read.
		new Application.ArgumentReader(new File("no-such-dir", "args.txt").getPath());
	}
}
