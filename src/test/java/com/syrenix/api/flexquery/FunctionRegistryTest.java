/*
 * Tests FunctionRegistry lookups: functions by name and argument count, the context types a
 * function requires, and properties registered on a supertype.
 */
package com.syrenix.api.flexquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FunctionRegistryTest {

	private static final class Echo extends FlexQueryBase {
		public Object evaluate(EvalContext context) {
			return null;
		}
	}

	private static final ParamInfo A = new ParamInfo("a", FlexQueryTypes.STRING_CLASS);
	private static final ParamInfo B = new ParamInfo("b", FlexQueryTypes.INTEGER_CLASS);

	@Test
	public void findsTheFormByArgumentCount() {
		FunctionRegistry registry = new FunctionRegistry();
		FlexQuery f = new Echo();
		registry.register("f", new ParamInfo[][] { { A }, { A, B } }, null, f);

		// Each ParamInfo[] is one form of f. findFunction picks the form whose length equals the
		// argument count, and both forms share one query object.
		assertEquals(1, registry.findFunction("f", 1, null).params.length);
		assertEquals(2, registry.findFunction("f", 2, null).params.length);
		assertSame(f, registry.findFunction("f", 2, null).query);
		assertNull(registry.findFunction("f", 3, null));
		assertNull(registry.findFunction("g", 1, null));
	}

	@Test
	public void needsEveryContextTypeOfTheFunction() {
		FunctionRegistry registry = new FunctionRegistry();
		registry.register("f", new ParamInfo[] { A }, new Class[] { CharSequence.class, Number.class }, new Echo());

		// The function needs a match for every context type: String covers CharSequence, but
		// nothing covers Number until Integer is added.
		assertNull(registry.findFunction("f", 1, new Class[] { String.class }));
		assertEquals("f", registry.findFunction("f", 1, new Class[] { String.class, Integer.class }).name);
	}

	@Test
	public void registersEveryFormUnderEveryName() {
		FunctionRegistry registry = new FunctionRegistry();
		registry.register(new String[] { "x", "y" }, new ParamInfo[][] { { A }, { A, B } }, new int[] { 0, 3 }, null, new Echo());

		// Both forms are registered under each name, so each name lists two.
		assertEquals(2, registry.getFunctions("x").length);
		assertEquals(2, registry.getFunctions("y").length);
	}

	@Test
	public void findsPropertiesOfSupertypes() {
		FunctionRegistry registry = new FunctionRegistry();
		PropertyDescriptor length = new PropertyDescriptor("length", FlexQueryTypes.INTEGER_CLASS, null);
		registry.register("group", CharSequence.class, new PropertyDescriptor[] { length });

		// A property registered for CharSequence is found for its subtype String, but not for
		// Integer or under another name.
		assertSame(length, registry.findProperty("length", String.class));
		assertNull(registry.findProperty("length", Integer.class));
		assertNull(registry.findProperty("size", String.class));
	}
}
