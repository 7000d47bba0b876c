package com.syrenix.path;

import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.util.Messages;

import java.util.Vector;

/**
 * Resolves element type names and lists of them ("A|B", "*" for any type) against the element
 * types of a data source.
 */
public class ElementTypeResolver {

	private final TypeRegistry registry;

	public ElementTypeResolver(TypeRegistry registry) {
		this.registry = registry;
	}

	/**
	 * The type of the given global or local name, the wildcard type for "*".
	 */
	ElementType findType(String name) throws LocationPathException {
		if (name.equals("*"))
			return registry.getRootType();
		ElementType type = registry.findTypeByName(name);
		if (type == null)
			type = registry.findTypeByLocalName(name);
		if (type == null)
			throw new LocationPathException(Messages.format("Unknown Element Type '%1%'", name));
		return type;
	}

	/**
	 * The types of a list of names separated by '|' (empty text: no types). "*" stands for any type
	 * and is refused if noAny is set; ctxDescr names the list in error messages.
	 */
	public ElementType[] resolveTypes(ElementType context, String expr, String ctxDescr, boolean noAny)
		throws LocationPathException {
		Vector names = Messages.splitList(expr != null ? expr : Messages.EMPTY, '|');
		Vector types = new Vector();
		for (int i = 0; i < names.size(); i++) {
			String name = ((String) names.get(i)).trim();
			if (name.length() == 0)
				continue;
			if (noAny && name.equals("*"))
				throw new LocationPathException(Messages.format("%1%: any type ('*') is not allowed here", ctxDescr));
			try {
				types.add(findType(name));
			} catch (LocationPathException e) {
				throw new LocationPathException(ctxDescr + ": " + e.getMessage());
			}
		}
		return TypeRegistry.collectTypes(types, true);
	}
}
