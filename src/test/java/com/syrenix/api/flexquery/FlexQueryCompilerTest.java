/*
 * Tests the FlexQuery compiler against a registry holding one function, twice, and a context type
 * Ctx whose property n reads its int field. setUp attaches a single Ctx instance, so tests change
 * ctx.n between evaluations. The tests cover constant folding, precedence, result types, function
 * and method calls, and compile errors located by offsets into the text.
 */
package com.syrenix.api.flexquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import com.syrenix.api.SyreNixException;

public class FlexQueryCompilerTest {

	/** The context object of the tests: its n is the property "n" */
	static final class Ctx {
		int n;
	}

	/** twice(i): 2 * i */
	static final class Twice extends IntegerQuery {
		public Object evaluate(EvalContext context) throws SyreNixException {
			return Integer.valueOf(2 * evaluateInt(context, 0));
		}
	}

	private final Ctx ctx = new Ctx();
	private FlexQueryCompiler compiler;

	@Before
	public void setUp() {
		FunctionRegistry registry = new FunctionRegistry();
		registry.register("twice", new ParamInfo[] { new ParamInfo("i", FlexQueryTypes.INTEGER_CLASS) },
				null, new Twice());
		registry.register("context", Ctx.class, new PropertyDescriptor[] {
				new PropertyDescriptor("n", FlexQueryTypes.INTEGER_CLASS, new PropertyGetter() {
					public Object getValue(EvalContext context, Object obj) {
						return Integer.valueOf(((Ctx) obj).n);
					}
				}) });
		compiler = registry.createCompiler(new Class[] { Ctx.class }, Ctx.class);
		compiler.attachContext(ctx);
	}

	private Object eval(String text) throws SyreNixException {
		return compiler.evaluate(compiler.compile(text));
	}

	private FlexQueryException error(String text) {
		try {
			compiler.compile(text);
		} catch (FlexQueryException e) {
			return e;
		}
		fail("no error: " + text);
		return null;
	}

	@Test
	public void foldsConstants() throws SyreNixException {
		FlexQuery q = compiler.compile("(1 + 2) - 4");
		assertTrue(q.isConstant(compiler));
		// (1 + 2) - 4 reads no context, so it compiles to the constant -1. "n + 1" reads the
		// context and stays non-constant, and blank text compiles to null.
		assertEquals(Integer.valueOf(-1), q.evaluate(compiler));
		q = compiler.compile("'a' + 1 + \"b\"");
		assertTrue(q.isConstant(compiler));
		// + with a string operand concatenates, and both quote kinds make strings: 'a' + 1 gives
		// "a1", then + "b" gives "a1b".
		assertEquals("a1b", q.evaluate(compiler));
		assertFalse(compiler.compile("n + 1").isConstant(compiler));
		assertNull(compiler.compile("  "));
	}

	@Test
	public void evaluatesOperatorsByPrecedence() throws SyreNixException {
		assertEquals(Integer.valueOf(14), eval("2 + 3 * 4"));
		// Division yields a Double even for two integers: 7 / 2 is 3.5.
		assertEquals(Double.valueOf(3.5), eval("7 / 2"));
		assertEquals(Integer.valueOf(-1), eval("-7 % 3"));
		assertEquals(Boolean.TRUE, eval("1 < 2 && !(3 == 3.0) || 'b' > 'a'"));
		assertEquals(Boolean.TRUE, eval("null == ''"));
		assertEquals(FlexQueryTypes.BOOLEAN_CLASS, compiler.compile("1 >= 2").getResultClass());
	}

	@Test
	public void callsFunctionsAndReadsProperties() throws SyreNixException {
		ctx.n = 3;
		assertEquals(Integer.valueOf(7), eval("twice(n) + 1"));
		// The method form passes the receiver as the first argument: with n = 3, n.twice() is 6
		// and a second .twice() gives 12.
		assertEquals(Integer.valueOf(12), eval("n.twice().twice()"));
		assertEquals("three", eval("n == 3 ? 'three' : 'other'"));
		ctx.n = 4;
		// eval compiles anew each time and reads the attached ctx, so n = 4 takes the else branch.
		assertEquals("other", eval("n == 3 ? 'three' : 'other'"));
		assertEquals(FlexQueryTypes.INTEGER_CLASS, compiler.compile("twice(2)").getResultClass());
	}

	@Test
	public void conditionalWithUntypedBranchIsAnObject() throws SyreNixException {
		FunctionRegistry registry = new FunctionRegistry();
		registry.register("untyped", new ParamInfo[0], null, new FlexQueryBase(null) {
			public Object evaluate(EvalContext context) {
				return "u";
			}
		});
		registry.register("context", Ctx.class, new PropertyDescriptor[] {
				new PropertyDescriptor("n", FlexQueryTypes.INTEGER_CLASS, new PropertyGetter() {
					public Object getValue(EvalContext context, Object obj) {
						return Integer.valueOf(((Ctx) obj).n);
					}
				}) });
		FlexQueryCompiler c = registry.createCompiler(new Class[] { Ctx.class }, Ctx.class);
		c.attachContext(ctx);
		// Joining the branch built on FlexQueryBase(null) with the Integer branch widens the
		// result class to OBJECT_CLASS, yet evaluating it still returns "u" when n is 0.
		FlexQuery q = c.compile("n == 0 ? untyped() : 1");
		assertEquals(FlexQueryTypes.OBJECT_CLASS, q.getResultClass());
		assertEquals("u", c.evaluate(q));
	}

	@Test
	public void reportsSyntaxErrorsWithTheirPosition() {
		FlexQueryException e = error("1 +* 2");
		// position is compared with the ERROR_ constants; offset 3 is the '*' where an operand was
		// expected.
		assertEquals(FlexQueryException.ERROR_SYNTAX, e.position);
		assertEquals(3, e.location.start.offset);
		assertEquals("1 +* 2", e.expression);

		e = error("twice(1");
		assertEquals(FlexQueryException.ERROR_SYNTAX, e.position);
		assertEquals(6, e.location.start.offset);

		e = error("'abc");
		assertEquals(FlexQueryException.ERROR_SYNTAX, e.position);

		e = error("1 + unknown(2)");
		assertEquals(FlexQueryException.ERROR_SYNTAX, e.position);
		// An unknown function is a syntax error located over its name: offsets 4 and 10 are the
		// first and last characters of "unknown".
		assertEquals(4, e.location.start.offset);
		assertEquals(10, e.location.end.offset);
	}

	@Test
	public void reportsTypeAndArgumentErrors() {
		FlexQueryException e = error("1 - 'a'");
		assertEquals(FlexQueryException.ERROR_TYPE, e.position);
		// Offset 4 is the string 'a' that subtraction cannot take. A wrong argument type is also a
		// type error, while a wrong argument count is an argument error.
		assertEquals(4, e.location.start.offset);
		assertEquals(FlexQueryException.ERROR_TYPE, error("twice('x')").position);
		assertEquals(FlexQueryException.ERROR_ARGUMENT, error("twice(1, 2)").position);
		assertEquals(FlexQueryException.ERROR_TYPE, error("1 < true").position);
		// Compiling n with STRING_CLASS as the required result type fails because n is an Integer.
		assertEquals(FlexQueryException.ERROR_TYPE, error("n", FlexQueryTypes.STRING_CLASS).position);
	}

	@Test
	public void divisionByZeroFailsWhenEvaluated() throws FlexQueryException {
		// n - n keeps the expression from folding, so division by zero surfaces only when it is
		// evaluated, still as a FlexQueryException.
		FlexQuery q = compiler.compile("1 / (n - n)");
		try {
			q.evaluate(compiler);
			fail();
		} catch (SyreNixException e) {
			assertTrue(e instanceof FlexQueryException);
		}
	}

	private FlexQueryException error(String text, Class type) {
		try {
			compiler.compile(text, type);
		} catch (FlexQueryException e) {
			return e;
		}
		fail("no error: " + text);
		return null;
	}
}
