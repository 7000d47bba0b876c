/*
 * Checks the function library that FlexQueryUtils.registerAll puts into one FunctionRegistry,
 * built once for the class and only read by the tests. Most tests go through call, which looks a
 * function up by name and argument count, wraps each plain argument in a ConstantQuery, binds the
 * arguments with withArguments and evaluates with a null context. The compiler test instead
 * compiles expression text against a GOMContext and runs it on proxy context and element objects.
 */
package com.syrenix.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ConstantQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryCompiler;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.element.FlexQueryUtils;
import com.syrenix.query.core.MinFunction;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class FunctionLibraryTest {

	private static FunctionRegistry registry;

	@BeforeClass
	public static void registerAll() {
		registry = new FunctionRegistry();
		FlexQueryUtils.registerAll(registry);
	}

	/** Calls the registered function with constant arguments, outside any context. */
	private static Object call(String name, Object... args) throws SyreNixException {
		FunctionRegistry.Function f = registry.findFunction(name, args.length, null);
		// The assertion message names the function and arity, such as "substring/3", when no form
		// takes that many arguments.
		assertNotNull(name + "/" + args.length, f);
		FlexQuery[] queries = new FlexQuery[args.length];
		for (int i = 0; i < args.length; i++)
			queries[i] = args[i] instanceof FlexQuery ? (FlexQuery) args[i] : new ConstantQuery(args[i]);
		return ((FlexQueryBase) f.query).withArguments(queries).evaluate(null);
	}

	@Test
	public void registersTheLibraryAndPointsMissingNamesAtExistingClasses() {
		for (String name : new String[] { "concat", "substring", "toNumber", "format", "getVar",
				"createElementMap", "getContextElement", "BooleanQuery", "toDate" })
			assertTrue(name, registry.getFunctions(name).length > 0);
		// The two-argument form of min resolves to the core MinFunction class.
		assertTrue(registry.findFunction("min", 2, null).query instanceof MinFunction);
		// findElementByKey: the forms of two classes under one name, told apart by count
		assertNotNull(registry.findFunction("findElementByKey", 4, null));
		assertNotNull(registry.findFunction("findElementByKey", 2, null));
	}

	@Test
	public void stringFunctions() throws SyreNixException {
		// A null argument adds nothing to concat, so "a", null, "c" gives "ac".
		assertEquals("ac", call("concat", "a", null, "c"));
		// Start 2 skips "ab", and the 10 reaching past the six characters is clipped to the end
		// rather than failing.
		assertEquals("cdef", call("substring", "abcdef", 2, 10));
		// A start of 5 past a three-character string gives an empty string, not an error.
		assertEquals("", call("substring", "abc", 5));
		// split keeps the trailing empty piece: "a--b--" on "--" gives "a", "b" and "".
		assertArrayEquals(new Object[] { "a", "b", "" }, (Object[]) call("split", "a--b--", "--"));
		// tokenize takes each character of ",; " as a delimiter and drops empty tokens, so the
		// leading space and the ", " pair leave only a, b and c.
		assertArrayEquals(new Object[] { "a", "b", "c" }, (Object[]) call("tokenize", " a, b;c", ",; "));
		// All five XML special characters are escaped as entities.
		assertEquals("x &lt; &quot;y&quot; &amp; &apos;z&apos;", call("encodeXmlString", "x < \"y\" & 'z'"));
	}

	@Test
	public void commonAndNumberFunctions() throws SyreNixException {
		// equals compares numbers by value across types, 1 against 1.0, but the string "1" does
		// not equal the number 1.
		assertEquals(Boolean.TRUE, call("equals", 1, 1.0));
		assertEquals(Boolean.FALSE, call("equals", "1", 1));
		assertEquals(3, call("abs", -3));
		// round to one decimal place: 2.46 gives 2.5.
		assertEquals(2.5, call("round", 2.46, 1));
		// length counts null items too, so three items give 3.
		assertEquals(3, call("length", (Object) new Object[] { 1, null, "x" }));
		// sort puts null first and orders numbers by value, so 2 comes before 10.
		assertArrayEquals(new Object[] { null, 2, 10 }, (Object[]) call("sort", (Object) new Object[] { 10, null, 2 }));
		// Index 1 lies past a one-item array, and arrayItem returns null instead of throwing.
		assertNull(call("arrayItem", new Object[] { "a" }, 1));
	}

	@Test
	public void chooseAndCoalesceEvaluateOnlyWhatTheyReturn() throws SyreNixException {
		// Throws as soon as it is evaluated, so any result it leaves untouched proves it was
		// skipped.
		FlexQuery failing = new FlexQueryBase() {
			public Object evaluate(EvalContext ctx) throws SyreNixException {
				throw new SyreNixException("evaluated");
			}
		};
		// choose picks among the arguments after the index: 1 selects "y" without evaluating the
		// failing query at position 0, and 5 matches no argument, so the result is null.
		assertEquals("y", call("choose", 1, failing, "y"));
		assertNull(call("choose", 5, "x", "y"));
		// coalesce stops at the first non-null value, "b", before it reaches the failing query.
		assertEquals("b", call("coalesce", null, "b", failing));
	}

	@Test
	public void invalidPatternIsAnError() throws SyreNixException {
		assertEquals(Boolean.TRUE, call("matches", "a1", "[a-z]\\d"));
		try {
			call("matches", "abc", "[");
			fail("an invalid pattern must be reported");
		} catch (SyreNixException e) {
			// The error message carries the bad pattern text, so the user can see which pattern
			// failed.
			assertTrue(e.getMessage().indexOf("[") >= 0);
		}
	}

	@Test
	public void compilesTheAttributeCallsOfTheExpressionAssistant() throws SyreNixException {
		// Built with GOMContext as the context class, so the GOM attribute and link functions
		// resolve when compiled.
		FlexQueryCompiler compiler = registry.createCompiler(new Class[] { GOMContext.CLASS }, GOMContext.CLASS);
		for (String text : new String[] { "getAttrStringValue('kind')", "getAttrNumberValue('w') + 1",
				"getAttrBooleanValue('on') || getAttrDateValue('d') == null", "hasAttrValue('kind', 'a')",
				"getElementsByLinkAttr('ref')", "getElementByLinkAttr('ref', 'T')", "getElementByLinkAttr('ref', 1, 'T')",
				"getElementByLinkAttr(getContextElement(), 'ref', 1)" })
			assertNotNull(text, compiler.compile(text));
		// the typed getter converts the text value of the context element's attribute
		ClassLoader loader = getClass().getClassLoader();
		// The element proxy answers every call with " 3" and the context proxy answers every call
		// with that element, so getAttrIntValue reads 3 and 3 > 1 is true, while getAttrValue
		// returns the raw text with its leading space.
		final Object element = Proxy.newProxyInstance(loader, new Class[] { GOMElement.class }, (p, m, a) -> " 3");
		compiler.attachContext(Proxy.newProxyInstance(loader, new Class[] { GOMContext.class }, (p, m, a) -> element));
		assertEquals(Boolean.TRUE, compiler.evaluate(compiler.compile("getAttrIntValue(\"size\") > 1")));
		assertEquals(" 3", compiler.evaluate(compiler.compile("getAttrValue('size')")));
	}

	/** echo prints an enumeration and still hands its elements on. */
	@Test
	public void echoPassesAnEnumerationOn() throws SyreNixException {
		// The Vector's enumeration goes in and must still yield "a" then "b" after echo has
		// printed it.
		Enumeration en = (Enumeration) call("echo", new Vector(Arrays.asList("a", "b")).elements());
		assertEquals("a", en.nextElement());
		assertEquals("b", en.nextElement());
	}
}
