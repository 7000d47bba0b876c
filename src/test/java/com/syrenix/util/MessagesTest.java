/*
 * Specifies Messages.format: each numbered placeholder %n% is replaced by the argument at that
 * position, in any order and every time it appears, while a placeholder without an argument and
 * percent signs outside a numbered placeholder stay as written. Inserted arguments are not scanned
 * again, which lets a pattern be built by formatting another pattern. It also checks appendFormat,
 * the array form, and that splitQuoted undoes joinVector.
 */
package com.syrenix.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class MessagesTest {

	@Test
	public void replacesEachPlaceholderByItsArgument() {
		assertEquals("Template Saved:  a.tpl", Messages.format("Template Saved:  %1%", "a.tpl"));
		assertEquals("w=10, h=20", Messages.format("w=%1%, h=%2%", "10", "20"));
		assertEquals("b a", Messages.format("%2% %1%", "a", "b"));
	}

	@Test
	public void replacesARepeatedPlaceholderEachTime() {
		assertEquals("color:red; background-color:red; ",
				Messages.format("color:%1%; background-color:%1%; ", "red"));
	}

	@Test
	public void keepsAPlaceholderWithoutArgument() {
		// %3% has no argument and stays, while the unused "6" is dropped.
		assertEquals("Width:  5 %3%", Messages.format("Width:  %1% %3%", "5", "6"));
	}

	@Test
	public void keepsLiteralTextAndPercentSigns() {
		// In %1%% the placeholder takes "50" and the extra percent sign stays, giving 50%.
		assertEquals(" WIDTH=\"50%\"", Messages.format(" WIDTH=\"%1%%\"", "50"));
		// %x% is not numbered, so with no arguments the text comes back unchanged.
		assertEquals("100% of %x%", Messages.format("100% of %x%"));
	}

	@Test
	public void doesNotFormatTheArgumentsAgain() {
		// Patterns are built by formatting a pattern with placeholders as arguments.
		String row = "<tr><td>%1%</td><td>%2%</td></tr>";
		// The first pass inserts "%1%" and "<code>%2%</code>" as plain text; the second pass then
		// fills them with "Name" and "x".
		String codeRow = Messages.format(row, "%1%", "<code>%2%</code>");
		assertEquals("<tr><td>%1%</td><td><code>%2%</code></td></tr>", codeRow);
		assertEquals("<tr><td>Name</td><td><code>x</code></td></tr>", Messages.format(codeRow, "Name", "x"));
	}

	@Test
	public void appendsToTheBuffer() {
		StringBuffer sb = new StringBuffer("<IMG");
		Messages.appendFormat(sb, " HEIGHT=\"%1%\"", "12");
		assertEquals("<IMG HEIGHT=\"12\"", sb.toString());
	}

	@Test
	public void takesTheArgumentsAsAnArray() {
		assertEquals("1 2 3", Messages.format("%1% %2% %3%", new String[] { "1", "2", "3" }));
	}

	@Test
	public void joinsAndSplitsItemsWithQuotesBack() {
		Vector items = new Vector(Arrays.asList(new String[] { "say \"hi\"", "a\"b", "c d" }));
		// Items with quotes and spaces come back equal after the round trip.
		assertEquals(items, Messages.splitQuoted(Messages.joinVector(items)));
	}
}
