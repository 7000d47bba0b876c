package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateLocation;
import com.syrenix.api.template.Template;
import com.syrenix.element.AnchorTarget;
import com.syrenix.element.HypertextHolder;
import com.syrenix.element.TemplateImpl;
import com.syrenix.util.Messages;

/**
 * Represents a hyper target registered from a Document template.
 * <p>
 * A hyper target marks a location of the output that can be found again
 * by its keys and name.</p>
 */
public final class HyperTargetTemplate extends AnchorTarget implements TemplateLocation
{
	/**
	 * These labels tell error messages which expression failed.
	 */
	private static final String KEY_EXPRESSION_LABEL = "at HyperTarget Key Expression";
	private static final String NAME_EXPRESSION_LABEL = "at HyperTarget Name Expression";

	private HypertextHolder owner;
	private FlexQuery guardQuery = null;
	private FlexQuery contextElementQuery = null;
	private FlexQuery nameQuery = null;

	HyperTargetTemplate()
	{
	}

	/**
	 * Compiles the guard, context element, key and name expressions once against the template.
	 * Until this runs the queries stay null, and createTarget and findTarget skip those steps.
	 */
	void prepare( XmlGeneratorBase parser, HypertextHolder owner )
		throws GeneratorException
	{
		this.owner = owner;

		TemplateImpl template = parser.template;
		guardQuery = template.evaluateEnablingCondition( this );

		String contextSpec = getContextElementExpr();
		if( Messages.hasText( contextSpec ))
			contextElementQuery = template.createQuery( contextSpec, GOMElement.CLASS, this, "at Context Element Expression" );

		// Here items holds QueryValue instances, and each one resolves its key expression.
		if( items != null )
			for( QueryValue item: (QueryValue[]) items )
				item.prepare( template, this, KEY_EXPRESSION_LABEL );

		if( Messages.hasText( getName() ))
			nameQuery = template.createQuery( getName(), FlexQueryTypes.STRING_CLASS, this, NAME_EXPRESSION_LABEL );
	}

	/**
	 * Gets a string that describes the location  of this document object, but at higher
	 * level (at template level for example). This is useful for getting the association
	 * of this object to a resource when this resource is not unique to this object.
	 */
	public String describeLocation()
	{
		return Messages.format( "at HyperTarget\n%1%", ((TemplateLocation) owner).describeLocation() );
	}

	/**
	 * Gets the template which owns this object.
	 */
	public Template getTemplate()
	{
		return ((TemplateLocation) owner).getTemplate();
	}

	/**
	 * Renders an occurrence of a hyper target, registering it in the engine.
	 * @param anyName matches a function/hyper-ref target independently of its name.
	 */
	HyperTarget createTarget( GenContext gc, boolean anyName )
		throws GeneratorException
	{
		// A disabled guard gives no target, and nothing is registered.
		if( guardQuery != null && !gc.checkEnabled( guardQuery, this ))
			return null;

		// Records whether a scope was pushed. Every return after this point must pop it first, or
		// the context stays shifted.
		boolean enter = false;
		if( contextElementQuery != null )
		{
			ElementNode ctx;
			try
			{
				ctx = gc.findElement( contextElementQuery, matchingElements );
			}
			catch( FlexQueryException e )
			{
				throw new GeneratorException( e, this, "at Context Element Expression" );
			}
			catch( DSMException e )
			{
				throw new GeneratorException( e, this );
			}
			
			// No context element means no target; no scope has been entered yet.
			if( ctx == null )
				return null;

			enter = gc.enterElement( ctx );
		}
		else if( matchingElements != null )
		{
			try
			{
				if( !gc.currentElement().matchesType( matchingElements ))
					return null;
			}
			catch( DSMException e )
			{
				throw new GeneratorException( e, this );
			}
		}

		FunctionArgument[] keys;
		if( items != null )
		{
			QueryValue[] args = (QueryValue[]) items;
			int qty = args.length;
			keys = new FunctionArgument[qty];
			int keyCount = 0;
			
			for( int i = 0; i < qty; ++i )
			{
				// Ensure all query values evaluate without null values
				QueryValue qv = args[i];
				Object value = qv.evaluate( gc );
				// A single null key cancels the whole target.
				if( value == null )
				{
					if( enter )
						gc.leaveScope(); // exiting context so pop the scope

					return null;
				}
				// Skip unset values
				if( value == FunctionArgument.UNSET )
					continue;

				if( qv.isArray )
				{
					// Ignore empty arrays.
					Object[] values = (Object[]) value;
					int arrayLength = values.length;
					if( arrayLength == 0 )
						continue;

					// An array of only nulls cancels the target just like a null key. An array
					// with any non-null element is kept whole, e.g. {null, "a"}.
					boolean allNulls = true;
					for( int k = arrayLength; --k >= 0; )
						if( values[k] != null )
						{
							allNulls = false;
							break;
						}
				
					if( allNulls )
					{
						if( enter )
							gc.leaveScope(); // exiting context so pop the scope
	
						return null;
					}
				}
				
				keys[keyCount++] = new FunctionArgument( value, qv );
			}

			// Shrink the array when some values were skipped
			if( keyCount < qty )
			{
				FunctionArgument[] shrunk = new FunctionArgument[keyCount];
				System.arraycopy( keys, 0, shrunk, 0, keyCount );
				keys = shrunk;
			}
		}
		else
			keys = new FunctionArgument[0];

		String name = null;
		if( nameQuery != null )
		{
			try
			{
				name = gc.evaluateAsString( nameQuery ).trim();
			}
			catch( FlexQueryException e )
			{
				throw FlexQueryUtils.wrapException( e, this, NAME_EXPRESSION_LABEL );
			}

			// A blank or whitespace-only name is stored as null.
			if( name.length() == 0 )
				name = null;
		}

		// The scope is left only after the name is evaluated, since the name query runs in the
		// entered context.
		if( enter )
			gc.leaveScope(); // exiting context so pop the scope

		// The target is indexed by its key arguments in the same registry that findTarget
		// searches.
		HyperTarget target = new HyperTarget( name, anyName, gc.getRenderer(), keys, gc.getDsmContext() );
		gc.getEngine().indexFunctionArgs( target );
		return target;
	}

	/**
	 * Searches for a matching hyper target.
	 * @param anyName matches a function/hyper-ref target independently of its name.
	 */
	HyperTarget findTarget( GenContext gc, boolean anyName )
		throws GeneratorException
	{
		// Same guard, context and filter steps as createTarget, so both compute keys for the same
		// element.
		if( guardQuery != null && !gc.checkEnabled( guardQuery, this ))
			return null;

		boolean enter = false;
		if( contextElementQuery != null )
		{
			ElementNode ctx;
			try
			{
				ctx = gc.findElement( contextElementQuery, matchingElements );
			}
			catch( FlexQueryException e )
			{
				throw new GeneratorException( e, this, "at Context Element Expression" );
			}
			catch( DSMException e )
			{
				throw new GeneratorException( e, this );
			}
			
			if( ctx == null )
				return null;

			enter = gc.enterElement( ctx );
		}
		else if( matchingElements != null )
		{
			try
			{
				if( !gc.currentElement().matchesType( matchingElements ))
					return null;
			}
			catch( DSMException e )
			{
				throw new GeneratorException( e, this );
			}
		}

		// Evaluate identifier arguments
		HyperTarget target = null;
		if( items != null )
		{
			QueryValue[] arguments = (QueryValue[]) items;

			// Ensure all query values evaluate without null values
			int qty = arguments.length;
			Object[] args = new Object[qty];
			int argCount = 0;
			for( int i = 0; i < qty; ++i )
			{
				QueryValue qv = arguments[i];
				Object value = qv.evaluate( gc );
				if( value == null )
				{
					if( enter )
						gc.leaveScope(); // exiting context so pop the scope

					return null;
				}
				
				// Skip unset values
				if( value == FunctionArgument.UNSET )
					continue;
				
				if( qv.isArray )
				{
					// Ignore empty arrays.
					Object[] values = (Object[]) value;
					int arrayLength = values.length;
					if( arrayLength == 0 )
						continue;

					// Only the first array element that is neither null nor UNSET is searched for.
					// Example: {null, UNSET, "x"} gives "x". An all-null array cancels the search;
					// only nulls and UNSET skip the key.
					value = null;
					int qtyNull = 0;
					
					for( int k = 0;; ++k )
					{
						if( k < arrayLength )
						{
							final Object item = values[k];
							if( item == null )
							{
								++qtyNull;
								continue;
							}
							else if( item == FunctionArgument.UNSET )
								continue;

							value = item;
						}

						break;
					}

					if( value == null ) // no set value found
					{
						if( qtyNull == arrayLength )
						{
							if( enter )
								gc.leaveScope(); // exiting context so pop the scope
		
							return null;
						}

						continue;
					}
				}
				
				args[argCount++] = value;
			}

			// With no usable key nothing is searched and the result is null.
			if( argCount > 0 )
			{
				target = gc.getEngine().findFunction( gc, args, argCount, 1, argCount );
			}
		}

		if( enter )
			gc.leaveScope(); // exiting context so pop the scope

		// A target from another renderer, or with a different anyName, does not match.
		if( target == null || target.resourceRegistry != gc.getRenderer() || target.hasElements != anyName )
			return null;

		return target;
	}
}
