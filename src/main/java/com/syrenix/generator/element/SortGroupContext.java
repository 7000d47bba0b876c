package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.util.ArrayUtil;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * Iterator context for sorted or grouped item lists.
 * <p>
 * In group mode each item is a group of elements; otherwise each item is a
 * single element. Instances are pooled.
 */
public final class SortGroupContext extends StockIterator {

	/**
	 * Decides what items hold: PooledVector groups when true, single ElementNodes otherwise. Every
	 * cast below depends on it.
	 */
	private boolean groupMode = false;
	/**
	 * Attribute names registered for the current item; cleared whenever the current item changes
	 * and on release.
	 */
	private HashMap seenNames = new HashMap();

	private SortGroupContext() {
		// left empty
	}

	/*
	 * Acquires a pooled context nested into the given iterator.
	 */
	static SortGroupContext forContext(StockIterator iterator, boolean groupMode) {

		// A null from the pool means it is empty, so a fresh instance is made.
		SortGroupContext context = (SortGroupContext) GeneratorEngine.stringCache.acquire();

		if (context == null) {
			context = new SortGroupContext();
		}

		context.groupMode = groupMode;

		context.beginNested(iterator);
		return context;
	}

	/*
	 * Acquires a pooled context for the given generator context and element.
	 */
	static SortGroupContext forRoot(GenContext context, ElementNode element) {

		SortGroupContext sortContext = (SortGroupContext) GeneratorEngine.stringCache.acquire();

		if (sortContext == null) {
			sortContext = new SortGroupContext();
		}

		sortContext.groupMode = false;

		sortContext.begin(context);
		sortContext.setContextElement(element);
		return sortContext;
	}

	/*
	 * Releases the collected items and drops the item array.
	 */
	void populate() {

		if (items != null) {

			if (groupMode) {
				// Items are released as PooledVector or ElementNode according to groupMode.
				for (int i = numItems; --i >= 0;) {
					((PooledVector) items[i]).recycle();
				}
			} else {
				for (int i = numItems; --i >= 0;) {
					((ElementNode) items[i]).release();
				}
			}
			// Dropping the array makes a second call do nothing.
			items = null;
		}
	}

	void release() {
		super.release();
		seenNames.clear();
		GeneratorEngine.stringCache.recycle(this);
	}

	void setCurrentItem(Object item) {
		super.setCurrentItem(item);
		if (seenNames != null) {
			seenNames.clear();
		}
	}

	/**
	 * Checks if an attribute with the given attribute's name was registered.
	 * 
	 * @param attribute
	 *            Attribute whose name is checked.
	 * @return true if name is already present.
	 */
	boolean containsName(PooledAttribute attribute) {
		return seenNames.get(attribute.getName()) != null;
	}

	/**
	 * Registers the attribute under its name.
	 * 
	 * @param attribute
	 *            Attribute to be registered.
	 */
	void registerName(PooledAttribute attribute) {
		seenNames.put(attribute.getName(), attribute);
	}

	/**
	 * Returns the element of the current iterator item.
	 * 
	 * @return First element of the current group in group mode, the current
	 *         item otherwise, or the context element if there is no item.
	 */
	ElementNode currentElement() {

		// With no current item, falls back to the context element; getElement makes the same
		// choice.
		if (currentItem != null) {
			return groupMode ? ((PooledVector) currentItem).first : (ElementNode) currentItem;
		} else {
			return contextElement;
		}
	}

	public GOMElement getElement() {

		if (currentItem != null) {
			return groupMode ? ((PooledVector) currentItem).first : (ElementNode) currentItem;
		} else {
			return contextElement;
		}
	}

	public Object getValue() throws GeneratorException {

		try {
			return ((ElementNode) getElement()).getFullValue(context);
		} catch (DSMException ex) {
			throw new GeneratorException(ex);
		}
	}

	/**
	 * Returns enumeration of the group specified by current iterator item. If
	 * iterator in the non-grouping mode, empty enumeration is returned.
	 * 
	 * @return Enumeration of the group current item belongs to.
	 */
	public Enumeration getGroupElements() {
		// Empty both outside group mode and when there is no current item.
		return groupMode ? (currentItem != null ? ((PooledVector) currentItem).elements()
				: ArrayUtil.EMPTY_ENUMERATION) : ArrayUtil.EMPTY_ENUMERATION;
	}

	/**
	 * Returns number of elements in the group specified by current iterator
	 * item. If iterator in the non-grouping mode, zero value is returned.
	 * 
	 * @return Size of the group current item belongs to.
	 */
	public int getGroupSize() {
		return groupMode ? (currentItem != null ? ((PooledVector) currentItem).size() : 0) : 0;
	}
}
