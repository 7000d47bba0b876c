/*
 * Answers each FormulaValue call by picking a delegate from the element's type: the value source
 * of the type's attribute with this name, or else a DsmValueQuery by that name. The last type seen
 * and its delegate are kept, so a call with the same type reuses them. As a FlexQuery it returns
 * only constant answers.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.util.SourceLocation;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;

/**
 * Value query that delegates to the value source of the attribute defined in the
 * element's type, or to a plain DSM attribute query when there is none.
 */
public class DelegatingValueQuery implements FormulaValue, FlexQuery
{
	private String name;
	/**
	 * Last element type seen; compared by reference to decide whether the delegate must be looked
	 * up again.
	 */
	private ElementType binding = null;
	private FormulaValue delegate = null;
	/**
	 * Built lazily and reused, so several types without the attribute share one fallback query.
	 */
	private DsmValueQuery defaultQuery = null;

	public DelegatingValueQuery( String name )
	{
		this.name = name;
	}

	/**
	 * Starts already bound to the entry's type, so the first call for that type skips the lookup.
	 */
	public DelegatingValueQuery( AttributeEntry entry )
	{
		this.name = entry.getAttributeName();
		this.binding = entry.getElementType();
		this.delegate = entry.getValueSource();
	}

	/**
	 * A null type always gives the fallback and clears the binding, so the next non-null type is
	 * looked up again.
	 */
	private FormulaValue resolveDelegate( ElementType binding )
	{
		if( binding == null )
		{
			this.binding = null;
			if( defaultQuery == null )
				defaultQuery = new DsmValueQuery( name );
			return delegate = defaultQuery;
		}
		
		if( this.binding != binding )
		{
			this.binding = binding;
			AttributeEntry entry = binding.getAttribute( name );
			if( entry != null )
				delegate = entry.getValueSource();
			else
			{
				if( defaultQuery == null )
					defaultQuery = new DsmValueQuery( name );
				delegate = defaultQuery;
			}
		}
		return delegate;
	}

	//-----------------------------------------------------------------------------------
	//	FormulaValue interface
	//-----------------------------------------------------------------------------------

	public final boolean matches( ElementNode el, GenContext gc, Object value )
		throws GeneratorException, DSMException
	{
		// Each FormulaValue method resolves by el.type first, so one instance can serve elements
		// of several types in turn.
		FormulaValue delegate = resolveDelegate( el.type );
		return delegate.matches( el, gc, value );
	}

	public final Object getValue( ElementNode el, GenContext gc )
		throws GeneratorException, DSMException
	{
		FormulaValue delegate = resolveDelegate( el.type );
		return delegate.getValue( el, gc );
	}

	public final Object[] getValues( ElementNode el, GenContext gc )
		throws GeneratorException, DSMException
	{
		FormulaValue delegate = resolveDelegate( el.type );
		return delegate.getValues( el, gc );
	}

	public final Object getIndex( ElementNode el, GenContext gc )
			throws GeneratorException, DSMException
	{
		FormulaValue delegate = resolveDelegate( el.type );
		return delegate.getIndex( el, gc );
	}

	public final Object setValue( ElementNode el, Object value )
		throws GeneratorException, DSMException
	{
		FormulaValue delegate = resolveDelegate( el.type );
		return delegate.setValue( el, value );
	}

	//-----------------------------------------------------------------------------------
	//	FlexQuery interface
	//-----------------------------------------------------------------------------------

	public Class getResultClass()
	{
		return FlexQueryTypes.OBJECT_CLASS;
	}

	public SourceLocation getLocation()
	{
		return null;
	}

	public boolean isConstant( EvalContext ctx )
	{
		return false;
	}

	public FlexQuery simplify( EvalContext ctx )
	{
		return this;
	}

	/**
	 * Yields null for any context; values come only through the FormulaValue methods.
	 */
	public Object evaluate( EvalContext ctx )
		throws SyreNixException
	{
		return null;
	}
}
