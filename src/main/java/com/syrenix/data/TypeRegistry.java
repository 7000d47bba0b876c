/*
 * Builds and indexes every element type of one DSM type and serves lookups, matching and query
 * compilation for them. The constructor creates the wildcard root, an any-type and one ElementType
 * per definition. It resolves each type's children, groups types that share a local name and, if
 * any type has base types, rebuilds child links. Matching methods try candidate types against an
 * ElementNode, then walk down to the most derived matching subtype. Path and list expressions go
 * to helper resolvers built with this registry, and formulas are compiled by one compiler created
 * on first use.
 */
package com.syrenix.data;

import com.syrenix.api.Project;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryCompiler;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.path.ElementTypeResolver;
import com.syrenix.path.LocationPath;
import com.syrenix.path.LocationPathException;
import com.syrenix.path.LocationPathResolver;
import com.syrenix.path.IteratorLocationRule;
import com.syrenix.path.LocationRuleParser;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class TypeRegistry
{
	DSMTypeEntry source;
	DSMType dsmType;
	boolean strictMode;
	
	/**
	 * Holds the root wildcard and every defined type; anyType is never added, so it is neither
	 * counted nor scanned by matching.
	 */
	private ElementType[] elementTypes;
	private int elementCount;
	/**
	 * Global names map to types; a local name maps to one type even when several types share it,
	 * and the rest are chained through nextSibling.
	 */
	private HashMap typesByName = new HashMap();
	private HashMap typesByLocalName = new HashMap();
	
	private ElementType defaultRoot = null;
	
	private WildcardElement rootType;
	private DsmTypeImpl anyType;
	
	private ElementTypeResolver resolver;
	private LocationPathResolver elementQueries;
	private LocationRuleParser listResolver;
	/**
	 * Created by compileQuery on first use and reused for every later formula.
	 */
	private FlexQueryCompiler queryCompiler = null;
	
	public TypeRegistry(DSMTypeEntry entry) throws DSMException
	{
		source = entry;
		dsmType = source.getDsmType();
		resolver = new ElementTypeResolver(this);
		elementQueries = new LocationPathResolver(this);
		listResolver = new LocationRuleParser(this);
		
		strictMode = dsmType.isStrict();
		// Indexes are handed out in order: root 0, any-type 1, defined types from 2.
		int index = 0;
		rootType = new WildcardElement(this, index++,
				(WildcardElement.WildcardElementType) entry.getRootType());
		typesByName.put(rootType.getGlobalName(), rootType);
		
		anyType = new DsmTypeImpl(this, index++);
		
		DSMElementType[] defTypes = dsmType.getElementTypes();
		for (int k = 0; k < defTypes.length; k++)
		{
			ElementType type = new ElementType(this, index++, defTypes[k]);
			
			// A global name used twice, including one equal to the root's, aborts construction
			// with a definition error.
			if(typesByName.put(type.getGlobalName(), type) != null)
				throw createDefinitionError(Messages.format(
						"Repeating Element Type global name: %1%",
						type.getGlobalName()));
		}
		
		// Filled from the map's values, so the array order follows HashMap iteration, not the
		// indexes.
		elementTypes = new ElementType[typesByName.size()];
		elementCount = 0;
		for (Iterator it = typesByName.values().iterator(); it.hasNext();)
			elementTypes[elementCount++] = (ElementType)it.next();
			
		// The alias is added after the array is filled, so the same type is not stored twice in
		// elementTypes.
		ElementType stub = (ElementType) typesByName.get("#CUSTOM");
		if(stub != null)
			typesByName.put("#STUB", stub);
		
		boolean inher = false;
		
		for (int k = 0; k < elementCount; k++)
		{
			ElementType type = elementTypes[k];
			type.resolveChildren();
			
			if(type.hasBaseTypes())
				inher = true;
			
			// On a local-name clash a top-level (non-local) previous type wins the map slot back;
			// the new type is appended to the end of the previous type's nextSibling chain, and
			// its firstChild points to the old chain end.
			ElementType old = (ElementType) typesByLocalName.put(type.getName(), type);
			if(old != null)
			{
				if (!old.isLocal())//give priority to top level definition
					typesByLocalName.put(old.getName(), old);
				
				//link the same-named types to each other
				while (old.nextSibling != null)
					old = old.nextSibling;
				old.nextSibling = type;
				type.firstChild = old;
			}
		}
		
		//must call after all types are collected
		if(inher)
		{
			// Runs only once every type has resolved its children and the inheritance check has
			// seen every type.
			for (int k = 0; k < elementCount; k++)
				elementTypes[k].rebuildChildLinks();
		}
		
		// A named default root must be a known global name, or construction fails.
		String drName = dsmType.getRootName();
		if(drName != null)
		{
			defaultRoot = (ElementType) typesByName.get(drName);
			if(defaultRoot == null)
				throw createDefinitionError(Messages.format(
						"Unknown Default Root Element Type '%1%'",
						drName));
		}
	}
	
	public Project getContext()
	{
		return source.getProvider();
	}
	
	public DSMTypeEntry getSource()
	{
		return source;
	}
	
	public DSMType getDsmType()
	{
		return dsmType;
	}
	
	public String getTypeName()
	{
		return source.getTitle();
	}
	
	public String getDefinitionName()
	{
		return source.getVersion();
	}
	
	/////////////////
	
	public boolean isStrict()
	{
		return strictMode;
	}
	
	public ElementType getDefaultRoot()
	{
		return defaultRoot;
	}
	
	public int getElementCount()
	{
		return elementCount;
	}
	
	public ElementType getRootType()
	{
		return rootType;
	}
	
	public ElementType getAnyType()
	{
		return anyType;
	}
	
	public ElementType findTypeByName(String s)
	{		
		return s != null ? (ElementType) typesByName.get(s) : null;
	}
	
	public ElementType findTypeByLocalName(String s)
	{		
		return s != null ? (ElementType) typesByLocalName.get(s) : null;
	}
	
	public ElementType[] getElementTypes()
	{
		return elementTypes;
	}
	
	/**
	 * Leaves out the root wildcard unless includeAny is true, then sorts by ElementType.NAME_ORDER
	 * into a new list.
	 */
	public Iterator getTypesSorted(boolean includeAny)
	{
		Vector vec = new Vector(elementCount);		
		for(int i=0; i<elementCount; i++)
		{
			ElementType type = elementTypes[i];
			if ((type != rootType) || includeAny)
				vec.add(type);
		}
		Collections.sort(vec, ElementType.NAME_ORDER);
		return vec.iterator();
	}
	
	/**
	 * Same as getTypesSorted but also leaves out local types.
	 */
	public Iterator getNonLocalTypesSorted(boolean includeAny)
	{
		Vector vec = new Vector(elementCount);		
		for(int i=0; i<elementCount; i++)
		{
			ElementType type = elementTypes[i];
			if (type.isLocal())
				continue;
			
			if ((type != rootType) || includeAny)
				vec.add(type);
		}
		Collections.sort(vec, ElementType.NAME_ORDER);
		return vec.iterator();
	}
	
	DSMException createDefinitionError(String s)
	{
		s = Messages.format("Invalid DSM Type '%1%' definition:\n%2%", getDefinitionName(), s);
		return new DSMException(s);
	}
	
	/**
	 * Returns the types in the vector, sorted and without duplicates; a wildcard returns only
	 * itself, or an empty array when supAny is false.
	 */
	public static ElementType[] collectTypes(Vector vec, boolean supAny)
	{
		int len = vec.size();
		switch (len)
		{
		case 0:		
			return ElementType.EMPTY_ARRAY;
			
		case 1:		
			return ((ElementType) vec.firstElement()).self;
			
		case 2:
		{
			ElementType t0 = (ElementType) vec.get(0);		
			ElementType t1 = (ElementType) vec.get(1);
					
			if(t0.isWildcard())
				return supAny ? t0.self : ElementType.EMPTY_ARRAY;
			else if(t1.isWildcard())
				return supAny ? t1.self : ElementType.EMPTY_ARRAY;
			
			if(t0 == t1)
				return t0.self;
			
			// Two distinct types are ordered by compareTo, the order the default case reaches with
			// Arrays.sort.
			if(t0.compareTo(t1) <= 0)
				return new ElementType[] {t0, t1};
			else
				return new ElementType[] {t1, t0};
		}
		
		default:
		{		
			ElementType[] arr =	
					(ElementType[]) vec.toArray(new ElementType[len]);
			
			Arrays.sort(arr);
			
			ElementType last = null;
			int p = 0;
			for(int i=0; i<len; i++)
			{
				ElementType t = arr[i];				
				if(t.isWildcard())
					return supAny ? t.self : ElementType.EMPTY_ARRAY;
				
				// Sorting puts equal types next to each other, so comparing with the last kept one
				// is enough: [B, A, B] sorts to [A, B, B], p ends at 2 and a two-element copy is
				// returned.
				if(t == last)//considering sorted array
					continue;
				
				last = t;				
				arr[p++] = t;	
			}
			
			return (p == len) ? arr : ArrayUtil.copyOf(arr, p);
		}	
		}
	}
	
	/**
	 * Returns null for no members and the single member itself for one, so a union object exists
	 * only with two or more members.
	 */
	public static ElementType makeUnion(ElementType[] members)
	{
		switch (members.length)
		{
		case 0:
			return null;
			
		case 1:
			return members[0];
			
		default:		
			return new UnionElementType(members);
		}
	}
	
	public ElementType makeUnionFromList(Vector vec)
	{
		if(vec.isEmpty())
			return null;
		
		ElementType[] types = collectTypes(vec, false);
		
		switch (types.length)
		{
		// An empty result from a non-empty list means a wildcard was present, so the root wildcard
		// stands for the whole list.
		case 0:
			return rootType;
			
		case 1:
			return types[0];
			
		default:		
			return new UnionElementType(types);
		}
	}
	
	/**
	 * Starting from a matched type, keeps moving to the first type in elementTypes that has the
	 * current one as a base and also matches the node. It stops when no such subtype exists, or at
	 * once on a detached subtype.
	 */
	private ElementType refineMatch(ElementNode node, ElementType type)
	throws DSMException
	{
		while(true)
		{		
			ElementType match = null;
			for (int i = 0; i < elementCount; i++)
			{
				ElementType sub = elementTypes[i];
				if(sub.hasBase(type) && sub.matchesElement(node))
				{
					if(sub.isDetached())
						return sub;
					
					match = sub;
					break;
				}
			}
			
			if (match != null)				
				type = match;//a derived type matches the element
			 else
				return type;			
		}
	}
	
	/**
	 * Tries the given candidates in order and skips null entries; if none matches, or the array is
	 * null, a registry-wide findMatch decides.
	 */
	public ElementType findMatchAmong(ElementNode node, ElementType[] types)
	throws DSMException
	{
		if(types != null)
		{
		for (int i = 0; i < types.length; i++)
		{
			ElementType type = types[i];
			if (type == null)
				continue;
			if (type.matchesElement(node))
				return type.isDetached() ? type : refineMatch(node, type);
		}
		}
		
		return findMatch(node);
	}
	
	public ElementType findMatchByNames(ElementNode elt, Vector names)
	throws DSMException
	{
		if(names != null)
		{
			int nMAX = names.size();
			for (int i = 0; i < nMAX; i++)
			{
				String name = (String) names.get(i);
				ElementType type = (ElementType) typesByName.get(name);
				if (type == null)
					continue;
				if (type.matchesElement(elt))
					return type.isDetached() ? type : refineMatch(elt, type);
			}
		}
		
		return findMatch(elt);
	}
	
	/**
	 * A null or empty name goes straight to the registry-wide search.
	 */
	public ElementType findMatchByName(ElementNode elt, String name)
	throws DSMException
	{		
		if(name != null && name.length() > 0)
		{
			ElementType type = (ElementType) typesByName.get(name);
			if (type != null && type.matchesElement(elt))
				return type.isDetached() ? type : refineMatch(elt, type);
		}
		return findMatch(elt);
	}
	
	/**
	 * A DSM type already bound to the node wins; its GOM type is cast to ElementType, and the node
	 * still refines to subtypes.
	 */
	public ElementType findMatch(ElementNode elt)
	throws DSMException
	{
		//a type bound to the element itself is checked first
		DSMElementType gtype = elt.getDSMElementType();
		if(gtype != null)
		{
			ElementType type = (ElementType) gtype.getGOMType();
			return type.isDetached() ? type : refineMatch(elt, type);
		}

		for (int i = 0; i < elementCount; i++)
		{
			ElementType type = elementTypes[i];
			// Types with base types are skipped here; refineMatch reaches them from their bases.
			if (type.hasBaseTypes())
				continue;
			
			if (type.matchesElement(elt))
				return type.isDetached() ? type : refineMatch(elt, type);
		}
		
		//no match
		return rootType;
	}
	
	/**
	 * Names are split on ';'; any unknown name fails the whole list.
	 */
	public ElementType[] parseTypeList(String str) throws DSMException
	{
		Vector vec = Messages.splitList(str, ';');
		ElementType[] arr = new ElementType[vec.size()]; 
		
		for (int i = 0; i < arr.length; i++)
		{
			String name = (String) vec.get(i);
			ElementType type = (ElementType)typesByName.get(name);
			if(type == null)
				throw new DSMException(Messages.format(
						"Unknown Element Type '%1%'", name));
			
			arr[i] = type;
		}
		
		return arr;
	}
	
	///////////////////////////////////////////
	
	public ElementType[] lookupTypes(String expr, String ctxDescr) 
	throws LocationPathException
	{
		// Each lookup variant starts at anyType unless a context type is given; only
		// lookupTypesChecked passes noAny through.
		return resolver.resolveTypes(anyType, expr, ctxDescr, false);
	}
	
	public ElementType[] lookupTypesByExpression(String expr) 
	throws LocationPathException
	{
		return resolver.resolveTypes(anyType, expr, "Element Type(s)", false);
	}
	
	public ElementType[] lookupTypesChecked(String expr, boolean noAny) 
	throws LocationPathException
	{
		return resolver.resolveTypes(anyType, expr, "Element Type(s)", noAny);
	}
	
	public ElementType[] lookupTypesIn(ElementType context, String expr) 
	throws LocationPathException
	{
		return resolver.resolveTypes(context, expr, "Element Type(s)", false);
	}
	
	public LocationPath[] findElementQueries(
			ElementType context, String refid) throws LocationPathException
	{
		return elementQueries.resolve(context, refid);
	}
	
	public IteratorLocationRule lookupEntries(String ruleExpr, boolean isOverride)
	throws LocationPathException
	{
		return listResolver.parse(ruleExpr, isOverride);
	}
	
	public LocationPathResolver getElementQueryCache()
	{
		return elementQueries;
	}
		
	/**
	 * The compiler gets the Java classes the DSM type maps for javaClass and is linked back to
	 * this registry.
	 */
	public FlexQueryCompiler createCompiler(Class javaClass)
	{
		FlexQueryCompiler compiler =
			getContext().getFunctionRegistry().createCompiler(
					dsmType.getJavaClasses(javaClass), javaClass);
		compiler.setTypeRegistry(this);
		return compiler;
	}
	
	FlexQuery compileQuery(String queryText) throws FlexQueryException
	{		
		//the compiler is created once and reused
		if(queryCompiler == null)
			queryCompiler = createCompiler(GOMContext.CLASS);
		
		return queryCompiler.compile(queryText);
	}
	
	public Class[] getJavaClasses()
	{
		return dsmType.getJavaClasses(GOMContext.CLASS);
	}
}
