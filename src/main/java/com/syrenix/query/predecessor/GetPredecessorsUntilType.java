package com.syrenix.query.predecessor;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.query.ElementArgs;

import java.util.Vector;

/**
 * Implementation of the flex query getPredecessorsUntilType().
 * 
 * The type list is looked up once when it is given as a constant.
 */
public final class GetPredecessorsUntilType extends FlexQueryBase {

	private ElementType[] cachedTypes = null;
	
	/**
	 * Default constructor.
	 */
	public GetPredecessorsUntilType() {
		super(VECTOR_CLASS);
	}

	/**
	 * Register the flex query getPredecessorsUntilType().
	 * @param registrar the flex query registrar
	 */
	public static void register(FunctionRegistry registrar) {
		registrar.register("getPredecessorsUntilType", new ParamInfo[][] {
				new ParamInfo[] { 
					ElementArgs.TYPE_NAME,
					ElementArgs.UNTIL_TYPE },
				new ParamInfo[] { 
					ElementArgs.ELEMENT, ElementArgs.TYPE_NAME,
					ElementArgs.UNTIL_TYPE }
			}, 
			GeneratorConstants.CATEGORY,
			new GetPredecessorsUntilType());
	}

	/** Cache the type list when the type name is a constant. */
	public FlexQuery simplify(EvalContext cxt) throws FlexQueryException {
		// The type name is second to last in both overloads; the last argument is the until-type
		// flag.
		FlexQuery script = arguments[argumentCount - 2];
		if (!script.isConstant(cxt))
			return this;
		Object rep = cxt.getTypeRegistry();
		if (rep == null)
			return this;
		TypeRegistry registry = (TypeRegistry)rep;
		try {
			cachedTypes = registry.lookupTypesChecked(
					(String)script.evaluate(cxt), true);
		} catch (SyreNixException e) {
			throw new FlexQueryException(e, script.getLocation());
		}
		return this;
	}
	
	/**
	 * Evaluate this flex query.
	 * @param cxt current flex query evaluation context
	 * @return the collected predecessors; an empty vector if there is no
	 *   start node
	 */
	public Object evaluate(EvalContext cxt) throws SyreNixException {
		ElementNode start;
		boolean stopAtType;
		ElementType[] types;
		if (cachedTypes != null) {
			if (argumentCount == 2) {
				start = ((GenContext)cxt.getGenContext()).currentElement();
				// The flag is evaluated on every call, even when the types are cached.
				stopAtType = evaluateBoolean(cxt, 1);
			} else {
				start = (ElementNode)arguments[0].evaluate(cxt);
				stopAtType = evaluateBoolean(cxt, 2);
			}
			// A missing start node gives an empty vector, not null.
			if (start == null)
				return new Vector<Object>();
			types = cachedTypes;
		} else {
			String typeName;
			if (argumentCount == 2) {
				start = ((GenContext)cxt.getGenContext()).currentElement();
				typeName = (String)arguments[0].evaluate(cxt);
				stopAtType = evaluateBoolean(cxt, 1);
			} else {
				start = (ElementNode)arguments[0].evaluate(cxt);
				typeName = (String)arguments[1].evaluate(cxt);
				stopAtType = evaluateBoolean(cxt, 2);
			}
			// Same empty result as the cached path when there is no start node.
			if (start == null)
				return new Vector<Object>();
			// Without a cache, the name is resolved against the start node's registry on every
			// call.
			types = start.getRegistry().lookupTypesChecked(
					typeName, true);
		}
		// stopAtType is passed through; how it ends the walk is decided by predecessorsUntil.
		return start.predecessorsUntil(types, stopAtType);
	}
}
