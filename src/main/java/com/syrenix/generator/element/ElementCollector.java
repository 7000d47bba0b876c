/*
 * Builds the list of nodes an iterator element walks over. resolve compiles the scope, filter,
 * unique-key, preference, sort and grouping expressions once, and selectItems applies them on each
 * generation: collect, sort, group, then trim to the first item. collectElements gathers
 * candidates by location rules, a first/next chain or a custom enumeration. It applies the filter
 * at once unless a unique key is set, in which case duplicates are removed first and filtering
 * follows. Each per-node query runs after switching the generation context to that node inside a
 * pushed scope, and nodes dropped by type, dedup, filter or trimming are released.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.data.ElementType;
import com.syrenix.element.ElementIterator;
import com.syrenix.path.IteratorLocationRule;
import com.syrenix.path.LocationRuleException;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ElementList;
import com.syrenix.util.Messages;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
	Implementation of ElementIterator.
*/
public final class ElementCollector
	extends ElementIterator
	implements NodeState
{
	private static final String FIRST_ELEMENT_CONTEXT =
		"at Expression for First Element";
	private static final String NEXT_ELEMENT_CONTEXT =
		"at Expression for Next Element";
	private static final String ENUMERATION_CONTEXT =
		"at Expression for Element Enumeration";
	private static final String UNIQUE_KEY_CONTEXT =
		"at Expression for Unique Key";
	private static final String PREFERENCE_CONTEXT =
		"at Preference Condition";
	private static final String SORT_CONDITION_CONTEXT =
		"at Expression for Sorting Condition";
	private static final String GROUP_CONTEXT =
		"at Expression for Grouping Key";

	/**
	 * Supplies the template used to compile queries and the DSM binding used to wrap raw DSM
	 * elements.
	 */
	private XmlGeneratorBase context;

	/**
	 * Compiles all of this collector's queries, with this collector as its element.
	 */
	private QueryStepBlock expression;

	/**
		Unique key.
	*/
	private FlexQuery uniqueKeyQuery = null;
	/**
		Preference condition.
	*/
	private FlexQuery preferenceQuery = null;
	/**
		Filter expression.
	*/
	private FlexQuery filterQuery = null;

	/**
		Sorting mode.
	*/
	private int sortMode;

	/**
		Sorting key handler.
	*/
	private AbstractRenderable sorter;
	/**
		Sorting condition.
	*/
	private FlexQuery sortQuery = null;
	/**
		Grouping key.
	*/
	private FlexQuery groupKeyQuery = null;

	/**
		Expanded Location Rules.
	*/
	private Object[] locations;
	/**
		For First Element mode.
	*/
	private FlexQuery firstQuery = null;
	/**
		For Next Element mode.
	*/
	private FlexQuery nextQuery = null;
	/**
		For Custom Scope mode.
	*/
	private FlexQuery enumQuery = null;

	/**
	 * The expression is created here but compiles nothing until resolve.
	 */
	public ElementCollector(XmlGeneratorBase context)
	{
		this.context = context;
		expression = new QueryStepBlock(context, this);
	}

	public AbstractElementExpression getExpression()
	{
		return expression;
	}

	/**
	 * Nothing is compiled for splittable elements or those without a target, so every query stays
	 * null. Otherwise repeating is set first, then super.resolve runs before
	 * expression.initialize.
	 */
	public void resolve() throws SyreNixException
	{
		if (isSplittable())
			return;
		if (!hasTarget())
			return;

		if (isRepeating())
			expression.repeating = true;

		super.resolve();
		expression.initialize();

		// Each scope kind prepares only what collectElements reads for it: locations for 5 and 6,
		// the first and optional next queries for 7, and the enumeration query for 8.
		switch (getScope())
		{
			// scope by Location Rules
			case 5:
			case 6:
				// The rules are copied to an array and expanded against the template's query
				// engine once per resolve.
				locations = getElements().toArray();
				try
				{
					IteratorLocationRule.expandRules(locations, 
						context.template.getQueryEngine());
				}
				catch (LocationRuleException e)
				{
					throw new GeneratorException(e, this);
				}
				break;
			
			// scope by first / next element expressions
			case 7:
				firstQuery = expression.compileContext(
					getFirstElementExpr(), 
					FIRST_ELEMENT_CONTEXT);
					
				if (Messages.isNotEmpty(getNextElementExpr()))
					nextQuery = expression.compileContext(
						getNextElementExpr(), 
						NEXT_ELEMENT_CONTEXT);
				break;

			// custom scope
			case 8:
				enumQuery = expression.compileTyped(getElementEnumExpr(), 
					FlexQueryTypes.ENUMERATION_CLASS,
					ENUMERATION_CONTEXT);
				break;
		}

		if (Messages.isNotEmpty(getFilterByKey()))
			uniqueKeyQuery = expression.compileExpression(getFilterByKey(), 
				UNIQUE_KEY_CONTEXT);
				
		if (Messages.isNotEmpty(getFilterByKeyCond()))
			preferenceQuery = expression.compileCondition(
				getFilterByKeyCond(), 
				PREFERENCE_CONTEXT);

		if (Messages.isNotEmpty(getFilterExpr()))
			filterQuery = expression.compileCondition(getFilterExpr(), 
				"at Filter Expression");
				
		sortMode = getSorting();
		// Mode 0 disables sorting. Mode 1 sorts naturally and needs no key, and any other mode
		// renders the sorting key. The sorting condition is compiled for every non-zero mode.
		if (sortMode != 0)
		{
			if (sortMode != 1)
			{
				sorter = getSortingKey();
				if (sorter != null)
					sorter.render(context.template, getTarget(), 
						this, true);
			}

			if (Messages.isNotEmpty(getSortingCond()))
				sortQuery = expression.compileCondition(getSortingCond(), 
					SORT_CONDITION_CONTEXT);
		}

		if (Messages.isNotEmpty(getGroupingKeyExpr()))
			groupKeyQuery = expression.compileExpression(
				getGroupingKeyExpr(), 
				GROUP_CONTEXT);
	}
	
	private ElementList collectElements(GenContext genContext) throws GeneratorException
	{
		boolean switched = true;
		
		ElementType target = getTarget();

		// With a unique key, filtering waits until duplicates are removed, so the filter sees only
		// the surviving element for each key.
		FlexQuery query = uniqueKeyQuery != null ? null : filterQuery;
		ElementList result = null;

		switch (getScope())
		{
			case 5:
			case 6:
				try
				{
					result = genContext.filterElements(locations, 
						target, query);
				}
				catch (SyreNixException e)
				{
					throw FlexQueryUtils.wrapException( e, this, 
						"When collecting elements by Location Rules");
				}
				break;

			case 7:
			{
				result = new ElementList();
				
				ElementNode ei;
				try
				{
					ei = genContext.findElement(firstQuery, target);
				}
				catch (SyreNixException e)
				{
					throw FlexQueryUtils.wrapException(e, this, 
						FIRST_ELEMENT_CONTEXT);
				}
				
				if (ei != null)
				{
					// The map records visited nodes, so a chain that loops back, such as A to B to
					// A, yields A and B once and then stops.
					HashMap map = 
						GeneratorEngine.takeMapFromPool();
					genContext.enterScope();
					
					while (true)
					{
						// The flag returned by switchElement is passed into its next call; it
						// starts as true.
						switched =
							genContext.switchElement(ei, switched);
						try
						{
							// Visited nodes are skipped, and each kept node has its reference
							// count raised because the list now holds it.
							if (!map.containsKey(ei) && genContext.evaluateCondition(query))
							{
								ei.refCount++;
								result.add(ei);
							}
						}
						catch (FlexQueryException e)
						{
							throw FlexQueryUtils.wrapException(e, 
								this, "at Filter Expression");
						}
						
						// stop when the chain returns to an element already visited
						if (!map.containsKey(ei))
							map.put(ei, null);
						else
							break;

						try
						{
							ei = genContext.findElement(nextQuery, target);
						}
						catch (SyreNixException e)
						{
							throw FlexQueryUtils.wrapException(e, this, 
								NEXT_ELEMENT_CONTEXT);
						}
						
						if (ei  == null)
							break;

					}
					genContext.leaveScope();
					GeneratorEngine.returnMapToPool(map);
				}
				break;
			}

			case 8:
				result = new ElementList();

				Enumeration enumeration;
				try
				{
					enumeration = (Enumeration)
						genContext.evaluateObject(enumQuery);
				}
				catch (FlexQueryException e)
				{
					throw FlexQueryUtils.wrapException(e, this, 
						ENUMERATION_CONTEXT);
				}
				
				if (enumeration != null)
				{
					// The node current before iteration is passed to ElementNode.create for every
					// wrapper.
					ElementNode current = genContext.currentElement();

					if (query != null)
					{
						try
						{
							genContext.enterScope();
							while (enumeration.hasMoreElements())
							{
								Object next = 
									enumeration.nextElement();

								// Existing ElementNode items get their count raised when kept. DSM
								// wrappers are new, so they are added as created, or released when
								// rejected by type or filter.
								if (next instanceof ElementNode)
								{
									ElementNode ei =
										(ElementNode) next;
									if (ei.matchesType(target))
									{
										switched =
											genContext.switchElement(
												ei, switched);
										
										if (genContext.evaluateCondition(
											query))
										{
											ei.refCount++;
											result.add(ei);
										}
									}
								}
								else if (next instanceof DSMElement)
								{
									ElementNode wrapper = 
										ElementNode.create(
											context.dsmBinding,
											(DSMElement) next, 
											current);
									
									if (wrapper.matchesType(target))
									{
										switched =
											genContext.switchElement(
												wrapper, switched);
										
										if (genContext.evaluateCondition(
											query))
											result.add(wrapper);
										else
											wrapper.release();
									}
									else
										wrapper.release();
								}
							}
						}
						catch (FlexQueryException e)
						{
							throw FlexQueryUtils.wrapException(e, 
								this, "at Filter Expression");
						}
						catch (Throwable t)
						{
							// Any other failure, including one from the enumeration itself, is
							// reported as a Custom Scope error.
							throw new GeneratorException(t, this, 
								"When obtaining Custom Scope Elements.");
						}
						finally
						{
							genContext.leaveScope();
						}
					}
					else
					{
						// Without a filter, no scope or context switching is needed; the type
						// checks and reference handling are the same.
						try
						{
							while (enumeration.hasMoreElements())
							{
								Object next = 
									enumeration.nextElement();
								if (next instanceof ElementNode)
								{
									ElementNode ei =
										(ElementNode) next;
									if (ei.matchesType(target))
									{
										ei.refCount++;
										result.add(ei);
									}
								}
								else if (next instanceof DSMElement)
								{
									ElementNode wrapper = 
										ElementNode.create(
											context.dsmBinding,
											(DSMElement) next, 
											current);

									if (wrapper.matchesType(target))
										result.add(wrapper);
									else
										wrapper.release();
								}
							}
						}
						catch (Throwable t)
						{
							throw new GeneratorException(t, this, 
								"When obtaining Custom Scope Elements.");
						}
					}
				}
				break;
		}

		// Deduplicates by unique key and applies the filter deferred above.
		if (uniqueKeyQuery != null)
		{
			int n = result.size();
			if (n > 0)
			{
				Object[] elements = result.getArray();
			
				genContext.enterScope();
				switched = true;
				
				try	// FlexQuery exceptions
				{		
					// A single element cannot have duplicates, so only the filter runs; if it
					// fails, the element is released and the list emptied.
					if (n == 1)
					{
						// a filtering expr exists
						if (filterQuery != null)
						{
							ElementNode ei = (ElementNode) elements[0];
							genContext.switchElement(ei, switched); 
							if (!genContext.evaluateCondition(filterQuery))
							{
								result.clear();
								ei.release();
							}				
						}
					}
					else
					{
						//1. collect unique key - value mapping according to the preference 
						HashMap map = GeneratorEngine.takeMapFromPool();
						ElementList collection = new ElementList();
					
						// map holds key to index in collection, and a later element with the same
						// key replaces the stored one when the preference holds. For keys A, B, A
						// with the preference true on the third, collection becomes [third,
						// second] and the first is released.
						if (preferenceQuery != null)
						{
							for (int i = 0; i < n; i++)
							{
								ElementNode ei = (ElementNode) elements[i]; 
								switched = genContext.switchElement(ei, switched); 
								Object key = genContext.evaluateObject(uniqueKeyQuery);

								// a preferred element replaces the one stored for the same key
								if (map.containsKey(key))
								{
									if (genContext.matches(preferenceQuery))
										((ElementNode) 
											collection.set(((Integer) map.get(key))
												.intValue(), ei)).release();
									else
										ei.release();
								}
								else
								{
									map.put(key, ArrayUtil.toInteger(collection.size()));
									collection.add(ei);
								}	
							}
						}
						else
						{
							// Without a preference, the first element for each key wins and later
							// ones are released.
							for (int i = 0; i < n; i++)
							{
								ElementNode ei = (ElementNode) elements[i]; 
								switched = genContext.switchElement(ei, switched); 
								Object key = genContext.evaluateObject(uniqueKeyQuery);
								if (map.containsKey(key))
									ei.release();
								else
								{
									map.put(key, null);
									collection.add(ei);
								}	
							}
						}
						
						GeneratorEngine.returnMapToPool(map);
						// result is refilled below; at this point collection holds the survivors.
						result.clear();
					
						//2. filter unique elements (or all if filter expr not specified)
						if (filterQuery != null)
						{
							Object[] filtered = collection.getArray();
							n = collection.size();
							for (int i = 0; i < n; i++)
							{
								ElementNode ei = (ElementNode) filtered[i]; 
								switched = genContext.switchElement(ei, switched); 
								if (genContext.evaluateCondition(filterQuery))
									result.add(ei);
								else
									ei.release();
							}
						}
						else
							// simply move everything existing as is:
							result = collection;	
					}
				}
				catch (FlexQueryException e)
				{
					// Picks the error label by the query that failed; any other query leaves the
					// label null.
					String context = null;
					
					if (e.query == uniqueKeyQuery)
						context = UNIQUE_KEY_CONTEXT;
					else if (e.query == preferenceQuery)
						context = PREFERENCE_CONTEXT;
					else if (e.query == filterQuery)
						context = "at Filter Expression";
						
					throw FlexQueryUtils.wrapException(e, this, context); 
				}
					
				genContext.leaveScope();
			}
		}

		return result;
	}

	/**
	 * The sorting condition is evaluated once in the current context, not per element, and false
	 * leaves the order as collected. Fewer than two elements are never sorted.
	 */
	private void sortElements(GenContext genContext, ElementList result) throws GeneratorException
	{
		int n = result.size();
		if (n <= 1)
			return;

		if (sortQuery != null)
		{
			try
			{
				if (!genContext.matches(sortQuery))
					return;
			}
			catch (SyreNixException e)
			{
				throw FlexQueryUtils.wrapException( e, this, 
					SORT_CONDITION_CONTEXT);	
			}
		}
		
		if (sortMode == 1)
			result.sort();
		else if (sorter != null)
		{
			genContext.enterScope();
			boolean switched = true;
		
			// Keys are computed for every element first and then applied in one step, so
			// sortingKeys[i] belongs to elements[i].
			Object[] elements = result.getArray();
			Object[] sortingKeys = new Object[n];		
			
			try
			{
				for (int i = 0; i < n; i++)
				{
					switched = genContext.switchElement(
						(ElementNode) elements[i], switched);
					
					sortingKeys[i] = sorter.resolve(genContext, this);
				}
			}
			catch (SyreNixException e)
			{
				throw FlexQueryUtils.wrapException( e, this, 
					"During sorting of elements");
			}

			sorter.applyTo(result, sortingKeys);
			genContext.leaveScope();
		}
	}
		

	/**
	 * Groups only adjacent elements with equal keys: keys x, x, y, x give [e1 e2], [e3], [e4].
	 * selectItems sorts before calling this, so sorting decides which equal keys end up together.
	 */
	private ElementList groupElements(GenContext genContext, ElementList result) 
		throws GeneratorException
	{
		ElementList groups = new ElementList();
		
		genContext.enterScope();
		boolean switched = true;

		try
		{
			Vector group = new Vector();
		
			Object lastKey = null;
			int n = result.size();
			Object[] elements = result.getArray();
			
			for (int i = 0; i < n; i++)
			{
				ElementNode ei = (ElementNode) elements[i];
				switched = genContext.switchElement(ei, switched);
				
				Object key = genContext.evaluateObject(groupKeyQuery);
		
				// a new group starts whenever the key changes
				if (key != lastKey && i > 0 && 
					(key == null || !key.equals(lastKey)))
				{
					// Reached when the key differs from the previous one. The identity test lets
					// two null keys stay together, and i > 0 stops an empty group from being
					// closed before the first element.
					groups.add(PooledVector.obtain(group));
					group = new Vector();
				}
			
				group.add(ei); 
				lastKey = key;
			}
			
			// The last open group is always added, so a non-empty input yields at least one group.
			groups.add(PooledVector.obtain(group));
		}
		catch (FlexQueryException e)
		{
			throw FlexQueryUtils.wrapException(e, 
				this, GROUP_CONTEXT);
		}
		
		genContext.leaveScope();
		return groups; 
	}

	/**
	 * The iterator state depends on grouping, since items are then groups rather than nodes.
	 */
	public StockIterator createContext(GenContext genContext)
	{
		return SortGroupContext.forContext(
			genContext.getCurrentIterator(), groupKeyQuery != null); 
	}
	
	/**
	 * Items are nodes, or PooledVector groups when a grouping key is set; an empty collection
	 * skips sorting, grouping and trimming.
	 */
	public ElementList selectItems(GenContext genContext) throws GeneratorException
	{
		ElementList result = collectElements(genContext);
		if (!result.isEmpty())
		{
			if (sortMode != 0)
			{
				sortElements(genContext, result);
			}

			if (groupKeyQuery != null)
			{
				result = groupElements(genContext, result);
			
				// keep only the first group
				if (isFirstItemOnly() && result.size() > 1)
				{
					// Groups after the first are recycled and the list cut to one; with 3 groups,
					// indexes 2 and 1 are recycled.
					Object[] groups = result.getArray();
					int index = result.size();
					while (--index > 0)
						((PooledVector) groups[index]).recycle();
					result.setSize(1);
				}
			}
			else if (isFirstItemOnly() && result.size() > 1)
			{
				// keep only the first element
				Object[] elements = result.getArray();
				// Elements after the first are released in the same way; with 3 elements, indexes
				// 2 and 1 are released before setSize(1).
				int n = result.size();
				while (--n > 0)
					((ElementNode) elements[n]).release();
				result.setSize(1);
			}	
		}
		
		return result;
	}
}
