package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.util.Messages;
import com.syrenix.util.ObjectStack;

import java.util.HashMap;

/**
 * Holds per-data-source state: caches, a name map and a pool of query evaluators. dispose releases
 * all of them.
 */
public final class DsmContext {

	DSM dsm;

	private String prefix;

	TypeRegistry context;

	boolean cacheEnabled;

	DSMImageProvider imageProvider;

	HashMap elementMaps;

	HashMap nameMap;

	private ObjectStack pool = new ObjectStack();
	
	/** Parent generator context */
	XmlGeneratorBase generatorInfo;
	
	/** Flex context to use */
	private FlexQueryEvaluator	flexContext = null;
	
	/** Query context to use */
    private GenContext queryContext = null;

	//--- Constructor --------------------------------------------------

	public DsmContext(DSM dsm, XmlGeneratorBase info) {
		this.dsm = dsm;
		this.generatorInfo = info;
		this.context = info.dsmModel;
		// Caching is enabled only when the type registry is strict.
		this.cacheEnabled = context.isStrict();
		String suffix = this.dsm.getName();
		String prefixSuffix =
			(suffix != null) ? suffix.trim() : Messages.EMPTY;
		// For example, type name "xsd" with suffix " 2 " gives the prefix "xsd2".
		prefix = this.context.getTypeName() + prefixSuffix;
		imageProvider = this.dsm.getDsmType().getImageProvider();
		elementMaps = new HashMap();
		nameMap = new HashMap();
	}

	void dispose() throws GeneratorException {
		// The finally block clears every reference even when closing the DSM fails, so the context
		// cannot be used afterwards. The shared ElementIndex.scratchKey is also reset.
		try {
			dsm.close();
		} catch (DSMException ex) {
			throw new GeneratorException(ex);
		} finally {
			dsm = null;
			context = null;
			generatorInfo = null;
			imageProvider = null;
			
			elementMaps.clear();
			elementMaps = null;
			nameMap.clear();
			nameMap = null;
			
			ElementIndex.scratchKey.reset();
			
			pool.clear();
			pool = null;
		}
	}

	/** Returns type registry this context is based upon  */
	public TypeRegistry getContext() {
		return context;
	}

	/** Returns model descriptor */
	public DSM getDsm() {
		return dsm;
	}

	/** Return prefix substring (typename + suffix ) */
	public String getPrefix() {
		return prefix;
	}

	//--- DSM methods --------------------------------------------------

	/** Returns the root element node of the datastream */
	public ElementNode getRoot() throws GeneratorException {
		ElementNode node = ElementNode.create(this, dsm.getRootElement());
		// wrap may return null. The default root is set only on a real node.
		if (node != null) {
			node.refineType(context.getDefaultRoot());
		}
		return node;
	}

	/** Returns the FlexQuery contexts of the data source */
	public FlexQueryContext[] getFlexContexts() {
		return dsm.getContexts();
	}

	public ElementNode getElement(Object id) {
		return ElementNode.create(this, dsm.findElement(id, null));
	}

	/** Returns the element found by the given id if it matches the types */
	public ElementNode findElement(Object id, ElementType[] types)
		throws DSMException {
    	DSMElement type = dsm.findElement(id, types);
		if (type != null) {
			ElementNode n = ElementNode.create(this, type);
			// An element is accepted if it was already matched or matches the types. Otherwise its
			// wrapper is discarded and null is returned.
			if (n.pinnedType != null || n.matchesAny(types)) {
				return n;
			}
			n.release();
		}
		return null;
	}

	/**
	 * Same as {@link #findElement(Object, ElementType[])}, but wraps the
	 * found element together with the given parent node
	 */
	ElementNode findElementIn(Object id, ElementType[] types, ElementNode parent)
		throws DSMException {
	    DSMElement type = dsm.findElement(id, types);
		if (type != null) {
			ElementNode n = ElementNode.create(this, type, parent);
			if (n.pinnedType != null || n.matchesAny(types)) {
				return n;
			}
			n.release();
		}
		return null;
	}

	/** Returns first element from the stream */
	public ElementNode getFirstElement() throws DSMException {
		return ElementNode.create(this, dsm.getRootElement());
	}


	//--- QueryContext methods -----------------------------------------

	/**
	 * Takes a query evaluator from the pool or creates a new one
	 */
	FlexQueryEvaluator acquireQuery() {
		// pop gives null on an empty pool. Only newly created evaluators get the data source's
		// flex contexts set here.
		FlexQueryEvaluator query = (FlexQueryEvaluator) pool.pop();
		if (query == null) {
			query = context.createCompiler(GOMContext.CLASS);
			query.setContexts(getFlexContexts());
		}
		return query;
	}

	/**
	 * Put back the query to pool
	 */
	void releaseQuery(FlexQueryEvaluator query) {
		// null is ignored. Evaluators are reset before pooling; the next acquirer attaches its own contexts.
		if (query != null) {
			query.reset();
			pool.push(query);
		}
	}
	
	/** Adaptor to flex context interface */
	public FlexQueryEvaluator getQuery(ElementNode start) {
		// One GenContext is created lazily and shared by all callers. Each call moves it to start,
		// so an evaluator returned earlier reflects the latest start element.
		if(flexContext == null) {
			queryContext = new GenContext(generatorInfo);
			flexContext = queryContext.flexQueryEvaluator;
		}
		queryContext.setCurrentElement(start);
		return flexContext;
	}
	
	/** Adjust generation context if changed */
	void setInfo(XmlGeneratorBase info) {
	    this.generatorInfo = info;
	    // Only an existing query context is updated. Otherwise the new info is used when getQuery
	    // creates one.
	    if(queryContext != null) {
	        queryContext.setState(info);
			flexContext = queryContext.flexQueryEvaluator;
	    }
	}

}
