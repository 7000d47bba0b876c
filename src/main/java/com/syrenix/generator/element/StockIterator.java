/*
 * Abstract base for iterators exposed to query expressions as GOMIterator. It holds the generation
 * context, a reference-counted context element, an optional parent iterator and a cursor over the
 * items. A begin method binds the iterator to a context, and beginNested copies the parent's
 * context and clears the cursor. setItems or setCurrentItem then loads items, advance steps the
 * cursor, and release drops the element reference and the other links. Without an item array, a
 * single current item behaves as a one-item list, and the cursor queries handle that case.
 * registerProperties publishes the getters under query property names.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ElementList;

import java.util.Enumeration;

public abstract class StockIterator implements GOMIterator {

	protected GenContext context;
	protected ElementNode contextElement = null;
	/**
	 * Parent in a nesting of iterators; set only by beginNested and cleared by release.
	 */
	StockIterator parentIterator = null;
	protected Object[] items = null;
	protected Object currentItem = null;
	/**
	 * Zero-based cursor position; -1 means the cursor is before the first item.
	 */
	private int itemIndex;
	/**
	 * Count of valid items, which can be below items.length; getItems trims the array to this
	 * count.
	 */
	protected int numItems;

	StockIterator() {

	}

	protected void begin(GenContext context) {
		this.context = context;
		// begin does not touch items. With an array still set, only currentItem is cleared; with
		// none, the cursor becomes empty (index -1, count 0).
		setCurrentItem(null);
	}

	protected void beginWith(GenContext context, Object currentItem) {
		this.context = context;
		setContextElement(context.currentElement());
		setCurrentItem(currentItem);
	}

	protected void beginNested(StockIterator parentIterator) {
		this.parentIterator = parentIterator;
		this.context = parentIterator.context;
		setContextElement(context.currentElement());
		this.items = null;
		this.currentItem = null;
		// items is cleared before the cursor fields, so a following setCurrentItem takes the
		// single-item branch: beginNestedWith(parent, x) leaves index 0 and count 1.
		this.itemIndex = -1;
		this.numItems = 0;
	}

	protected void beginNestedWith(StockIterator parentIterator,
			Object currentItem) {
		beginNested(parentIterator);
		setCurrentItem(currentItem);
	}

	final void setContextElement(ElementNode contextElement) {
		// Holding the same element again is a no-op, so its refCount is not raised twice;
		// otherwise the old element is released before the new one's count is raised.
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

	/**
	 * numItems is kept, so advance restarts from the first item of the same array.
	 */
	final void resetCursor() {
		this.currentItem = null;
		this.itemIndex = -1;
	}

	abstract void populate();

	/**
	 * Drops the reference taken in setContextElement and clears the links. context is null
	 * afterwards, so getState would fail until a begin method runs again.
	 */
	void release() {
		if (this.contextElement != null) {
			this.contextElement.release();
			this.contextElement = null;
		}
		this.context = null;
		this.parentIterator = null;
		this.items = null;
		this.currentItem = null;
	}

	public final GenContext getContext() {
		return context;
	}

	public final XmlGeneratorBase getState() {
		return context.state;
	}

	/**
	 * The cursor is placed before the first item; numItems comes from list.size(), not from the
	 * array length.
	 */
	final void setItems(ElementList list) {
		this.items = list.toArray();
		this.currentItem = null;
		this.itemIndex = -1;
		this.numItems = list.size();
	}

	// Without an item array, a single non-null item counts as a one-item list.
	void setCurrentItem(Object item) {
		this.currentItem = item;
		if (items == null) {
			if (currentItem != null) {
				this.itemIndex = 0;
				this.numItems = 1;
			} else {
				this.itemIndex = -1;
				this.numItems = 0;
			}
		}
	}

	/**
	 * Returns null once the cursor is on the last item. Example with 3 items from index -1:
	 * successive calls return items[0], items[1] and items[2], leaving index 2. The next call
	 * returns null because 3 >= 3.
	 */
	final Object advance() {
		if (itemIndex + 1 >= numItems) {
			return null;
		}
		// With an item array set, setCurrentItem only stores the item; the index was already
		// advanced here.
		setCurrentItem(items[++itemIndex]);
		return currentItem;
	}

	ElementNode currentElement() {
		return contextElement;
	}

	/**
	 * This base class has no attribute and returns null unless a subclass overrides it.
	 */
	PooledAttribute findAttribute() {
		return null;
	}

	public final GOMElement getContextElement() {
		return contextElement;
	}

	public final GOMIterator getParentIterator() {
		return parentIterator;
	}

	/**
	 * Trims items to numItems in place, so later calls return the same shorter array. Without an
	 * item array, the single current item (if any) is returned as a one-item array.
	 */
	public final Object[] getItems() {
		if (items == null) {
			return numItems > 0 ? new Object[] { currentItem } : new Object[0];
		}
		if (items.length > numItems) {
			Object[] temp = new Object[numItems];
			System.arraycopy(items, 0, temp, 0, numItems);
			items = temp;
		}
		return items;
	}

	public final int getNumItems() {
		return numItems;
	}

	public final Object getCurrentItem() {
		return currentItem;
	}

	/**
	 * One-based position: 0 before the first item and 1 for index 0.
	 */
	public final int getItemNo() {
		return itemIndex + 1;
	}

	public final boolean isFirstItem() {
		return itemIndex == 0;
	}

	/**
	 * An empty cursor (index -1, count 0) also reports true here, since -1 equals 0 - 1.
	 */
	public final boolean isLastItem() {
		return itemIndex == numItems - 1;
	}

	/**
	 * In single-item mode the index is 0 at most, so items is not read and null is returned.
	 */
	public final Object getPreviousItem() {
		return itemIndex > 0 ? items[itemIndex - 1] : null;
	}

	public final Object getNextItem() {
		return (itemIndex + 1) < numItems ? items[itemIndex + 1] : null;
	}

	public final Object getItemAt(int pos) {
		// Without an item array only position 0 is in range, where the current item is returned;
		// out-of-range positions give null.
		return pos >= 0 && pos < numItems ? (items != null ? items[pos] : currentItem) : null;
	}

	/**
	 * Defaults for subclasses: the element is the context element, while attribute, value and
	 * grouping are empty.
	 */
	public GOMElement getElement() {
		return contextElement;
	}

	public GOMAttribute getAttr() {
		return null;
	}

	public Object getValue() throws GeneratorException {
		return null;
	}

	public Enumeration getGroupElements() {
		return ArrayUtil.EMPTY_ENUMERATION;
	}

	public int getGroupSize() {
		return 0;
	}

	/**
	 * Each descriptor maps a query property name to a getter that casts the bean to StockIterator.
	 * Beans of the registered GOMIterator class must therefore be StockIterator instances at run
	 * time. Integer results go through ArrayUtil.toInteger, and booleans become Boolean.TRUE or
	 * Boolean.FALSE.
	 */
	static void registerProperties(FunctionRegistry info) {
		info
				.register(
						GeneratorConstants.CLASS_GROUP,
						GOMIterator.CLASS,
						new PropertyDescriptor[] {
								new PropertyDescriptor(
										"contextElement",
										GOMElement.CLASS, new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ((StockIterator) contextBean)
														.getContextElement();
											}
										}),
								new PropertyDescriptor(
										"parentIterator",
										GOMIterator.CLASS, new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ((StockIterator) contextBean)
														.getParentIterator();
											}
										}),
								new PropertyDescriptor(
										"items",
										FlexQueryTypes.OBJECT_ARRAY_CLASS,
										new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ((StockIterator) contextBean)
														.getItems();
											}
										}),
								new PropertyDescriptor(
										"numItems",
										FlexQueryTypes.INTEGER_CLASS,
										new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ArrayUtil
														.toInteger(((StockIterator) contextBean)
																.getNumItems());
											}
										}),
								new PropertyDescriptor(
										"curItem",
										FlexQueryTypes.OBJECT_CLASS,
										new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ((StockIterator) contextBean)
														.getCurrentItem();
											}
										}),
								new PropertyDescriptor(
										"itemNo",
										FlexQueryTypes.INTEGER_CLASS,
										new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ArrayUtil
														.toInteger(((StockIterator) contextBean)
																.getItemNo());
											}
										}),
								new PropertyDescriptor(
										"isFirstItem",
										FlexQueryTypes.BOOLEAN_CLASS,
										new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ((StockIterator) contextBean)
														.isFirstItem() ? Boolean.TRUE
														: Boolean.FALSE;
											}
										}),
								new PropertyDescriptor(
										"isLastItem",
										FlexQueryTypes.BOOLEAN_CLASS,
										new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ((StockIterator) contextBean)
														.isLastItem() ? Boolean.TRUE
														: Boolean.FALSE;
											}
										}),
								new PropertyDescriptor(
										"prevItem",
										FlexQueryTypes.OBJECT_CLASS, new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ((StockIterator) contextBean)
														.getPreviousItem();
											}
										}),
								new PropertyDescriptor(
										"nextItem",
										FlexQueryTypes.OBJECT_CLASS, new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ((StockIterator) contextBean)
														.getNextItem();
											}
										}),
								new PropertyDescriptor(
										"element",
										GOMElement.CLASS, new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ((StockIterator) contextBean)
														.getElement();
											}
										}),
								new PropertyDescriptor(
										"attr",
										GOMAttribute.CLASS, new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ((StockIterator) contextBean)
														.getAttr();
											}
										}),
								new PropertyDescriptor(
										"attrValue",
										FlexQueryTypes.OBJECT_CLASS, 3,
										new PropertyGetter() {
											// attrValue and value both read getValue; attrValue is
											// registered with the extra argument 3.
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ((StockIterator) contextBean)
														.getValue();
											}
										}),
								new PropertyDescriptor(
										"value",
										FlexQueryTypes.OBJECT_CLASS, new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ((StockIterator) contextBean)
														.getValue();
											}
										}),
								new PropertyDescriptor(
										"groupElements",
										FlexQueryTypes.ENUMERATION_CLASS,
										new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ((StockIterator) contextBean)
														.getGroupElements();
											}
										}),
								new PropertyDescriptor(
										"groupSize",
										FlexQueryTypes.INTEGER_CLASS,
										new PropertyGetter() {
											public Object getValue(EvalContext context,
													Object contextBean)
													throws SyreNixException {
												return ArrayUtil
														.toInteger(((StockIterator) contextBean)
																.getGroupSize());
											}
										}) });
	}

}
