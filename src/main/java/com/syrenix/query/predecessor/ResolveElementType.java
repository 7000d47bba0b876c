package com.syrenix.query.predecessor;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.query.ElementArgs;

/**
 * Implements protocol resolveElementType() that resolves an element type
 * for a given element node or the current one.
 */
public final class ResolveElementType extends FlexQueryBase {

	/**
	 * Parsed from a constant name with parseTypeList and used with resolveType. The uncached path
	 * uses resolveType(String) instead.
	 */
	private ElementType[] cachedTypes = null;
	
	/**
	 * Default constructor.
	 */
	public ResolveElementType() {
		super(GOMElementType.CLASS);
	}

	/**
	 * Register functions resolveElementType().
	 * @param registrar flex query instance registrar
	 */
	public static void register(FunctionRegistry registrar) {
		// evaluate also handles argumentCount 0, taking the current element and a null name.
		registrar.register("resolveElementType", new ParamInfo[][] { 
			null,
			new ParamInfo[] { ElementArgs.NAME },
			new ParamInfo[] { ElementArgs.ELEMENT },
			new ParamInfo[] { ElementArgs.ELEMENT, ElementArgs.NAME },
			}, GeneratorConstants.CATEGORY, new ResolveElementType());
	}

	/** caches the node path, if possible */
	public FlexQuery simplify(EvalContext cxt) throws FlexQueryException {
		if (argumentCount > 0) {
			FlexQuery script = arguments[argumentCount - 1];
			// A single argument may be an element instead of a name. Caching therefore needs a
			// string result class as well as a constant value.
			if (script.getResultClass() == STRING_CLASS && 
					script.isConstant(cxt)) {
				Object rep = cxt.getTypeRegistry();
				if (rep != null) {
					TypeRegistry registry = (TypeRegistry)rep;
					try {
						cachedTypes = registry.parseTypeList(
							(String)script.evaluate(cxt));
					} catch (SyreNixException e) {
						throw new FlexQueryException(e, script.getLocation());
					}
				}
			}
		}
		return this;
	}
	
	/**
	 * Resolves the element type for the given or the current element node.
	 * @param cxt current flex query context 
	 * @return the resolved type, or {@code null} if there is no element node
	 */
	public Object evaluate(EvalContext cxt) throws SyreNixException {
		if (cachedTypes != null) {
			// With a cache, one argument must be the name, so the node is the current element;
			// with two arguments, the first is the node.
			ElementNode startNode = argumentCount == 1 ? 
				((GenContext)cxt.getGenContext()).currentElement() :
				(ElementNode)arguments[0].evaluate(cxt);
			if (startNode != null)
				return startNode.resolveType(cachedTypes);
		} else {
			ElementNode startNode;
			String path;
			Object prm = argumentCount > 0 ? arguments[0].evaluate(cxt) : null;
			// Without a cache, the role of the first argument is decided at run time. An
			// ElementNode is the start node; anything else is taken as the name.
			if (prm instanceof ElementNode) { // 1st argument is node
				startNode = (ElementNode)prm;
				if (argumentCount > 1)
					path = (String)arguments[1].evaluate(cxt);
				else
					path = null;
			} else {
				startNode = ((GenContext)cxt.getGenContext()).currentElement();
				// path stays null when no name is given, and resolveType receives that null.
				path = prm != null ? (String)prm : null;
			}
			if (startNode != null)
				return startNode.resolveType(path);
		}
		// Also reached when the cached path has no start node.
		return null;
	}
}
