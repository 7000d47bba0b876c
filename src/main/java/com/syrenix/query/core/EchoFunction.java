/*
 * echo(o) prints a text rendering of its argument to standard output and returns the argument's
 * value, so it can wrap an expression without changing its result. appendValue formats
 * recursively. Strings get double quotes. Object arrays, Vectors and Enumerations become labelled,
 * comma-separated lists in parentheses. Anything else uses toString.
 */
package com.syrenix.query.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.query.QueryParams;

import java.util.Enumeration;
import java.util.Vector;

// echo(o)
public final class EchoFunction
	extends FlexQueryBase
{
	public static void register(FunctionRegistry f) {
		f.register("echo",
				new ParamInfo[] { QueryParams.ARG_O },
				null, new EchoFunction());
	}

	// --------------------------------------------------

	private void appendValue(StringBuffer buf, Object val)	{
		// Example: a Vector holding "a" and an array {1} renders as Vector("a",Array(1)).
		if (val instanceof String) {
			buf.append('"').append((String)val).append('"');
		} else if (val instanceof Object[])	{
			Object[] ar = (Object[])val;
			int len = ar.length;

			buf.append("Array(");

			for (int i = 0; i < len; i++)	{
				if (i > 0) buf.append(',');
				appendValue(buf, ar[i]);
			}

			buf.append(')');
		} else if (val instanceof Vector)	{
			Vector v = (Vector)val; int size = v.size();

			buf.append("Vector(");

			for (int i = 0; i < size; i++)	{
				if (i > 0) buf.append(',');
				appendValue(buf, v.get(i));
			}

			buf.append(')');
		} else if (val instanceof Enumeration)	{
			int i = 0;

			buf.append("Enum(");

			for (Enumeration en = (Enumeration)val; en.hasMoreElements();)	{
				// An Enumeration has no size, so a counter decides when a comma is needed.
				if (i++ > 0) buf.append(',');
				appendValue(buf, en.nextElement());
			}

			buf.append(')');
		} else if (val != null)	{
			buf.append(val.toString());
		} else {
			// Appending a null String writes the text "null".
			buf.append((String)null);
		}
	}

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		Object val = arguments[0].evaluate(ctx);

		StringBuffer buf = new StringBuffer();

		// An Enumeration can be walked only once. Its elements are copied into a Vector so one
		// fresh enumeration feeds the printout and another is returned to the caller.
		if (val instanceof Enumeration)	{
			Vector copy = new Vector();
			for (Enumeration en = (Enumeration)val; en.hasMoreElements();)
				copy.add(en.nextElement());
			appendValue(buf, copy.elements());
			val = copy.elements();
		} else {
			appendValue(buf, val);
		}

		System.out.println(buf.toString());

		return val;
	}
}
