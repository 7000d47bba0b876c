/*
 * Holds the generator's evaluation state: an explicit current element that overrides the active
 * iterator's current context, plus the iterator, section block, stock-section call, layout step
 * and output. Most changes are saved as StackEntry records tagged with a scope level, and popScope
 * restores everything saved at the level it leaves, so traversals wrap setCurrentElement calls
 * between pushScope and popScope. Location paths are walked step by step to collect values,
 * collect elements or find a first element, with a pooled map preventing repeats. Rule matching,
 * counting, filtering and distinct-key helpers build on these walks, and elements are
 * reference-counted throughout.
 */
package com.syrenix.expression;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.generator.FlexCallHandler;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.api.generator.GOMOutputInfo;
import com.syrenix.api.generator.GOMSectionBlock;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateComponent;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.api.template.TemplateVariable;
import com.syrenix.api.util.AttributeKey;
import com.syrenix.data.TypeRegistry;
import com.syrenix.data.ElementType;
import com.syrenix.path.AttributeStep;
import com.syrenix.path.LocationPath;
import com.syrenix.path.LocationPathException;
import com.syrenix.path.LocationRule;
import com.syrenix.path.LocationStep;
import com.syrenix.path.PathElement;
import com.syrenix.section.StockSectionDefinition;
import com.syrenix.element.TemplateParameter;
import com.syrenix.util.FilterEnumeration;
import com.syrenix.util.ElementList;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.util.PooledMap;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

/**
 * Generator context: keeps the current element, iterator, section block,
 * stock-section call, step and output, and evaluates FlexQuery expressions
 * and location paths against them.
 */
public final class GeneratorContext
	extends AbstractContext
	implements GOMContext {

	/**
	 * Generator state that supplies the data source, settings, variables, class loader and output
	 * handler; setState replaces it and rebinds the document at the same time.
	 */
	private JavadocGenerator state;
	/**
	 * Read from the state once, in the constructor; setState refreshes neither this nor factory.
	 * It holds the handler and class caches and the main generator.
	 */
	private EngineServices engine;
	/**
	 * Owns the object pools from which the obtain methods take layout steps before creating new
	 * ones.
	 */
	private ElementFactory factory;
	/**
	 * Document the query handler is bound to; setDocument keeps the two in step.
	 */
	private DocumentModel document;

	/**
	 * Explicit element that overrides the active iterator's current context; null means getElement
	 * falls through to the iterator. It holds one counted reference, released when it is replaced.
	 */
	private ElementContext currentElement = null;
	/**
	 * Layout step currently executing; setStep saves it under KIND_STEP and popScope restores it.
	 */
	LayoutNode step = null;

	/**
	 * Active iterator; an iterator replaced by pushIterator is saved on savedStates, and the inner
	 * one is ended when popScope restores its predecessor.
	 */
	private StockIterator iterator;
	/**
	 * Number of iterators pushed since begin. The iterator created in begin is not counted, so
	 * getIterator returns null at depth zero.
	 */
	private int iteratorDepth;
	/**
	 * Lazily built array of the iterator chain for getIterators, cleared whenever the depth
	 * changes.
	 */
	private StockIterator[] iteratorCache;

	/**
	 * Innermost section block; each new block is created with the previous one as its parent.
	 */
	private PooledSectionBlock sectionBlock;
	/**
	 * Count of blocks created with newSectionBlock and not yet popped; it sizes sectionBlockCache.
	 */
	private int sectionBlockDepth;
	/**
	 * Lazily built chain for getSectionBlocks, cleared on every push or pop.
	 */
	private PooledSectionBlock[] sectionBlockCache;

	/**
	 * Innermost stock-section call; nested calls link to their enclosing call through
	 * parentSection.
	 */
	StockSection stockSectionCall;
	private int stockSectionDepth;
	/**
	 * Lazily built chain for getStockSectionCalls, sized by stockSectionDepth and cleared on every
	 * push or pop.
	 */
	private StockSection[] stockSectionCache;

	/**
	 * Copied from another context by copyFrom.
	 */
	int filterMode = 2;
	/**
	 * Returned by getImageMapElement and exposed to queries as both imageMapElement and
	 * imgMapElement.
	 */
	ElementContext imageMapElement = null;
	
	/**
	 * Current scope level. Each saved state is tagged with scopeDepth - 1, so popScope, which
	 * decrements first, restores exactly the entries saved at the level it leaves.
	 */
	private int scopeDepth = 0;
	/**
	 * Stack of StackEntry records with the innermost scope on top; it holds at most one entry per
	 * depth and kind.
	 */
	private Stack savedStates = new Stack();
	/**
	 * Tags telling saveState and popScope which field a StackEntry holds.
	 */
	private static final int KIND_ELEMENT = 0;
	private static final int KIND_STEP = 1;
	private static final int KIND_OUTPUT = 2;
	private static final int KIND_ITERATOR = 3;
	private static final int KIND_SECTION = 4;
	private static final int KIND_STOCK_SECTION = 5;
	
	/**
	 * Evaluator that has this context attached as its evaluation and parameter context; it is
	 * recreated whenever the document changes.
	 */
	FlexQueryEvaluator queryHandler = null;

	/**
	 * Context labels attached to a GeneratorException when a step's axis expression, a step filter
	 * or a rule condition fails to evaluate.
	 */
	private static final String FORMULA_AXIS_ERROR = "at Formula-Axis Expression";
	private static final String LOCATION_STEP_ERROR = "at Location Step Filter";
	private static final String RULE_MATCH_ERROR = "at Location Rule Matching Condition";
	
	/**
	 * Current output buffer. It is null until the first setOutput, which therefore saves nothing
	 * for restoration.
	 */
	private OutputBuffer output = null;

	//---------------------------------------------------------------------

	GeneratorContext(final JavadocGenerator state) {
		// engine and factory are read from the state only here; setDocument also creates the first
		// query handler.
		this.state = state;
		engine = state.generatorContext;
		factory = state.outputFormat;
		setDocument(state.dataSource);
	}
	
	//---------------------------------------------------------------------

	void begin(final ElementContext element) {
		// Resets every stack to a fresh root: the document is re-read from the state, a new
		// iterator is made for the element, and all depth counters and chain caches are cleared.
		setDocument(state.dataSource);
		setCurrentElement(element);

		iterator = IteratorFactory.create(this, element);
		iteratorDepth = 0;
		iteratorCache = null;
		sectionBlock = null;
		sectionBlockDepth = 0;
		sectionBlockCache = null;
		stockSectionCall = null;
		stockSectionDepth = 0;
		stockSectionCache = null;
		
		// A frameset run starts with a pooled block writer and any other run with a default step,
		// in both cases without a parent.
		if (state.frameset)
			step = obtainBlockWriter(null);
		else
			step = obtainDefaultStep(null);
	}
	
	/**
	 * Drops the element reference, ends the iterator and recycles the section block so pooled
	 * objects can be reused; step and stock-section call are only cleared.
	 */
	void release() {
		if (currentElement != null) {
			currentElement.release();
			currentElement = null;
		}
		
		step = null;
		if (iterator != null) {
			iterator.end();
			iterator = null;
			iteratorCache = null;
		}
		
		if (sectionBlock != null) {
			sectionBlock.recycle();
			sectionBlock = null;
			sectionBlockCache = null;
		}
		stockSectionCall = null;
		stockSectionCache = null;

		releaseState();
	}
	
	//---------------------------------------------------------------------
	
	void copyFrom(final GeneratorContext other) {
		// Shares the other context's step and points its context back at this one, so the step now
		// works with this context. The output goes through setOutput, which saves any output
		// already set.
		filterMode = other.filterMode;
		step = other.step;
		step.context = this;
		setOutput(other.getOutput());
	}

	/**
	 * Only the state and document change; engine and factory keep the values read in the
	 * constructor.
	 */
	void setState(final JavadocGenerator state) {
		this.state = state;
		setDocument(state.dataSource);
	}
	
	/**
	 * The same document is a no-op. Otherwise the handler is detached from the old document before
	 * a new one is created for the replacement, or set to null when the replacement is null.
	 */
	void setDocument(final DocumentModel document) {
		if (this.document == document)
			return;
		if (this.document != null)
			this.document.detach(queryHandler);
		this.document = document;
		bindQueryHandler();
	}

	//---------------------------------------------------------------------

	public JavadocGenerator getState() {return this.state;}
	public final ElementFactory getFactory() {return this.factory;}
	public LengthUnit getSettings() {return this.state.settings;}
	public EngineServices getEngine() {return this.engine;}
	public FunctionRegistry getFlexQueryContext() {return state.environment.getFlexQueryRegistry();}
	public PageStyle getEnvironment() {return state.outputHandler;}
	public DocumentModel getDocument() {return this.document;}
	public TypeRegistry getTemplateModel() {return this.document.docModel;}

	//---------------------------------------------------------------------

	public void setStep(final LayoutNode step) {
		// The previous step is saved under the current scope first, so the matching popScope puts
		// it back.
		saveState(KIND_STEP);
		this.step = step;
	}
	
	/**
	 * Points the current step back at this context, as copyFrom does for a shared step.
	 */
	void relinkStep() {this.step.context = this;}
	
	public int getStepIndex() {return step.getType();}
	
	/**
	 * Whether the current step is enabled.
	 * @see #getStepIndex()
	 */
	public boolean isStepEnabled() {return step.visited;}

	//---------------------------------------------------------------------

	public StockIterator getCurrentIterator() {return iterator;}

	/**
	 * An explicit element would hide the new iterator's current context from getElement, so it is
	 * saved and dropped first. The old iterator is then saved, the depth raised and the chain
	 * cache cleared.
	 */
	public void pushIterator(final StockIterator iterator) {
		if (currentElement != null) {
			saveState(KIND_ELEMENT);
			currentElement.release();
			currentElement = null;
		}
		saveState(KIND_ITERATOR);
		this.iterator = iterator;
		iteratorDepth++;
		iteratorCache = null;
	}
	
	/**
	 * The block is created against the enclosing block and the current element before the old
	 * block is saved, so its parent is the block that popScope will restore.
	 */
	PooledSectionBlock newSectionBlock() {
		final PooledSectionBlock block = PooledSectionBlock.create(
			sectionBlock, getElement());
		saveState(KIND_SECTION);
		sectionBlock = block;
		sectionBlockDepth++;
		sectionBlockCache = null;
		return block;
	}
	
	/**
	 * A nested call takes its name and location from the enclosing call and links to it; a
	 * top-level call takes them from the state's input path and input URL.
	 */
	void pushStockSection(final StockSection call) {
		saveState(KIND_STOCK_SECTION);
		if (stockSectionCall != null) {
			call.name = stockSectionCall.name;
			call.location = stockSectionCall.location;
			call.parentSection = stockSectionCall;
		}
		else {
			call.name = state.inputFilesPath;
			call.location = state.inputUrl;
		}
		stockSectionCall = call;
		stockSectionDepth++;
		stockSectionCache = null;
	}
	
	//---------------------------------------------------------------------
	
	void setCurrentElement(final ElementContext element) {
		// Replaces the element without saving the old one, so callers wrap it in pushScope and
		// popScope. The new element's count is raised before the old one is released; setting the
		// same element again changes nothing.
		if (currentElement != element) {
			if (currentElement != null)
				currentElement.release();
			if (element != null)
				element.refCount++;
			currentElement = element;
		}
	}
	
	/**
	 * Sets the current element. When {@code inScope} is set, the previous
	 * element is saved first and false is returned; otherwise
	 * {@code inScope} is returned unchanged.
	 */
	public boolean setElement(final ElementContext element, boolean inScope) {
		// The change is skipped when element is already the explicit element, or when there is no
		// explicit element and element is the iterator's current context. After the first save the
		// method returns false, marking that the save for this scope has been made.
		if (element != currentElement
		&& (currentElement != null || element != iterator.getCurrentContext())) {
			if (inScope) {
				saveState(KIND_ELEMENT);
				inScope = false;
			}
			if (currentElement != null)
				currentElement.release();
			if (element != null)
				element.refCount++;
			currentElement = element;
		}
		return inScope;
	}
	
	/**
	 * Uses the same skip test as setElement. It returns true only when it pushed a scope, so
	 * callers call popScope exactly when it returns true, as evaluateWithin and the path walkers
	 * do.
	 */
	boolean enterElement(final ElementContext element) {
		if (element != currentElement
		&& (currentElement != null || element != iterator.getCurrentContext())) {
			pushScope();
			if (currentElement != null)
				currentElement.release();
			if (element != null)
				element.refCount++;
			currentElement = element;
			return true;
		}
		return false;
	}
	
	//-------------------------------------------------------------------------
	
	public ElementContext getElement() {
		// An explicit element takes precedence over the iterator's current context.
		return (currentElement != null) ?
			currentElement : iterator.getCurrentContext();
	}
	
	/**
	 * Read from the active iterator, not from the current element.
	 */
	public Attribute getCurrentAttribute() {return iterator.getAttribute();}

	//-------------------------------------------------------------------------
	
	private void saveState(final int kind) {
		// Entries come from a shared pool; a new one is created only when the pool is empty.
		StackEntry entry = (StackEntry)EngineServices.stackEntryPool.acquire();
		if (entry == null)
			entry = new StackEntry();
		// Tagged one below scopeDepth so that popScope, which decrements first, matches it.
		// Example: at scopeDepth 2 the entry gets depth 1, and the popScope that lowers scopeDepth
		// to 1 restores it.
		entry.depth = scopeDepth - 1;
		entry.kind = kind;
		// StackEntry equality compares only depth and kind, so if this scope already saved this
		// kind, that entry is kept and the pooled one returned. The first value saved in a scope
		// is therefore the one restored.
		if (savedStates.search(entry) < 0) {
			switch (kind) {
				case KIND_ELEMENT: {
					final ElementContext element = currentElement;
					// The saved element takes its own reference, which popScope either hands back
					// to currentElement or drops.
					entry.value = element;
					if (element != null)
						element.refCount++;
				}
				break;
				case KIND_STEP:
					entry.value = step;
				break;
				case KIND_OUTPUT:
					entry.value = output;
				break;
				case KIND_ITERATOR:
					entry.value = iterator;
				break;
				case KIND_SECTION:
					entry.value = sectionBlock;
				break;
				case KIND_STOCK_SECTION:
					entry.value = stockSectionCall;
				break;
			}
			savedStates.push(entry);
		}
		else
			EngineServices.stackEntryPool.release(entry);
	}
	
	/**
	 * Raises the level without saving anything; later saves in this scope are tagged with the
	 * previous level.
	 */
	public void enterScope() {scopeDepth++;}
	
	/**
	 * Also saves the current element, so setCurrentElement calls made inside the scope are undone
	 * by the matching popScope.
	 */
	void pushScope() {
		scopeDepth++;
		saveState(KIND_ELEMENT);
	}
	
	/**
	 * Restores entries from the top while their depth equals the lowered scopeDepth. Deeper scopes
	 * have already been popped, so the first entry with another depth ends the loop.
	 */
	public void popScope() {
		scopeDepth--;
		final Stack states = savedStates;
		while (!states.isEmpty()) {
			final StackEntry entry = (StackEntry)states.peek();
			if (entry.depth != scopeDepth)
				break;
			switch (entry.kind) {
				case KIND_ELEMENT: {
					final ElementContext element = (ElementContext)entry.value;
					// If the element changed, the current one is released and the saved reference
					// is adopted; if it is the same, the extra reference taken by saveState is
					// dropped.
					if (currentElement != element) {
						if (currentElement != null)
							currentElement.release();
						currentElement = element;
					}
					else if (element != null)
						element.refCount--;
				}
				break;
				case KIND_STEP:
					step = (LayoutNode)entry.value;
				break;
				case KIND_OUTPUT:
					output = (OutputBuffer)entry.value;
				break;
				case KIND_ITERATOR:
					// The inner iterator is ended before its predecessor is restored, and the
					// depth and cached chain follow it.
					iterator.end();
					iterator = (StockIterator)entry.value;
					iteratorDepth--;
					iteratorCache = null;
				break;
				case KIND_SECTION:
					// The inner block is recycled to its pool before the outer block is restored.
					sectionBlock.recycle();
					sectionBlock = (PooledSectionBlock)entry.value;
					sectionBlockDepth--;
					sectionBlockCache = null;
				break;
				case KIND_STOCK_SECTION:
					stockSectionCall = (StockSection)entry.value;
					stockSectionDepth--;
					stockSectionCache = null;
				break;
			}
			// An entry is popped only after its value is restored, and its value is cleared before
			// it returns to the pool.
			states.pop();
			entry.value = null;
			EngineServices.stackEntryPool.release(entry);
		}
	}
	
	//-------------------------------------------------------------------------
	
	private void bindQueryHandler() {
		// A null document leaves no evaluator, so query evaluation requires a bound document.
		if (document != null) {
			queryHandler = document.createQueryHandler();
			queryHandler.attachContext(this);
			queryHandler.attachContext(this);
			queryHandler.attachParamContext(this);
		}
		else
			queryHandler = null;
	}
	
	public FlexQueryEvaluator getQueryHandler() {
		return queryHandler;
	}

	public String evaluateToString(
		final FlexQuery query)
		throws FlexQueryException {

		// A null query and a null result both yield Messages.EMPTY, never null.
		final Object result = (query != null) ?
			queryHandler.evaluate(query) : null;
		return (result != null) ? result.toString() : Messages.EMPTY;
	}
	
	/**
	 * A null query counts as false.
	 */
	public boolean matches(
		final FlexQuery query)
		throws FlexQueryException {

		return (query != null) ? queryHandler.evaluateBoolean(query) : false;
	}
	
	/**
	 * Unlike matches, a null query counts as true, so a missing condition imposes no restriction;
	 * rule matching relies on this.
	 */
	public boolean test(
		final FlexQuery query)
		throws FlexQueryException {

		return (query != null) ? queryHandler.evaluateBoolean(query) : true;
	}
	
	/**
	 * The result is cast to ElementContext. It is returned only when non-null and, if a type is
	 * given, of that type; otherwise the method returns null.
	 */
	public ElementContext selectElement(
		final FlexQuery query, final ElementType type)
		throws FlexQueryException, DSMException {

		if (query != null) {
			final ElementContext element = (ElementContext)queryHandler.evaluate(query);
			if (element != null && (type == null || element.isOfType(type)))
				return element;
		}
		return null;
	}
	
	/**
	 * Evaluates the query to an element without a type check.
	 */
	public ElementContext evaluateElement(final FlexQuery query)
		throws FlexQueryException {

		return (query != null) ? (ElementContext)queryHandler.evaluate(query) : null;
	}
	
	public Object evaluate(final FlexQuery query) throws FlexQueryException {
		return (query != null) ? queryHandler.evaluate(query) : null;
	}
	
	/**
	 * Evaluates with element as the context element. When enterElement pushed a scope, it is
	 * popped after the evaluation, which restores the previous element.
	 */
	public Object evaluateWithin(
		final FlexQuery query,
		final ElementContext element)
		throws FlexQueryException {

		if (query != null) {
			if (enterElement(element)) {
				final Object rtn = queryHandler.evaluate(query);
				popScope();
				return rtn;
			}
			return queryHandler.evaluate(query);
		}
		return null;
	}
	
	/**
	 * Evaluates an enabling condition; query errors are reported with the
	 * given template part.
	 */
	boolean checkEnabled(
		final FlexQuery query,
		final TemplateComponent part)
		throws GeneratorException {

		try {
			// Evaluation errors are rethrown as generator errors labelled at Enabling Condition
			// and tied to the template part.
			return queryHandler.evaluateBoolean(query);
		}
		catch (final FlexQueryException e) {
			throw ErrorUtil.wrap(e, part, "at Enabling Condition");
		}
	}
	
	//-------------------------------------------------------------------------

	public Object[] collectValues(
		final ElementContext element, final LocationPath[] paths)
		throws GeneratorException, DSMException {

		// Values from all paths go into one list, and the pooled map shared by the whole walk lets
		// an element or attribute contribute its values only once across all paths.
		final Vector values = new Vector();
		final PooledMap added = EngineServices.obtainMap();
		for (int i = 0; i < paths.length; i++) {
			final LocationPath path = paths[i];
			// Absolute paths start from an element made by document.newElement, which is released
			// after the walk; a self-only path takes that element's own values.
			if (path.isAbsolute()) {
				final ElementContext root = document.newElement();
				if (path.isSelf())
					addValues(root, values, added);
				else {
					// enterElement makes the start element current; when it returns false the
					// element was already current and no scope needs popping.
					if (enterElement(root)) {
						collectSteps(path.getSteps(), 0, values, added);
						popScope();
					}
					else
						collectSteps(path.getSteps(), 0, values, added);
				}
				root.release();
			}
			else {
				if (enterElement(element)) {
					collectSteps(path.getSteps(), 0, values, added);
					popScope();
				}
				else
					collectSteps(path.getSteps(), 0, values, added);
			}
		}
		EngineServices.releaseMap(added);
		return values.toArray();
	}

	public Object[] collectCurrentValues(final LocationPath[] paths)
		throws GeneratorException, DSMException {

		final ElementContext element = getElement();
		return collectValues(element, paths);
	}
	
	private void collectSteps(
		final PathElement[] paths, int i,
		final Vector values,
		final HashMap added)
		throws GeneratorException, DSMException {
		
		// Walks the steps from index i against the current element, recursing with i advanced for
		// each element that passes; on the final step the elements that pass contribute their
		// values through addValues.
		if (i >= paths.length)
			return;
		try {
			final ElementContext element = getElement();
			final PathElement step = paths[i++];
			final FlexQuery query = step.getQuery();
			// An attribute step ends the walk: its values are taken and any later steps are
			// ignored.
			if (step instanceof AttributeStep) {
				final String name = ((AttributeStep)step).getAttributeName();
				if (query != null) {
					// The step filter is evaluated with an attribute holder pushed as the
					// iterator, so the query sees the attribute. pushIterator also drops the
					// explicit element, and popScope restores both and ends the holder.
					final Attribute attr = element.getAttribute(name);
					enterScope();
					pushIterator(AttributeHolder.obtainFor(
						getCurrentIterator(), attr));
					final boolean visible = queryHandler.evaluateBoolean(query);
					popScope();
					if (visible) {
						// The shared key instance is reused for each lookup, so a clone is stored
						// in the map. The key pairs element and attribute name so the same
						// attribute is read only once.
						final AttributeKey attrKey =
							AttributeKey.SHARED.set(element, name);
						if (!added.containsKey(attrKey)) {
							added.put(attrKey.clone(), null);
							Object value = null;
							// Null values are left out of the result.
							Object[] values2 = attr.getValues(this);
							for (int i2 = 0; i2 < values2.length; i2++) {
								if ((value = values2[i2]) != null)
									values.add(value);
							}
						}
					}
					attr.release();
				}
				else {
					final AttributeKey attrKey =
						AttributeKey.SHARED.set(element, name);
					if (!added.containsKey(attrKey)) {
						added.put(attrKey.clone(), null);
						Object value = null;
						Object[] values2 =
							element.getAttributeValues(this, name);
						for (int i2 = 0; i2 < values2.length; i2++) {
							if ((value = values2[i2]) != null)
								values.add(value);
						}
					}
				}
				return;
			}
			// Any step that is not an attribute step is treated as a LocationStep.
			final ElementType[] types = ((LocationStep)step).getTypes();
			// Axis bits: 1 tests the current element itself; 2 iterates childrenOf and otherwise,
			// with 4 set, descendantsOf; the value 8 evaluates a formula; any other value
			// evaluates the step's axis expression. Example: axis 5 tests the element itself and
			// then its descendants.
			final int axis = step.getAxisKind();

			if ((axis & 7) != 0) {
				if ((axis & 1) != 0) {
					if (element.isOfAnyType(types)) {
						if (query == null || queryHandler.evaluateBoolean(query)) {
							// On the final step the element's values are collected; otherwise the
							// walk continues from the same element.
							if (i >= paths.length)
								addValues(element, values, added);
							else
								collectSteps(paths, i, values, added);
						}
					}
				}
				if ((axis & 6) != 0) {
					// The scope saves the caller's element, so the children made current below are
					// undone afterwards.
					pushScope();
					final ElementIterator children = (axis & 2) != 0 ?
						element.childrenOf(types) :
						element.descendantsOf(types);
					if (i >= paths.length) {
						if (query != null) {
							while (children.hasNext()) {
								final ElementContext child = children.next();
								// Made current before the filter because queries evaluate against
								// getElement.
								setCurrentElement(child);
								if (queryHandler.evaluateBoolean(query))
									addValues(child, values, added);
								// Each child from the iterator is released after use;
								// setCurrentElement holds its own reference while the child stays
								// current.
								child.release();
							}
						}
						else {
							while (children.hasNext()) {
								final ElementContext child = children.next();
								// Without a filter, values are taken directly and the child is
								// never made current.
								addValues(child, values, added);
								child.release();
							}
						}
					}
					else if (query != null) {
						while (children.hasNext()) {
							final ElementContext child = children.next();
							setCurrentElement(child);
							if (queryHandler.evaluateBoolean(query))
								collectSteps(paths, i, values, added);
							child.release();
						}
					}
					else {
						while (children.hasNext()) {
							final ElementContext child = children.next();
							setCurrentElement(child);
							collectSteps(paths, i, values, added);
							child.release();
						}
					}
					children.reset();
					popScope();
				}
			}
			else if (axis == 8) {
				pushScope();
				Object element2 = null;
				// The formula yields raw objects; nulls and objects that toElement does not
				// convert for the step's types are skipped.
				final Object[] elems2 =
					((LocationStep)step).getFormula().evaluate(element, this);
				final int count = elems2.length;
				if (i >= paths.length) {
					if (query != null) {
						for (int j = 0; j < count; j++) {
							if ((element2 = elems2[j]) != null) {
								final ElementContext child = document.toElement(element2, types);
								if (child != null) {
									setCurrentElement(child);
									if (queryHandler.evaluateBoolean(query))
										addValues(child, values, added);
									child.release();
								}
							}
						}
					}
					else {
						for (int j = 0; j < count; j++) {
							if ((element2 = elems2[j]) != null) {
								final ElementContext child = document.toElement(element2, types);
								if (child != null) {
									addValues(child, values, added);
									child.release();
								}
							}
						}
					}
				}
				else {
					if (query != null) {
						for (int j = 0; j < count; j++) {
							if ((element2 = elems2[j]) != null) {
								final ElementContext child = document.toElement(element2, types);
								if (child != null) {
									setCurrentElement(child);
									if (queryHandler.evaluateBoolean(query))
										collectSteps(paths, i, values, added);
									child.release();
								}
							}
						}
					}
					else {
						for (int j = 0; j < count; j++) {
							if ((element2 = elems2[j]) != null) {
								final ElementContext child = document.toElement(element2, types);
								if (child != null) {
									setCurrentElement(child);
									collectSteps(paths, i, values, added);
									child.release();
								}
							}
						}
					}
				}
				popScope();
			}
			else {
				pushScope();
				Enumeration elements = null;
				// The axis expression must yield an Enumeration or null. Its errors are labelled
				// as formula-axis errors, and the resulting GeneratorException passes the outer
				// catch unchanged.
				try {elements = (Enumeration)evaluate(((LocationStep)step).getAxisExpr());}
				catch (final FlexQueryException e) {throw new GeneratorException(e, FORMULA_AXIS_ERROR);}
				if (elements != null) {
					if (i >= paths.length) {
						if (query != null) {
							while (elements.hasMoreElements()) {
								final Object element2 = elements.nextElement();
								// ElementContext items are used as they are and never released,
								// while DSMElement items are wrapped with the current element and
								// released after use; other objects are ignored.
								if (element2 instanceof ElementContext) {
									final ElementContext child = (ElementContext)element2;
									if (child.isOfAnyType(types)) {
										setCurrentElement(child);
										if (queryHandler.evaluateBoolean(query))
											addValues(child, values, added);
									}
									continue;
								}
								if (element2 instanceof DSMElement) {
									final ElementContext child = ElementContext.create(document,
										(DSMElement)element2, element);
									if (child.isOfAnyType(types)) {
										setCurrentElement(child);
										if (queryHandler.evaluateBoolean(query))
											addValues(child, values, added);
									}
									child.release();
								}
							}
						}
						else {
							while (elements.hasMoreElements()) {
								final Object element2 = elements.nextElement();
								if (element2 instanceof ElementContext) {
									final ElementContext child = (ElementContext)element2;
									if (child.isOfAnyType(types))
										addValues(child, values, added);
									continue;
								}
								if (element2 instanceof DSMElement) {
									final ElementContext child = ElementContext.create(document,
										(DSMElement)element2, element);
									if (child.isOfAnyType(types))
										addValues(child, values, added);
									child.release();
								}
							}
						}
					}
					else {
						if (query != null) {
							while (elements.hasMoreElements()) {
								final Object element2 = elements.nextElement();
								if (element2 instanceof ElementContext) {
									final ElementContext child = (ElementContext)element2;
									if (child.isOfAnyType(types)) {
										setCurrentElement(child);
										if (queryHandler.evaluateBoolean(query))
											collectSteps(paths, i, values, added);
									}
									continue;
								}
								if (element2 instanceof DSMElement) {
									final ElementContext child = ElementContext.create(document,
										(DSMElement)element2, element);
									if (child.isOfAnyType(types)) {
										setCurrentElement(child);
										if (queryHandler.evaluateBoolean(query))
											collectSteps(paths, i, values, added);
									}
									child.release();
								}
							}
						}
						else {
							while (elements.hasMoreElements()) {
								final Object element2 = elements.nextElement();
								if (element2 instanceof ElementContext) {
									final ElementContext child = (ElementContext)element2;
									if (child.isOfAnyType(types)) {
										setCurrentElement(child);
										collectSteps(paths, i, values, added);
									}
									continue;
								}
								if (element2 instanceof DSMElement) {
									final ElementContext child = ElementContext.create(document,
										(DSMElement)element2, element);
									if (child.isOfAnyType(types)) {
										setCurrentElement(child);
										collectSteps(paths, i, values, added);
									}
									child.release();
								}
							}
						}
					}
				}
				popScope();
			}
		}
		catch (final FlexQueryException e) {
			// Filter evaluation failures are rethrown labelled as location-step errors.
			throw new GeneratorException(e, LOCATION_STEP_ERROR);
		}
	}
	
	private void addValues(
		final ElementContext element,
		final Vector values,
		final HashMap added)
		throws GeneratorException, DSMException {
		
		// Keyed by element, so an element reached by several paths or steps contributes once. A
		// multi-valued element adds every non-null value; any other adds its single value when
		// non-null.
		if (!added.containsKey(element)) {
			added.put(element, null);
			Object value = null;
			if (element.isMultiValued()) {
				Object[] values2 = element.getValues(this);
				for (int i = 0; i < values2.length; i++) {
					if ((value = values2[i]) != null)
						values.add(value);
				}
			}
			else if ((value = element.getValue(this)) != null)
				values.add(value);
		}
	}

	//-------------------------------------------------------------------------

	ElementList matchRules(
		final Object[] rules,
		final ElementType type,
		final FlexQuery flexQ)
		throws GeneratorException, DSMException {
	
			// Null and disabled rules are dropped; recursive rules are also copied into filters2
			// so they can be reapplied from every candidate found.
			final int ruleCount = rules.length;
			final LocationRule[] filters = new LocationRule[ruleCount];
			final LocationRule[] filters2 = new LocationRule[ruleCount];
			int filterCount = 0;
			int filterCount2 = 0;
			for (int i = 0; i < ruleCount; i++) {
				final LocationRule rule = (LocationRule)rules[i];
				if (rule == null || rule.isDisabled())
					continue;
				filters[filterCount++] = rule;
				if (rule.isRecursive())
					filters2[filterCount2++] = rule;
			}
			final ElementList matches = new ElementList();
			final PooledMap added = EngineServices.obtainMap();
			final ElementList items = new ElementList();
			// Rules are tested against the element that is current when matching starts.
			final ElementContext element = getElement();
	
			for (int i = 0; i < filterCount; i++) {
				final LocationRule rule = filters[i];
				try {
					// A rule applies only when the start element has one of its types and its
					// condition holds; test treats a missing condition as true.
					if (!element.isOfAnyType(rule.getTypes()) || !test(rule.getCondition()))
						continue;
				}
				catch (final FlexQueryException e) {
					throw new GeneratorException(e, RULE_MATCH_ERROR);
				}
				// items is reused for each rule. The shared added map means a node already
				// collected by an earlier rule or by the recursion is not collected again.
				items.clear();
				collectNodesInto(rule.getPath().getSteps(), 0, items, added);
				int count2 = items.size();
				if (count2 > 0) {
					// Each candidate is made current for the type and filter checks and for the
					// recursive pass; the scope then restores the start element.
					pushScope();
					final Object[] array = items.getArray();
					boolean matched;
					for (int j = 0; j < count2; j++) {
						final ElementContext child = (ElementContext)array[j];
						setCurrentElement(child);
						matched = false;
						if (type == null || child.isOfType(type)) {
							try {
								if (flexQ == null || queryHandler.evaluateBoolean(flexQ)) {
									// A matched child's reference passes to matches; an unmatched
									// child is released after its recursive pass.
									matches.add(child);
									matched = true;
								}
							}
							catch (final FlexQueryException e) {
								throw new GeneratorException(e, "at Filter Expression");
							}
						}
						// Recursive rules are reapplied from each candidate except the start
						// element itself, whether or not the candidate matched. Example: with a
						// recursive rule R reaching B from A and C from B, matching from A adds B
						// and then C when both pass.
						if (filterCount2 > 0 && !child.equals(element))
							matchRulesRecursive(filters2, filterCount2, type, flexQ, matches, added);
						if (!matched)
							child.release();
					}
					popScope();
				}
			}
			EngineServices.releaseMap(added);
			return matches;
	}

	/**
	 * Runs the same rule loop as matchRules from the current element, with only the recursive
	 * rules. It recurses from every candidate without the start-element check, adding to the same
	 * matches list and added map.
	 */
	private void matchRulesRecursive(
		final LocationRule[] rules,
		final int ruleCount,
		final ElementType type,
		final FlexQuery query,
		final ElementList matches,
		final HashMap added)
		throws GeneratorException, DSMException {
	
			final ElementList items = new ElementList();
			final ElementContext element = getElement();
	
			for (int i = 0; i < ruleCount; i++) {
				final LocationRule rule = rules[i];
				try {
					if (!element.isOfAnyType(rule.getTypes()) || !test(rule.getCondition()))
						continue;
				}
				catch (final FlexQueryException e) {
					throw new GeneratorException(e, RULE_MATCH_ERROR);
				}
				items.clear();
				collectNodesInto(rule.getPath().getSteps(), 0, items, added);
				int count2 = items.size();
				if (count2 > 0) {
					pushScope();
					final Object[] array = items.getArray();
					boolean matched;
					for (int j = 0; j < count2; j++) {
						final ElementContext child = (ElementContext)array[j];
						setCurrentElement(child);
						matched = false;
						if (type == null || child.isOfType(type)) {
							try {
								if (query == null || queryHandler.evaluateBoolean(query)) {
									matches.add(child);
									matched = true;
								}
							}
							catch (final FlexQueryException e) {
								throw new GeneratorException(e, "at Filter Expression");
							}
						}
						matchRulesRecursive(rules, ruleCount, type, query, matches, added);
						if (!matched)
							child.release();
					}
					popScope();
				}
			}
	}
	
	//-------------------------------------------------------------------------

	public ElementList collectNodes(
		final ElementContext element,
		final LocationPath[] paths)
		throws GeneratorException, DSMException {

			// Collects distinct elements reached by any path. The list owns one reference per
			// element, and the pooled map is released before the list is returned.
			final ElementList matches = new ElementList();
			final PooledMap added = EngineServices.obtainMap();
	
			for (int i = 0; i < paths.length; i++) {
				final LocationPath path = paths[i];
				if (path.isAbsolute()) {
					final ElementContext root = document.newElement();
					// A self-only absolute path yields the start element itself, and continue
					// skips the release so the list keeps its reference; if that element was
					// already added it is released instead.
					if (path.isSelf()) {
						if (!added.containsKey(root)) {
							added.put(root, null);
							matches.addElement(root);
							continue;
						}
					}
					else if (enterElement(root)) {
						collectNodesInto(path.getSteps(), 0, matches, added);
						popScope();
					}
					else
						collectNodesInto(path.getSteps(), 0, matches, added);
					root.release();
				}
				else if (enterElement(element)) {
					collectNodesInto(path.getSteps(), 0, matches, added);
					popScope();
				}
				else
					collectNodesInto(path.getSteps(), 0, matches, added);
			}
			EngineServices.releaseMap(added);
			return matches;
	}

	public ElementContext selectFirstNode(
		final ElementContext element,
		final LocationPath[] paths)
		throws GeneratorException, DSMException {

		// Paths are tried in order and the first one that yields an element wins; a self-only
		// absolute path returns the element from newElement at once. The caller owns the returned
		// reference.
		ElementContext found = null;
		for (int i = 0; i < paths.length; i++) {
			final LocationPath path = paths[i];
			if (path.isAbsolute()) {
				final ElementContext root = document.newElement();
				if (path.isSelf())
					return root;
				if (enterElement(root)) {
					found = selectFirstStep(path.getSteps(), 0);
					popScope();
				}
				else
					found = selectFirstStep(path.getSteps(), 0);
				root.release();
			}
			else if (enterElement(element)) {
				found = selectFirstStep(path.getSteps(), 0);
				popScope();
			}
			else
				found = selectFirstStep(path.getSteps(), 0);
			if (found != null)
				break;
		}
		return found;
	}
	
	private void collectNodesInto(
		final PathElement[] paths, int i,
		final ElementList matches,
		final HashMap added)
		throws GeneratorException, DSMException {

		// Same walk as collectSteps, but it collects elements into matches, which takes one
		// reference per element. A step that is not a LocationStep, such as an attribute step,
		// ends the walk with nothing added.
		if (i >= paths.length)
			return;
		final PathElement step = paths[i++];
		if (!(step instanceof LocationStep))
			return;
		final ElementContext element = getElement();
		final ElementType[] types = ((LocationStep)step).getTypes();
		final FlexQuery query = step.getQuery();
		try {
			final int axis = step.getAxisKind();
			if ((axis & 7) != 0) {
				if ((axis & 1) != 0) {
					if (element.isOfAnyType(types)) {
						if (query == null || queryHandler.evaluateBoolean(query)) {
							if (i >= paths.length) {
								// The current element is not a fresh reference, so its count is
								// raised before the list keeps it.
								if (!added.containsKey(element)) {
									added.put(element, null);
									matches.addElement(element);
									element.refCount++;
								}
							}
							else
								collectNodesInto(paths, i, matches, added);
						}
					}
				}
				if ((axis & 6) != 0) {
					pushScope();
					final ElementIterator children = (axis & 2) != 0 ?
						element.childrenOf(types) :
						element.descendantsOf(types);
					if (i >= paths.length) {
						if (query != null) {
							while (children.hasNext()) {
								final ElementContext child = children.next();
								// Duplicates are checked before the filter, so an element already
								// collected is released without evaluating the query.
								if (!added.containsKey(child)) {
									setCurrentElement(child);
									if (queryHandler.evaluateBoolean(query)) {
										added.put(child, null);
										matches.addElement(child);
										// continue keeps the reference for matches by skipping the
										// release below.
										continue;
									}
								}
								child.release();
							}
						}
						else {
							while (children.hasNext()) {
								final ElementContext child = children.next();
								if (!added.containsKey(child)) {
									added.put(child, null);
									matches.addElement(child);
								}
								else
									child.release();
							}
						}
					}
					else if (query != null) {
						while (children.hasNext()) {
							final ElementContext child = children.next();
							setCurrentElement(child);
							if (queryHandler.evaluateBoolean(query))
								collectNodesInto(paths, i, matches, added);
							child.release();
						}
					}
					else {
						while (children.hasNext()) {
							final ElementContext child = children.next();
							setCurrentElement(child);
							collectNodesInto(paths, i, matches, added);
							child.release();
						}
					}
					children.reset();
					popScope();
				}
			}
			else if (axis == 8) {
				pushScope();
				final Object[] elements = ((LocationStep)step).getFormula().evaluate(element, this);
				final int count = elements.length;
				Object element2 = null;
				if (i >= paths.length) {
					if (query != null) {
						for (int j = 0; j < count; j++) {
							if ((element2 = elements[j]) != null) {
								// Unlike collectSteps, the conversion here also passes the current
								// element.
								final ElementContext child = document.toElement(element2, types, element);
								if (child != null) {
									if (!added.containsKey(child)) {
										setCurrentElement(child);
										if (queryHandler.evaluateBoolean(query)) {
											added.put(child, null);
											matches.addElement(child);
											continue;
										}
									}
									child.release();
								}
							}
						}
					}
					else {
						for (int j = 0; j < count; j++) {
							if ((element2 = elements[j]) != null) {
								final ElementContext child = document.toElement(element2, types, element);
								if (child != null) {
									if (!added.containsKey(child)) {
										added.put(child, null);
										matches.addElement(child);
									}
									else
										child.release();
								}
							}
						}
					}
				}
				else {
					if (query != null) {
						for (int j = 0; j < count; j++) {
							if ((element2 = elements[j]) != null) {
								final ElementContext child = document.toElement(element2, types, element);
								if (child != null) {
									setCurrentElement(child);
									if (queryHandler.evaluateBoolean(query))
										collectNodesInto(paths, i, matches, added);
									child.release();
								}
							}
						}
					}
					else {
						for (int j = 0; j < count; j++) {
							if ((element2 = elements[j]) != null) {
								final ElementContext child = document.toElement(element2, types, element);
								if (child != null) {
									setCurrentElement(child);
									collectNodesInto(paths, i, matches, added);
									child.release();
								}
							}
						}
					}
				}
				popScope();
			}
			else {
				pushScope();
				Enumeration elements = null;
				try {elements = (Enumeration)evaluate(((LocationStep)step).getAxisExpr());}
				catch (final FlexQueryException e) {throw new GeneratorException(e, FORMULA_AXIS_ERROR);}
				if (elements != null) {
					if (i >= paths.length) {
						if (query != null) {
							while (elements.hasMoreElements()) {
								final Object element2 = elements.nextElement();
								if (element2 instanceof ElementContext) {
									final ElementContext child = (ElementContext)element2;
									if (!added.containsKey(child) && child.isOfAnyType(types)) {
										setCurrentElement(child);
										if (queryHandler.evaluateBoolean(query)) {
											added.put(child, null);
											// An existing element is added in the form derived
											// from the current element, while wrapped DSMElement
											// items are added as created.
											matches.addElement(child.derive(element));
										}
									}
									continue;
								}
								if (element2 instanceof DSMElement) {
									final ElementContext child = ElementContext.create(document,
										(DSMElement)element2, element);
									if (!added.containsKey(child) && child.isOfAnyType(types)) {
										setCurrentElement(child);
										if (queryHandler.evaluateBoolean(query)) {
											added.put(child, null);
											matches.addElement(child);
											continue;
										}
									}
									child.release();
								}
							}
						}
						else {
							while (elements.hasMoreElements()) {
								final Object element2 = elements.nextElement();
								if (element2 instanceof ElementContext) {
									final ElementContext child = (ElementContext)element2;
									if (!added.containsKey(child) && child.isOfAnyType(types)) {
										added.put(child, null);
										matches.addElement(child.derive(element));
									}
									continue;
								}
								if (element2 instanceof DSMElement) {
									final ElementContext child = ElementContext.create(document,
										(DSMElement)element2, element);
									if (!added.containsKey(child) && child.isOfAnyType(types)) {
										added.put(child, null);
										matches.addElement(child);
										continue;
									}
									child.release();
								}
							}
						}
					}
					else {
						if (query != null) {
							while (elements.hasMoreElements()) {
								final Object element2 = elements.nextElement();
								if (element2 instanceof ElementContext) {
									final ElementContext child = (ElementContext)element2;
									if (child.isOfAnyType(types)) {
										setCurrentElement(child);
										if (queryHandler.evaluateBoolean(query)) {
											// For the deeper steps the derived element is made
											// current and then released; the original item is not
											// released.
											final ElementContext derived = child.derive(element);
											setCurrentElement(derived);
											collectNodesInto(paths, i, matches, added);
											derived.release();
										}
									}
									continue;
								}
								if (element2 instanceof DSMElement) {
									final ElementContext child = ElementContext.create(document,
										(DSMElement)element2, element);
									if (child.isOfAnyType(types)) {
										setCurrentElement(child);
										if (queryHandler.evaluateBoolean(query))
											collectNodesInto(paths, i, matches, added);
									}
									child.release();
								}
							}
						}
						else {
							while (elements.hasMoreElements()) {
								final Object element2 = elements.nextElement();
								if (element2 instanceof ElementContext) {
									final ElementContext child = (ElementContext)element2;
									if (child.isOfAnyType(types)) {
										final ElementContext derived = child.derive(element);
										setCurrentElement(derived);
										collectNodesInto(paths, i, matches, added);
										derived.release();
									}
									continue;
								}
								if (element2 instanceof DSMElement) {
									final ElementContext child = ElementContext.create(document,
										(DSMElement)element2, element);
									if (child.isOfAnyType(types)) {
										setCurrentElement(child);
										collectNodesInto(paths, i, matches, added);
									}
									child.release();
								}
							}
						}
					}
				}
				popScope();
			}
		}
		catch (final FlexQueryException e) {
			throw new GeneratorException(e, LOCATION_STEP_ERROR);
		}
	}
	
	/**
	 * Depth-first search returning the first element reached by the remaining steps, or null. The
	 * returned element carries a reference for the caller: the current element gets its count
	 * raised, a child found on the final step is handed over unreleased, and an intermediate child
	 * is released once a deeper step finds the result.
	 */
	private ElementContext selectFirstStep(
		final PathElement[] paths, int i)
		throws GeneratorException, DSMException {
		
		if (i >= paths.length)
			return null;
		final PathElement step = paths[i++];
		if (!(step instanceof LocationStep))
			return null;
		ElementContext found;
		found = null;
		final ElementContext element = getElement();
		final ElementType[] types = ((LocationStep)step).getTypes();
		final FlexQuery query = step.getQuery();
		try {
			final int axis = step.getAxisKind();
			if ((axis & 7) != 0) {
				if ((axis & 1) != 0) {
					if (element.isOfAnyType(types)) {
						if (query == null || queryHandler.evaluateBoolean(query)) {
							// The final step is met by the element itself, which is returned with
							// a fresh reference.
							if (i >= paths.length) {
								element.refCount++;
								return element;
							}
							// Otherwise the search continues from the same element; if that finds
							// nothing, children or descendants are still searched when the axis
							// includes them.
							if ((found = selectFirstStep(paths, i)) != null)
								return found;
						}
					}
				}
				if ((axis & 6) != 0) {
					pushScope();
					final ElementIterator children = (axis & 2) != 0 ?
						element.childrenOf(types) : element.descendantsOf(types);
					if (i < paths.length) {
						if (query != null) {
							while (children.hasNext()) {
								final ElementContext child = children.next();
								setCurrentElement(child);
								if (queryHandler.evaluateBoolean(query)) {
									if ((found = selectFirstStep(paths, i)) != null) {
										child.release();
										break;
									}
								}
								child.release();
							}
						}
						else {
							while (children.hasNext()) {
								final ElementContext child = children.next();
								setCurrentElement(child);
								if ((found = selectFirstStep(paths, i)) != null) {
									child.release();
									break;
								}
								child.release();
							}
						}
					}
					else if (query != null) {
						while (children.hasNext()) {
							final ElementContext child = children.next();
							setCurrentElement(child);
							if (queryHandler.evaluateBoolean(query)) {
								found = child;
								break;
							}
							child.release();
						}
					}
					else if (children.hasNext())
						found = children.next();
					// With no filter on the final step the first child is taken as is. The
					// iterator is reset in every case before the scope is popped.
					children.reset();
					popScope();
				}
			}
			else if (axis == 8) {
				pushScope();
				Object element2 = null;
				final Object[] elements = ((LocationStep)step).getFormula().evaluate(element, this);
				final int count = elements.length;
				if (i >= paths.length) {
					if (query != null) {
						for (int j = 0; j < count; j++) {
							if ((element2 = elements[j]) != null) {
								final ElementContext child = document.toElement(element2, types, element);
								if (child != null) {
									setCurrentElement(child);
									if (queryHandler.evaluateBoolean(query)) {
										found = child;
										break;
									}
									child.release();
								}
							}
						}
					}
					else {
						for (int j = 0; j < count; j++) {
							if ((element2 = elements[j]) != null) {
								final ElementContext child = document.toElement(element2, types, element);
								if (child != null) {
									found = child;
									break;
								}
							}
						}
					}
				}
				else {
					if (query != null) {
						for (int j = 0; j < count; j++) {
							if ((element2 = elements[j]) != null) {
								final ElementContext child = document.toElement(element2, types, element);
								if (child != null) {
									setCurrentElement(child);
									if (queryHandler.evaluateBoolean(query)) {
										if ((found = selectFirstStep(paths, i)) != null) {
											child.release();
											break;
										}
									}
									child.release();
								}
							}
						}
					}
					else {
						for (int j = 0; j < count; j++) {
							if ((element2 = elements[j]) != null) {
								final ElementContext child = document.toElement(element2, types, element);
								if (child != null) {
									setCurrentElement(child);
									if ((found = selectFirstStep(paths, i)) != null) {
										child.release();
										break;
									}
									child.release();
								}
							}
						}
					}
				}
				popScope();
			}
			else {
				pushScope();
				Enumeration elements = null;
				try {elements = (Enumeration)evaluate(((LocationStep)step).getAxisExpr());}
				catch (final FlexQueryException e) {throw new GeneratorException(e, FORMULA_AXIS_ERROR);}
				if (elements != null) {
					if (i < paths.length) {
						if (query != null) {
							while (elements.hasMoreElements()) {
								final Object element2 = elements.nextElement();
								if (element2 instanceof ElementContext) {
									final ElementContext child = (ElementContext)element2;
									if (child.isOfAnyType(types)) {
										setCurrentElement(child);
										if (queryHandler.evaluateBoolean(query)) {
											final ElementContext derived = child.derive(element);
											setCurrentElement(derived);
											found = selectFirstStep(paths, i);
											derived.release();
											if (found != null)
												break;
										}
									}
								}
								else if (element2 instanceof DSMElement) {
									final ElementContext child = ElementContext.create(document,
										(DSMElement)element2, element);
									if (child.isOfAnyType(types)) {
										setCurrentElement(child);
										if (queryHandler.evaluateBoolean(query)) {
											if ((found = selectFirstStep(paths, i)) != null) {
												child.release();
												break;
											}
										}
									}
									child.release();
								}
							}
						}
						else {
							while (elements.hasMoreElements()) {
								final Object element2 = elements.nextElement();
								if (element2 instanceof ElementContext) {
									final ElementContext child = (ElementContext)element2;
									if (child.isOfAnyType(types)) {
										final ElementContext derived = child.derive(element);
										setCurrentElement(derived);
										found = selectFirstStep(paths, i);
										derived.release();
										if (found != null)
											break;
									}
								}
								else if (element2 instanceof DSMElement) {
									final ElementContext child = ElementContext.create(document,
										(DSMElement)element2, element);
									if (child.isOfAnyType(types)) {
										setCurrentElement(child);
										if ((found = selectFirstStep(paths, i)) != null) {
											child.release();
											break;
										}
									}
									child.release();
								}
							}
						}
					}
					else {
						while (elements.hasMoreElements()) {
							final Object element2 = elements.nextElement();
							if (element2 instanceof ElementContext) {
								final ElementContext child = (ElementContext)element2;
								if (child.isOfAnyType(types)) {
									setCurrentElement(child);
									if (query == null || queryHandler.evaluateBoolean(query)) {
										// An existing element is returned in the form derived from
										// the current element, as collectNodesInto adds it.
										found = child.derive(element);
										break;
									}
								}
							}
							else if (element2 instanceof DSMElement) {
								final ElementContext child = ElementContext.create(document,
									(DSMElement)element2, element);
								if (child.isOfAnyType(types)) {
									setCurrentElement(child);
									if (query == null || queryHandler.evaluateBoolean(query)) {
										found = child;
										break;
									}
								}
								child.release();
							}
						}
					}
				}
				popScope();
			}
		}
		catch (final FlexQueryException e) {
			throw new GeneratorException(e, LOCATION_STEP_ERROR);
		}
		return found;
	}
	
	//-------------------------------------------------------------------------

	public LocationPath[] compileSteps(
		final ElementType targetType, final String expr)
		throws LocationPathException {

		// Paths are parsed by the document's type registry and bound to the evaluator that is
		// current at compile time.
		final LocationPath[] steps =
			document.docModel.parse(targetType, expr);
		LocationPath.bind(steps, queryHandler);
		return steps;
	}

	public int countNodes(
		final ElementContext element,
		final LocationPath[] paths)
		throws GeneratorException, DSMException {

		// Counts the distinct elements collected from the paths through ErrorUtil.size.
		return ErrorUtil.size(collectNodes(element, paths));
	}

	public int countFiltered(
		final ElementContext element,
		final LocationPath[] paths,
		final FlexQuery condition,
		final FlexQuery distinct)
		throws GeneratorException, DSMException, FlexQueryException {

			// Nodes are scanned from the end; each one that fails the condition or repeats a
			// discriminator already seen lowers the count. Example: four nodes whose distinct keys
			// are a, b, a, c give 3. A node failing the condition does not register its key.
			final ElementList nodes = collectNodes(element, paths);
			int count = nodes.size();
			if (count > 0 && (condition != null || distinct != null)) {
				pushScope();
				final Object[] array = nodes.getArray();
				if (distinct != null) {
					final PooledMap used = EngineServices.obtainMap();
					if (condition != null) {
						for (int i = count; --i >= 0; ) {
							setCurrentElement((ElementContext)array[i]);
							if (!queryHandler.evaluateBoolean(condition)) {
								count--;
								continue;
							}
							final Object discriminator = queryHandler.evaluate(distinct);
							if (used.containsKey(discriminator)) {
								count--;
								continue;
							}
							used.put(discriminator, null);
						}
					}
					else {
						for (int i = count; --i >= 0; ) {
							setCurrentElement((ElementContext)array[i]);
							final Object discriminator = queryHandler.evaluate(distinct);
							if (used.containsKey(discriminator)) {
								count--;
								continue;
							}
							used.put(discriminator, null);
						}
					}
					EngineServices.releaseMap(used);
				}
				else
					for (int i = count; --i >= 0; ) {
						setCurrentElement((ElementContext)array[i]);
						if (!queryHandler.evaluateBoolean(condition))
							count--;
					}
				popScope();
			}
			// The list is passed to ErrorUtil.size once counting is done; the result is not used.
			ErrorUtil.size(nodes);
			return count;
	}

	public Enumeration filterNodes(
		final ElementContext element,
		final LocationPath[] paths,
		final FlexQuery condition,
		final FlexQuery distinct)
		throws GeneratorException, DSMException, FlexQueryException {

			// A null start element yields an empty enumeration without walking the paths.
			if (element == null)
				return ArrayUtil.EMPTY_ENUMERATION;
			final ElementList nodes = collectNodes(element, paths);
			int count = nodes.size();
			final Vector items;
			// Kept nodes keep their references in the result, and rejected ones are released.
			// Scanning runs forward, so among nodes with equal discriminators the first passing
			// one is kept.
			if (count > 0 && (condition != null || distinct != null)) {
				items = new Vector(count);
				pushScope();
				final Object[] array = nodes.getArray();
				if (distinct != null) {
					final PooledMap used = EngineServices.obtainMap();
					if (condition != null) {
						for (int i = 0; i < count; i++) {
							final ElementContext child = (ElementContext)array[i];
							setCurrentElement(child);
							if (!queryHandler.evaluateBoolean(condition))
								child.release();
							else {
								final Object discriminator = queryHandler.evaluate(distinct);
								if (!used.containsKey(discriminator)) {
									used.put(discriminator, null);
									items.add(child);
								}
								else
									child.release();
							}
						}
					}
					else {
						for (int i = 0; i < count; i++) {
							final ElementContext child = (ElementContext)array[i];
							setCurrentElement(child);
							final Object discriminator = queryHandler.evaluate(distinct);
							if (used.containsKey(discriminator)) {
								child.release();
								continue;
							}
							used.put(discriminator, null);
							items.add(child);
						}
					}
					EngineServices.releaseMap(used);
				}
				else {
					for (int i = 0; i < count; i++) {
						final ElementContext child = (ElementContext)array[i];
						setCurrentElement(child);
						if (queryHandler.evaluateBoolean(condition))
							items.add(child);
						else
							child.release();
					}
				}
				popScope();
			}
			else
				items = nodes;
			// With no condition and no distinct key, the collected list itself is enumerated.
			return items.elements();
	}
	
	//-------------------------------------------------------------------------
	
	public Enumeration matchingElements(
		final ElementContext element,
		final Object[] rules,
		final ElementType targetType,
		final FlexQuery condition)
		throws LocationPathException, FlexQueryException, GeneratorException, DSMException {
	
			// Matching runs with the given element current, entered through enterElement and
			// popped only if a scope was pushed; the resulting list is then enumerated.
			if (element == null)
				return ArrayUtil.EMPTY_ENUMERATION;
			final Vector items;
			if (enterElement(element)) {
				items = matchRules(rules, targetType, condition);
				popScope();
			}
			else
				items = matchRules(rules, targetType, condition);
			return items.elements();
	}
	
	public ElementContext selectMatching(
		final ElementContext element,
		final Object[] rules,
		final ElementType targetType,
		final FlexQuery condition)
		throws LocationPathException, FlexQueryException, GeneratorException, DSMException {
	
		ElementContext matched = null;
		if (element != null) {
			final ElementList items;
			if (enterElement(element)) {
				items = matchRules(rules, targetType, condition);
				popScope();
			}
			else
				items = matchRules(rules, targetType, condition);
			int count = items.size();
			if (count > 0) {
				final Object[] array = items.getArray();
				// Releases every match except the first, whose reference goes to the caller; the
				// loop stops before index 0, and the list is then cleared.
				for (int i = count; --i > 0; )
					((ElementContext)array[i]).release();
				matched = (ElementContext)array[0];
				items.clear();
			}
		}
		return matched;
	}
	
	public boolean existsMatching(
		final ElementContext element,
		final Object[] rules,
		final ElementType targetType,
		final FlexQuery condition)
		throws LocationPathException, FlexQueryException, GeneratorException, DSMException {
	
		if (element == null)
			return false;
		final ElementList items;
		if (enterElement(element)) {
			items = matchRules(rules, targetType, condition);
			popScope();
		}
		else
			items = matchRules(rules, targetType, condition);
		// True when matchRules finds at least one element.
		return ErrorUtil.size(items) > 0;
	}
	
	public int countMatching(
		final ElementContext element,
		final Object[] rules,
		final ElementType targetType,
		final FlexQuery condition,
		final FlexQuery distinct)
		throws LocationPathException, FlexQueryException, GeneratorException, DSMException {
	
		if (element == null)
			return 0;
		final ElementList items;
		if (enterElement(element)) {
			items = matchRules(rules, targetType, condition);
			popScope();
		}
		else
			items = matchRules(rules, targetType, condition);
		int count = items.size();
		// Only the distinct key is applied here, since the condition already filtered inside
		// matchRules; repeats found while scanning backward lower the count.
		if (count > 0 && distinct != null) {
			final PooledMap used = EngineServices.obtainMap();
			final Object[] array = items.getArray();
			pushScope();
			for (int i = count; --i >= 0; ) {
				setCurrentElement((ElementContext)array[i]);
				final Object discriminator = queryHandler.evaluate(distinct);
				if (used.containsKey(discriminator)) {
					count--;
					continue;
				}
				used.put(discriminator, null);
			}
			popScope();
			EngineServices.releaseMap(used);
		}
		ErrorUtil.size(items);
		return count;
	}
	
	//-------------------------------------------------------------------------
	
	public Enumeration enumerateElements(
		final Object[] array,
		final ElementType[] types,
		final FlexQuery condition)
		throws FlexQueryException, DSMException {

		// Without a condition the array is converted lazily by a StockEnumeration. With one, each
		// item is converted, made current and kept only if the condition holds, and rejected
		// elements are released.
		if (condition == null)
			return new StockEnumeration(document, array, types);
		final Vector items = new Vector();
		pushScope();
		try {
			for (int i = 0; i < array.length; i++) {
				final Object item = array[i];
				if (item != null) {
					final ElementContext element = document.toElement(item, types);
					if (element != null) {
						setCurrentElement(element);
						if (queryHandler.evaluateBoolean(condition))
							items.add(element);
						else
							element.release();
					}
				}
			}
		}
		catch (final FlexQueryException e) {
			// The error is labelled as a filter-expression error and rethrown.
			e.context = "at Filter Expression";
			throw e;
		}
		popScope();
		return items.elements();
	}
	
	public Enumeration filterEnumeration(
		final Enumeration input,
		final ElementType[] types,
		final FlexQuery condition)
		throws FlexQueryException, DSMException {

		// With a condition, each item is cast to ElementContext, made current, and kept when it
		// passes the condition and, if types are given, has one of them; results are collected
		// eagerly.
		if (condition != null) {
			final Vector items = new Vector();
			pushScope();
			try {
				if (types != null && types.length > 0) {
					while (input.hasMoreElements()) {
						final ElementContext element = (ElementContext)input.nextElement();
						setCurrentElement(element);
						if (element.isOfAnyType(types) && queryHandler.evaluateBoolean(condition))
							items.add(element);
					}
				}
				else {
					while (input.hasMoreElements()) {
						final ElementContext element = (ElementContext)input.nextElement();
						setCurrentElement(element);
						if (queryHandler.evaluateBoolean(condition))
							items.add(element);
					}
				}
			}
			catch (final FlexQueryException e) {
				e.context = "at Filter Expression";
				throw e;
			}
			popScope();
			return items.elements();
		}
		// With types but no condition, a lazy filter accepts ElementContext items of those types;
		// a type-check failure is recorded on the state and the item is rejected.
		if (types != null && types.length != 0) {
			return new FilterEnumeration(input) {
				
				@Override
				public boolean accept(final Object o) {
					if (o instanceof ElementContext) {
						try {return ((ElementContext)o).isOfAnyType(types);}
						catch (final DSMException e) {
							state.setError(new GeneratorException(e));
						}
					}
					return false;
				}
			};
		}
		// With neither condition nor types, the input is returned unchanged.
		return input;
	}
	
	public Enumeration distinctEnumeration(
		final Enumeration input,
		final FlexQuery distinct,
		final FlexQuery condition)
		throws FlexQueryException {

		// Returns the input unchanged when there is no distinct key or the input is empty, which
		// lets the loops below read one item before testing for more.
		if (distinct == null || !input.hasMoreElements())
			return input;
		final PooledMap envelopes = EngineServices.obtainMap();
		final Vector items = new Vector();
		pushScope();
		// With a condition, the first item of each key always takes a slot, and a later item with
		// the same key replaces it in that slot when it passes the condition. Example: a1, b, a2
		// with a2 passing gives a2, b.
		if (condition != null) {
			ElementContext element;
			do {
				element = (ElementContext)input.nextElement();
				setCurrentElement(element);
				final Object discriminator = queryHandler.evaluate(distinct);
				if (envelopes.containsKey(discriminator)) {
					if (queryHandler.evaluateBoolean(condition)) {
						final int ndx = ((Integer)envelopes.get(discriminator)).intValue();
						items.set(ndx, element);
					}
				}
				else {
					envelopes.put(discriminator,
						ArrayUtil.toInteger(items.size()));
					items.add(element);
				}
			} while (input.hasMoreElements());
		}
		else {
			ElementContext element;
			do {
				element = (ElementContext)input.nextElement();
				setCurrentElement(element);
				final Object discriminator = queryHandler.evaluate(distinct);
				// Without a condition, the first item of each key is kept.
				if (!envelopes.containsKey(discriminator)) {
					envelopes.put(discriminator, null);
					items.add(element);
				}
			} while (input.hasMoreElements());
		}
		popScope();
		EngineServices.releaseMap(envelopes);
		return items.elements();
	}
	
	/**
	 * Items may be ElementContext or DSMElement, the latter wrapped through createElement; other
	 * items are skipped. With a condition, the first item passing it, and the types if given, is
	 * returned; with only types, the first item of those types; with neither, null.
	 */
	public ElementContext findElement(
		final Vector list,
		final ElementType[] types,
		final FlexQuery condition)
		throws FlexQueryException, DSMException {
	
		ElementContext element;
		int count = list.size();
		if (count == 0)
			return null;
		element = null;
		if (condition != null) {
			pushScope();
			try {
				if (types != null && types.length > 0) {
					Object item;
					for (int i = 0; i < count; i++) {
						item = list.get(i);
						if (item instanceof ElementContext)
							element = (ElementContext)item;
						else if (item instanceof DSMElement)
							element = (ElementContext)createElement((DSMElement)item);
						else
							continue;
						setCurrentElement(element);
						if (element.isOfAnyType(types)
						&& queryHandler.evaluateBoolean(condition))
							break;
						element = null;
					}
				}
				else {
					Object item;
					for (int i = 0; i < count; i++) {
						item = list.get(i);
						if (item instanceof ElementContext)
							element = (ElementContext)item;
						else if (item instanceof DSMElement)
							element = (ElementContext)createElement((DSMElement)item);
						else
							continue;
						setCurrentElement(element);
						if (queryHandler.evaluateBoolean(condition))
							break;
						element = null;
					}
				}
			}
			catch (final FlexQueryException e) {
				e.context = "at Filter Expression";
				throw e;
			}
			popScope();
		}
		else if (types != null && types.length > 0) {
			Object item;
			for (int i = 0; i < count; i++) {
				item = list.get(i);
				if (item instanceof ElementContext)
					element = (ElementContext)item;
				else if (item instanceof DSMElement)
					element = (ElementContext)createElement((DSMElement)item);
				else
					continue;
				if (element.isOfAnyType(types))
					return element;
			}
			element = null;
		}
		return element;
	}
	
	/**
	 * Array form of findElement; here both condition branches also check each item against types.
	 */
	public ElementContext findElementInArray(
		final Object[] list,
		final ElementType[] types,
		final FlexQuery condition)
		throws FlexQueryException, DSMException {
	
		ElementContext element;
		int count = list.length;
		if (count == 0)
			return null;
		element = null;
		if (condition != null) {
			pushScope();
			try {
				if (types != null && types.length > 0) {
					Object item;
					for (int i = 0; i < count; i++) {
						item = list[i];
						if (item instanceof ElementContext)
							element = (ElementContext)item;
						else if (item instanceof DSMElement)
							element = (ElementContext)createElement((DSMElement)item);
						else
							continue;
						setCurrentElement(element);
						if (element.isOfAnyType(types)
						&& queryHandler.evaluateBoolean(condition))
							break;
						element = null;
					}
				}
				else {
					Object item;
					for (int i = 0; i < count; i++) {
						item = list[i];
						if (item instanceof ElementContext)
							element = (ElementContext)item;
						else if (item instanceof DSMElement)
							element = (ElementContext)createElement((DSMElement)item);
						else
							continue;
						setCurrentElement(element);
						if (element.isOfAnyType(types)
						&& queryHandler.evaluateBoolean(condition))
							break;
						element = null;
					}
				}
			}
			catch (final FlexQueryException e) {
				e.context = "at Filter Expression";
				throw e;
			}
			popScope();
		}
		else if (types != null && types.length > 0) {
			Object item;
			for (int i = 0; i < count; i++) {
				item = list[i];
				if (item instanceof ElementContext)
					element = (ElementContext)item;
				else if (item instanceof DSMElement)
					element = (ElementContext)createElement((DSMElement)item);
				else
					continue;
				if (element.isOfAnyType(types))
					return element;
			}
			element = null;
		}
		return element;
	}
	
	//-------------------------------------------------------------------------
	
	public ElementMapEntry getElementMapEntry(final Object id) {
		return (ElementMapEntry)document.elementMaps.get(id);
	}
	
	public ElementMapEntry requireElementMap(final Object id)
		throws GeneratorException {

		// A missing entry is an error, with a separate message when the id itself is null.
		final ElementMapEntry entry = (ElementMapEntry)document.elementMaps.get(id);
		if (entry == null) {
			throw new GeneratorException((id == null) ?
				"Null element map id" :
				Messages.format("No element map found with id '%1%'", id.toString()));
		}
		return entry;
	}
	
	public ElementMapEntry createElementMap(final Object id)
		throws GeneratorException {

		if (id == null)
			throw new GeneratorException("Null element map id");
		// Any entry already stored under the id is replaced by the new one.
		final ElementMapEntry entry = new ElementMapEntry(id);
		document.elementMaps.put(id, entry);
		return entry;
	}
	
	/**
	 * Creates a fresh map for each distinct id, replacing any existing one, and returns the number
	 * of distinct ids. Example: ids a, b, a create two maps and return 2. A null id throws after
	 * maps for earlier ids were created; a null array returns 0.
	 */
	public int countElementMaps(final Object[] ids)
		throws GeneratorException {

		int count = 0;
		if (ids != null) {
			Object id;
			final PooledMap used = EngineServices.obtainMap();
			for (int i = 0; i < ids.length; i++) {
				if ((id = ids[i]) == null)
					throw new GeneratorException("Null element map id");
				if (!used.containsKey(id)) {
					document.elementMaps.put(id, new ElementMapEntry(id));
					used.put(id, ArrayUtil.NO_VALUE);
				}
			}
			count = used.size();
			EngineServices.releaseMap(used);
		}
		return count;
	}
	
	public boolean removeElementMap(final Object id) {
		// The entry is released before it is removed; the result tells whether an entry existed.
		final ElementMapEntry entry =
			(ElementMapEntry)document.elementMaps.get(id);
		if (entry != null) {
			entry.release();
			document.elementMaps.remove(id);
			return true;
		}
		return false;
	}
	
	//-------------------------------------------------------------------------
	
	DefaultStep obtainDefaultStep(final LayoutNode parent) {
		// Each obtain method takes a step from its pool in factory, creates one only when the pool
		// is empty, and attaches it to this context under the given parent.
		DefaultStep step =
			(DefaultStep)factory.defaultStepPool.acquire();
		if (step == null)
			step = new DefaultStep();
		step.attach(this, parent);
		return step;
	}

	//-------------------------------------------------------------------------

	BlockWriter obtainBlockWriter(final LayoutNode parent) {
		BlockWriter step = (BlockWriter)factory.blockWriterPool.acquire();
		if (step == null)
			step = factory.createBlockWriter();
		step.attach(this,  parent);
		return step;
	}

	//-------------------------------------------------------------------------

	ChoiceRenderer obtainKeyStep(final BlockWriter parent) {
		ChoiceRenderer step =
			(ChoiceRenderer)factory.choiceRendererPool.acquire();
		if (step == null)
			step = factory.createChoiceRenderer();
		step.attach(this,  parent);
		return step;
	}

	//-------------------------------------------------------------------------

	AbstractConditionalBlock obtainIteratorStep(final BlockWriter parent) {
		AbstractConditionalBlock step =
			(AbstractConditionalBlock)factory.conditionalBlockPool.acquire();
		if (step == null)
			step = factory.createConditionalBlock();
		step.attach(this,  parent);
		return step;
	}

	//-------------------------------------------------------------------------

	ConditionStep obtainConditionStep(final BlockWriter parent) {
		ConditionStep step =
			(ConditionStep)factory.conditionStepPool.acquire();
		if (step == null)
			step = factory.createConditionStep();
		step.attach(this,  parent);
		return step;
	}

	//-------------------------------------------------------------------------

	NewStep obtainNewStep(final BlockWriter parent) {
		NewStep step = (NewStep)factory.newStepPool.acquire();
		if (step == null)
			step = new NewStep(factory);
		step.attach(this,  parent);
		return step;
	}

	//-------------------------------------------------------------------------
	
	LayoutNode createStep(
		final int action, final LayoutNode parent) {

		// Action codes 2 and 3 both yield a block writer; codes 4, 5, 6 and 8 cast the parent to
		// BlockWriter, and any other code returns null.
		LayoutNode element = null;
		switch (action) {
			case 2:
				element = obtainBlockWriter(parent);
			break;
			case 3:
				element = obtainBlockWriter(parent);
			break;
			case 4:
				element = obtainIteratorStep((BlockWriter)parent);
			break;
			case 5:
				element = obtainConditionStep((BlockWriter)parent);
			break;
			case 6:
				element = obtainNewStep((BlockWriter)parent);
			break;
			case 8:
				element = obtainKeyStep((BlockWriter)parent);
			break;
		}
		return element;
	}

	//-------------------------------------------------------------------------

	public FlexCallHandler loadCallHandler(final String className)
		throws SyreNixException {

		// Handlers are cached under the document's key prefix plus the class name, so one instance
		// serves each prefix and class; a handler is cached only after initCallHandler succeeds.
		final String className2 = document.getKeyPrefix() + className;
		FlexCallHandler handler = (FlexCallHandler)
			engine.handlerCache.get(className2);
		if (handler == null) {
			final ClassLoader loader = state.environment.getClassLoader();
			Class handlerClass;
			try {
				// A missing class and a class not implementing FlexCallHandler both end as a
				// SyreNixException carrying the message.
				try {handlerClass = loader.loadClass(className);}
				catch (final ClassNotFoundException e) {
					throw new Exception(Messages.format(
						"Class '%1%' not found !", className));
				}
				if (!FlexCallHandler.class.isAssignableFrom(handlerClass))
					throw new Exception(Messages.format(
						"Class '%1%' does not implement interface\n'%2%' !",
						className, FlexCallHandler.class.getName()));
			}
			catch (final Exception e) {
				throw new SyreNixException(Messages.format(
					"Cannot create an instance of Call Handler Class.\n%1%",
					e.getMessage()));
			}
			try {
				// Any failure in instantiation or initialisation is wrapped with the class name.
				handler = (FlexCallHandler)handlerClass.newInstance();
				handler.initCallHandler(this);
			}
			catch (final Throwable e) {
				throw new SyreNixException(Messages.format(
					"Cannot create an instance of class '%1%'.", className), e);
			}
			engine.handlerCache.put(className2, handler);
		}
		return handler;
	}
	
	//-------------------------------------------------------------------------

	public boolean isInstanceOf(final Object element, final String className)
		throws SyreNixException {

		// Loaded classes are cached under the plain name, without the prefix used for call
		// handlers.
		Class handlerClass = (Class)engine.classCache.get(className);
		if (handlerClass == null) {
			final ClassLoader loader = state.environment.getClassLoader();
			try {handlerClass = loader.loadClass(className);}
			catch (final ClassNotFoundException e) {
				throw new SyreNixException(Messages.format(
					"Class '%1%' not found !", className));
			}
			engine.classCache.put(className, handlerClass);
		}
		return handlerClass.isInstance(element);
	}
	
	//-------------------------------------------------------------------------

	public StockSection getStockSection(final String name)
		throws SyreNixException {

		// Definitions are looked up by name in the state's variable cache; an unknown name is an
		// error, otherwise a StockSection for the definition is obtained.
		final StockSectionDefinition section =
			(StockSectionDefinition)state.variableCache.get(name);
		if (section == null) {
			throw new SyreNixException(Messages.format(
				"Unknown stock-section '%1%'", name));
		}
		return StockSection.obtain(section);
	}

	//-------------------------------------------------------------------------
	
	void setOutput(final OutputBuffer output) {
		// The previous output is saved only when one exists, so popScope can restore it.
		if (this.output != null)
			saveState(KIND_OUTPUT);
		this.output = output;
	}
	
	public void setWriter(final PrintWriter writer) {
		setOutput(new OutputBuffer(writer));
	}
	
	public OutputBuffer getOutput() {return output;}
	public void setBuffer(final StringBuffer buffer) {
		setOutput(new OutputBuffer(buffer));
	}
	public long getOutputOffset() {return output.offset;}

	public void writeString(final String str) {
		// Empty text is not written.
		if (str.length() > 0)
			output.writeText(str);
	}

	public void writeMessage(final String format, final String param) {
		// Formatted first; an empty result writes nothing.
		final String msg = Messages.format(format, param);
		if (msg.length() > 0)
			output.writeText(msg);
	}

	public void writeMessage(
		final String format, final String param1, final String param2) {

		final String msg = Messages.format(format, param1, param2);
		if (msg.length() > 0)
			output.writeText(msg);
	}

	public void writeMessage(
		final String format,
		final String param1, final String param2, final String param3) {

		final String msg = Messages.format(format, param1, param2, param3);
		if (msg.length() > 0)
			output.writeText(msg);
	}

	public void writeMessageArray(
		final String format, final String[] params) {

		final String msg = Messages.format(format, params);
		if (msg.length() > 0)
			output.writeText(msg);
	}

	public void flushOutput() {output.flush();}
	
	public void setSuppressNewline(final boolean value) {
		output.setSuppressNewline(value);
	}
	
	/**
	 * Raw writes go straight to the buffer, even when empty.
	 */
	public void writeRaw(final String str) {output.writeRaw(str);}
	
	public void writeRawMessage(final String format, final String param) {
		output.writeRaw(Messages.format(format, param));
	}

	public void writeRawMessage(
		final String format, final String param1, final String param2) {

		output.writeRaw(Messages.format(format, param1, param2));
	}

	public void writeRawMessage(
		final String format,
		final String param1, final String param2, final String param3) {

		output.writeRaw(Messages.format(format, param1, param2, param3));
	}

	public void writeRawMessageArray(
		final String format, final String[] params) {

		output.writeRaw(Messages.format(format, params));
	}

	//-------------------------------------------------------------------------
	
	public GOMElement getContextElement() {
		// Same precedence as getElement, exposed through the GOMContext interface.
		return (currentElement != null) ?
			currentElement : iterator.getCurrentContext();
	}

	public GOMElement getImageMapElement() {
		return imageMapElement;
	}
	
	public GOMElement getRootElement() {
		return state.getRootElement();
	}

	//-------------------------------------------------------------------------
	
	public GOMContext getParentContext() {
		// Null for a generator with no parent generator.
		final JavadocGenerator parentGenerator = state.parentGenerator;
		return (parentGenerator != null) ?
			parentGenerator.gomContext : null;
	}

	public GOMContext getRootContext() {
		return state.outputHandler.root.gomContext;
	}

	public GOMContext getMainContext() {
		return engine.mainGenerator.gomContext;
	}

	//-------------------------------------------------------------------------

	public GOMIterator getIterator() {
		// Null until an iterator has been pushed, so the iterator created in begin is not exposed.
		return (iteratorDepth > 0) ? iterator : null;
	}

	public GOMIterator[] getIterators() {
		// Built on first use by following parentIterator from the active iterator iteratorDepth
		// times, innermost first, and kept until the depth changes. Example: at depth 2 it holds
		// the active iterator and its parent.
		if (iteratorCache == null) {
			iteratorCache = new StockIterator[iteratorDepth];
			StockIterator iterator = this.iterator;
			for (int i = 0; i < iteratorDepth; i++) {
				iteratorCache[i] = iterator;
				iterator = iterator.parentIterator;
			}
		}
		return iteratorCache;
	}

	public GOMSectionBlock getSectionBlock() {return sectionBlock;}

	public GOMSectionBlock[] getSectionBlocks() {
		// Built the same way from parentBlock links, innermost block first.
		if (sectionBlockCache == null) {
			sectionBlockCache = new PooledSectionBlock[sectionBlockDepth];
			PooledSectionBlock block = sectionBlock;
			for (int i = 0; i < sectionBlockDepth; i++) {
				sectionBlockCache[i] = block;
				block = block.parentBlock;
			}
		}
		return sectionBlockCache;
	}

	public GOMStockSection getStockSectionCall() {return stockSectionCall;}

	public GOMStockSection[] getStockSectionCalls() {
		// Built the same way from parentSection links, innermost call first.
		if (stockSectionCache == null) {
			stockSectionCache = new StockSection[stockSectionDepth];
			StockSection call = stockSectionCall;
			for (int i = 0; i < stockSectionDepth; i++) {
				stockSectionCache[i] = call;
				call = call.parentSection;
			}
		}
		return stockSectionCache;
	}
	
	//-------------------------------------------------------------------------
	
	public GOMOutputInfo getOutputInfo() {
		return state;
	}

	public ProgressIndicator getProgressIndicator() {
		return engine.getProgressIndicator();
	}

	//-------------------------------------------------------------------------
	
	public DSMType getDSMType() {return state.dsmType;}
	public DSM getDSM() {return document.dsm;}

	public GOMElement createElement(final DSMElement element) {
		// Wraps the element for the state's data source, which is not necessarily the document set
		// through setDocument.
		return ElementContext.create(state.dataSource, element);
	}
	
	//-------------------------------------------------------------------------
	
	public Template getTemplate() {return state.templateInstance;}
	
	//-------------------------------------------------------------------------
	
	public TemplateVariable getVariable(final String name) {
		return state.variables.find(name);
	}
	
	//-------------------------------------------------------------------------
	
	public boolean isRestricted() {return true;}

	public Object getTemplateParam(final String name)
		throws SyreNixException {

		// The variable found by name is cast to TemplateParameter; an unknown name is an error,
		// otherwise its value is resolved with this context's evaluator.
		final TemplateParameter param =
			(TemplateParameter)state.variables.find(name);
		if (param == null) {
			throw new SyreNixException(Messages.format(
				"Unknown template parameter '%1%'", name));
		}
		return param.resolveValue(queryHandler);
	}
	
	//-------------------------------------------------------------------------
	
	public String getFormatName(final int id) {return null;}
	
	//-------------------------------------------------------------------------
	
	static void registerFlexQueryTypes(final FunctionRegistry context) {
		// Registers the properties that queries can read on GOMContext and TemplateParamContext
		// objects; each getter casts the object and calls the matching accessor.
		final PropertyGetter getImageMapElement = new PropertyGetter() {
			
			@Override
			public Object getValue(final EvalContext handler, final Object object)
				throws SyreNixException {
				return ((GOMContext)object).getImageMapElement();
			}
		};
		final PropertyGetter getDocumentContext = new PropertyGetter() {
			
			@Override
			public Object getValue(final EvalContext handler, final Object object)
				throws SyreNixException {
				return ((GOMContext)object).getRootContext();
			}
		};
		// imgMapElement and rootContext reuse the getters of imageMapElement and documentContext.
		final PropertyDescriptor[] attributes = new PropertyDescriptor[] {
			new PropertyDescriptor("contextElement", GOMElement.CLASS, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object)
					throws SyreNixException {
					return ((GOMContext)object).getContextElement();
				}
			}),
			new PropertyDescriptor("rootElement", GOMElement.CLASS, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object)
					throws SyreNixException {
					return ((GOMContext)object).getRootElement();
				}
			}),
			new PropertyDescriptor("imageMapElement", GOMElement.CLASS, getImageMapElement),
			new PropertyDescriptor("imgMapElement", GOMElement.CLASS, 3, getImageMapElement),
			new PropertyDescriptor("iterator", GOMIterator.CLASS, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object)
					throws SyreNixException {
					return ((GOMContext)object).getIterator();
				}
			}),
			new PropertyDescriptor("iterators", GOMIterator.ARRAY, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object) {
					return ((GOMContext)object).getIterators();
				}
			}),
			new PropertyDescriptor("parentIterator", GOMIterator.CLASS, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object)
					throws SyreNixException {
					// parentIterator is null when no iterator has been pushed.
					final GOMIterator iterator = ((GOMContext)object).getIterator();
					return (iterator != null) ? iterator.getParentIterator() : null;
				}
			}),
			new PropertyDescriptor("sectionBlock", GOMSectionBlock.CLASS, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object)
					throws SyreNixException {
					return ((GOMContext)object).getSectionBlock();
				}
			}),
			new PropertyDescriptor("sectionBlocks", GOMSectionBlock.ARRAY, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object) {
					return ((GOMContext)object).getSectionBlocks();
				}
			}),
			new PropertyDescriptor("stockSection", GOMStockSection.CLASS, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object) {
					return ((GOMContext)object).getStockSectionCall();
				}
			}),
			new PropertyDescriptor("stockSections", GOMStockSection.ARRAY, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object) {
					return ((GOMContext)object).getStockSectionCalls();
				}
			}),
			new PropertyDescriptor("output", GOMOutputInfo.CLASS, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object)
					throws SyreNixException {
					return ((GOMContext)object).getOutputInfo();
				}
			}),
			new PropertyDescriptor("thisContext", GOMContext.CLASS, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object)
					throws SyreNixException {
					return (GOMContext)object;
				}
			}),
			new PropertyDescriptor("parentContext", GOMContext.CLASS, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object)
					throws SyreNixException {
					return ((GOMContext)object).getParentContext();
				}
			}),
			new PropertyDescriptor("documentContext", GOMContext.CLASS, getDocumentContext),
			new PropertyDescriptor("rootContext", GOMContext.CLASS, 3, getDocumentContext),
			new PropertyDescriptor("mainContext", GOMContext.CLASS, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object)
					throws SyreNixException {
					return ((GOMContext)object).getMainContext();
				}
			}),
		};
		// Context properties are registered under DefinitionSet.CONTEXT; template-parameter
		// properties follow under DefinitionSet.TEMPLATE_PARAM.
		context.register(DefinitionSet.CONTEXT, GOMContext.CLASS, attributes);

		final PropertyDescriptor[] attributes3 = new PropertyDescriptor[] {
			new PropertyDescriptor("template", Template.templateClass, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object)
					throws SyreNixException {
					return ((TemplateParamContext)object).getTemplate();
				}
			}),
			new PropertyDescriptor("dsmType", DSMType.CLASS, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object)
					throws SyreNixException {
					return ((TemplateParamContext)object).getDSMType();
				}
			}),
			new PropertyDescriptor("dsm", DSM.CLASS, new PropertyGetter() {
				
				@Override
				public Object getValue(final EvalContext handler, final Object object) {
					return ((TemplateParamContext)object).getDSM();
				}
			}),
		};
		context.register(DefinitionSet.TEMPLATE_PARAM, TemplateParamContext.CLASS, attributes3);
	}
	
	//-------------------------------------------------------------------------

	private final static class StackEntry {

		/**
		 * Scope level whose popScope restores this entry.
		 */
		int depth;
		int kind;
		Object value;
		
		/**
		 * Compares only depth and kind, so Stack.search finds an existing save for the same scope
		 * and field whatever its value.
		 */
		@Override
		public boolean equals(final Object other) {
			return (depth == ((StackEntry)other).depth)
			&& (kind == ((StackEntry)other).kind);
		}

	}
	
	//-------------------------------------------------------------------------
	
}
