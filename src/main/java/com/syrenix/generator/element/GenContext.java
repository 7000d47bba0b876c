package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.PropertyDescriptor;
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
import com.syrenix.api.template.TemplateOptions;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateLocation;
import com.syrenix.element.TemplateElement;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.api.util.AttributeKey;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ElementList;
import com.syrenix.util.FilterEnumeration;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.path.AxisType;
import com.syrenix.path.LocationPath;
import com.syrenix.path.LocationPathException;
import com.syrenix.path.LocationRule;
import com.syrenix.path.IteratorLocationRule;
import com.syrenix.path.PathLabel;
import com.syrenix.element.Section;
import com.syrenix.element.TemplateParameter;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

/**
 * Holds the state of the element-by-element processing within a generator session and serves as the GOMContext
 * on which FlexQuery expressions are evaluated.
 */
 
 public final class GenContext extends VariableStore implements GOMContext {
    
    /** The generator state that is currently served by this Context */
    XmlGeneratorBase state ;
   
    
    /** The GeneratorEngine corresponding to this generation process */
    private GeneratorEngine engine ;
    
    /** The BaseOutputFormat corresponding to the output format of this generation process */ 
    private BaseOutputFormat factories ;
    
    /** The DsmContext describing the data source. */ 
    private DsmContext dsmSource ;

    /** The current element being processed */
    private ElementNode currentElement = null ;

    /** The current block */
    BlockProcessor currentBlock = null ;

    /** The current Iterator */
    private StockIterator iterator ;
    
    /** The number of Iterators currently nested. */
    private int iteratorDepth ;
    
    /** The cache of current Iterators. It is built by getIterators() as needed.
     */
    private StockIterator[] iteratorCache ;
    
    /** The current top most section block. Previous blocks are linked from it. */
    private ExecutionSectionBlock sectionBlock ;
    
    /** The number of ExecutionSectionBlocks currently stacked in the sectionBlock chain. */
    private int sectionDepth ;
    
    /** The cache of current ExecutionSectionBlocks. It is built by getSectionBlocks() as needed. */
    private ExecutionSectionBlock[] sectionBlockCache ;
    
    /** The current top most stock-section call. Previous calls are linked from it. */
    StockSection stockSectionCall ;

    /** The number of StockSections currently stacked. */    	
    int stockSectionDepth ;

    /** The cache of current StockSection calls. It is built by getStockSectionCalls() as needed. */
    private StockSection[] stockSectionCache ;

    /** The current level; copied by copyFrom() */
    int level = 2 ;

    /** The element corresponding to an image-map */
    ElementNode imageMapElement = null ;

    /* ----------------------------- */

    /** The current scope nesting level */
    private int nesting = 0 ;
    
    /** The stack of saved attributes at different nesting levels, restored when the corresponding scope is left */
    private Stack undoStack = new Stack() ;
    
    /**
     * Each kind selects one branch in both saveState() and leaveScope(), so a new kind needs a
     * case in each switch.
     */
    private static final int SAVE_ELEMENT = 0 ; 	// the currentElement
    private static final int SAVE_BLOCK = 1 ;		// the currentBlock
    private static final int SAVE_OUTPUT = 2 ;		// the output
    private static final int SAVE_ITERATOR = 3 ; 	// the iterator
    private static final int SAVE_SECTION = 4 ; 	// the sectionBlock
    private static final int SAVE_STOCK = 5 ; 	// the stockSectionCall

    /**
     * One saved attribute on the undo stack: the level it is restored at, its SAVE_* kind and the
     * value it had before.
     */
    private static final class StackEntry
	{
    int level ;
    int kind ;
    Object value ;

    /** Returns true if the level and kind are identical. */
    public boolean equals(Object obj)
		{
		// Equality ignores value. Stack.search() in saveState() relies on this to find an earlier
		// save of the same kind at the same level. The cast holds because the undo stack only ever
		// receives StackEntry objects.
		return ((this.level == ((StackEntry)obj).level) && (this.kind == ((StackEntry)obj).kind)) ;
		}
	}

    
    /** The FlexQuery evaluator bound to this context. */
    FlexQueryEvaluator flexQueryEvaluator = null ;
   
    /** Message appended at FlexQueryException thrown at a formula-axis expression evaluation */
    private static final String FORMULA_AXIS_CONTEXT = "at Formula-Axis Expression" ;

    /** Message appended at FlexQueryException thrown at a location step evaluation */
    private static final String LOCATION_STEP_CONTEXT = "at Location Step Filter" ;

    /** Message appended at FlexQueryException thrown at a location rule matching condition evaluation */
    private static final String RULE_MATCH_CONTEXT = "at Location Rule Matching Condition" ;

    /* ----------------------------- */

    /** The current output */
    private LineWriter output = null ;

    /* ----------------------------- */

    /** Creates a new GenContext and associates it with the given generator state. */
    GenContext(XmlGeneratorBase st)
		{
        // dsmSource is still null here, so setDsmSource() below always acquires an evaluator and
        // releases none.
        state = st ; 
        engine = st.session ;
        factories = st.format ;
        setDsmSource(st.dsmBinding) ;
 		}
 		
	/** Initializes the Context for processing starting at the given element. */
	void begin(ElementNode rootElement)
		{
		// This rebinds in case the state's DsmContext changed since construction. It does nothing
		// when the context is the same.
		setDsmSource(state.dsmBinding) ;
		
        setCurrentElement(rootElement) ;
		// The root iterator is installed without being counted. iteratorDepth stays 0, so
		// getIterator() returns null and getIterators() returns an empty array until
		// pushIterator() is called.
		iterator = SortGroupContext.forRoot(this, rootElement) ;
		iteratorDepth = 0 ;
		iteratorCache = null ;
		
        sectionBlock = null ;
		sectionDepth = 0 ;
		sectionBlockCache = null ;

        stockSectionCall = null ;
		stockSectionDepth = 0 ;
		stockSectionCache = null ;
		
		// A multi-document state starts with an iterator block, any other state with a plain block
		// handler. Neither block has a parent.
		if (state.multiDocument)
			currentBlock = createIteratorBlock(null) ;
		else
			currentBlock = createBlockHandler(null) ;
		}
		
	/** Ends the current processing and releases the held elements, iterators and section blocks. */
	void end()
		{
		// Each held resource is released and its field cleared under a null check, so a second
		// end() releases nothing twice.
		if (currentElement != null)
			{
			currentElement.release() ;
			currentElement = null ;
			}
		currentBlock = null ;
 		
		if (iterator != null)
			{
			iterator.release() ;
			iterator = null ;
			iteratorCache = null ;
			}

		if (sectionBlock != null)
			{
			sectionBlock.recycle() ;
			sectionBlock = null ;
			sectionBlockCache = null ;
			}
			
		// Stock section calls are only unlinked; they are not recycled by this context.
		stockSectionCall = null ;
		stockSectionCache = null ;
		
        // Variables held by the inherited VariableStore are cleared as well.
        clearVariables() ;
		}		

	/** Copies the level, the current block and the output from another GenContext. */
	void copyFrom(GenContext from)
		{
		level = from.level ;
		currentBlock = from.currentBlock ;
		// The block is shared, not copied. After this line it reports this context as its session,
		// not the one copied from.
		currentBlock.session = this ;
		
		// setOutput() stacks any output this context already had before it takes over the other
		// one's output.
		setOutput(from.getOutput()) ;
		}
		
	/** Reinitializes this GenContext with a new state and binds it to the DsmContext of that state. */
	void setState(XmlGeneratorBase st)
		{
        state = st ; 
		
        setDsmSource(st.dsmBinding) ;
		}

    /** Sets the DsmContext to be used by this context, releasing the evaluator of the previous one. */
	void setDsmSource(DsmContext src)
		{
		// Rebinding happens only on an actual change. The evaluator goes back to the old
		// DsmContext before initQuery() takes one from the new one, so each evaluator is returned
		// to the source it came from.
		if (dsmSource != src)
			{
			if (dsmSource != null)	// release old DSM
				dsmSource.releaseQuery(flexQueryEvaluator) ;
				
			dsmSource = src ;
				
			/* Re-bind on current DSM */
			initQuery() ;
			}
		}
		
    /* ---------------------------- Out Interface info ------------------------- */

	/** Returns the generator state which is currently served. */ 
    public XmlGeneratorBase getState() { return state ; }
    
    /** Returns the factory corresponding to the output format. */ 
    public BaseOutputFormat getFactories() { return factories ; }
    
    /** Returns the length unit of the generator state */
    public LengthUnit getLengthUnit() { return state.lengthUnit ; }
    
    /** Returns the GeneratorEngine. */ 
    public GeneratorEngine getEngine() { return engine ; }
   
    /** Returns the FlexQuery property registry of the generator state.
     */
    public FunctionRegistry getFlexQueryRoot() { return state.context.getFunctionRegistry() ; }

  	/** Returns the output settings of the generator state.*/
    public ElementImageBuilder getSettings() {	return state.outputFiles ; }
    
	/** Returns the image result registry of the output settings.*/	
    public DestinationRegistry getRenderer() { return state.outputFiles.imageResult ; }
  
    /** Returns the DsmContext corresponding to the data source */
    public DsmContext getDsmContext() { return dsmSource ; }

    /** Returns the TypeRegistry of the current DsmContext */
    public TypeRegistry getDsmElementFactory() { return dsmSource.context ; }
 
    /** Establishes the current block of this Context. The previous block is stacked. */ 
    public void setBlock(BlockProcessor handler)
		{
		// The block present when the scope was entered is stacked. Replacing the block again in
		// the same scope stacks nothing more, so leaveScope() restores the original block.
		saveState(SAVE_BLOCK) ;
		
		currentBlock = handler ;
		}

	/** Binds the current block to this Context. */
	void bindBlock()
		{
		// This is needed when the current block was created for, or last bound to, another
		// context.
		currentBlock.session = this ;
		}
			
	/** Returns the level attribute of the current block. */
    public int getBlockLevel() { return currentBlock.getBlockKind() ; }

    /** Returns true if the current block has been flagged as dirty. */
    public boolean isBlockFlag() { return currentBlock.dirty ; }
    
    /** Returns the current iterator */
    public StockIterator getCurrentIterator() { return iterator ; }

	/** Pushes a new StockIterator on the stack. */
	public void pushIterator(StockIterator iter)
		{
		// An explicit current element would hide the iterator's element in currentElement(), so it
		// is saved and cleared. After this, the new iterator supplies the current element, and
		// leaveScope() restores both.
		if (currentElement != null)
			{ saveState(SAVE_ELEMENT) ;
			/* saving the current element */
			if (currentElement != null)
				{ currentElement.release() ; currentElement = null ; } }

		saveState(SAVE_ITERATOR) ;
		// Every push must be matched by a leaveScope() in the same scope. That call releases iter,
		// decrements iteratorDepth and restores the previous iterator.
		iterator = iter ; iteratorDepth++ ; iteratorCache = null ;
		}

	/** Pushes a new ExecutionSectionBlock linked to the existing chain. The pushed record is returned.
	 */
	ExecutionSectionBlock pushSectionBlock()
		{
		// The new block is created before the old one is stacked. It links to the current
		// sectionBlock as its parent and to the current element.
		ExecutionSectionBlock xsb = ExecutionSectionBlock.create(sectionBlock, currentElement()) ;
		
		saveState(SAVE_SECTION) ;
		sectionBlock = xsb ;
		sectionDepth++ ;
		sectionBlockCache = null ;
		return xsb ;
		}

	/** Pushes a new StockSection call linked to the existing chain.
	 */
	void pushStockSection(StockSection xss)
		{
		// A nested call inherits label and source URL from its caller and links to it through
		// poolNext, which getStockSectionCalls() follows. The outermost call takes them from the
		// state's input path and URL.
		saveState(SAVE_STOCK) ;
		if (stockSectionCall != null)
			/* Chaining !*/
			{
			xss.label = stockSectionCall.label ;
			xss.sourceUrl = stockSectionCall.sourceUrl ;
			xss.poolNext = stockSectionCall ;
			}
		else
			{
			xss.label = state.inputPath ; 
			xss.sourceUrl = state.inputUrl ;
			}
		stockSectionCall = xss ;
		stockSectionDepth++ ;
		stockSectionCache = null ;
		}

    /** Sets the current element to that given, and releases the old one. */
    void setCurrentElement(ElementNode newElem)
		{
		// The context holds one reference count on its current element. The new element is counted
		// before it is stored and the old one is released. Setting the same element again changes
		// nothing. Nothing is stacked, so callers that need a restore call enterScopeAndSave()
		// first.
		if (currentElement != newElem)
			{
			/* Release the old one*/
			if (currentElement != null) currentElement.release() ;
	        /* Associate to the new one */
			if (newElem != null) newElem.refCount++ ;
	        currentElement = newElem ;
			}
		}

	/** Replaces the current element by the given one. If 'fresh' is true, the current element is saved before the replacement and false is
		returned; otherwise the flag is returned unchanged. */
	public boolean switchElement(ElementNode newElem, boolean fresh)
		{
		// No switch is needed when newElem is already current. None is needed either when no
		// explicit element is set and newElem is the one the iterator supplies, because
		// currentElement() already returns it. The caller tracks the single save through the flag:
		// pass true the first time and the returned value afterwards.
		if ((newElem != currentElement) && ((currentElement != null) || (newElem != iterator.currentElement())))
			{
			if (fresh)
				{
				saveState(SAVE_ELEMENT) ;
				fresh = false ;
				}
			if (currentElement != null) currentElement.release() ;
			if (newElem != null) newElem.refCount++ ;
	        currentElement = newElem ;
			}
		return fresh ;
		}

	/** Replaces the current element by another one and releases the old one. If a replacement is needed, a new scope is entered, the current
		element is saved and true is returned.*/
	boolean enterElement(ElementNode newElem)
		{
		// This is the same test as in switchElement(). A scope has been entered only when true is
		// returned, so callers call leaveScope() only then, which restores the saved element and
		// releases this one.
		if ((newElem != currentElement) && ((currentElement != null) || (newElem != iterator.currentElement())))
			{
			enterScopeAndSave() ;
			if (currentElement != null) currentElement.release() ;
			if (newElem != null) newElem.refCount++ ;
	        currentElement = newElem ;
			return true ;
			}
		return false ;
		}
		
    /** Returns the current node being processed */
	public ElementNode currentElement()
		{
        // The iterator's element is the fallback when no element is set explicitly, so iterator
        // must be non-null whenever currentElement is null.
        return (currentElement != null ? currentElement : iterator.currentElement()) ;
		}

    /** Returns the current value of the current iterator */
	public PooledAttribute getIteratorValue()
		{ return (PooledAttribute)iterator.getCurrentItem() ; }

	/** Stacks the specified attribute depending on the kind of attribute  */
	private void saveState(int kind)
		{
		// Stack entries are pooled in the engine's directive cache. A new one is made only when
		// the pool is empty, and a duplicate entry goes straight back to the pool.
		StackEntry entry = (StackEntry)GeneratorEngine.directiveCache.take() ;

		if (entry == null)
			entry = new StackEntry() ;
			
		// The entry is tagged with the level it is restored at, one below the current nesting,
		// because leaveScope() decrements nesting before it searches. At nesting 2 the entry gets
		// level 1 and is restored by the leaveScope() that brings nesting back to 1. A save made
		// outside any scope gets level -1.
		entry.level = nesting - 1 ;
		// Only the first save of a kind in a scope is kept. The match goes through
		// StackEntry.equals() on level and kind, so leaving the scope restores the value the scope
		// started with. For example, setting the block A to B to C in one scope still restores A.
		entry.kind = kind ;
		/* Don't save if already stacked on the same level! */
		if (undoStack.search(entry) < 0)
			{
			switch (kind)
				{
				case SAVE_ELEMENT :	// the currentElement
					// The saved element gets its own reference count, so it stays valid while
					// other elements become current. leaveScope() hands that count back.
					ElementNode cur = currentElement ;
					entry.value = cur ;
					if (cur != null) cur.refCount++ ;
					break ;
				case SAVE_BLOCK :	// the currentBlock
					entry.value = currentBlock ;
					break ;
				case SAVE_OUTPUT :	// the output
					entry.value = output ;
					break ;
				case SAVE_ITERATOR: // the iterator
					entry.value = iterator ;
					break ;
				case SAVE_SECTION: // the sectionBlock
					entry.value = sectionBlock ;
					break ;
				case SAVE_STOCK: // the stockSectionCall
					entry.value = stockSectionCall ;
					break ;
				}					

			// Entries are pushed in nesting order. leaveScope() relies on this when it stops at
			// the first entry of another level.
			undoStack.push(entry) ;
			}
		else
			GeneratorEngine.directiveCache.release(entry) ;
		}
		
	/** Increments the nesting level specifying that a new execution scope is to be entered. */
	public void enterScope()
		{ nesting++ ; }

	/** Enters a new execution scope and saves the current element, which is restored when the scope is left.	*/
	void enterScopeAndSave()
		{ nesting++ ; saveState(SAVE_ELEMENT) ; }

	/** Exits the current execution scope. All the attributes saved at this level are restored. */
	public void leaveScope()
		{
		nesting-- ;
		// Only the entries on top of the stack that carry the level being left are restored and
		// popped. The first entry of any other level ends the loop.
		while (!undoStack.isEmpty())
			{
			StackEntry entry = (StackEntry)undoStack.peek() ;
			if (entry.level == nesting)
				{
				switch (entry.kind)
					{
					case SAVE_ELEMENT :	// the currentElement
						ElementNode cur = (ElementNode)entry.value ; 
						// If the saved element differs from the current one, the current one is
						// released and the saved one takes over; the count taken in saveState()
						// becomes the context's count. If it is the same object, the context
						// already holds a count, so the extra one from saveState() is dropped
						// directly.
						if (currentElement != cur)
							{
							if (currentElement != null) currentElement.release() ;
							currentElement = cur ;
							}
						else if (cur != null) cur.refCount-- ;
						break ;
					case SAVE_BLOCK :	// the currentBlock
						currentBlock = (BlockProcessor)entry.value ;
						break ;
					case SAVE_OUTPUT :	// the output
						output = (LineWriter)entry.value ;
						break ;
					case SAVE_ITERATOR: // the iterator
						// The inner iterator is released before the outer one is restored. This
						// pairs with the increment in pushIterator(), and the cache is dropped
						// because the chain changed.
						iterator.release() ; iterator = (StockIterator)entry.value ; 
						iteratorDepth-- ; iteratorCache = null ;
						break ;
					case SAVE_SECTION: // the sectionBlock
						// The inner section block is recycled before its parent becomes current
						// again. This pairs with pushSectionBlock().
						sectionBlock.recycle() ; sectionBlock = (ExecutionSectionBlock)entry.value ; 
						sectionDepth-- ; sectionBlockCache = null ;
						break ;
					case SAVE_STOCK: // the stockSectionCall
						// Stock section calls are only unlinked here; nothing is released or
						// recycled.
						stockSectionCall = (StockSection)entry.value ; 
						stockSectionDepth-- ; stockSectionCache = null ;
						break ;
					}
					
				/* Recycle entry after: */
				undoStack.pop() ; entry.value = null ;
				// The entry goes back to the pool with its value cleared, so the pool keeps no
				// reference to an element, block or output.
				GeneratorEngine.directiveCache.release(entry) ;
				}
			else break ;
			}
		}

	/** Acquires the FlexQuery evaluator of the current DsmContext and binds it to this context. */
	private void initQuery()
		{
		// The evaluator is attached to this object as context, parameter context and variable
		// store. Queries therefore see the current element, template parameters and variables of
		// this context.
		if (dsmSource != null)
			{
			flexQueryEvaluator = dsmSource.acquireQuery() ;
            flexQueryEvaluator.attachContext(this) ;
            flexQueryEvaluator.attachParamContext(this) ;
            flexQueryEvaluator.attachVariables(this) ;
			}
		else
			flexQueryEvaluator = null ;
		}

    /** Returns the FlexQuery evaluator bound to this context */
    public FlexQueryEvaluator getFlexQueryEvaluator() { return flexQueryEvaluator ; }

	/* ----------------------------- FlexQueryEvaluator API --------------------------------- */
	
	
    /** Evaluates the FlexQuery. If the query is null or returns null, an empty text is returned; otherwise the String 
    	representation of the result is returned.	*/
    public String evaluateAsString(FlexQuery query) throws FlexQueryException 
    	{
    	// A null query and a null result both yield Messages.EMPTY, never null.
    	Object val = (query != null ? flexQueryEvaluator.evaluate(query) : null) ;
    	return ((val != null) ? val.toString() : Messages.EMPTY) ; 
    	}	
    		
    /** Evaluates the FlexQuery as a boolean; a null query yields false. */
  	public boolean matches(FlexQuery query) throws FlexQueryException
    	{	return ((query != null) && flexQueryEvaluator.evaluateBoolean(query)) ; }
    
    /** Evaluates the FlexQuery as a boolean condition which returns true if the query is null.
     	*/
    public boolean evaluateCondition(FlexQuery query) throws FlexQueryException
    	{	return (query == null) || flexQueryEvaluator.evaluateBoolean(query) ; }
    

    /** Evaluates a FlexQuery that returns a document element and checks it against the target type.
     	@return the resulted document element, or null if none or if it does not match the type
     	@exception FlexQueryException if the evaluation of the FlexQuery fails
     	@exception DSMException if a DSM error occurred while matching the type
     */	
    public ElementNode findElement(FlexQuery query, ElementType targetType) throws FlexQueryException, DSMException
     	{
     	if (query != null)
			{
			ElementNode node = (ElementNode)flexQueryEvaluator.evaluate(query) ;
			if ((node != null) && ((targetType == null) || (node.matchesType(targetType)))) return node ;
			}
			
		return null ;
     	}

	/** Evaluates a FlexQuery that returns a document element (if query is null null is returned). */
    public ElementNode evaluateElement(FlexQuery query) throws FlexQueryException 
    	{	return (query != null ? (ElementNode)flexQueryEvaluator.evaluate(query) : null) ; }
    
    /** Evaluates the FlexQuery. If the query is null then null is returned. */
    public Object evaluateObject(FlexQuery query) throws FlexQueryException 
    	{ return (query != null ? flexQueryEvaluator.evaluate(query) : null) ; }

    /** Evaluates the FlexQuery within the local context of the element specified. If the query is null then null is returned. */
    public Object evaluateWithin(FlexQuery query, ElementNode element) throws FlexQueryException 
    	{ 
    	// The scope is left only when enterElement() entered one. Otherwise the element was
    	// already current and the query runs directly.
    	if (query != null)
    		if (enterElement(element))
    			{
    			Object obj = flexQueryEvaluator.evaluate(query) ;
    			leaveScope() ; // auto-release
    			return obj ;
    			}
			else return flexQueryEvaluator.evaluate(query) ;
    	else return null ;
    	}

	/** Evaluates an enabling condition.
   		@exception GeneratorException a FlexQuery exception occurred during evaluation
	 */
	boolean checkEnabled(FlexQuery query, TemplateLocation templateOwner) throws GeneratorException
		{
		// The query goes to the evaluator as given; unlike evaluateCondition(), there is no null
		// shortcut. A failure is rewrapped with the owning template component for the message.
		try { return flexQueryEvaluator.evaluateBoolean(query) ; }
		catch (FlexQueryException ex) { throw FlexQueryUtils.wrapException(ex, templateOwner, "at Enabling Condition") ; }
		}

	/** Collects the values of the nodes identified by the given location paths, computed with respect to the given context element.
		The collected values are returned as an array.
		@exception GeneratorException if a FlexQuery evaluation problem occurred
		@exception DSMException if an error occurred while accessing the data model
	 */
	public Object[] collectValues(ElementNode contextElement, LocationPath[] paths) throws GeneratorException, DSMException
		{
		// One mask is shared by all paths. A node, or a node-and-attribute pair, reached by
		// several paths contributes its values once, in the order first reached.
		Vector list = new Vector() ;
		HashMap mask = GeneratorEngine.takeMapFromPool() ;
		
		for (int k = 0 ; k < paths.length ; k++)
			 {
			LocationPath path = paths[k] ;
			if (path.isRooted())
				{
				// Rooted paths start at the DSM root whatever contextElement is. The root
				// reference obtained here is released once the path is done.
				ElementNode root = dsmSource.getRoot() ;
				if (path.isSelf())
					addValues(root, list, mask) ;
				else
					{
					if (enterElement(root))
						{
						collectSteps(path.getSteps(), 0, list, mask) ;
						leaveScope() ;
						}
					else
						collectSteps(path.getSteps(), 0, list, mask) ;
					}		
				root.release() ;
				}
			else
				{
				if (enterElement(contextElement))
					{
					collectSteps(path.getSteps(), 0, list, mask) ;
					leaveScope() ;
					}
				else
					collectSteps(path.getSteps(), 0, list, mask) ;
				}		
			}
			
		GeneratorEngine.returnMapToPool(mask) ;
		
		return list.toArray() ;
		}

	/** Collects the values identified by the given location paths from the current element. 
	 */
	public Object[] collectValuesFromParams(LocationPath[] paths) throws GeneratorException, DSMException
		{ return collectValues(currentElement(), paths) ; }
		
	/** Collects the values corresponding to the location steps starting at the given offset. The current element is used as starting point
		and is preserved between calls. */
	private void collectSteps(AxisType[] steps, int offset, Vector list, HashMap mask) throws GeneratorException, DSMException
		{
		// offset indexes the next step. Each recursion consumes one step with the matched node as
		// current element, and the last step adds values instead of recursing.
		if (offset >= steps.length) return ;
		try {
			ElementNode source = currentElement() ;

			AxisType step = steps[offset++] ;
			FlexQuery predicate = step.getFilterQuery() ;

			// A label step reads an attribute of the source element and does not recurse, so steps
			// after it are not processed.
			if (step instanceof PathLabel)
				{
				/* Simple Attributes */
				String label = ((PathLabel)step).getLabel() ;
				if (predicate != null)
					{
					/* by applying the predicate */
					PooledAttribute node = source.findAttribute(label) ;
					// The predicate runs with the attribute value pushed as the current iterator
					// value. enterScope() makes the leaveScope() below pop that iterator and
					// restore the element saved by pushIterator().
					enterScope() ;
					pushIterator(AttributeValue.obtainWith(getCurrentIterator(), node)) ;
					
					boolean verify = flexQueryEvaluator.evaluateBoolean(predicate) ;

					leaveScope() ;
						
					if (verify)
						{
						// The shared key is reset by every set() call. Lookups use the shared
						// instance, and only a key that is stored is cloned.
						AttributeKey key = AttributeKey.SHARED.set(source, label) ; // the pair <source, attribute>
						if (!mask.containsKey(key))
							{
							mask.put(key.clone(), null) ;
							Object[] values = node.getValues(this) ;
							for (int k = 0 ; k < values.length ; k++)
								{
								Object value ;
									
								if ((value = values[k]) != null)
									list.add(value) ;
								}
							}
						}
					/* Releasing node */
					node.recycle() ;
					}
				else
					{
					/* without predicate */
					AttributeKey key = AttributeKey.SHARED.set(source, label) ; // the pair <source, attribute>
					if (!mask.containsKey(key))
						{
						mask.put(key.clone(), null) ;

						Object[] values = source.getAttributeValues(this, label) ;

						for (int k = 0 ; k < values.length ; k++)
							{
							Object value ;
								
							if ((value = values[k]) != null)
								list.add(value) ;
							}
						}
					}
				}
			else
				{
				/* Rules : standard nodes */
				ElementType[] targetTypes = ((LocationRule)step).getNodeTests() ;
				// Flag bit 1 tests the source itself. Bits 2 and 4 select the descendants when 2
				// is set and the children otherwise. Both can combine with bit 1; for example, 3
				// covers the source and its descendants. Exactly 8 resolves references. Any other
				// value, including 0, evaluates a formula axis.
				int flags = step.getFlags() ;
				
				if ((flags & 7) != 0)
					{		
					if ((flags & 1) != 0) // self
						{
						boolean valid = source.matchesAny(targetTypes) ;
						
						if (valid && (predicate != null))
							valid = flexQueryEvaluator.evaluateBoolean(predicate) ;
						
						if (valid)	// element included in evaluation
							{	
							if (offset >= steps.length) // no more steps !
								addValues(source, list, mask) ;
							else // iterating recursively
								collectSteps(steps, offset, list, mask) ;
							}
						}
					if ((flags & 6) != 0) // children or descendant
						{
						// The source is saved so that leaveScope() restores it after the loop has
						// made each node current in turn.
						enterScopeAndSave() ;
						
						NodeSequence nodes = (((flags & 2) != 0)	// descendants
													 ? source.chain(targetTypes) 
													 : source.selectNodes(targetTypes)) ;

						if (offset >= steps.length) // no more steps !
							if (predicate != null) // take the current context evaluation into account
                                while (nodes.hasMore())
                                    {
                                    ElementNode node = nodes.nextNode() ;
                                    // The node becomes current before the predicate runs, so the
                                    // predicate is evaluated against it.
                                    setCurrentElement(node) ;
                                    if (flexQueryEvaluator.evaluateBoolean(predicate))
                                        addValues(node, list, mask) ;
                                    node.release() ;
                                    }
	                        else
                                while (nodes.hasMore())
                                    {
                                    ElementNode node = nodes.nextNode() ;
                                    addValues(node, list, mask) ;
                                    node.release() ;
                                    }
						else
							if (predicate != null) // take the current context evaluation into account
                                while (nodes.hasMore())
                                    {
                                    ElementNode node = nodes.nextNode() ;
                                    setCurrentElement(node) ;
                                    if (flexQueryEvaluator.evaluateBoolean(predicate))
                                    	collectSteps(steps, offset, list, mask) ;
                                    node.release() ;
                                    }
	                        else
                                while (nodes.hasMore())
                                    {
                                    ElementNode node = nodes.nextNode() ;
                                    setCurrentElement(node) ;
                                    collectSteps(steps, offset, list, mask) ;
                                    node.release() ;
                                    }
                        // The sequence is reset after every loop variant, before the scope is
                        // left.
                        nodes.reset() ;
						leaveScope() ;
						}
					}
				else if (flags == 8) // reference
					{
					enterScopeAndSave() ;

					// Each non-null reference value is looked up in the DSM among targetTypes.
					// Values that resolve to no element are skipped.
					Object[] values = ((LocationRule)step).getFormula().getValues(source, this) ;
					
					int vCount = values.length ;
					
					if (offset >= steps.length) // no more steps !
						if (predicate != null)
                            for (int n = 0 ; n < vCount ; n++)
                                {
                                Object value  ;
                                	
                                if ((value = values[n]) != null)
                                    {
                                    ElementNode node = dsmSource.findElement(value, targetTypes) ;
                                    if (node != null)
                                        {
                                        setCurrentElement(node) ;
                                        if (flexQueryEvaluator.evaluateBoolean(predicate))
	                                        addValues(node, list, mask) ;
                                        node.release() ;
                                        }
                                    }
                                }
	                    else
                            for (int n = 0 ; n < vCount ; n++)
                                {
                                Object value  ;
                                	
                                if ((value = values[n]) != null)
                                    {
                                    ElementNode node = dsmSource.findElement(value, targetTypes) ;

                                    if (node != null)
                                        {
                                        addValues(node, list, mask) ;
                                        node.release() ;
                                        }
                                    }
                                }
					else
						if (predicate != null)
                            for (int n = 0 ; n < vCount ; n++)
                                {
                                Object value  ;
                                	
                                if ((value = values[n]) != null)
                                    {
                                    ElementNode node = dsmSource.findElement(value, targetTypes) ;
                                    if (node != null)
                                        {
                                        setCurrentElement(node) ;
                                        if (flexQueryEvaluator.evaluateBoolean(predicate))
                                        	collectSteps(steps, offset, list, mask) ;
                                        node.release() ;
                                        }
                                    }
                                }
	                    else
                            for (int n = 0 ; n < vCount ; n++)
                                {
                                Object value  ;
                                	
                                if ((value = values[n]) != null)
                                    {
                                    ElementNode node = dsmSource.findElement(value, targetTypes) ;

                                    if (node != null)
                                        {
                                        setCurrentElement(node) ;
                                       	collectSteps(steps, offset, list, mask) ;
                                        node.release() ;
                                        }
                                    }
                                }
					
					leaveScope() ;					
					}
				else
					{		
					enterScopeAndSave() ;

					Enumeration values = null ;
						
					try { // formula axis
						// The axis query must yield an Enumeration or null; null yields nothing.
						// Items other than ElementNode and DSMElement are ignored.
						values = (Enumeration)evaluateObject(((LocationRule)step).getAxisQuery()) ;
						}
					catch (FlexQueryException ex) { throw new GeneratorException(ex, FORMULA_AXIS_CONTEXT) ; }
					
					if (values != null) // valid node results
						{
						if (offset >= steps.length) // no more steps !
							if (predicate != null) // take the current context evaluation into account
                                while (values.hasMoreElements())
                                    {
                                    Object value  = values.nextElement() ;
                                    
                                    if (value instanceof ElementNode)
                                        {
                                        ElementNode node = ((ElementNode)value) ;
                                        if (node.matchesAny(targetTypes))
                                            {
                                            setCurrentElement(node) ;
                                            if (flexQueryEvaluator.evaluateBoolean(predicate))
                                                addValues(node, list, mask) ;
                                            }
                                        }
                                    else if (value instanceof DSMElement)
                                        {
                                        // A DSMElement is wrapped in a node relative to source,
                                        // which is released after use. ElementNode items are used
                                        // as they come.
                                        ElementNode node = ElementNode.create(dsmSource, (DSMElement)value, source) ;

                                        if (node.matchesAny(targetTypes))
                                            {
                                            setCurrentElement(node) ;
                                            if (flexQueryEvaluator.evaluateBoolean(predicate))
                                                addValues(node, list, mask) ;
                                            }
                                            
                                        node.release() ;
                                        }
                                    }
                            else
                                while (values.hasMoreElements())
                                    {
                                    Object value  = values.nextElement() ;
                                    
                                    if (value instanceof ElementNode)
                                        {
                                        ElementNode node = ((ElementNode)value) ;
                                        
                                        if (node.matchesAny(targetTypes))
                                            addValues(node, list, mask) ;
                                        }
                                    else if (value instanceof DSMElement)
                                        {
                                        ElementNode node = ElementNode.create(dsmSource, (DSMElement)value, source) ;
                                        
                                        if (node.matchesAny(targetTypes))
                                            addValues(node, list, mask) ;
                                            
                                        node.release() ;
                                        }
                                    }
                        else
                            if (predicate != null) // take the current context evaluation into account
                                while (values.hasMoreElements())
                                    {
                                    Object value  = values.nextElement() ;
                                    
                                    if (value instanceof ElementNode)
                                        {
                                        ElementNode node = ((ElementNode)value) ;
                                        
                                        if (node.matchesAny(targetTypes))
                                            {
                                            setCurrentElement(node) ;
                                            if (flexQueryEvaluator.evaluateBoolean(predicate))
                                                collectSteps(steps, offset, list, mask) ;
                                            }
                                        }
                                    else if (value instanceof DSMElement)
                                        {
                                        ElementNode node = ElementNode.create(dsmSource, (DSMElement)value, source) ;
                                        
                                        if (node.matchesAny(targetTypes))
                                            {
                                            setCurrentElement(node) ;
                                            if (flexQueryEvaluator.evaluateBoolean(predicate))
                                                collectSteps(steps, offset, list, mask) ;
                                            }
                                            
                                        node.release() ;
                                        }
                                    }
                            else
                                while (values.hasMoreElements())
                                    {
                                    Object value  = values.nextElement() ;
                                    
                                    if (value instanceof ElementNode)
                                        {
                                        ElementNode node = ((ElementNode)value) ;
                                        
                                        if (node.matchesAny(targetTypes))
                                            {
                                            setCurrentElement(node) ;
                                            collectSteps(steps, offset, list, mask) ;
                                            }
                                        }
                                    else if (value instanceof DSMElement)
                                        {
                                        ElementNode node = ElementNode.create(dsmSource, (DSMElement)value, source) ;
                                        
                                        if (node.matchesAny(targetTypes))
                                            {
                                            setCurrentElement(node) ;
                                            collectSteps(steps, offset, list, mask) ;
                                            }
                                            
                                        node.release() ;
                                        }
                                    }
						}									
					leaveScope() ;					
					}
				}
			}
	    catch (FlexQueryException ex) { throw new GeneratorException(ex, LOCATION_STEP_CONTEXT) ; }
		return ;					
		}

	/** Adds the values of the node to the values list, unless the node has already been processed. 
		@exception DSMException */
	private void addValues(ElementNode nodeElem, Vector list, HashMap mask) throws GeneratorException, DSMException
		{
		// The mask is keyed on the node, so a node reached twice contributes its values once. Null
		// values are never added, whether single or part of a multi-valued node.
		if (!mask.containsKey(nodeElem))
			{
			mask.put(nodeElem, null) ;
			
            if (nodeElem.isMultiValued())
                {
                Object[] values = nodeElem.getValues(this) ;
                
                for (int n = 0 ; n < values.length ; n++)
                    {
                    Object value ;
                        
                    if ((value = values[n]) != null)
                        list.add(value) ;
                    }                    
                }
            else
                {
                Object value ;
                if ((value = nodeElem.getValue(this)) != null)
                    list.add(value) ;
                }                    
			}
		}
		
	/* ------------------------ public FlexQuery evaluation interface ---------------------- */
	
	/** Performs the resolution of a combination of location rules which result in a collection of element nodes. Nodes already collected are not returned again. 
   		@param elementFilter only element nodes which are compatible with this type are returned
   		@return the requested list of element nodes */
	ElementList filterElements(Object[] args, ElementType elementFilter, FlexQuery filterQuery) throws GeneratorException, DSMException
		{
		int n, net ;

		/* Extract the active rules and, among them, the absolute ones */
		int count = args.length ;
		// Both arrays are sized for all arguments, and top and tree count the filled slots. Null
		// and inactive rules are dropped. Absolute rules appear in both arrays.
		IteratorLocationRule[] net_rules = new IteratorLocationRule[count] ;	// regular rules
		IteratorLocationRule[] tree_rules = new IteratorLocationRule[count] ;	// rooted rules
		int top = 0, tree = 0  ;
		for (n = 0 ; n < count ; n++)
			{
			// Every argument must be a IteratorLocationRule or null; anything else fails the cast.
			IteratorLocationRule rule = (IteratorLocationRule)args[n] ;
			if ((rule != null) && !rule.isDisabled())
				{
				net_rules[top++] = rule ;
				if (rule.isRecursive()) // goes from root
					tree_rules[tree++] = rule ;
				}
			}

		ElementList found = new ElementList() ;

		// The mask is shared by every rule and by the recursion below. Each node is therefore
		// collected at most once per call, which bounds the recursion.
		HashMap mask = GeneratorEngine.takeMapFromPool() ;
		
		ElementList nodes = new ElementList() ;	// temporary list to catch actual result

		ElementNode crtElem = currentElement() ;
		
		/* Execute initial rules */
		for (n = 0 ; n < top ; n++)
			{
			// A rule applies only when the starting element matches its node tests and its filter
			// holds. A null filter holds.
			IteratorLocationRule rule = net_rules[n] ;
			/* Check condition */
			try { if (!crtElem.matchesAny(rule.getNodeTests()) || !evaluateCondition(rule.getFilter())) continue ; }
			catch (FlexQueryException ex) { throw new GeneratorException(ex, RULE_MATCH_CONTEXT) ; }
			
			nodes.clear() ;
	
			/* Execute main location path */
			collectElementSteps(rule.getPath().getSteps(), 0, nodes, mask) ;
	
			// Each collected node becomes current in turn within one scope. leaveScope() restores
			// the starting element.
			if ((net = nodes.size()) > 0)
				{
				enterScopeAndSave() ;
				Object[] els = nodes.getArray() ;
				for (int i = 0 ; i < net ; i++)
					{
					ElementNode node = (ElementNode)els[i] ;
					
					setCurrentElement(node) ;	// the new one
					boolean allow = false ;
					// A null elementFilter or filterQuery accepts every node. An accepted node
					// keeps its reference in found.
					if ((elementFilter == null) || node.matchesType(elementFilter))
						{
                        try {
							if ((filterQuery == null) || flexQueryEvaluator.evaluateBoolean(filterQuery))
                                {
                                found.add(node) ;
                                allow = true ;
                                }
                         	}
						catch (FlexQueryException ex) { throw new GeneratorException(ex, "at Filter Expression") ; }
                        }
                            
                    /* Execute all the absolute rules with context node == node */
					if ((tree > 0) && !node.equals(crtElem))
						filterElementsRecursive(tree_rules, tree, elementFilter, filterQuery, found, mask) ;
					// A node not accepted is released only after the absolute rules have run from
					// it. Those rules are skipped for the starting element itself, because the
					// outer loop already ran them from there.
					if (!allow) node.release() ;
					}
				leaveScope() ;
				}
			}
			
		GeneratorEngine.returnMapToPool(mask) ;

        return found ;
		}

	/** Implements the recursive application of location rules which result in a collection of element nodes. */
	private void filterElementsRecursive(IteratorLocationRule[] rules, int count, ElementType elementFilter, FlexQuery filterQuery, ElementList found, HashMap mask) throws GeneratorException, DSMException
		{
		// A fresh list is needed per call, since the recursive call below clears its own list.
		// Recursion ends because the shared mask lets collectElementSteps() return each node at
		// most once per filterElements() call.
		ElementList nodes = new ElementList() ;	// temporary list to catch actual result
		
		ElementNode crtElem = currentElement() ;		
		
		/* Execute follow-rules */
		int i, n, net ;
		for (n = 0 ; n < count ; n++)
			{
			IteratorLocationRule rule = rules[n] ;
			/* Check condition */
			try { if (!crtElem.matchesAny(rule.getNodeTests()) || !evaluateCondition(rule.getFilter())) continue ; }
			catch (FlexQueryException ex) { throw new GeneratorException(ex, RULE_MATCH_CONTEXT) ; }
			
			nodes.clear() ;
	
			collectElementSteps(rule.getPath().getSteps(), 0, nodes, mask) ;
	
			if ((net = nodes.size()) > 0)
				{
				enterScopeAndSave() ;
				Object[] mnets = nodes.getArray() ;
				for (i = 0 ; i < net ; i++)
					{
					ElementNode node = (ElementNode)mnets[i] ;

					setCurrentElement(node) ;	// the new one
					boolean allow = false ;
					if ((elementFilter == null) || node.matchesType(elementFilter))
						{
						try {
							if ((filterQuery == null) || flexQueryEvaluator.evaluateBoolean(filterQuery))
                                {
                                found.add(node) ;
                                allow = true ;
                                }
							}
						catch (FlexQueryException ex) { throw new GeneratorException(ex, "at Filter Expression") ; }
                        }

					/* Execute all the rules with context node == node */
					filterElementsRecursive(rules, count, elementFilter, filterQuery, found, mask) ;
					if (!allow) node.release() ;
					}
				leaveScope() ;
				}
			}
		}

	/** Performs the resolution of a combination of location paths from the given source element and returns the list of selected element nodes.
    @param sourceElement the context element at which the resolution is performed
    @param paths the location paths to be resolved
    @return the list of selected nodes */
	public ElementList selectElements(ElementNode sourceElement, LocationPath[] paths) throws GeneratorException, DSMException
		{
	    // The returned list owns one reference per element. Callers release them, as
	    // countElements() does.
	    ElementList list = new ElementList() ;

		HashMap mask = GeneratorEngine.takeMapFromPool() ;
		
		for (int k = 0 ; k < paths.length ; k++)
			 {
			LocationPath path = paths[k] ;
			if (path.isRooted())
				{
				ElementNode root = dsmSource.getRoot() ;
				if (path.isSelf())
					{
					// The root joins the list unless the mask already has it. The continue then
					// skips root.release() below, so the reference passes to the list.
					if (!mask.containsKey(root))
						{
						mask.put(root, null) ;
						list.addElement(root) ;
						continue ;
						}
					}
				else
					{
					if (enterElement(root))
						{
						collectElementSteps(path.getSteps(), 0, list, mask) ;
						leaveScope() ;
						}
					else
						collectElementSteps(path.getSteps(), 0, list, mask) ;
					}		
				// This is reached only when the root was not listed, so the reference from
				// getRoot() is released.
				root.release() ;
				}
			else
				{
				if (enterElement(sourceElement))
					{
					collectElementSteps(path.getSteps(), 0, list, mask) ;
					leaveScope() ;
					}
				else
					collectElementSteps(path.getSteps(), 0, list, mask) ;
				}		
			}
			
        GeneratorEngine.returnMapToPool(mask) ;
		return list ;
		}
		
	/** Selects the first element specified by the given location paths. See selectElements() method for details. */
	public ElementNode selectFirstElement(ElementNode sourceElement, LocationPath[] paths) throws GeneratorException, DSMException
		{
		ElementNode elem = null ;
		for (int k = 0 ; k < paths.length ; k++)
			 {
			LocationPath path = paths[k] ;
			if (path.isRooted())
				{
				ElementNode root = dsmSource.getRoot() ;
				
				// The root is returned unreleased, and the caller owns that reference.
				if (path.isSelf())
					return root ;
				
				if (enterElement(root))
					{
					elem = firstOfSteps(path.getSteps(), 0) ;
					leaveScope() ;
					}
				else
					elem = firstOfSteps(path.getSteps(), 0) ;
					
				root.release() ;

				// Paths are tried in order, and the first path that yields an element wins.
				if (elem != null) break ;
				}
			else			
				{
				if (enterElement(sourceElement))
					{
					elem = firstOfSteps(path.getSteps(), 0) ;
					leaveScope() ;
				
					if (elem != null) break ;
					}
				else
					{
					elem = firstOfSteps(path.getSteps(), 0) ;
					if (elem != null) break ;
					}
				}		
			}
		
		return elem ;
		}

	/** Collects the element nodes selected by the location steps starting at the given offset, from the current element. Nodes already
		collected are skipped. */
	private void collectElementSteps(AxisType[] steps, int offset, ElementList list, HashMap mask) throws GeneratorException, DSMException
		{
		if (offset >= steps.length) return ;

		AxisType step = steps[offset++] ;
		// Label steps select attribute values, not elements, so they end the selection with
		// nothing added.
		if (!(step instanceof LocationRule)) return ;

		ElementNode source = currentElement() ;
		ElementType[] targetTypes = ((LocationRule)step).getNodeTests() ;
		FlexQuery predicate = step.getFilterQuery() ;

		try {
			int flags = step.getFlags() ;

			if ((flags & 7) != 0)
				{
				if ((flags & 1) != 0 && source.matchesAny(targetTypes) && ((predicate == null) || flexQueryEvaluator.evaluateBoolean(predicate))) // self
					{
					if (offset >= steps.length) // no more steps !
						{
						if (!mask.containsKey(source))
							{
							mask.put(source, null) ;
							list.addElement(source) ;
							// The list takes its own count on source, because the context keeps
							// the count it holds for source as current element.
							source.refCount++ ;
							}
						}
					else
						collectElementSteps(steps, offset, list, mask) ;
					}
				if ((flags & 6) != 0) // children or descendant
					{
					enterScopeAndSave() ;

					NodeSequence nodes = (((flags & 2) != 0)	// descendants
												 ? source.chain(targetTypes) 
												 : source.selectNodes(targetTypes)) ;

					if (offset >= steps.length) // no more steps !
						if (predicate != null)
							while (nodes.hasMore())
								{
								ElementNode node = nodes.nextNode() ;
								// A listed node keeps the reference it came with, and the continue
								// skips the release below. Repeated nodes and nodes the predicate
								// rejects are released.
								if (!mask.containsKey(node))
									{
									setCurrentElement(node) ;
									if (flexQueryEvaluator.evaluateBoolean(predicate))
										{
										mask.put(node, null) ;
										list.addElement(node) ;
										continue ;
										}
									}
								node.release() ;
								}
						else
							while (nodes.hasMore())
								{
								ElementNode node = nodes.nextNode() ;
								if (!mask.containsKey(node))
									{
									mask.put(node, null) ;
									list.addElement(node) ;
									continue ;
									}
								node.release() ;
								}
					else
						if (predicate != null)
							while (nodes.hasMore())
								{
								ElementNode node = nodes.nextNode() ;
								setCurrentElement(node) ;
								if (flexQueryEvaluator.evaluateBoolean(predicate))
									collectElementSteps(steps, offset, list, mask) ;
								node.release() ;
								}
						else
							while (nodes.hasMore())
								{
								ElementNode node = nodes.nextNode() ;
								setCurrentElement(node) ;
								collectElementSteps(steps, offset, list, mask) ;
								node.release() ;
								}
					nodes.reset() ;
					leaveScope() ;
					}
				}
			else if (flags == 8) // reference
				{
				enterScopeAndSave() ;

				Object[] values = ((LocationRule)step).getFormula().getValues(source, this) ;

				int vCount = values.length ;

				if (offset >= steps.length) // no more steps !
					if (predicate != null)
						for (int n = 0 ; n < vCount ; n++)
							{
							Object value ;

							if ((value = values[n]) != null)
								{
								// References resolve relative to source here. collectSteps() uses
								// findElement() without a source instead.
								ElementNode node = dsmSource.findElementIn(value, targetTypes, source) ;
								if (node != null)
									{
									if (!mask.containsKey(node))
										{
										setCurrentElement(node) ;
										if (flexQueryEvaluator.evaluateBoolean(predicate))
											{
											mask.put(node, null) ;
											list.addElement(node) ;
											continue ;
											}
										}
									node.release() ;
									}
								}
							}
					else
						for (int n = 0 ; n < vCount ; n++)
							{
							Object value ;

							if ((value = values[n]) != null)
								{
								ElementNode node = dsmSource.findElementIn(value, targetTypes, source) ;
								if (node != null)
									{
									if (!mask.containsKey(node))
										{
										mask.put(node, null) ;
										list.addElement(node) ;
										}
									else node.release() ;
									}
								}
							}
				else
					if (predicate != null)
						for (int n = 0 ; n < vCount ; n++)
							{
							Object value ;

							if ((value = values[n]) != null)
								{
								ElementNode node = dsmSource.findElementIn(value, targetTypes, source) ;
								if (node != null)
									{
									setCurrentElement(node) ;
									if (flexQueryEvaluator.evaluateBoolean(predicate))
										collectElementSteps(steps, offset, list, mask) ;
									node.release() ;
									}
								}
							}
					else
						for (int n = 0 ; n < vCount ; n++)
							{
							Object value ;

							if ((value = values[n]) != null)
								{
								ElementNode node = dsmSource.findElementIn(value, targetTypes, source) ;
								if (node != null)
									{
									setCurrentElement(node) ;
									collectElementSteps(steps, offset, list, mask) ;
									node.release() ;
									}
								}
							}

				leaveScope() ;
				}
			else
				{
				enterScopeAndSave() ;

				Enumeration values ;

				try { // formula axis
					values = (Enumeration)evaluateObject(((LocationRule)step).getAxisQuery()) ;
					}
				catch (FlexQueryException ex) { throw new GeneratorException(ex, FORMULA_AXIS_CONTEXT) ; }

				if (values != null) // valid node results
					{
					if (offset >= steps.length) // no more steps !
						if (predicate != null)
							while (values.hasMoreElements())
								{
								Object value = values.nextElement() ;

								if (value instanceof ElementNode)
									{
									ElementNode node = ((ElementNode)value) ;
									if (!mask.containsKey(node) && node.matchesAny(targetTypes))
										{
										setCurrentElement(node) ;
										if (flexQueryEvaluator.evaluateBoolean(predicate))
											{
											mask.put(node, null) ;
											// The listed node is the result of bindTo(source), not
											// the enumerated node itself.
											list.addElement(node.copy(source)) ;
											}
										}
									}
								else if (value instanceof DSMElement)
									{
									ElementNode node = ElementNode.create(dsmSource, (DSMElement)value, source) ;
									if (!mask.containsKey(node) && node.matchesAny(targetTypes))
										{
										setCurrentElement(node) ;
										if (flexQueryEvaluator.evaluateBoolean(predicate))
											{
											mask.put(node, null) ;
											list.addElement(node) ;
											continue ;
											}
										}
									node.release() ;
									}
								}
						else
							while (values.hasMoreElements())
								{
								Object value = values.nextElement() ;

								if (value instanceof ElementNode)
									{
									ElementNode node = ((ElementNode)value) ;
									if (!mask.containsKey(node) && node.matchesAny(targetTypes))
										{
										mask.put(node, null) ;
										list.addElement(node.copy(source)) ;
										}
									}
								else if (value instanceof DSMElement)
									{
									ElementNode node = ElementNode.create(dsmSource, (DSMElement)value, source) ;
									if (!mask.containsKey(node) && node.matchesAny(targetTypes))
										{
										mask.put(node, null) ;
										list.addElement(node) ;
										continue ;
										}
									node.release() ;
									}
								}
					else
						if (predicate != null)
							while (values.hasMoreElements())
								{
								Object value = values.nextElement() ;

								if (value instanceof ElementNode)
									{
									ElementNode node = ((ElementNode)value) ;
									if (node.matchesAny(targetTypes))
										{
										setCurrentElement(node) ;
										if (flexQueryEvaluator.evaluateBoolean(predicate))
											{
											// The remaining steps start from the bound node, which
											// is released once they are done.
											ElementNode bound = node.copy(source) ;
											setCurrentElement(bound) ;
											collectElementSteps(steps, offset, list, mask) ;
											bound.release() ;
											}
										}
									}
								else if (value instanceof DSMElement)
									{
									ElementNode node = ElementNode.create(dsmSource, (DSMElement)value, source) ;
									if (node.matchesAny(targetTypes))
										{
										setCurrentElement(node) ;
										if (flexQueryEvaluator.evaluateBoolean(predicate))
											collectElementSteps(steps, offset, list, mask) ;
										}
									node.release() ;
									}
								}
						else
							while (values.hasMoreElements())
								{
								Object value = values.nextElement() ;

								if (value instanceof ElementNode)
									{
									ElementNode node = ((ElementNode)value) ;
									if (node.matchesAny(targetTypes))
										{
										ElementNode bound = node.copy(source) ;
										setCurrentElement(bound) ;
										collectElementSteps(steps, offset, list, mask) ;
										bound.release() ;
										}
									}
								else if (value instanceof DSMElement)
									{
									ElementNode node = ElementNode.create(dsmSource, (DSMElement)value, source) ;
									if (node.matchesAny(targetTypes))
										{
										setCurrentElement(node) ;
										collectElementSteps(steps, offset, list, mask) ;
										}
									node.release() ;
									}
								}
					}
				leaveScope() ;
				}
			return ;
			}
	    catch (FlexQueryException ex) { throw new GeneratorException(ex, LOCATION_STEP_CONTEXT) ; }
		}

	/** Returns the first element node selected by the location steps starting at the given offset, from the current element, or null if none. */
	private ElementNode firstOfSteps(AxisType[] steps, int offset) throws GeneratorException, DSMException
		{
		if (offset >= steps.length) return null ;

		AxisType step = steps[offset++] ;
		if (!(step instanceof LocationRule)) return null ;

		ElementNode found = null ;
		ElementNode source = currentElement() ;
		ElementType[] targetTypes = ((LocationRule)step).getNodeTests() ;
		FlexQuery predicate = step.getFilterQuery() ;

		try {
			int flags = step.getFlags() ;

			if ((flags & 7) != 0)
				{
				if ((flags & 1) != 0 && source.matchesAny(targetTypes) && ((predicate == null) || flexQueryEvaluator.evaluateBoolean(predicate))) // self
					{
					// When self matches at the last step, source itself is the result. Otherwise
					// the remaining steps run from it, and their first result wins.
					if (offset >= steps.length) { source.refCount++ ; return source ; }
					if ((found = firstOfSteps(steps, offset)) != null) return found ;
					}
				if ((flags & 6) != 0) // children or descendant
					{
					enterScopeAndSave() ;

					NodeSequence nodes = (((flags & 2) != 0)	// descendants
												 ? source.chain(targetTypes) 
												 : source.selectNodes(targetTypes)) ;

					// With steps left, each node is tried until the remaining steps yield a
					// result. With none left, the first node that passes the predicate is the
					// result and keeps the reference it came with.
					if (offset < steps.length)
						if (predicate != null)
							while (nodes.hasMore())
								{
								ElementNode node = nodes.nextNode() ;
								setCurrentElement(node) ;
								if (flexQueryEvaluator.evaluateBoolean(predicate) && (found = firstOfSteps(steps, offset)) != null)
									{
									node.release() ;
									break ;
									}
								node.release() ;
								}
						else
							while (nodes.hasMore())
								{
								ElementNode node = nodes.nextNode() ;
								setCurrentElement(node) ;
								if ((found = firstOfSteps(steps, offset)) != null)
									{
									node.release() ;
									break ;
									}
								node.release() ;
								}
					else if (predicate != null)
						while (nodes.hasMore())
							{
							ElementNode node = nodes.nextNode() ;
							setCurrentElement(node) ;
							if (flexQueryEvaluator.evaluateBoolean(predicate))
								{
								found = node ;
								break ;
								}
							node.release() ;
							}
					else if (nodes.hasMore())
						found = nodes.nextNode() ;

					nodes.reset() ;
					leaveScope() ;
					}
				}
			else if (flags == 8) // reference
				{
				enterScopeAndSave() ;

				Object[] values = ((LocationRule)step).getFormula().getValues(source, this) ;

				int vCount = values.length ;

				if (offset >= steps.length) // no more steps !
					if (predicate != null)
						for (int n = 0 ; n < vCount ; n++)
							{
							Object value ;

							if ((value = values[n]) != null)
								{
								ElementNode node = dsmSource.findElementIn(value, targetTypes, source) ;
								if (node != null)
									{
									setCurrentElement(node) ;
									if (flexQueryEvaluator.evaluateBoolean(predicate))
										{
										found = node ;
										break ;
										}
									node.release() ;
									}
								}
							}
					else
						for (int n = 0 ; n < vCount ; n++)
							{
							Object value ;

							if ((value = values[n]) != null)
								{
								ElementNode node = dsmSource.findElementIn(value, targetTypes, source) ;
								if (node != null)
									{
									found = node ;
									break ;
									}
								}
							}
				else
					if (predicate != null)
						for (int n = 0 ; n < vCount ; n++)
							{
							Object value ;

							if ((value = values[n]) != null)
								{
								ElementNode node = dsmSource.findElementIn(value, targetTypes, source) ;
								if (node != null)
									{
									setCurrentElement(node) ;
									if (flexQueryEvaluator.evaluateBoolean(predicate) && (found = firstOfSteps(steps, offset)) != null)
										{
										node.release() ;
										break ;
										}
									node.release() ;
									}
								}
							}
					else
						for (int n = 0 ; n < vCount ; n++)
							{
							Object value ;

							if ((value = values[n]) != null)
								{
								ElementNode node = dsmSource.findElementIn(value, targetTypes, source) ;
								if (node != null)
									{
									setCurrentElement(node) ;
									if ((found = firstOfSteps(steps, offset)) != null)
										{
										node.release() ;
										break ;
										}
									node.release() ;
									}
								}
							}

				leaveScope() ;
				}
			else
				{
				enterScopeAndSave() ;

				Enumeration values ;

				try { // formula axis
					values = (Enumeration)evaluateObject(((LocationRule)step).getAxisQuery()) ;
					}
				catch (FlexQueryException ex) { throw new GeneratorException(ex, FORMULA_AXIS_CONTEXT) ; }

				if (values != null) // valid node results
					{
					if (offset < steps.length)
						if (predicate != null)
							while (values.hasMoreElements())
								{
								Object value = values.nextElement() ;

								if (value instanceof ElementNode)
									{
									ElementNode node = ((ElementNode)value) ;
									if (node.matchesAny(targetTypes))
										{
										setCurrentElement(node) ;
										if (flexQueryEvaluator.evaluateBoolean(predicate))
											{
											ElementNode bound = node.copy(source) ;
											setCurrentElement(bound) ;
											found = firstOfSteps(steps, offset) ;
											bound.release() ;
											if (found != null) break ;
											}
										}
									}
								else if (value instanceof DSMElement)
									{
									ElementNode node = ElementNode.create(dsmSource, (DSMElement)value, source) ;
									if (node.matchesAny(targetTypes))
										{
										setCurrentElement(node) ;
										if (flexQueryEvaluator.evaluateBoolean(predicate) && (found = firstOfSteps(steps, offset)) != null)
											{
											node.release() ;
											break ;
											}
										}
									node.release() ;
									}
								}
						else
							while (values.hasMoreElements())
								{
								Object value = values.nextElement() ;

								if (value instanceof ElementNode)
									{
									ElementNode node = ((ElementNode)value) ;
									if (node.matchesAny(targetTypes))
										{
										ElementNode bound = node.copy(source) ;
										setCurrentElement(bound) ;
										found = firstOfSteps(steps, offset) ;
										bound.release() ;
										if (found != null) break ;
										}
									}
								else if (value instanceof DSMElement)
									{
									ElementNode node = ElementNode.create(dsmSource, (DSMElement)value, source) ;
									if (node.matchesAny(targetTypes))
										{
										setCurrentElement(node) ;
										if ((found = firstOfSteps(steps, offset)) != null)
											{
											node.release() ;
											break ;
											}
										}
									node.release() ;
									}
								}
					else
						while (values.hasMoreElements())
							{
							Object value = values.nextElement() ;

							if (value instanceof ElementNode)
								{
								ElementNode node = ((ElementNode)value) ;
								if (node.matchesAny(targetTypes))
									{
									setCurrentElement(node) ;
									if (predicate == null || flexQueryEvaluator.evaluateBoolean(predicate))
										{
										found = node.copy(source) ;
										break ;
										}
									}
								}
							else if (value instanceof DSMElement)
								{
								ElementNode node = ElementNode.create(dsmSource, (DSMElement)value, source) ;
								if (node.matchesAny(targetTypes))
									{
									setCurrentElement(node) ;
									if (predicate == null || flexQueryEvaluator.evaluateBoolean(predicate))
										{
										found = node ;
										break ;
										}
									}
								node.release() ;
								}
							}
					}
				leaveScope() ;
				}
			return found ;
			}
	    catch (FlexQueryException ex) { throw new GeneratorException(ex, LOCATION_STEP_CONTEXT) ; }
		}

	/** Returns the number of elements specified by a combination of location paths. The selected elements are released.	*/
	public int countElements(ElementNode sourceElement, LocationPath[] paths) throws GeneratorException, DSMException
		{
		// The value returned by FlexQueryUtils.releaseAll() serves as the count.
		return FlexQueryUtils.releaseAll(selectElements(sourceElement, paths)) ;
		}

	/** Returns the number of elements specified by selectElements() method which fulfill the filter and have distinct keys. */
	public int countDistinct(ElementNode sourceElement, LocationPath[] pathes, FlexQuery filterQuery, FlexQuery distinctQuery)  throws GeneratorException, DSMException, FlexQueryException 
		{
		ElementList list = selectElements(sourceElement, pathes) ;
		
        // count starts at the number selected and drops by one for each element that fails the
        // filter or repeats a key. For example, five elements where one fails the filter and the
        // rest have keys A, B, A, C give 5 - 1 - 1 = 3. A null key counts as one key, since
        // HashMap accepts null.
        int count = list.size() ;	// the maximal number of elements
        if ((count > 0) && ((filterQuery != null) || (distinctQuery != null)))
        	{
	        /* Apply the two filters */
    		enterScopeAndSave() ;
            
            Object[] elements = list.getArray() ;

            if (distinctQuery != null)
	            {
            	/* Key mask */
                HashMap headers = GeneratorEngine.takeMapFromPool() ;
        
        		if (filterQuery != null)
					for (int n = count ; --n >= 0 ; )
						{
						setCurrentElement((ElementNode)elements[n]) ;

						if (flexQueryEvaluator.evaluateBoolean(filterQuery))
							{
							Object key = flexQueryEvaluator.evaluate(distinctQuery) ;
							
							if (headers.containsKey(key)) count-- ;
							else headers.put(key, null) ;	// mark it 
							}
						else count-- ;
						}
				else
					for (int n = count ; --n >= 0 ; )
						{
						setCurrentElement((ElementNode)elements[n]) ;

						Object key = flexQueryEvaluator.evaluate(distinctQuery) ;
						
						if (headers.containsKey(key)) count-- ;
						else headers.put(key, null) ;	// mark it 
						}
  				GeneratorEngine.returnMapToPool(headers) ;
  				}
  			else
				for (int n = count ; --n >= 0 ; )
					{
					setCurrentElement((ElementNode)elements[n]) ;	// the new one
					if (!flexQueryEvaluator.evaluateBoolean(filterQuery)) count-- ;
					}

			leaveScope() ;
			}
		
		// Every selected element is released, whether it was counted or not.
		FlexQueryUtils.releaseAll(list) ;	// reset to pool
		return count ;
		}
		
	/** Returns an enumeration of the elements returned by selectElements() which fulfill the filter and have distinct keys.*/
	public Enumeration enumerateDistinct(ElementNode sourceElement, LocationPath[] pathes, FlexQuery filterQuery, FlexQuery distinctQuery)  throws GeneratorException, DSMException, FlexQueryException 
		{
		// A null source yields an empty enumeration without evaluating any path.
		if (sourceElement == null) return ArrayUtil.EMPTY_ENUMERATION ;
		
		ElementList nodes = selectElements(sourceElement, pathes) ;
		
        int count = nodes.size() ;	// the maximal number of elements
		// With no elements, or with neither a filter nor a distinct query, the selected list is
		// enumerated as it is.
		Vector list = nodes ;
        if ((count > 0) && ((filterQuery != null) || (distinctQuery != null)))
        	{
	        /* Apply the two filters */
	        list = new Vector(count) ;

    		enterScopeAndSave() ;

            Object[] elements = nodes.getArray() ;

            if (distinctQuery != null)
				{
				/* Key mask */
				HashMap headers = GeneratorEngine.takeMapFromPool() ;
        
        		if (filterQuery != null)
					for (int n = 0 ; n < count ; n++)
						{
						ElementNode elem = (ElementNode)elements[n] ;

						setCurrentElement(elem) ;
						if (flexQueryEvaluator.evaluateBoolean(filterQuery))
							{
							Object key = flexQueryEvaluator.evaluate(distinctQuery) ;
							
							if (!headers.containsKey(key))
								{
								headers.put(key, null) ;	// mark it 
								list.add(elem) ;
								}
								else elem.release() ;
							}
						else elem.release() ;
						}
				else
					for (int n = 0 ; n < count ; n++)
						{
						ElementNode elem = (ElementNode)elements[n] ;	// the new one

						setCurrentElement(elem) ;
						Object key = flexQueryEvaluator.evaluate(distinctQuery) ;
						
						if (!headers.containsKey(key))
							{
							headers.put(key, null) ;	// mark it 
							list.add(elem) ;
							}
							else elem.release() ;
						}
  				GeneratorEngine.returnMapToPool(headers) ;
  				}
  			else
				for (int n = 0 ; n < count ; n++)
					{
					ElementNode elem = (ElementNode)elements[n] ;
					
					setCurrentElement(elem) ;	// the new one
					if (flexQueryEvaluator.evaluateBoolean(filterQuery))
						list.add(elem) ;
					else elem.release() ;
					}
			leaveScope() ;
			}
		
		return list.elements() ;
		}

	/** Returns an enumeration of the elements resulted from filterElements() evaluated in the context of the source element.
	*/
	public Enumeration enumerateFiltered(ElementNode sourceElement, Object[] args, ElementType elementFilter, FlexQuery filterQuery) throws LocationPathException, FlexQueryException, GeneratorException, DSMException
		{
		if (sourceElement == null) return ArrayUtil.EMPTY_ENUMERATION ;
		
		Vector list ;
		// The scope is left only when enterElement() entered one. The result owns the references
		// of the listed elements.
		if (enterElement(sourceElement))
			{
			list = filterElements(args, elementFilter, filterQuery) ;
			leaveScope() ; // auto-release
			}
		else
			list = filterElements(args, elementFilter, filterQuery) ;
			
		return list.elements() ;
		}

	/** Returns the first element resulted from filterElements() evaluated in the context of the source element; the other elements are released.
		null is returned if there is none.*/
	public ElementNode findFirstFiltered(ElementNode sourceElement, Object[] args, ElementType elementFilter, FlexQuery filterQuery) throws LocationPathException, FlexQueryException, GeneratorException, DSMException
		{
		ElementNode result = null ;
		if (sourceElement != null)
			{
            ElementList nodes ;
            if (enterElement(sourceElement))
				{
				nodes = filterElements(args, elementFilter, filterQuery) ;
				leaveScope() ;
				}
			else 
				nodes = filterElements(args, elementFilter, filterQuery) ;
            
            int count = nodes.size() ;
			if (count > 0)
				{
				Object[] elems = nodes.getArray() ;
				// The loop stops before index 0, releasing all elements but the first; for three
				// elements it releases indices 2 and 1. Clearing the list leaves the first
				// element's reference with the caller.
				for (int n = count ; --n > 0 ;) 
					((ElementNode)elems[n]).release() ;
				result = (ElementNode)elems[0] ;
				/* Only the first one is kept */
				nodes.clear() ;
				}
			}

		return result ;
		}

	/** Returns true if filterElements() evaluated in the context of the source element results in at least one element. */
	public boolean hasFiltered(ElementNode sourceElement, Object[] args, ElementType elementFilter, FlexQuery filterQuery) throws LocationPathException, FlexQueryException, GeneratorException, DSMException
		{
		if (sourceElement == null) return false ;
		
        ElementList nodes ;
        if (enterElement(sourceElement))
			{
			nodes = filterElements(args, elementFilter, filterQuery) ;
			leaveScope() ;
			}
		else 
			nodes = filterElements(args, elementFilter, filterQuery) ;
            
		// The selected elements are released; only whether there was at least one matters.
		return (FlexQueryUtils.releaseAll(nodes) > 0) ;
		}

    /** Returns the number of elements resulted from filterElements() which have distinct keys. */
	public int countFilteredDistinct(ElementNode sourceElement, Object[] args, ElementType elementFilter, FlexQuery filterQuery, FlexQuery distinctQuery) throws LocationPathException, FlexQueryException, GeneratorException, DSMException 
		{
        if (sourceElement == null) return 0 ;
        
        ElementList nodes ;
        if (enterElement(sourceElement))
			{
			nodes = filterElements(args, elementFilter, filterQuery) ;
			leaveScope() ;
			}
		else 
			nodes = filterElements(args, elementFilter, filterQuery) ;

		int count = nodes.size() ;
		// filterQuery has already been applied by filterElements(), so only repeated keys are
		// subtracted here. All elements are released afterwards.
		if ((count > 0) && (distinctQuery != null))
			{
			/* Key mask */
	        HashMap headers = GeneratorEngine.takeMapFromPool() ;
			Object[] elements = nodes.getArray() ;
	    		
	        enterScopeAndSave() ;

	        for (int n = count ; --n >= 0 ;)
				{
				ElementNode node = (ElementNode)elements[n] ;
				
				setCurrentElement(node) ;
				Object key = flexQueryEvaluator.evaluate(distinctQuery) ;
				
				if (headers.containsKey(key)) count-- ;
				else headers.put(key, null) ;	// mark it 
				}
				
			leaveScope() ;
	        GeneratorEngine.returnMapToPool(headers) ;
			}

		FlexQueryUtils.releaseAll(nodes) ;

		return count ;
		}
		
	/** Enumerates the elements found for the given collection values which match the specified element types and fulfill the specified filter.
	@param colValues the collection values; null values are ignored
	@param matchTypes the types the resulted elements should match
	@param helperFilter a FlexQuery expression selecting elements which fulfill it. May be null
	@return an enumeration on the document elements found	*/ 
	public Enumeration enumerateMatching(Object[] colValues, ElementType[] matchTypes, FlexQuery helperFilter) throws FlexQueryException, DSMException 
		{
		// Without a filter, the values are resolved lazily by DsmElementEnumeration. With a
		// filter, they are resolved and filtered up front, and rejected elements are released.
		if (helperFilter == null) return new DsmElementEnumeration(dsmSource, colValues, matchTypes) ;
			
        Vector results = new Vector() ;

    	enterScopeAndSave() ;

		// A FlexQueryException from the filter gets its context set and is rethrown as the same
		// object.
		try {
			for (int k = 0 ; k < colValues.length ; k++)
				{
				Object value ;
				
				if ((value = colValues[k]) != null)
					{
					ElementNode node = dsmSource.findElement(value, matchTypes) ;
					if (node != null)
						{
						setCurrentElement(node) ;	// the new one
						if (flexQueryEvaluator.evaluateBoolean(helperFilter))
							results.add(node) ;
						else node.release() ;
						}
					}
				}
			}
		catch (FlexQueryException ex) { ex.context = "at Filter Expression" ; throw ex ; }

		leaveScope() ;
		return results.elements() ;
		}
	
	/** Filters an enumeration of elements by the target types and the filter query.*/		
	public Enumeration filterEnumeration(Enumeration nodes, final ElementType[] targetTypes, FlexQuery filterQuery) throws FlexQueryException, DSMException
		{
		if (filterQuery != null)
			{
			Vector list = new Vector() ;
			enterScopeAndSave() ;
				
			try {
				if ((targetTypes != null) && (targetTypes.length > 0))
					while (nodes.hasMoreElements())
						{
						// With a filter, every item must be an ElementNode; any other object fails
						// the cast.
						ElementNode node = (ElementNode)nodes.nextElement() ;
						setCurrentElement(node) ;	// the new one
						if (node.matchesAny(targetTypes) && flexQueryEvaluator.evaluateBoolean(filterQuery))
							list.add(node) ;
						}
				else
					while (nodes.hasMoreElements())
						{
						ElementNode node = (ElementNode)nodes.nextElement() ;
						setCurrentElement(node) ;	// the new one
						if (flexQueryEvaluator.evaluateBoolean(filterQuery)) list.add(node) ;
						}
				}
				catch (FlexQueryException ex) { ex.context = "at Filter Expression" ; throw ex ;	}
			
			leaveScope() ;	
			return list.elements() ;
			}
        else
            {
            // Without types, the enumeration is returned unchanged.
            if ((targetTypes == null) || (targetTypes.length == 0)) return nodes ;
            else
                return new FilterEnumeration(nodes){
                        // accept() cannot throw DSMException, so a failed type check is recorded
                        // on the state and the node is rejected. Items that are not ElementNode
                        // are always rejected.
                        public boolean accept(Object node)
                            {
                             if (node instanceof ElementNode)
                                try { return ((ElementNode)node).matchesAny(targetTypes) ; }
                                catch (DSMException ex)
                                    {
                                    GeneratorException eg = new GeneratorException(ex) ;
                                    state.setError(eg) ;
                                    }
                                return false ;
                            }
                        } ;
            }
        }
  
	/** Returns an enumeration of the elements with distinct keys. For a repeated key, the stored element is replaced when it fulfills the
		filter query.*/		
	public Enumeration distinctEnumeration(Enumeration nodes, FlexQuery maskQuery, FlexQuery filterQuery) throws FlexQueryException
		{
		// A null maskQuery or an empty enumeration returns nodes unchanged. Since at least one
		// element is known to exist, the do-while loops below can start with nextElement().
		if ((maskQuery != null) && nodes.hasMoreElements())
			{
	        HashMap headers = GeneratorEngine.takeMapFromPool() ;
	        Vector list = new Vector() ;
	        
			enterScopeAndSave() ;
			
			if (filterQuery != null)
				do {
					ElementNode node = (ElementNode)nodes.nextElement() ;

					setCurrentElement(node) ;
					Object key = flexQueryEvaluator.evaluate(maskQuery) ;
					
					// The first element with a key takes its position whether or not it passes the
					// filter. A later element with the same key replaces it at that position when
					// it passes, so the last passing element wins. For a(k1), b(k2), c(k1) with c
					// passing, the result is c, b.
					if (headers.containsKey(key)) // update the stored element for the key
						{
						if (flexQueryEvaluator.evaluateBoolean(filterQuery))
							{
							list.set(((Integer)headers.get(key)).intValue(), node) ;
							}
						}
					else 
						{
						/* Mark it with its position */
						headers.put(key, ArrayUtil.toInteger(list.size())) ;
						list.add(node) ;
						}
					} while (nodes.hasMoreElements()) ;
			else
				do {
					ElementNode node = (ElementNode)nodes.nextElement() ;
						
					setCurrentElement(node) ;
					Object key = flexQueryEvaluator.evaluate(maskQuery) ;
						
					// Without a filter, the first element per key is kept.
					if (!headers.containsKey(key)) 
						{
						/* Mark it */
						headers.put(key, null) ;
						list.add(node) ;
						}
					} while (nodes.hasMoreElements()) ;
					
			leaveScope() ;
			GeneratorEngine.returnMapToPool(headers) ;
			
			return list.elements() ;
			}
		
		return nodes ;
		}
			
	/** Returns the first element of the collection which matches the specified types and fulfills the filter expression.
	Collection objects which are neither elements nor DSM elements are ignored.
	@param colValues the collection values
	@param matchTypes the types the resulted element should match
	@param helperFilter a FlexQuery expression selecting elements which fulfill it. May be null
	@return the first matching element, or null	*/ 
	public ElementNode findMatching(Vector colValues, ElementType[] matchTypes, FlexQuery helperFilter) throws FlexQueryException, DSMException 
		{
		int count = colValues.size() ;
		if (count == 0) return null ;

		ElementNode first = null ;
		
		// With a filter, each candidate becomes current before the filter runs, and leaving the
		// scope restores the previous element.
		if (helperFilter != null)
			{
			enterScopeAndSave() ;

			try {
				if ((matchTypes != null) && (matchTypes.length > 0))
					for (int k = 0 ; k < count ; k++)
						{
						Object obj = colValues.get(k);
						ElementNode node ;
						
						// DSMElements are wrapped through createElement(), and other objects are
						// skipped.
						if (obj instanceof ElementNode)
							node = (ElementNode)obj ;
						else if (obj instanceof DSMElement)
							node = (ElementNode)createElement((DSMElement)obj) ;
						else continue ;
						
						setCurrentElement(node) ;	// the new one
	
						if (node.matchesAny(matchTypes) && flexQueryEvaluator.evaluateBoolean(helperFilter))
							{ first = node ; break ;	}
						}
				else 
					for (int k = 0 ; k < count ; k++)
						{
						Object obj = colValues.get(k);
						ElementNode node ;
						
						if (obj instanceof ElementNode)
							node = (ElementNode)obj ;
						else if (obj instanceof DSMElement)
							node = (ElementNode)createElement((DSMElement)obj) ;
						else continue ;
						
						setCurrentElement(node) ;	// the new one
						if (flexQueryEvaluator.evaluateBoolean(helperFilter))
							{ first = node ; break ;	}
						}
				}
				catch (FlexQueryException ex) { ex.context = "at Filter Expression" ; throw ex ; }
			
			leaveScope() ;
			}
		else if ((matchTypes != null) && (matchTypes.length > 0))
			for (int k = 0 ; k < count ; k++)
				{
				// Without a filter, only the types decide, and the first match is returned
				// directly. With neither a filter nor types, null is returned.
				Object obj = colValues.get(k);
				ElementNode node ;
				
				if (obj instanceof ElementNode)
					node = (ElementNode)obj ;
				else if (obj instanceof DSMElement)
					node = (ElementNode)createElement((DSMElement)obj) ;
				else continue ;
				
				if (node.matchesAny(matchTypes))
					return node ;
				}
			
		return first ;
		}		
		
	/** Returns the first element of the array which matches the specified types and fulfills the filter expression.
	Array objects which are neither elements nor DSM elements are ignored.
	@param colValues the collection values
	@param matchTypes the types the resulted element should match
	@param helperFilter a FlexQuery expression selecting elements which fulfill it. May be null
	@return the first matching element, or null	*/ 
	public ElementNode findMatchingArray(Object[] colValues, ElementType[] matchTypes, FlexQuery helperFilter) throws FlexQueryException, DSMException 
		{
		// The same rules as in findMatching() apply, over an array instead of a Vector.
		int count = colValues.length ;
		if (count == 0) return null ;
		
		ElementNode first = null ;
		
		if (helperFilter != null)
			{
			enterScopeAndSave() ;

			try {
				if ((matchTypes != null) && (matchTypes.length > 0))
					for (int k = 0 ; k < count ; k++)
						{
						Object obj = colValues[k];
						ElementNode node ;
						
						if (obj instanceof ElementNode)
							node = (ElementNode)obj ;
						else if (obj instanceof DSMElement)
							node = (ElementNode)createElement((DSMElement)obj) ;
						else continue ;
						
						setCurrentElement(node) ;	// the new one
						if (node.matchesAny(matchTypes) && flexQueryEvaluator.evaluateBoolean(helperFilter))
							{ first = node ; break ;	}
						}
				else 
					for (int k = 0 ; k < count ; k++)
						{
						Object obj = colValues[k];
						ElementNode node ;
						
						if (obj instanceof ElementNode)
							node = (ElementNode)obj ;
						else if (obj instanceof DSMElement)
							node = (ElementNode)createElement((DSMElement)obj) ;
						else continue ;
						
						setCurrentElement(node) ;	// the new one
						if (flexQueryEvaluator.evaluateBoolean(helperFilter))
							{ first = node ; break ;	}
						}
				}
				catch (FlexQueryException ex) { ex.context = "at Filter Expression" ; throw ex ; }
			
			leaveScope() ;
			}
		else if ((matchTypes != null) && (matchTypes.length > 0))
			for (int k = 0 ; k < count ; k++)
				{
				Object obj = colValues[k];
				ElementNode node ;
				
				if (obj instanceof ElementNode)
					node = (ElementNode)obj ;
				else if (obj instanceof DSMElement)
					node = (ElementNode)createElement((DSMElement)obj) ;
				else continue ;
				
				if (node.matchesAny(matchTypes)) return node ;
				}

		return first ;
		}		
		
	/** Resolves the location paths registered for the specified element type and scheme, and binds them to this context's evaluator. */
	public LocationPath[] resolveParams(ElementType targetType, String scheme) throws LocationPathException, FlexQueryException
		{
		// The paths are bound to this context's evaluator, so their filters run against this
		// context.
		LocationPath[] result = dsmSource.context.findElementQueries(targetType, scheme) ;
		LocationPath.prepare(result, flexQueryEvaluator) ;
		return result ;
		}

	/* ------------------------ element maps ---------------------- */

	/** Returns the element map with the specified id, or null if there is none. */
	public ElementIndex getElementMapEntry(Object id) { return (ElementIndex)dsmSource.elementMaps.get(id) ; }

	/** Returns the element map with the specified id; an exception is thrown if there is none. */
	public ElementIndex getElementMapOrThrow(Object id) throws GeneratorException
		{
		ElementIndex map = (ElementIndex)dsmSource.elementMaps.get(id) ;
		if (map == null)
			throw new GeneratorException(id == null ? "Null element map id" 
				: Messages.format("No element map found with id '%1%'", id.toString())) ;
		return map ;
		}

	/** Creates a new element map with the specified id, replacing any existing one. */
	public ElementIndex createElementMap(Object id) throws GeneratorException
		{
		if (id == null) throw new GeneratorException("Null element map id") ;
		ElementIndex map = new ElementIndex(id) ;
		// An existing map with the same id is replaced in the registry.
		dsmSource.elementMaps.put(id, map) ;
		return map ;
		}

	/** Creates new element maps for the specified ids and returns the number of distinct ids. */
	public int createElementMaps(Object[] ids) throws GeneratorException
		{
		int count = 0 ;
		if (ids != null)
			{
			HashMap created = GeneratorEngine.takeMapFromPool() ;
			for (int n = 0 ; n < ids.length ; n++)
				{
				// A null id throws, and maps already created for earlier ids stay registered.
				// Repeated ids are created once, so ids a, b, a yield 2.
				Object id = ids[n] ;
				if (id == null) throw new GeneratorException("Null element map id") ;
				if (!created.containsKey(id))
					{
					dsmSource.elementMaps.put(id, new ElementIndex(id)) ;
					created.put(id, ArrayUtil.NO_VALUE) ;
					}
				}
			count = created.size() ;
			GeneratorEngine.returnMapToPool(created) ;
			}
		return count ;
		}

	/** Disposes and removes the element map with the specified id. Returns true if such a map existed. */
	public boolean removeElementMap(Object id)
		{
		ElementIndex map = (ElementIndex)dsmSource.elementMaps.get(id) ;
		if (map != null)
			{
			// The map is disposed before it is unregistered.
			map.detach() ;
			dsmSource.elementMaps.remove(id) ;
			return true ;
			}
		return false ;
		}

	/* ------------------------ block creation ---------------------- */

	/** Obtains a BlockHandler from the pool (or creates one) and initializes it with this context and the parent block. */
	BlockHandler createBlockHandler(BlockProcessor parent)
		{
		BlockHandler block = (BlockHandler)factories.levelStack.take() ;
		if (block == null)
			block = new BlockHandler() ;
		block.attach(this, parent) ;
		return block ;
		}

	/** Obtains an IteratorBlock from the pool (or creates one) and initializes it with this context and the parent block. */
	AbstractLayoutElement createIteratorBlock(BlockProcessor parent)
		{
		AbstractLayoutElement block = (AbstractLayoutElement)factories.blockStack.take() ;
		if (block == null)
			block = factories.createFormatter() ;
		block.attach(this, parent) ;
		return block ;
		}

	/** Obtains a NestedBlock from the pool matching the output settings (or creates one) and initializes it. */
	AbstractBlockRenderer createNodeBlock(AbstractLayoutElement parent)
		{
		AbstractBlockRenderer block ;
		// Detached nested blocks are used only when output is detached and this state is not the
		// format's main state. Each kind of block comes from its own pool.
		if (state.outputFiles.buffered && !state.isMaster())
			{
			block = (AbstractBlockRenderer)factories.lineStack.take() ;
			if (block == null)
				block = factories.getPrimaryFormatter() ;
			}
		else
			{
			block = (AbstractBlockRenderer)factories.elementStack.take() ;
			if (block == null)
				block = factories.createStyleSet() ;
			}
		block.attach(this, parent) ;
		return block ;
		}

	/** Obtains a ListBlock from the pool (or creates one) and initializes it. */
	ElementProcessor createDocumentBlock(AbstractLayoutElement parent)
		{
		ElementProcessor block = (ElementProcessor)factories.pageStack.take() ;
		if (block == null)
			block = factories.createPageSet() ;
		block.attach(this, parent) ;
		return block ;
		}

	/** Obtains a CallBlock from the pool (or creates one) and initializes it. */
	AbstractSortFilter createOutputBlock(AbstractLayoutElement parent)
		{
		AbstractSortFilter block = (AbstractSortFilter)factories.listStack.take() ;
		if (block == null)
			block = factories.createWriter() ;
		block.attach(this, parent) ;
		return block ;
		}

	/** Obtains a CompositeBlock from the pool (or creates one) and initializes it. */
	GroupElement createSectionBlockHandler(AbstractLayoutElement parent)
		{
		GroupElement block = (GroupElement)factories.tableStack.take() ;
		if (block == null)
			block = new GroupElement(factories) ;
		block.attach(this, parent) ;
		return block ;
		}

	/** Creates a block of the specified kind; null is returned for an unsupported kind. */
	BlockProcessor createBlock(int kind, BlockProcessor parent)
		{
		BlockProcessor block = null ;
		switch (kind)
			{
			// Kinds 2 and 3 both make an iterator block. Kinds 4 to 8 need an IteratorBlock
			// parent, or the cast fails. Any other kind, including 7, yields null.
			case 2 :
			case 3 :
				block = createIteratorBlock(parent) ;
				break ;
			case 4 :
				block = createDocumentBlock((AbstractLayoutElement)parent) ;
				break ;
			case 5 :
				block = createOutputBlock((AbstractLayoutElement)parent) ;
				break ;
			case 6 :
				block = createSectionBlockHandler((AbstractLayoutElement)parent) ;
				break ;
			case 8 :
				block = createNodeBlock((AbstractLayoutElement)parent) ;
				break ;
			}
		return block ;
		}
		
	/* ------------------------ predefined FlexQuery Functions ---------------------- */

 	/** Returns the call-handler instance of the specified class, creating and initializing it on first use. The handler class must implement
 		the FlexCallHandler interface and is loaded by the class loader of the generator context. Instances are cached per DSM prefix.
 	*/
    public FlexCallHandler getCallHandler(String className) throws SyreNixException 
    	{
    	// Handlers are cached by DSM prefix plus class name, so one class gets one instance per
    	// prefix within the engine.
    	String key = dsmSource.getPrefix() + className ;
    	
    	FlexCallHandler handler = (FlexCallHandler)engine.callHandlers.get(key) ;
        
        if (handler == null)
            {
            ClassLoader loader = state.context.getClassLoader2() ;
	        Class dest ;
        
		    try	{
	            try {
					dest = loader.loadClass(className) ;
	                }
				catch (ClassNotFoundException ex)
	            	{
	                String detail = Messages.format("Class '%1%' not found !", className) ;
	                throw new Exception(detail) ;
	             	}

		    	// The interface is checked before instantiation, so a class that does not
		    	// implement it is not constructed.
		    	if (!FlexCallHandler.class.isAssignableFrom(dest))
					{
					String detail = Messages.format("Class '%1%' does not implement interface\n'%2%' !", className, 
						FlexCallHandler.class.getName()) ;
					throw new Exception(detail) ;
					}
				}
			catch (Exception ex)
				{
				String detail = Messages.format("Cannot create an instance of Call Handler Class.\n%1%", ex.getMessage()) ;
				throw new SyreNixException(detail) ;
				}

			// Any Throwable from the constructor or from initCallHandler() is wrapped. The handler
			// is cached only after it has been initialized.
			try	{
				handler = (FlexCallHandler)dest.newInstance() ;
				handler.initCallHandler(this) ;
				}
			catch (Throwable ref)
				{
				String detail = Messages.format("Cannot create an instance of class '%1%'.", className) ;
				throw new SyreNixException(detail, ref) ;
				}
			
			engine.callHandlers.put(key, handler) ;
			}

        return handler ;
        }

    /** Returns true if the specified object is an instance of the class with the specified name. Loaded classes are cached by the engine.
     */
    public boolean isInstanceOf(Object obj, String className) throws SyreNixException 
		{
		// Loaded classes are cached in engine.locales by name, using the class loader of the
		// state's context. A class that is not found is not cached, so it is looked up again on
		// the next call.
		Class dest = (Class)engine.locales.get(className) ;
		
		if (dest == null)
			{
			ClassLoader loader = state.context.getClassLoader2() ;
			try
				{ dest = loader.loadClass(className) ; }
			catch (ClassNotFoundException ex)
				{
				String detail = Messages.format("Class '%1%' not found !", className) ;
				throw new SyreNixException(detail) ;
				}
			engine.locales.put(className, dest) ;
			}
		
		return dest.isInstance(obj) ;
		}
	
    /** Returns a StockSection for the stock-section with the specified name. An exception is thrown if there is none.
     */
    public StockSection getStockSection(String name) throws SyreNixException 
    	{
        // Stock sections are looked up in state.parameters. A missing name throws instead of
        // returning null.
        Section section = (Section)state.parameters.get(name) ;

        if (section == null)
            {
            String detail = Messages.format("Unknown stock-section '%1%'", name) ;
            throw new SyreNixException(detail) ;
            }

        return StockSection.obtain(section) ;
        }

    /* ------------------------------------------------------------------------------------------ */
	/*           simple output                                                                    */
    /* ------------------------------------------------------------------------------------------ */

    /** Sets the specified output as current one. A previous output is saved. */
    void setOutput(LineWriter value)
    	{
        // A null previous output is not stacked, so leaveScope() does not undo the setting of a
        // first output.
        if (output != null) saveState(SAVE_OUTPUT) ;
    	output = value ; 
        }

    /** Sets the current output to the writer specified. */
    public void setWriter(PrintWriter writer) { setOutput(new LineWriter(writer)) ; }
    
    /** Returns the current output */
    public LineWriter getOutput() { return output ; }

    /** Sets the current output to the buffer specified. */
    public void setBuffer(StringBuffer buffer) { setOutput(new LineWriter(buffer)) ; }
    
    /** Returns the current output length. */
    public long getOutputLength() { return output.length ; }
    
    /** Writes the string to the current output, if it is not empty. */
	public void writeString(String str)
        { if (str.length() > 0) output.write(str) ; }

	/** Formats the argument and writes the result to the current output, if it is not empty. */
	public void writeFormatted(String template, String argument)
		{
		String text = Messages.format(template, argument) ;
        if (text.length() > 0) output.write(text) ;
        }

    /** Formats the arguments and writes the result to the current output, if it is not empty. */
	public void writeFormatted(String template, String argument1, String argument2)
		{
		String text = Messages.format(template, argument1, argument2) ;
        if (text.length() > 0) output.write(text) ;
        }

	/** Formats the arguments and writes the result to the current output, if it is not empty. */
	public void writeFormatted(String template, String argument1, String argument2, String argument3)
		{
		String text = Messages.format(template, argument1, argument2, argument3) ;
        if (text.length() > 0) output.write(text) ;
        }

	/** Formats the arguments and writes the result to the current output, if it is not empty. */
	public void writeFormattedArray(String template, String[] arguments)
		{
		String text = Messages.format(template, arguments) ;
        if (text.length() > 0) output.write(text) ;
        }	

	/** Starts a new line in the current output. */
    public void flushOutput() { output.newLine() ; }
        
    /** Starts a new line in the current output if needed. */
	public void writeBoolean(boolean attr) { output.newLineIfNeeded(attr) ; }

	/** Writes a line to the current output. */
	public void writeRaw(String line) { output.writeLine(line) ; }

	/* ------------------------------------------------------------------------------------------ */
	/*           Formatted Output                                                                 */
	/* ------------------------------------------------------------------------------------------ */

	/** Formats the argument and writes the result as a line to the current output. */
	public void writeTemplate(String template, String argument)
		{ output.writeLine(Messages.format(template, argument)) ; }
		
    /** Formats the arguments and writes the result as a line to the current output. */
	public void writeMessage(String template, String argument1, String argument2)
		{ output.writeLine(Messages.format(template, argument1, argument2)) ; }

	/** Formats the arguments and writes the result as a line to the current output. */
	public void writeMessage(String template, String argument1, String argument2, String argument3)
		{ output.writeLine(Messages.format(template, argument1, argument2, argument3)) ; }

	/** Formats the arguments and writes the result as a line to the current output. */
	public void writeMessageArray(String template, String[] arguments)
		{ output.writeLine(Messages.format(template, arguments)) ; }

	/* --------------------------- Context internal methods ----------------------------- */

	/** Returns the current element being processed. */
	public GOMElement getContextElement() { return currentElement != null ? currentElement : iterator.currentElement() ; }

	/** Returns the element corresponding to an image-map. */
	public GOMElement getImageMapElement() { return imageMapElement ; }

    /** Returns the root element of the generator state. */
    public GOMElement getRootElement() { return state.getRootElement() ; }

    /** Returns the Context of the parent generator state, or null if there is no parent. */
	public GOMContext getParentContext() 
		{
		// Without a parent state there is no parent context, and null is returned.
		XmlGeneratorBase pstate = state.parent ;
		return  pstate != null ? pstate.renderer : null ;
		}

    /** Returns the Context of the root generator state. */
	public GOMContext getRootContext() 
		{ return state.outputFiles.element.renderer ; }
		
    /** Returns the main context of the engine. */
	public GOMContext getMainContext() { return engine.context.renderer ; }

    /** Returns the current iterator, if at least one iterator has been pushed. Null is returned otherwise. */
	public GOMIterator getIterator() { return iteratorDepth > 0 ? iterator : null ; }

    /** Returns the current iterators, starting with the current one and followed by its parents. */
	public GOMIterator[] getIterators() 
		{ 
		// The array starts with the current iterator and follows parentIterator for iteratorDepth
		// entries, so the root iterator from begin() is not included. It is rebuilt after any push
		// or pop. Callers receive the cached array itself.
		if (iteratorCache == null)
			{
			iteratorCache = new StockIterator[iteratorDepth] ;
			StockIterator iter = iterator ;
			for (int n = 0 ; n < iteratorDepth ; n++)
				{
				iteratorCache[n] = iter ; 
				iter = iter.parentIterator ;
				}
			}
		
		return iteratorCache ; 
		}
	
    /** Returns the current section block, or null if none. */
	public GOMSectionBlock getSectionBlock() { return sectionBlock ; }
	
    /** Returns the current section blocks, starting with the current one and followed by its parents. */
	public GOMSectionBlock[] getSectionBlocks() 
		{ 
		if (sectionBlockCache == null)
			{
			// The array starts with the current section block and follows parent for sectionDepth
			// entries. It is rebuilt after any push or pop, and callers receive the cached array
			// itself.
			sectionBlockCache = new ExecutionSectionBlock[sectionDepth] ;
			ExecutionSectionBlock sect = sectionBlock ;
			for (int n = 0 ; n < sectionDepth ; n++)
				{
				sectionBlockCache[n] = sect ;
				sect = sect.parent ;
				}
			}
		
		return sectionBlockCache ; 
		}
	
    /** Returns the current stock-section call, or null if none. */
	public GOMStockSection getStockSectionCall() { return stockSectionCall ; }

    /** Returns the current stock-section calls, starting with the current one and followed by the calling ones. */
	public GOMStockSection[] getStockSectionCalls() 
		{ 
		if (stockSectionCache == null)
			{
			// The array starts with the current call and follows poolNext for stockSectionDepth
			// entries. It is rebuilt after any push or pop, and callers receive the cached array
			// itself.
			stockSectionCache = new StockSection[stockSectionDepth] ;
			StockSection call = stockSectionCall ;
			for (int n = 0 ; n < stockSectionDepth ; n++)
				{
				stockSectionCache[n] = call ;
				call = call.poolNext ;
				}
			}
		
		return stockSectionCache ; 
		}
	
	/** Returns the output info of the current generator state. */
	public GOMOutputInfo getOutputInfo() { return state ; }

	/** Returns the progress listener of the engine. */
	public ProgressIndicator getProgressIndicator() { return engine.getProgressListener() ; }

	/* ----------- GOMContext implementation ----------------- */

	/** Returns the DSM type */
	public DSMType getDSMType()	{ return state.dsmType ; }

	/** Returns the DSM of the current DsmContext. */
	public DSM getDataSource()	{ return dsmSource.dsm ; }

	/** Converts a DSM element into a document element representation */
	public GOMElement createElement(DSMElement dsmElem)
		{ return ElementNode.create(state.dsmBinding, dsmElem) ; }

	/** Returns the Template of the current generator state */
	public Template getTemplate() { return state.template ; }


	/** Returns the template parameter with the specified name */
	public TemplateOptions getParameter(String fromName) { return state.templateBlocks.lookup(fromName) ; }

	/** Always returns true. */
	public boolean isEvaluating() { return true ; }


    /* ------------------------------------------------------------------------------------------ */
	/*                         Template parameters                                                */
    /* ------------------------------------------------------------------------------------------ */

   /**  Returns the value of the template parameter with the specified name. 
		@exception SyreNixException the parameter is unknown */
	public Object getValue(String scheme) throws SyreNixException
		{
		TemplateParameter param = (TemplateParameter)state.templateBlocks.lookup(scheme) ;
		
		if (param == null)
			{
			String detail = Messages.format("Unknown template parameter '%1%'", scheme) ;
			throw new SyreNixException(detail) ;
			}
		return param.resolveValue(flexQueryEvaluator) ;
		}

	/** Always returns null. */
	public String getText(int depth) { return null ; }


	/** Registers the FlexQuery properties of the generator contexts and of the template parameter contexts */
	static void registerContextProperties(FunctionRegistry registry)
		{
        // imageMapElement and imgMapElement share this getter, so both names yield the same value.
        PropertyGetter imageMapGetter = new PropertyGetter(){
                                                public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((GOMContext)contextObj).getImageMapElement() ; }
                                            } ;

		// documentContext and rootContext share this getter, so both names yield the same context.
		PropertyGetter rootContextGetter = new PropertyGetter(){
				                   				   public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((GOMContext)contextObj).getRootContext() ; }
				       							} ;
				       							
		registry.register(GeneratorConstants.CONTEXT_CATEGORY, GOMContext.CLASS, new PropertyDescriptor[] {
			 new PropertyDescriptor("contextElement", GOMElement.CLASS, new PropertyGetter(){
                                                           public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((GOMContext)contextObj).getContextElement() ; }
                                                         }),
             new PropertyDescriptor("rootElement", GOMElement.CLASS, new PropertyGetter(){
                                             public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((GOMContext)contextObj).getRootElement() ; }
                                         }),
             new PropertyDescriptor("imageMapElement", GOMElement.CLASS, imageMapGetter),
			 new PropertyDescriptor("imgMapElement", GOMElement.CLASS, 3, imageMapGetter),
			 new PropertyDescriptor("iterator", GOMIterator.CLASS, new PropertyGetter(){
  	                                              public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((GOMContext)contextObj).getIterator() ; }
                                                }),
			 new PropertyDescriptor("iterators", GOMIterator.ARRAY, new PropertyGetter(){
  	                                              public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((GOMContext)contextObj).getIterators() ; }
                                                }),
			 new PropertyDescriptor("parentIterator", GOMIterator.CLASS, new PropertyGetter(){
  	                                              public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { 
  	                                              		// parentIterator is null when no iterator has been
  	                                              		// pushed.
  	                                              		GOMIterator iterator = ((GOMContext)contextObj).getIterator() ;
  	                                              		return ((iterator != null) ? iterator.getParentIterator() : null) ; }
                                                }),
			 new PropertyDescriptor("sectionBlock", GOMSectionBlock.CLASS, new PropertyGetter(){
  	                                              public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((GOMContext)contextObj).getSectionBlock() ; }
                                                }),
			 new PropertyDescriptor("sectionBlocks", GOMSectionBlock.ARRAY, new PropertyGetter(){
  	                                              public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((GOMContext)contextObj).getSectionBlocks() ; }
                                                }),
			 new PropertyDescriptor("stockSection", GOMStockSection.CLASS, new PropertyGetter(){
  	                                              public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((GOMContext)contextObj).getStockSectionCall() ; }
                                                }),
			 new PropertyDescriptor("stockSections", GOMStockSection.ARRAY, new PropertyGetter(){
  	                                              public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((GOMContext)contextObj).getStockSectionCalls() ; }
                                                }),
			 new PropertyDescriptor("output", GOMOutputInfo.CLASS, new PropertyGetter() {
     					public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((GOMContext)contextObj).getOutputInfo() ; }
                        }),
			 new PropertyDescriptor("thisContext", GOMContext.CLASS, new PropertyGetter(){ 
			                                                                     public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return (GOMContext)contextObj ; }
			                                                                }),
			 new PropertyDescriptor("parentContext", GOMContext.CLASS, new PropertyGetter(){ 
			                                                                     public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((GOMContext)contextObj).getParentContext() ; }
			                                                                }),
			 new PropertyDescriptor("documentContext", GOMContext.CLASS, rootContextGetter),
			 new PropertyDescriptor("rootContext", GOMContext.CLASS, 3, rootContextGetter),
			 new PropertyDescriptor("mainContext", GOMContext.CLASS, new PropertyGetter(){ 
			                                                                     public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((GOMContext)contextObj).getMainContext() ; }
			                                                                }),
			 }) ;

		registry.register(GeneratorConstants.PARAM_CATEGORY, TemplateParamContext.CLASS, new PropertyDescriptor[] {
			 new PropertyDescriptor("template", Template.TEMPLATE_CLASS, new PropertyGetter(){ 
			                                                                     public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((TemplateParamContext)contextObj).getTemplate() ; }
			                                                                }),
			 new PropertyDescriptor("dsmType", DSMType.CLASS, new PropertyGetter(){ 
			                                                                     public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((TemplateParamContext)contextObj).getDSMType() ; }
			                                                                }),
			 new PropertyDescriptor("dsm", DSM.CLASS, new PropertyGetter(){ 
			                                                                     public Object getValue(EvalContext flexQueryEvaluator, Object contextObj) throws SyreNixException { return ((TemplateParamContext)contextObj).getDataSource() ; }
			                                                                }),
			 }) ;
		}
}
