package com.syrenix.category;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.util.Messages;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Type checks and conversions of the values of FlexQuery expressions, and the type names shown
 * for them.
 */
public final class QueryChecker
{
	private QueryChecker()
	{
	}

	/**
	 * The name of a type as the expression help shows it: the class name without its package,
	 * "[]" for each array level. For example, String gives "String" and GOMElement[] gives
	 * "GOMElement[]".
	 */
	public static String getTypeName(Class type)
	{
		if (type == null) return "Object";

		if (type.isArray()) return getTypeName(type.getComponentType()) + "[]";

		String name = type.getName();
		name = name.substring(name.lastIndexOf('.') + 1);
		return name.substring(name.lastIndexOf('$') + 1);
	}

	/**
	 * The full name of a class, for messages about values.
	 */
	public static String getClassName(Class type)
	{
		return type.isArray() ? getClassName(type.getComponentType()) + "[]" : type.getName();
	}

	/**
	 * True for the types whose values have no members of their own to show: the primitive types,
	 * their wrappers and String.
	 */
	public static boolean isPrimitive(Class type)
	{
		return type.isPrimitive() || type == String.class || type == Boolean.class
			|| type == Character.class || Number.class.isAssignableFrom(type);
	}

	/**
	 * True for null and the empty string.
	 */
	public static boolean isIgnored(Object value)
	{
		return value == null || (value instanceof String && ((String) value).length() == 0);
	}

	/**
	 * The text of a value; null gives the empty string.
	 */
	public static String asString(Object value)
	{
		return value != null ? value.toString() : Messages.EMPTY;
	}

	/**
	 * A value as an array: an array is returned as it is, a collection or an enumeration gives
	 * its elements, null gives the empty array and any other value an array of that one value.
	 */
	public static Object[] toArray(Object value)
	{
		if (value == null) return new Object[0];

		if (value instanceof Object[]) return (Object[]) value;

		if (value instanceof Collection) return ((Collection) value).toArray();

		if (value instanceof Enumeration)
		{
			Vector items = new Vector();
			for (Enumeration en = (Enumeration) value; en.hasMoreElements();)
				items.add(en.nextElement());
			return items.toArray();
		}

		return new Object[] { value };
	}

	/**
	 * Checks that the query can return a value of the given type.
	 *
	 * @exception FlexQueryException if the result type of the query does not fit
	 */
	public static void check(FlexQuery query, Class type) throws FlexQueryException
	{
		if (!fits(query.getResultClass(), type))
		{
			throw new FlexQueryException(Messages.format(
				"The expression returns '%1%' type, but '%2%' type is expected",
				getTypeName(query.getResultClass()), getTypeName(type)), query.getLocation());
		}
	}

	/**
	 * Checks that the query can return a value of one of the two types.
	 *
	 * @exception FlexQueryException if the result type of the query fits neither
	 */
	public static void check(FlexQuery query, Class type1, Class type2) throws FlexQueryException
	{
		if (!fits(query.getResultClass(), type1) && !fits(query.getResultClass(), type2))
		{
			throw new FlexQueryException(Messages.format(
				"The expression returns '%1%' type, but '%2%' or '%3%' type is expected",
				new String[] { getTypeName(query.getResultClass()), getTypeName(type1), getTypeName(type2) }),
				query.getLocation());
		}
	}

	// A result of a supertype (Object for one) may still hold a value of the expected type.
	private static boolean fits(Class resultType, Class type)
	{
		return resultType == null || type.isAssignableFrom(resultType) || resultType.isAssignableFrom(type);
	}
}
