/*
 * Pooled scope object for one call of a Section host. obtain takes an instance from
 * GeneratorEngine.markerCache or creates one, and recycle clears it and returns it there. Each
 * entry point (evaluateWith, evaluate, evaluateWithFlag, countMatches, render) binds the context
 * element and params, enters a scope and pushes this section. It then installs this section or the
 * given iterator as the host's parent and raises the recursion counter kept in the host content's
 * mode. After matching an element node and running a rule, a finally block lowers the counter,
 * restores the host's parent and leaves the scope. While installed, TemplateContext queries are
 * forwarded to delegate.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.data.ElementType;
import com.syrenix.element.Section;
import com.syrenix.element.StockSectionList;
import com.syrenix.element.TemplateContext;
import com.syrenix.element.TemplateImpl;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.model.ValueScope;

import java.net.URL;

public final class StockSection extends VariableStore implements
		GOMStockSection, ValueScope, TemplateContext {
	/**
	 * Depths 0 through 1024 are allowed; the check fails only when the counter read before
	 * incrementing exceeds 1024.
	 */
	static final int MAX_RECURSION_DEPTH = 1024;
	StockSection poolNext = null;

	private Section host;
	/**
	 * The host's content, whose mode field counts active stock-section calls; distinct from the
	 * GenContext passed to each entry point.
	 */
	private OutputNotifier context;
	private Object[] params;
	private ElementNode contextElement = null;
	private int recursionDepth;
	private TemplateContext delegate;
	private TemplateContext savedIterator;
	private TemplateImpl template;

	String label;
	URL sourceUrl;

	private StockSection() {
	}

	/**
	 * The host must be a ContentProvider whose content is an OutputNotifier, since both are cast
	 * here.
	 */
	public static StockSection obtain(Section host) {
		StockSection result = (StockSection) GeneratorEngine.markerCache.take();
		if (result == null) {
			result = new StockSection();
		}
		result.host = host;
		result.context = (OutputNotifier) ((ContentProvider) host).getContent();
		return result;
	}

	/**
	 * Releases the context element reference and clears params, delegate, saved parent, template
	 * and variables. host and context are kept here; obtain or rebind sets those.
	 */
	void reset() {
		poolNext = null;
		params = null;
		if (contextElement != null) {
			contextElement.release();
			contextElement = null;
		}
		delegate = null;
		savedIterator = null;
		template = null;
		clearVariables();
	}

	/**
	 * After this the instance sits in the cache and may be handed out again by obtain.
	 */
	public void recycle() {
		this.host = null;
		this.context = null;
		reset();
		GeneratorEngine.markerCache.put(this);
	}

	/**
	 * Switches host and content without resetting params, variables or the context element.
	 */
	void rebind(Section host) {
		this.host = host;
		this.context = (OutputNotifier) ((ContentProvider) host).getContent();
	}

	public String getName() {
		return host != null ? host.getName() : null;
	}

	public Object[] getParams() {
		return this.params;
	}

	/**
	 * Keeps one refCount on the held element: setting the same one again is a no-op, and a
	 * replaced one is released.
	 */
	private final void setContextElement(ElementNode contextElement) {
		if (this.contextElement != contextElement) {
			if (this.contextElement != null) {
				this.contextElement.release();
			}
			if (contextElement != null) {
				++contextElement.refCount;
			}
			this.contextElement = contextElement;
		}
	}

	public GOMElement getContextElement() {
		return contextElement;
	}

	public int getRecursionDepth() {
		return recursionDepth;
	}

	/**
	 * Saves the host's current parent as the outer context and makes the given iterator, or that
	 * saved parent when null, the delegate. It then caches the host's template and makes this
	 * section the host's parent.
	 */
	private final void pushState(TemplateContext iterator) {
		savedIterator = host.getParentContext();
		delegate = iterator != null ? iterator : savedIterator;
		template = host.getTemplate();
		host.setParent(this);
	}

	boolean evaluateWith(GenContext context, TemplateContext iterator,
			ElementNode contextElement, Object[] params)
			throws GeneratorException {
		setContextElement(contextElement);
		this.params = params != null ? params : ArrayUtil.EMPTY_ARRAY;
		context.enterScope();
		context.switchElement(contextElement, true);
		context.pushStockSection(this);
		TemplateContext parentIterator = host.getParentContext();
		// When the host's parent is a StockSectionList, the iterator is installed directly and
		// pushState is skipped. delegate, savedIterator and template then keep what an earlier
		// call or reset left.
		if (parentIterator instanceof StockSectionList) {
			host.setParent(iterator);
		} else {
			pushState(iterator);
		}
		// Post-increment: a counter of 3 gives depth 3 and stays at 4 until the finally block
		// lowers it.
		this.recursionDepth = this.context.mode++;
		boolean result = false;
		try {
			// The check sits inside try, so the finally block still lowers the counter and
			// restores the parent when it throws.
			if (this.recursionDepth > MAX_RECURSION_DEPTH) {
				throw new GeneratorException(
						"Stock-section recursion depth overflow", host);
			}
			ElementNode node = this.context.matchElement(context);
			result = node != null ? context.currentBlock.runRule(
					this.context, node) : false;
		} finally {
			this.context.mode--;
			// Puts back the parent read before the swap, whichever branch installed the new one.
			host.setParent(parentIterator);
			context.leaveScope();
		}
		return result;
	}

	public boolean evaluate(GenContext context, ElementNode contextElement,
			Object[] params) throws GeneratorException {
		boolean result = false;
		context.enterScope();
		context.pushStockSection(this);
		// A null element keeps the current element without switching, and only a reference to it
		// is taken.
		if (contextElement != null) {
			setContextElement(contextElement);
			context.switchElement(contextElement, true);
		} else {
			setContextElement(context.currentElement());
		}
		this.params = params != null ? params : ArrayUtil.EMPTY_ARRAY;
		TemplateContext parentIterator = host.getParentContext();
		pushState(null);
		this.recursionDepth = this.context.mode++;
		try {
			if (this.recursionDepth > MAX_RECURSION_DEPTH) {
				throw new GeneratorException(
						"Stock-section recursion depth overflow", host);
			}
			ElementNode node = this.context.matchElement(context);
			if (node != null) {
				// A fresh renderer, marked dirty and not flagged, runs the rule at level 0. The
				// outer level is restored and the renderer released even if the rule throws.
				AbstractBlockRenderer renderer = context
						.createNodeBlock((AbstractLayoutElement) null);
				renderer.dirty = true;
				renderer.flagged = false;
				final int outerLevel = context.level;
				context.level = 0;
				try {
					result = renderer.runRule(this.context, node);
				} finally {
					context.level = outerLevel;
					renderer.release();
				}
			}
		} finally {
			this.context.mode--;
			host.setParent(parentIterator);
			context.leaveScope();
		}
		return result;
	}

	boolean evaluateWithFlag(GenContext context, TemplateContext iterator,
			ElementNode contextElement, Object[] params, boolean flagOnly)
			throws GeneratorException {
		setContextElement(contextElement);
		this.params = params != null ? params : ArrayUtil.EMPTY_ARRAY;
		context.enterScope();
		context.switchElement(contextElement, true);
		context.pushStockSection(this);
		TemplateContext parentIterator = host.getParentContext();
		if (parentIterator instanceof StockSectionList) {
			host.setParent(iterator);
		} else {
			pushState(iterator);
		}
		this.recursionDepth = this.context.mode++;
		boolean result = false;
		try {
			if (this.recursionDepth > MAX_RECURSION_DEPTH) {
				throw new GeneratorException(
						"Stock-section recursion depth overflow", host);
			}
			ElementNode node = this.context.matchElement(context);
			// Same as evaluateWith, except the current block runs the rule through runRuleFlagged
			// with flagOnly.
			result = node != null ? context.currentBlock.runRuleFlagged(
					this.context, node, flagOnly) : false;
		} finally {
			this.context.mode--;
			host.setParent(parentIterator);
			context.leaveScope();
		}
		return result;
	}

	int countMatches(GenContext context, TemplateContext iterator,
			ElementNode contextElement, Object[] params)
			throws GeneratorException {
		int count = 0;
		setContextElement(contextElement);
		this.params = params != null ? params : ArrayUtil.EMPTY_ARRAY;
		context.enterScope();
		context.switchElement(contextElement, true);
		context.pushStockSection(this);
		TemplateContext parentIterator = host.getParentContext();
		if (parentIterator instanceof StockSectionList) {
			host.setParent(iterator);
		} else {
			pushState(iterator);
		}
		this.recursionDepth = this.context.mode++;
		try {
			if (this.recursionDepth > MAX_RECURSION_DEPTH) {
				throw new GeneratorException(
						"Stock-section recursion depth overflow", host);
			}
			ElementNode node = this.context.matchElement(context);
			if (node != null) {
				// The current block is reset after the value run, and only when a node matched;
				// the count is 0 otherwise.
				count = context.currentBlock.runRuleValue(this.context, node);
				context.currentBlock.reset();
			}
		} finally {
			this.context.mode--;
			host.setParent(parentIterator);
			context.leaveScope();
		}
		return count;
	}

	public StringBuffer render(GenContext context, ElementNode contextElement,
			Object[] params, StringBuffer buffer) throws GeneratorException {
		context.enterScope();
		context.pushStockSection(this);
		// Output goes to the given buffer, which is returned as is; runRuleValue's result is
		// discarded.
		context.setBuffer(buffer);
		if (contextElement != null) {
			setContextElement(contextElement);
			context.switchElement(contextElement, true);
		} else {
			setContextElement(context.currentElement());
		}
		this.params = params != null ? params : ArrayUtil.EMPTY_ARRAY;
		TemplateContext parentIterator = host.getParentContext();
		pushState(null);
		this.recursionDepth = this.context.mode++;
		try {
			if (this.recursionDepth > MAX_RECURSION_DEPTH) {
				throw new GeneratorException(
						"Stock-section recursion depth overflow", host);
			}
			ElementNode node = this.context.matchElement(context);
			if (node != null) {
				AbstractBlockRenderer renderer = context
						.createNodeBlock((AbstractLayoutElement) null);
				renderer.dirty = true;
				renderer.flagged = false;
				GeneratorEngine engine = context.getEngine();
				// Progress reporting is switched off and level set to 2 for the run. Both are put
				// back in the inner finally, before the renderer is released.
				boolean isActive = engine.swapProgressActive(false);
				final int outerLevel = context.level;
				context.level = 2;
				try {
					renderer.runRuleValue(this.context, node);
				} finally {
					context.level = outerLevel;
					engine.swapProgressActive(isActive);
					renderer.release();
				}
			}
		} finally {
			this.context.mode--;
			host.setParent(parentIterator);
			context.leaveScope();
		}
		return buffer;
	}

	// The delegating methods below run with the host's outer parent context
	// restored and re-install this section afterwards.
	public Object getValueById(int typeCode) {
		// delegate and savedIterator are set by pushState, so these calls need a prior pushState.
		// Afterwards the host's parent is this section, even if a different one was installed
		// before the call.
		host.setParent(savedIterator);
		Object result = delegate.getValueById(typeCode);
		host.setParent(this);
		return result;
	}

	public boolean isVisibleId(int typeCode) {
		host.setParent(savedIterator);
		boolean result = delegate.isVisibleId(typeCode);
		host.setParent(this);
		return result;
	}

	public boolean isVisibleInChain(int typeCode) {
		host.setParent(savedIterator);
		boolean result = delegate.isVisibleInChain(typeCode);
		host.setParent(this);
		return result;
	}

	public boolean isVisibleWithParent(int typeCode) {
		host.setParent(savedIterator);
		boolean result = delegate.isVisibleWithParent(typeCode);
		host.setParent(this);
		return result;
	}

	public ValueScope getEntryOwner(int typeCode) {
		host.setParent(savedIterator);
		ValueScope result = delegate.getEntryOwner(typeCode);
		host.setParent(this);
		return result;
	}

	public ValueScope getParentContainer() {
		host.setParent(savedIterator);
		ValueScope result = delegate.getParentContainer();
		host.setParent(this);
		return result;
	}

	public void setParentContainer(ValueScope attr) {
		host.setParent(savedIterator);
		delegate.setParentContainer(attr);
		host.setParent(this);
	}

	/**
	 * Returns null rather than the saved outer context.
	 */
	public TemplateContext getParentContext() {
		return null;
	}

	/**
	 * Both template getters return the template cached by pushState, which is null after reset.
	 */
	public TemplateImpl getTemplate() {
		return template;
	}

	public ElementType getRootRule() {
		host.setParent(savedIterator);
		ElementType result = delegate.getRootRule();
		host.setParent(this);
		return result;
	}

	public String describeLocation() {
		// A recycled section with no host answers with the default name without touching delegate.
		if (host == null) {
			return Messages.DEFAULT_NAME;
		}
		host.setParent(savedIterator);
		String result = delegate.describeLocation();
		host.setParent(this);
		return result;
	}

	public Template getApiTemplate() {
		return this.template;
	}

	public int getLevel() {
		host.setParent(savedIterator);
		int result = delegate.getLevel();
		host.setParent(this);
		return result;
	}

	/**
	 * Getters other than name read the private fields directly. param yields the first parameter,
	 * or null when there are none. Every entry point sets params to ArrayUtil.EMPTY_ARRAY instead
	 * of null, so the length check works after any call.
	 */
	static void registerProperties(FunctionRegistry info) {
		info
				.register(
						GeneratorConstants.CLASS_GROUP,
						GOMStockSection.CLASS,
						new PropertyDescriptor[] {
								new PropertyDescriptor(
										"name",
										FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean) throws SyreNixException {
												return ((GOMStockSection) contextBean).getName();
											}
										}),
								new PropertyDescriptor(
										"param",
										FlexQueryTypes.OBJECT_CLASS, new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean) throws SyreNixException {
												Object[] params = ((StockSection) contextBean).params;
												return params.length > 0 ? params[0] : null;
											}
										}),
								new PropertyDescriptor(
										"params",
										FlexQueryTypes.OBJECT_ARRAY_CLASS,
										new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean) throws SyreNixException {
												return ((StockSection) contextBean).params;
											}
										}),
								new PropertyDescriptor(
										"contextElement",
										GOMElement.CLASS, new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean) throws SyreNixException {
												return ((StockSection) contextBean).contextElement;
											}
										}),
								new PropertyDescriptor(
										"recursionDepth",
										FlexQueryTypes.INTEGER_CLASS,
										new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean) throws SyreNixException {
												return ArrayUtil
														.toInteger(((StockSection) contextBean).recursionDepth);
											}
										}) });
	}

}
