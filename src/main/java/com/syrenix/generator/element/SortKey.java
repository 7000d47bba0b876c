/*
 * Sort key that orders generated elements by the value of a formula, of location-path fields, or
 * of a single attribute. render compiles the source against a template, works out the result type
 * and maps it to a comparison mode. resolve then yields one value per current element, and
 * compareValues orders two such values by that mode, negating the result when direction is 1.
 * render must run before the other two, because query, the attribute conversion and comparisonMode
 * are set there.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.TemplateElement;
import com.syrenix.data.ElementType;
import com.syrenix.element.TemplateImpl;
import com.syrenix.category.QueryChecker;
import com.syrenix.path.AxisType;
import com.syrenix.path.LocationPath;
import com.syrenix.path.PathLabel;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.util.Arrays;
import java.util.Vector;

public final class SortKey extends AbstractRenderable
{
	/**
	 * Built by instantiating the no-argument constructor when the class loads.
	 */
	public static final Class	sortKeyClass = new SortKey().getClass();

	private static final String	ERROR_CONTEXT	 = "at Sorting Key Formula Expression";

	private static final int	KIND_EXPRESSION	 = 0;

	private static final int	KIND_ATTRIBUTE	 = 1;

	private static final int	KIND_FIELDS		 = 2;

	private static final int	KIND_ARRAY		 = 3;

	private static final int	KIND_RESERVED_4	 = 4;

	private static final int	KIND_RESERVED_5	 = 5;

	/**
	 * Used both by field keys and by keys converted to attribute lookups.
	 */
	private LocationPath[]		fields			 = null;

	private String				expression		 = null;

	private FlexQuery			query			 = null;

	private Class				resultType		 = null;

	private int					kind;

	private String				attributeName;

	/**
	 * Set by render; it stays 0, string comparison, until then.
	 */
	private int					comparisonMode	 = 0;

	/**
	 * A value of 1 makes compareValues negate its result; any other value keeps it as it is.
	 */
	private int					direction		 = 0;

	private boolean				ignoreCase		 = false;

	public SortKey()
	{
		expression = Messages.EMPTY;
		kind = KIND_EXPRESSION;
	}

	public SortKey(LocationPath[] fields)
	{
		// A null array becomes an empty one, so fields is never null after this constructor.
		this.fields = (fields != null) ? fields : new LocationPath[0];
		kind = KIND_FIELDS;
	}

	public SortKey(LocationPath field)
	{
		this.fields = new LocationPath[] { field };
		kind = KIND_FIELDS;
	}

	public SortKey(String expression)
	{
		this.expression = expression;
		kind = KIND_EXPRESSION;
	}

	public int getKind()
	{
		return kind;
	}

	/**
	 * Returns the normalized result type of this key,
	 * or null if the key has not been rendered yet.
	 */
	public Class getResultType()
	{
		return resultType;
	}

	public String getTypeName()
	{
		return QueryChecker.getTypeName(resultType);
	}

	public LocationPath[] getFields()
	{
		return fields;
	}

	public String getExpression()
	{
		return expression;
	}

	public FlexQuery getQuery()
	{
		return query;
	}

	public int getDirection()
	{
		return direction;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	public boolean isIgnoreCase()
	{
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase)
	{
		this.ignoreCase = ignoreCase;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof SortKey))
			return false;
		// Superclass equality is required first. After that, only the members belonging to the
		// key's kind are compared, plus direction and the case flag, so derived resultType and
		// comparisonMode do not affect equality.
		if (!super.equals(obj))
			return false;

		SortKey key = (SortKey) obj;

		if (kind != key.kind)
			return false;

		switch (kind)
		{
		case KIND_ATTRIBUTE:
			if (attributeName == null ? key.attributeName != null : !attributeName.equals(key.attributeName))
				return false;
			// the fields are compared as well
		case KIND_FIELDS:
			if (!Arrays.equals(fields, key.fields))
				return false;
			break;

		case KIND_EXPRESSION:
			if (!expression.equals(key.expression))
				return false;
			break;
		}

		if (direction != key.direction)
			return false;
		if (ignoreCase != key.ignoreCase)
			return false;

		return true;
	}

	public SortKey getState()
	{
		return this;
	}

	public SubkeyTemplate getSource()
	{
		// A new SubkeyTemplate wrapping this key is created on every call.
		return new SubkeyTemplate(this);
	}

	public void render(TemplateImpl template, ElementType elementType,
					   TemplateElement owner, boolean staticParams)
			throws GeneratorException
	{
		// Cleared first so that a failed compile leaves the key with no result type.
		resultType = null;

		// compile based on source kind
		switch (kind)
		{
		case KIND_EXPRESSION:
		{
			String expr = getExpression();

			try
			{
				if (Messages.isEmpty(expr))
					throw new FlexQueryException("Expression is empty !");

				// compile the sort formula
				query = template.compileSimpleQuery(expr);
				resultType = query.getResultClass();
			}
			catch (FlexQueryException ex)
			{
				throw new GeneratorException(ex, owner, ERROR_CONTEXT);
			}
		}
			break;

		case KIND_FIELDS:
			try
			{
				LocationPath.prepare(fields, template.getQueryEngine());

				// determine the result type
				resultType = LocationPath.getValueClass(elementType, fields);
			}
			catch (SyreNixException ex)
			{
				throw new GeneratorException(ex, owner);
			}

			// With static parameters, a single one-step path whose last component has kind 32
			// becomes an attribute key. resolve then reads the attribute straight from the current
			// element instead of evaluating the path.
			if (staticParams)
			{
				// special case - attribute
				if (fields.length == 1)
				{
					LocationPath lp = fields[0];

					if (lp.getSteps().length == 1)
					{
						AxisType axis = lp.getLastPathComponent();

						if (axis.getKind() == 32)
						{
							kind = KIND_ATTRIBUTE;
							attributeName = ((PathLabel) axis).getLabel();
						}
					}
				}
			}
			break;
		}

		// normalize the return type; comparison modes:
		// 0 - string, 1 - integer, 2 - number, 3 - array, 4 - vector, 5 - comparable

		comparisonMode = 0;

		// The order of tests matters. INTEGER_CLASS is tested before the general NUMBER_CLASS
		// check, so integers get mode 1 and other numbers mode 2. Vector and Comparable matches
		// have resultType collapsed to that base class. Any class not listed becomes STRING_CLASS
		// with mode 0.
		if (resultType != null && resultType != FlexQueryTypes.STRING_CLASS)
		{
			if (resultType == FlexQueryTypes.INTEGER_CLASS)
				comparisonMode = 1;

			else if (FlexQueryTypes.NUMBER_CLASS.isAssignableFrom(resultType))
				comparisonMode = 2;

			else if (FlexQueryTypes.OBJECT_ARRAY_CLASS.isAssignableFrom(resultType))
				comparisonMode = 3;

			else if (FlexQueryTypes.VECTOR_CLASS.isAssignableFrom(resultType))
			{
				comparisonMode = 4;
				resultType = FlexQueryTypes.VECTOR_CLASS;
			}

			else if (FlexQueryTypes.COMPARABLE_CLASS.isAssignableFrom(resultType))
			{
				comparisonMode = 5;
				resultType = FlexQueryTypes.COMPARABLE_CLASS;
			}

			else
				resultType = FlexQueryTypes.STRING_CLASS;
		}
	}

	Object resolve(GenContext ctx, TemplateElement owner)
			throws GeneratorException, DSMException
	{
		Object result;

		// evaluate based on source kind
		switch (kind)
		{
		case KIND_EXPRESSION:
			try
			{
				result = ctx.evaluateObject(query);
			}
			catch (FlexQueryException ex)
			{
				throw new GeneratorException(ex, owner, ERROR_CONTEXT);
			}
			break;

		// Every kind other than expression and attribute is read from the fields.
		default:
		{
			// obtain the values of the fields

			Object[] values = ctx.collectValuesFromParams(fields);
			// Only the first collected value is used, and no values gives null.
			result = (values.length > 0) ? values[0] : null;
		}
			break;

		case KIND_ATTRIBUTE:
			result = ctx.currentElement().getAttributeValue(ctx, attributeName);
			break;
		}

		return result;
	}

	int compareValues(Object value1, Object value2)
	{
		int result = 0;

		switch (comparisonMode)
		{
		case 0:
			// Nulls compare as empty strings, so a missing value sorts with empty text.
			if (value1 == null)
				value1 = Messages.EMPTY;

			if (value2 == null)
				value2 = Messages.EMPTY;

			result = (ignoreCase) ? value1.toString().compareTo(value2.toString())
					: value1.toString().compareToIgnoreCase(value2.toString());
			break;

		case 1:
		{
			// Nulls count as 0. For example, values "12" and 7 give 12 and 7 and a result of +1,
			// which direction 1 turns into -1.
			int n1 = (value1 != null) ? toInt(value1) : 0;
			int n2 = (value2 != null) ? toInt(value2) : 0;

			result = (n1 < n2) ? -1 : (n1 > n2) ? +1 : 0;
		}
			break;

		case 2:
		{
			double n1 = (value1 != null) ? toDouble(value1) : 0;
			double n2 = (value2 != null) ? toDouble(value2) : 0;

			result = (n1 < n2) ? -1 : (n1 > n2) ? +1 : 0;
		}
			break;

		case 4:
		{
			Vector v1 = (value1 != null) ? ((Vector) value1) : ArrayUtil.EMPTY_VECTOR;
			Vector v2 = (value2 != null) ? ((Vector) value2) : ArrayUtil.EMPTY_VECTOR;

			// Elements are compared pairwise up to the shorter length. If all of them match, the
			// shorter sequence sorts first, so [a, b] comes before [a, b, c]. Null stands for an
			// empty sequence.
			int n = Math.min(v1.size(), v2.size());

			for (int i = 0; i < n; i++)
			{
				result = ArrayUtil.compare(v1.get(i), v2.get(i), !ignoreCase);

				if (result != 0)
					break;
			}

			if (result == 0)
				result = (v1.size() < v2.size()) ? -1
						: (v1.size() > v2.size()) ? +1 : 0;
		}
			break;

		case 3:
		{
			Object[] a1 = (value1 != null) ? ((Object[]) value1) : ArrayUtil.EMPTY_ARRAY;
			Object[] a2 = (value2 != null) ? ((Object[]) value2) : ArrayUtil.EMPTY_ARRAY;

			// Same rule as the vector case, with null treated as an empty array.
			int n = Math.min(a1.length, a2.length);

			for (int i = 0; i < n; i++)
			{
				result = ArrayUtil.compare(a1[i], a2[i], !ignoreCase);

				if (result != 0)
					break;
			}

			if (result == 0)
				result = (a1.length < a2.length) ? -1
						: (a1.length > a2.length) ? +1 : 0;
		}
			break;

		case 5:
			// A null sorts before any non-null value, and two nulls are equal.
			if (value1 == null || value2 == null)
			{
				result = (value1 != null) ? +1 : (value2 != null) ? -1 : 0;
				break;
			}

			try
			{
				result = ((Comparable) value1).compareTo(value2);
			}
			catch (ClassCastException ex)
			{
				// Values that cannot be compared with each other fall back to comparing their
				// string forms.
				if (value1 == null)
					value1 = Messages.EMPTY;

				if (value2 == null)
					value2 = Messages.EMPTY;

				result = (ignoreCase) ? value1.toString().compareTo(value2.toString())
						: value1.toString().compareToIgnoreCase(value2.toString());
			}
			break;

		default:
			break;
		}

		return (direction != 1) ? result : -result;
	}

	private int toInt(Object value)
	{
		if (value instanceof Number)
			return ((Number) value).intValue();

		int n = 0;

		try
		{
			// Text that is not a plain integer, such as "3.5" or "abc", yields 0. A Number is
			// truncated by intValue, so 3.9 gives 3.
			n = Integer.parseInt(value.toString());
		}
		catch (NumberFormatException ex)
		{
		}

		return n;
	}

	private double toDouble(Object value)
	{
		if (value instanceof Number)
			return ((Number) value).doubleValue();

		double n = 0;

		try
		{
			// Unparsable text yields 0 rather than an error.
			n = Double.parseDouble(value.toString());
		}
		catch (NumberFormatException ex)
		{
		}

		return n;
	}
}
