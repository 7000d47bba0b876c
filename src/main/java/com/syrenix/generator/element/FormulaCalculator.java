package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.data.FieldInfo;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.util.Vector;

/**
 * The value of an element or attribute computed by the formula of its definition (an ElementType
 * or an AttributeEntry): the compiled query is evaluated with the element node as the current
 * element.
 */
public final class FormulaCalculator implements FormulaValue
{
	private FlexQuery query;
	private FieldInfo definition;

	public FormulaCalculator( FlexQuery query, FieldInfo definition )
	{
		this.query = query;
		this.definition = definition;
	}

	/**
	 * Matches like the DSM accessors: a multi-valued definition matches when any of the computed
	 * values equals the value, a single value only when it equals it; null matches null.
	 */
	public boolean matches( ElementNode el, GenContext gc, Object value ) throws GeneratorException, DSMException
	{
		if( definition.isMultiValued() )
		{
			Object[] values = getValues( el, gc );
			for( int i = values.length; --i >= 0; )
				if( value != null ? value.equals( values[i] ) : values[i] == null )
					return true;
			return false;
		}
		Object val = getValue( el, gc );
		return val != null ? val.equals( value ) : value == null;
	}

	public Object getValue( ElementNode el, GenContext gc ) throws GeneratorException, DSMException
	{
		try {
			return gc.evaluateWithin( query, el );
		}
		catch( SyreNixException ex ) {
			throw new GeneratorException( ex, Messages.format( "Formula expression:\n%1%", definition.getFormula() ) );
		}
	}

	/**
	 * An array or Vector result gives its items, any other value a one-item array; never null.
	 */
	public Object[] getValues( ElementNode el, GenContext gc ) throws GeneratorException, DSMException
	{
		Object val = getValue( el, gc );
		if( val instanceof Object[] )
			return (Object[])val;
		if( val instanceof Vector )
			return ((Vector)val).toArray();
		return val != null ? new Object[] { val } : ArrayUtil.EMPTY_ARRAY;
	}

	public Object getIndex( ElementNode el, GenContext gc ) throws GeneratorException, DSMException
	{
		return getValue( el, gc );
	}

	/**
	 * A calculated value is not stored anywhere, so it cannot be set.
	 */
	public Object setValue( ElementNode el, Object value ) throws DSMException
	{
		throw new DSMException( Messages.format( "Cannot set a value calculated by the formula expression:\n%1%", definition.getFormula() ) );
	}
}
