package com.syrenix.generator.element;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.category.QueryChecker;
import com.syrenix.util.ArrayEnumeration;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ElementList;
import com.syrenix.util.IteratorEnumeration;
import com.syrenix.util.OneShotEnumeration;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Index of elements by key. A key maps to a single element or to a list of elements;
 * keys with more than maxListSize elements are also tracked in an overflow index.
 */
public final class ElementIndex extends HashMap {
	
	private Object owner;
	/**
	 * This counts key and element mappings, not distinct elements. One element indexed under two
	 * keys counts 2.
	 */
	private int count =0;
	/**
	 * Each value is either a single ElementNode or an ElementList of at least two. Lists longer
	 * than this also have each of their element and key pairs entered in overflowIndex.
	 */
	private static final int maxListSize = 10;
	
	/**
	 * Used as a set of KeyPair keys whose values are all null. It is created only when some list
	 * first grows past maxListSize.
	 */
	private HashMap overflowIndex = null;
	
	//shared lookup key for the overflow index
	static KeyPair scratchKey = new KeyPair();
	
	ElementIndex(Object owner){
		this.owner = owner;
	}

	void detach(){
		//when this element index is no longer needed	
		owner = null;
		// After detach, isOwner is false for every key, and all mappings and overflow entries are
		// gone.
		clear();
	}
	
	public void clear(){
		Iterator it = values().iterator();
		while (it.hasNext()){
			Object  v = it.next();
			// Lists are emptied in place too, so an enumeration already returned by getElements
			// over a list sees no further elements.
			if (v instanceof Vector)((Vector)v).clear();
		}
		if (overflowIndex != null) overflowIndex.clear();
		count = 0;
		super.clear();
	}
	
	public boolean isOwner(Object key){
		return ((owner != null) && owner.equals(key));
	}
	
	public int getCount(){
		return count;
	}
	
	/**
	 * Returns true only when a new mapping is made. A null key, or an element already under the
	 * key, leaves the index and count unchanged.
	 */
	public boolean add(Object key, ElementNode e){
		//if the element is already in the list for the key
		//then this call has no effect
		if (key == null) return false;//ignored
		
		Object value = get(key);
		
		ElementList subList;
			
		if (value == null){
			put(key, e);
			++count;
		}
		else if (value instanceof ElementNode){
			//there was a single element indexed with given index
			if (e.equals(value)) return false;//ignored
			
			//need to change list for this index
			subList = new ElementList();
			// The existing element stays first, so a list keeps insertion order, which getFirst,
			// getLast, findFirst and findLast rely on.
			subList.add(value);
			subList.add(e);	
			put(key, subList);
			++count;
		}
		else{
			subList = (ElementList)value;
			int sz = subList.size();
			//there was a vector subList
			if (sz  <=  maxListSize){
				// Up to maxListSize entries, duplicates are found by a linear contains; beyond
				// that, by overflowIndex.
				if (subList.contains(e)) return false; //being re-indexed
				
				// At exactly maxListSize entries the list switches to overflow mode. All ten
				// existing pairs and the new one are entered into overflowIndex, so every pair of
				// a list with eleven or more elements is there, and membership tests become hash
				// lookups instead of a linear scan.
				if (sz == maxListSize){
					//switch to overflowIndex and copy all contents to it
					Object[] elements = subList.getArray();
					if (overflowIndex == null) 
						overflowIndex = new HashMap();
					
					for (int i = sz; --i >= 0;){
						overflowIndex.put(new KeyPair((ElementNode)elements[i], key), null);
					}
					overflowIndex.put(new KeyPair(e, key), null);
				}
			}
			else{
				// scratchKey is static and shared by all indexes, so its contents only mean
				// something between this set() and the lookup that follows it.
				scratchKey.set(e, key);
				if (overflowIndex.containsKey(scratchKey)) return false;//being re-indexed
				
				// A copy is stored because scratchKey is reused by every later lookup. Storing it
				// directly would let the next set() change a key already inside the map and break
				// its hashing.
				overflowIndex.put(scratchKey.clone(), null);
			}//overflow in effect
			
			subList.add(e);
			++count;
		}
		return true;
	}
	
	/**
	 * Indexes e with all of the keys in 'keys'
	 * 
	 * @param keys
	 * @param e
	 * 
	 * @return  the number of new entries added in the index
	 */
	public int addAll(Object[] keys, ElementNode e){
		if (keys == null) return 0;
		int oldCount = count;
		// The result is the change in count, so a key repeated in the array, or one already
		// holding e, adds nothing to it.
		for (int i = keys.length; --i >= 0;){
			add(keys[i], e);
		}
		return count - oldCount;
	}

	private void addEach(Vector keys, ElementNode e){
		if (keys != null){
			for (int i = keys.size(); --i >= 0;){
				add(keys.get(i), e);
			}
		}
	}

	/**
	 * An Enumeration result is indexed item by item, skipping items that are not ElementNodes. A
	 * single ElementNode is indexed directly, and anything else, including null, adds nothing.
	 */
	private void addFromValue(Object keyObj, Object elementObj){
		if (elementObj instanceof Enumeration){
			Enumeration enumeration = (Enumeration)elementObj;
			while (enumeration.hasMoreElements()){
				Object o = enumeration.nextElement();
				if (o instanceof ElementNode) add(keyObj, (ElementNode)o);
			}
		}
		else if (elementObj instanceof ElementNode) {
			add(keyObj, (ElementNode)elementObj);
		}
	}
	
	private void addFromArray(Object[] keys, Object elementObj){
		if (elementObj instanceof Enumeration){
			Enumeration enumeration = (Enumeration)elementObj;
			while (enumeration.hasMoreElements()){
				Object o = enumeration.nextElement();
				if (o instanceof ElementNode) addAll(keys, (ElementNode)o);
			}
		}
		else if (elementObj instanceof ElementNode) {
			addAll(keys, (ElementNode)elementObj);
		}
	}
	
	private void addFromVector(Vector keys, Object elementObj){
		if (elementObj instanceof Enumeration){
			Enumeration enumeration = (Enumeration)elementObj;
			while (enumeration.hasMoreElements()){
				Object o = enumeration.nextElement();
				if (o instanceof ElementNode) addEach(keys, (ElementNode)o);
			}
		}
		else if (elementObj instanceof ElementNode) {
			addEach(keys, (ElementNode)elementObj);
		}
	}
	
	/**
	 * Returns the number of new mappings. A null key or a null enumeration gives 0, and duplicates
	 * already under the key add nothing.
	 */
	public int addFromEnumeration(Object key, Enumeration e){
		//indexes the elements in the enumeration on the given key
		//this method assumes that the enumeration yields 0 or more
		//ElementNode objects, ignores the other objects
		int oldCount = count;
		if ((e != null) && (key != null)){
			
			while (e.hasMoreElements()){
				Object o = e.nextElement();
				if (o instanceof ElementNode){
					add(key, (ElementNode)o);
				}
			}
		}
		return (count - oldCount);
	}
	
	public int addQueried(GenContext genContext, Enumeration e, FlexQuery query)throws FlexQueryException{
		//indexes the elements in the enumeration by evaluating
		//the given query on each ElementNode object
		//
		//this method assumes that the enumeration yields 0 or more
		//ElementNode objects
		
		int oldCount = count;
		// e is only touched when query is non-null, so it may be null only together with a null
		// query. Every element it yields must be an ElementNode, or the casts below throw.
		if ((query != null) && e.hasMoreElements()){

			// Each element is made the current element before its query is evaluated, since the
			// query is evaluated against it. The scope is entered once for the whole loop.
			genContext.enterScopeAndSave();
			ElementNode el;
			FlexQueryEvaluator evaluator = genContext.flexQueryEvaluator;
			
			Class resultType = query.getResultClass();
			// The declared result type fixes the cast up front. Only when it is neither an array
			// nor a Vector is each result tested at run time, and a null result there reaches add,
			// which ignores it.
			if (FlexQueryTypes.OBJECT_ARRAY_CLASS.isAssignableFrom(resultType)){
				do{
					el = (ElementNode)e.nextElement();
					genContext.setCurrentElement(el);
					addAll((Object[])evaluator.evaluate(query), el);
				}
				while (e.hasMoreElements());
			}
			else if (FlexQueryTypes.VECTOR_CLASS.isAssignableFrom(resultType)){
				do{
					el = (ElementNode)e.nextElement();
					genContext.setCurrentElement(el);
					addEach((Vector)evaluator.evaluate(query), el);
				}
				while (e.hasMoreElements());
			}
			else{
				do{
					el = (ElementNode)e.nextElement();
					genContext.setCurrentElement(el);
					Object def = evaluator.evaluate(query);
					if (def instanceof Object[]){
						addAll((Object[])def, el);
					}
					else if(def instanceof Vector){
						addEach((Vector)def, el);
					}
					else{
						add(def, el);
					}

				}
				while (e.hasMoreElements());
			}	
			genContext.leaveScope();
		}
		return (count - oldCount);
	}

	

	public int addWithKeyQuery(GenContext genContext, Enumeration e, FlexQuery keyQuery, FlexQuery elementQuery)
	throws FlexQueryException{
		//indexes the elements in the enumeration by evaluating
		//the given queries on each ElementNode object
		//
		//this method assumes that the enumeration yields 0 or more
		//ElementNode objects
		
		try{
			// The element expression must yield an Enumeration or a single GOMElement. The addFrom
			// helpers index just those, skipping any other item or result.
			QueryChecker.check(elementQuery,
								FlexQueryTypes.ENUMERATION_CLASS,
								GOMElement.CLASS
			);
		}
		catch(FlexQueryException ex){
			ex.context = "Invalid element(s) expression";
			throw ex;
		}
		
		int oldCount = count;
		if ((keyQuery != null) && e.hasMoreElements()){

			genContext.enterScopeAndSave();
			ElementNode el;
			FlexQueryEvaluator evaluator = genContext.flexQueryEvaluator;
			
			Class resultType = keyQuery.getResultClass();
			if (FlexQueryTypes.OBJECT_ARRAY_CLASS.isAssignableFrom(resultType)){
				do{
					el = (ElementNode)e.nextElement();
					genContext.setCurrentElement(el);
					addFromArray((Object[])evaluator.evaluate(keyQuery),
							evaluator.evaluate(elementQuery));
				}
				while (e.hasMoreElements());
			}
			else if (FlexQueryTypes.VECTOR_CLASS.isAssignableFrom(resultType)){
				do{
					el = (ElementNode)e.nextElement();
					genContext.setCurrentElement(el);
					
					addFromVector((Vector)evaluator.evaluate(keyQuery),
							evaluator.evaluate(elementQuery));
				}
				while (e.hasMoreElements());
			}
			else{
				do{
					el = (ElementNode)e.nextElement();
					genContext.setCurrentElement(el);
					Object def = evaluator.evaluate(keyQuery);
					// Here the element expression is evaluated only when the key result is
					// non-null. The typed branches above evaluate it for every element.
					if (def != null) {
						Object elements = evaluator.evaluate(elementQuery);
				
						if (def instanceof Object[]){
							addFromArray((Object[])def, elements);
						}
						else if(def instanceof Vector){
							addFromVector((Vector)def, elements);
						}
						else{
							addFromValue(def, elements);
						}
					}
				}
				while (e.hasMoreElements());
			}	
			genContext.leaveScope();
		}
		return (count - oldCount);
	}
	
	/**
	 * Indexes the elements of 'ln' by the given key expression
	 * 
	 * @param ln
	 * @param key
	 * 
	 * @return number of elements indexed by the call
	 * 
	 * @throws FlexQueryException
	 */
	public int addByKeyExpr(GenContext genContext, Enumeration  ln, String key)
	throws FlexQueryException{
		FlexQuery keyQuery;
		try{
			keyQuery = genContext.flexQueryEvaluator.compile(key);
		}
		catch(FlexQueryException e){
			e.context = "Invalid key(s) expression";
			throw e;
		}
		// Only parse failures get the key-expression context here; evaluation errors come from
		// addQueried as they are.
		return addQueried(genContext, ln, keyQuery);
	}

	
	public boolean removeElement(Object key, ElementNode e){
		if (key == null) return false;//nop
		
		Object value = get(key);
		if (value == null) return false; //nop
		if (value instanceof ElementNode){
			
			if (e.equals(value)){
				remove(key);
				--count;
				
			}
			else return false;	
		}
		else{
			//there was a vector list
			ElementList subList = (ElementList)value;
			
			if (subList.remove(e)){
				--count;
			}
			else return false;
			
			int sz = subList.size();
			// Removing from a list of 2 leaves 1, which is stored as a bare element again, so a
			// list value always holds at least two elements.
			if (sz < maxListSize){
				if (sz == 1){
					//replace the vector by its only remaining element
					put(key, subList.firstElement());
				}
			}else{
				//overflowIndex mode
				scratchKey.set(e, key);
				overflowIndex.remove(scratchKey);
				
				// sz is the size after removal. A value of 10 means the list just dropped from
				// eleven and leaves overflow mode, so its remaining pairs are dropped from
				// overflowIndex too. Smaller sizes never had overflow entries.
				if (sz == maxListSize){//was overflow
					//remove all elements of this key from overflow
					Object[] elements = subList.getArray();
					for (int i = sz; --i >= 0;){
						scratchKey.set((ElementNode)elements[i], key);
						overflowIndex.remove(scratchKey);
					}
				}
			}
		}
		return true;
	}

	
	public int removeFiltered(GenContext gc, Object key, FlexQuery query)
	throws GeneratorException, FlexQueryException{
		//all matching elements of this key are removed
		//returns number of elements removed
				
		if (query == null){
			return removeAll(key);
		}

		int remCount = 0; 
		
		Object value = get(key);
		if (value == null) return 0; //nop

		gc.enterScopeAndSave();
		try{
		FlexQueryEvaluator evaluator = gc.flexQueryEvaluator;
		
		ElementNode e;
		
		if (value instanceof ElementNode){
			gc.setCurrentElement(e = (ElementNode)value);
			if (evaluator.evaluateBoolean(query))	{
				remove(key);
				remCount =1;
			}
		}
		else{
			ElementList list = (ElementList)value;
			Object[] elements = list.getArray();
			int sz = list.size();
			try{
			if (sz <= maxListSize){
				//simple remove
				try{
				for (int i = sz; --i >= 0;){
					gc.setCurrentElement((ElementNode)elements[i]);
					if (evaluator.evaluateBoolean(query)){
						list.remove(i);
						++remCount;
					}
				}
				}
				finally{
				sz -= remCount;
				}
			}
			else{
				//overflowIndex mode, need to clear all of 'e' from overflowList
				try{
				for (int i = sz; --i >= 0;){
					gc.setCurrentElement(e = (ElementNode)elements[i]);
					if (evaluator.evaluateBoolean(query)){
						list.remove(i);
						scratchKey.set(e, key);	
						overflowIndex.remove(scratchKey);
						++remCount;
					}
				}
				}
				finally{
				// As in removeElement, once the list is back to maxListSize or fewer its remaining
				// pairs leave overflowIndex, since only longer lists keep them there.
				if ((sz -= remCount) <= maxListSize){
					//remove the remaining elements of the overflows as
					//the list is no longer in overflow mode
					for (int i = sz; --i >= 0;){
						scratchKey.set((ElementNode)elements[i], key);	
						overflowIndex.remove(scratchKey);
					}
				}
				}
			}
			}
			finally{
			// No key maps to an empty list, and a single survivor is stored bare.
			if (sz == 0) remove(key);//mappings are over
			else if (sz == 1){
				//replace the vector by its only remaining element
				put(key, list.firstElement());
			}
			}
		}//vector value
		}
		catch(FlexQueryException ex){
			ex.context = "at Filter Expression";
			throw ex;
		}
		finally{
		gc.leaveScope();	
		// count drops here once, by the number of mappings removed, not per element as in
		// removeElement.
		count -= remCount;
		}
		return remCount;
	}

	
	public int removeAll(Object key){
		//removes all mappings containing the key specified
		//returns number of elements removed
		
		if (key == null) return 0;
		
		Object value = remove(key);
		if (value == null) return 0;//nop
		
		if (value instanceof ElementNode){		
			--count;
			return 1;
		}
		
		ElementList subList = (ElementList)value;
		int sz = subList.size();
		// The key is already removed above. Only lists longer than maxListSize have pairs to clear
		// from overflowIndex.
		if (sz > maxListSize){
			//need to clear all of the key from overflow
			Object[] elements = subList.getArray();
			for (int i = sz; --i >= 0;){
				scratchKey.set((ElementNode)elements[i], key);
				overflowIndex.remove(scratchKey);
			}
		}
		count -= sz;
		return sz;
	}
	
	public GOMElement getFirst(Object key){
		Object value = get(key);
		if (value == null) return null;
		// A list value always holds at least two elements, so firstElement and lastElement have
		// something to return.
		return  (value instanceof ElementNode)?
			(ElementNode)value:
			(ElementNode)((Vector)value).firstElement();
	}
	
	public GOMElement getLast(Object key){
		Object value = get(key);
		if (value == null) return null;
		return  (value instanceof ElementNode)?
			(ElementNode)value:
			(ElementNode)((Vector)value).lastElement();
	}
	
	public Enumeration getElements(Object key){
		Object value = get(key);
		if (value == null) return ArrayUtil.EMPTY_ENUMERATION;
		if (value instanceof GOMElement){
			// The single element is wrapped so callers get an Enumeration whether the key holds
			// one element or a list.
			return new OneShotEnumeration(value);
		}
		// This enumerates the live list, so later additions to this key show through.
		return ((Vector)value).elements();
	}
	
	public Enumeration getAllElements(){
		//returns all distinct ElementNodes indexed in the ElementIndex
		Vector list = new Vector();
		// The pooled map records elements already listed, so an element indexed under several keys
		// appears once. The order follows HashMap iteration and is unspecified.
		HashMap h = GeneratorEngine.takeMapFromPool();
		
		Iterator it = values().iterator();
		while (it.hasNext()){
			Object value = it.next();
			ElementNode e;
			if (value instanceof GOMElement){
				if (!h.containsKey((e = (ElementNode)value))){
					list.add(e);
					h.put(e, null);
				}
			}
			else{
				ElementList subList = (ElementList)value;
				int sz = subList.size();
				Object[] elements = subList.getArray();
				for (int i = 0; i < sz; ++i){
					if (!h.containsKey((e = (ElementNode)elements[i]))){
						list.add(e);
						h.put(e, null);
					}
				}
			}		
		}
		GeneratorEngine.returnMapToPool(h);
		return list.elements();
	}
	
	public Enumeration keyEnumeration(){
		return new IteratorEnumeration(keySet().iterator());
	}
	
	public GOMElement findFirst(GenContext genContext, Object key, FlexQuery query)
	throws GeneratorException, FlexQueryException{
		//finds the first mapping for the matching key and filter expression 
		//null returned if it is not found
		
		GOMElement ret = null;
		if (query != null){
			genContext.enterScopeAndSave();
			
			try{
				QueryChecker.check(query,
						FlexQueryTypes.BOOLEAN_CLASS
				);
				Object value = get(key);
				if (value != null){
					ElementNode e;
					FlexQueryEvaluator evaluator = genContext.flexQueryEvaluator;
					
					if (!(value instanceof GOMElement)){
						ElementList subList = (ElementList)value;
						Object[] elements = subList.getArray();
						// The search runs in insertion order, so the earliest added match is
						// returned.
						for (int i = 0, sz = subList.size(); i < sz;){
							genContext.setCurrentElement(e = (ElementNode)elements[i++]);
							if (evaluator.evaluateBoolean(query)){
								ret = e;
								break;
							}
						}//for
					}
					else{
						genContext.setCurrentElement(e = (ElementNode)value);;
						if (evaluator.evaluateBoolean(query)) ret = e;
					}
				}
			}
			catch(FlexQueryException ex){
				ex.context = "at Filter Expression";
				throw ex;
			}
			genContext.leaveScope();
		}
		else{
			ret = getFirst(key);
		}
		return ret;
	}
	
	public GOMElement findLast(GenContext gc, Object key, FlexQuery query)
	throws GeneratorException, FlexQueryException{
		//finds the last mapping for the matching key and filter expression 
		//null returned if it is not found
		
		GOMElement ret = null;
		if (query != null){
			
			gc.enterScopeAndSave();
			
			try{
				QueryChecker.check(query, FlexQueryTypes.BOOLEAN_CLASS);
				Object value = get(key);
				if (value != null){
					ElementNode e;
					FlexQueryEvaluator evaluator = gc.flexQueryEvaluator;
					
					if (!(value instanceof GOMElement)){
						ElementList subList = (ElementList)value;
						Object[] elements = subList.getArray();
						
						//backword traversal from last element to first 
						for (int i = subList.size(); --i >= 0;){
							gc.setCurrentElement(e = (ElementNode)elements[i]);
							if (evaluator.evaluateBoolean(query)){
								ret = e;
								break;
							}
						}
					}
					else{
						gc.setCurrentElement(e = (ElementNode)value);;
						if (evaluator.evaluateBoolean(query)) ret = e;
					}
				}
			}
			catch(FlexQueryException ex){
				ex.context = "at Filter Expression";
				throw ex;
			}
			
			gc.leaveScope();
		}
		else{
			ret = getLast(key);
		}
		return ret;
	}
	
	public Enumeration getFiltered(GenContext gc, Object key, FlexQuery query)
	throws GeneratorException, FlexQueryException{
		//returns the matching elements indexed by the given key as an Enumeration
		//may return empty enumeration (never a null enumeration)
		
		if (query == null) return getElements(key);
		
		Enumeration ret;
		
		gc.enterScopeAndSave();
		
		try{
			QueryChecker.check(query, FlexQueryTypes.BOOLEAN_CLASS);
			
			ret = ArrayUtil.EMPTY_ENUMERATION;
			
			Object value = get(key);
			if (value != null){
				ElementNode e;
				FlexQueryEvaluator evaluator = gc.flexQueryEvaluator;

				if (value instanceof ElementNode){
					gc.setCurrentElement((ElementNode)value);
					if (evaluator.evaluateBoolean(query)){
						ret = new OneShotEnumeration(value); 
					}
				}
				else{
					ElementList subList = (ElementList)value;

					Object[] elements = subList.getArray();
					
					int sz = subList.size();
					int index = 0;
					// The array is sized for the case where every element matches. Only the first
					// index entries are handed to the enumeration.
					ElementNode[] matchedElements = new ElementNode[sz];
					for (int i = 0; i < sz; ++i){
						gc.setCurrentElement(e = (ElementNode)elements[i]);
						if (evaluator.evaluateBoolean(query)) matchedElements[index++] = e;					
					}
					ret = new ArrayEnumeration(matchedElements, index);
				}
			}
		}
		catch(FlexQueryException ex){
			ex.context = "at Filter Expression";
			throw ex;
		}
		gc.leaveScope();
		return ret;
	}
	
	public Enumeration getForKeys(GenContext gc, Object[] keys, FlexQuery query)
	throws GeneratorException, FlexQueryException{
		//returns the distinct elements associated with 'keys' filtered by 'query'
		//as an Enumeration
		
		if (keys == null) return ArrayUtil.EMPTY_ENUMERATION;
		Vector ret = new Vector();
		HashMap h = GeneratorEngine.takeMapFromPool();
		
		if (query != null){
			gc.enterScopeAndSave();
			try{
				QueryChecker.check(query, FlexQueryTypes.BOOLEAN_CLASS);
				FlexQueryEvaluator evaluator = gc.flexQueryEvaluator;
				for (int i = 0; i < keys.length; ++i){
					Object value = get(keys[i]);
					if (value == null) continue;
					
					ElementNode e;
					if (value instanceof GOMElement){
						// An element is marked seen even when it fails the query, so each distinct
						// element is evaluated at most once across all keys.
						if (!h.containsKey(e = (ElementNode)value)){
							gc.setCurrentElement(e);
							if (evaluator.evaluateBoolean(query)){	
								ret.add(e);
							}
							h.put(e, null);
						}
					}
					else{
						ElementList subList = (ElementList)value;
						Object[] elements = subList.getArray();
						int sz = subList.size();
						for (int j = 0; j < sz; ++j){
							if (!h.containsKey((e = (ElementNode)elements[j]))){
								gc.setCurrentElement(e);
								if (evaluator.evaluateBoolean(query)){	
									ret.add(e);
								}
								h.put(e, null);
							}
						}
					}
				}//for
			}
			catch(FlexQueryException ex){
				ex.context = "at Filter Expression";
				throw ex;
			}
			gc.leaveScope();
		}
		
		else {
			for (int i = 0; i < keys.length; ++i){
				Object value = get(keys[i]);
				if (value == null) continue;
				
				ElementNode e;
				if (value instanceof GOMElement){
					if (!h.containsKey(e = (ElementNode)value)){
						ret.add(e);
						h.put(e, null);
					}
				}
				else{
					ElementList subList = (ElementList)value;
					Object[] elements = subList.getArray();
					int sz = subList.size();
					for (int j = 0; j < sz; ++j){
						if (!h.containsKey((e = (ElementNode)elements[j]))){
							ret.add(e);
							h.put(e, null);
						}
					}//for
				}
			}//for
		}//else
		
		GeneratorEngine.returnMapToPool(h);
		return ret.elements();
	}
	
	
	public int countOf(GenContext gc, Object key){
		//counts non filtered number of elements for 'key'
		Object value = get(key);
		return (value != null)?
			((value instanceof GOMElement)?1: ((Vector)value).size()):
				0;
	}
	
	public int countDistinct(GenContext gc, Object key, FlexQuery query, FlexQuery uniqueKey)
	throws GeneratorException, FlexQueryException{
		//returns the number of elements for 'key' for which the query evaluates to 'true'
		//(all elements if query is null); for a list of elements with a non-null 'uniqueKey'
		//the number of distinct values of 'uniqueKey' is returned instead
		int ret = 0;
		if (query != null){
			gc.enterScopeAndSave();
			try{
				QueryChecker.check(query, FlexQueryTypes.BOOLEAN_CLASS);
				Object value = get(key);
				if (value != null){
					FlexQueryEvaluator evaluator = gc.flexQueryEvaluator;
					
					if (value instanceof ElementNode){
						gc.setCurrentElement((ElementNode)value);
						if (evaluator.evaluateBoolean(query)) ret = 1;
					}
					else{
						ElementList subList = (ElementList)value;
						Object[] elements = subList.getArray();
						
						// uniqueKey applies only to list values; a bare single element counts as 1
						// without being evaluated. Unique values are compared with equals, and a
						// null result counts as one value.
						if (uniqueKey != null){
							HashMap h = GeneratorEngine.takeMapFromPool();
							for (int i = subList.size(); --i >= 0;){
								gc.setCurrentElement((ElementNode)elements[i]);
								if (evaluator.evaluateBoolean(query)){
									Object unique = evaluator.evaluate(uniqueKey);
									if (!h.containsKey(unique)){
										h.put(unique, null);
										++ret;
									}
								}
							}
							GeneratorEngine.returnMapToPool(h);
						}
						else{
							for (int i = subList.size(); --i >= 0;){
								gc.setCurrentElement((ElementNode)elements[i]);
								if (evaluator.evaluateBoolean(query)) ++ret;
							}	
						}
					}	
				}
			}
			catch(FlexQueryException ex){
				// Both expressions run inside this try, so the query object carried by the
				// exception tells which one failed.
				ex.context = (ex.query == query)?
						"at Filter Expression":
						"at Unique Key Expression";
				throw ex;
			}
			gc.leaveScope();
		}
		else{		
			//query == null i.e. no filtering
			Object value = get(key);
			if (value == null) return ret;
			if (value instanceof ElementNode) ++ret;
			else{
				ElementList subList = (ElementList)value;
				if (uniqueKey != null){
					gc.enterScopeAndSave();
					HashMap h = GeneratorEngine.takeMapFromPool();
					FlexQueryEvaluator evaluator = gc.flexQueryEvaluator;
					
					try{
						Object[] elements = subList.getArray();
						
						for (int i = subList.size(); --i >= 0;){
							gc.setCurrentElement((ElementNode)elements[i]);
							Object unique = evaluator.evaluate(uniqueKey);
							if (!h.containsKey(unique)){	
								h.put(unique, null);
								++ret;
							}
						}
					}
					catch(FlexQueryException ex){
						ex.context = "at Unique Key Expression";
						throw ex;
					}
					GeneratorEngine.returnMapToPool(h);
					gc.leaveScope();
				}
				else ret = subList.size();
			}
		}
		return ret;
	}
	
	public int countElements(GenContext gc, Object[] keys, FlexQuery query)
	throws GeneratorException, FlexQueryException{
		//counts the distinct elements mapped to 'keys' that match 'query'
		//(all of them if query is null)
		if (keys == null) return 0;
		// This local count shadows the field, so the index's mapping count is not touched.
		int count = 0;
		HashMap h = GeneratorEngine.takeMapFromPool();
		if (query != null){
			
			gc.enterScopeAndSave();
			
			try{
				QueryChecker.check(query, FlexQueryTypes.BOOLEAN_CLASS);
				
				FlexQueryEvaluator evaluator = gc.flexQueryEvaluator;
				
				for (int i = keys.length; --i >= 0;){
					Object value = get(keys[i]);
					if (value == null) continue;
					ElementNode e;
					
					if (value instanceof ElementNode){
						if (!h.containsKey(e = (ElementNode)value)){
							gc.setCurrentElement(e);
							if (evaluator.evaluateBoolean(query)) ++count;
							h.put(e, null);
						}
					}
					else{
						ElementList subList = (ElementList)value;
						Object[] elements = subList.getArray();
						for (int j = subList.size(); --j >= 0;){
							if (!h.containsKey((e = (ElementNode)elements[j]))){
								gc.setCurrentElement(e);
								if (evaluator.evaluateBoolean(query)) ++count;
								h.put(e, null);
							}
						}
					}
				}
			}
			catch(FlexQueryException ex){
				ex.context = "at Filter Expression";
				throw ex;
			}
			gc.leaveScope();
		}
		else{
			for (int i = keys.length; --i >= 0;){
				Object value = get(keys[i]);
				if (value == null) continue;
				ElementNode e;
				
				if (value instanceof GOMElement){
					if (!h.containsKey(e = (ElementNode)value)){
						h.put(e, null);
					}
				}
				else{
					ElementList subList = (ElementList)value;
					Object[] elements = subList.getArray();
					for (int j = subList.size(); --j >= 0;){
						if (!h.containsKey((e = (ElementNode)elements[j]))){
							h.put(e, null);
						}
					}
				}
			}
			count = h.size();
		}
		GeneratorEngine.returnMapToPool(h);
		return count;
	}
	
	public int countUniqueElements(){
		//returns the number of unique elements in the entire index
		
		HashMap h = GeneratorEngine.takeMapFromPool();
		Iterator it = values().iterator();
		
		while (it.hasNext()){
			Object value = it.next();
			ElementNode e;
			if (value instanceof GOMElement){
				if (!h.containsKey(e = (ElementNode)value)){
					h.put(e, null);
				}
			}
			else{
				ElementList subList = (ElementList)value;
				Object[] elements = subList.getArray();
				for (int j = subList.size(); --j >= 0;){
					if (!h.containsKey((e = (ElementNode)elements[j]))){
						h.put(e, null);
					}
				}
			}
		}
		int ret = h.size();
		GeneratorEngine.returnMapToPool(h);
		return ret;
	}
	
	
	//for these methods typically 'contains' means contains the mapping 
	//in it's entirety (both key and value fields are to be checked for)

	public boolean containsElement(Object key, ElementNode e){
		//if present in index
		if (key == null) return false;//nop
		Object value = get(key);
		if (value == null) return false; //not found value
		if (value instanceof ElementNode){
			// e must be non-null, since equals is called on it.
			return e.equals(value);
		}
		Vector subList = (Vector)value;
		// Lists up to maxListSize are scanned. Longer ones are in overflow mode, so a single
		// lookup in overflowIndex answers.
		if (subList.size() <= maxListSize){
			return (subList.contains(e));
		}
		scratchKey.set(e, key);
		return (overflowIndex.containsKey(scratchKey));
	}
	
	public boolean hasKey(Object key){
		//if present in index
		return containsKey(key);
	}

	public boolean hasMatch(GenContext genContext, Object key, FlexQuery filterQuery)
	throws GeneratorException, FlexQueryException{
		//if a matching element is there for a certain key 
		
		if (filterQuery == null) return containsKey(key);
		
		boolean ret = false;
		Object value = get(key);
		if (value == null) return false; //nothing to match
		
		genContext.enterScopeAndSave();
		
		try{
			FlexQueryEvaluator evaluator = genContext.flexQueryEvaluator;
			if (value instanceof ElementNode){
				genContext.setCurrentElement((ElementNode)value);
				if (evaluator.evaluateBoolean(filterQuery)) ret = true;
			}
			else{
				ElementList subList = (ElementList)value;
				Object[] elements = subList.getArray();
				for (int i = subList.size(); --i >= 0;){
					genContext.setCurrentElement((ElementNode)elements[i]);
					if (evaluator.evaluateBoolean(filterQuery)){
						ret = true;
						break;
					}
				}
			}
		}
		catch(FlexQueryException e){
			e.context = "at Filter Expression";
			throw e;
		}
		genContext.leaveScope();
		return ret;
	}
	
	public boolean containsAnyKey(Object[] keys){
		if (keys != null){
			for (int i = keys.length; --i >= 0;){
				if (containsKey(keys[i])) return true;
			}
		}
		return false;
	}

	public boolean containsAnyFiltered(GenContext genContext, Object[] keys, 
										FlexQuery condition)
	throws GeneratorException, FlexQueryException{
		if (keys == null) return false;
		if (condition != null){
			boolean ret = false;
			
			genContext.enterScopeAndSave();
			
			try{
				FlexQueryEvaluator evaluator = genContext.flexQueryEvaluator;
				
				for (int i = keys.length; --i >= 0;){
					Object value = get(keys[i]);
					if (value == null) continue;
					if (!(value instanceof ElementNode)){
						ElementList subList = (ElementList)value;
						Object[] elements = subList.getArray();
						
						for (int j = subList.size(); --j >= 0;){
							genContext.setCurrentElement((ElementNode)elements[j]);
							if (evaluator.evaluateBoolean(condition)){
								ret = true;
								break;
							}
						}//inner for
					}
					else{
						genContext.setCurrentElement((ElementNode)value);
						if (evaluator.evaluateBoolean(condition)){
							ret = true;
							break;
						}
					}
				}
			}
			catch(FlexQueryException ex){
				ex.context = "at Filter Expression";
				throw ex;
			}
			genContext.leaveScope();
			return ret;
		}
		else{
			for (int i = keys.length; --i >= 0;){
				if (containsKey(keys[i])) return true;
			}			
		}
		return false;
	}

	static final class KeyPair{
		private ElementNode element;
		private Object owner;//owner is the key
		private int hash;
		
		KeyPair(){
		}
		
		KeyPair(ElementNode element, Object key){
			// The hash mixes both fields. For example, an element hash of 2 and a key hash of 5
			// give 31*2+5 = 67. A null element or key throws here.
			hash = 31*(this.element = element).hashCode()+ (owner = key).hashCode();
		}
	
		void set(ElementNode element, Object key){
			hash = 31*(this.element = element).hashCode()+ (owner = key).hashCode(); 
		}
		
		/**
		 * The cached hash is copied along with both fields, so the clone hashes the same as its
		 * source.
		 */
		public Object clone(){
			KeyPair k = new KeyPair();
			k.element = element;
			k.owner = owner;
			k.hash = hash;
			return k;
		}
		
		void reset(){
			element = null;
			owner = null;
		}
		
		public int hashCode(){return hash;}
		
		public boolean equals(Object obj){
			if (!(obj instanceof KeyPair)) return false;
			KeyPair kp = (KeyPair)obj;
			// The cached hash is compared first, as a cheap reject before the two equals calls.
			return ((hash == kp.hash) &&
			element.equals(kp.element) &&
			owner.equals(kp.owner));
		}
	}//key pair
	
}
