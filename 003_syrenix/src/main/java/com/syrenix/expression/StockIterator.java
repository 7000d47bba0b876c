/*
 * Base state for the generator's item iterators: the render state, a reference-counted context
 * element, an optional parent iterator and a position within an item sequence. A subclass starts
 * it with one of the begin methods and fills the sequence either from an ElementList through
 * loadItems or with a single current item. It steps with next or its own advance. The GOMIterator
 * accessors read that position, and end releases the context element and clears the references.
 * describe registers the iterator properties with a FunctionRegistry for flexquery evaluation.
 */
package com.syrenix.expression;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.util.ElementList;
import com.syrenix.util.ArrayUtil;

import java.util.Enumeration;

public abstract class StockIterator implements GOMIterator {

    protected GeneratorContext renderState;
    /**
     * Holds one reference count on the element. It changes only through setContext and is released
     * in end.
     */
    protected ElementContext contextElement = null;
    StockIterator parentIterator = null;
    /**
     * When this is null, the sequence is just currentItem, as setCurrentItem arranges.
     */
    protected Object[] items = null;
    protected Object currentItem = null;
    /**
     * Zero-based position, where -1 means before the first item; getItemNo reports it one-based.
     */
    private int itemIndex;
    protected int numItems;

    StockIterator() {
    }

    /**
     * Keeps any item array and context element that are already set; only the render state and
     * current item change. With no array, the position becomes empty (index -1, count 0).
     */
    protected void begin(GeneratorContext renderState) {
        this.renderState = renderState;
        setCurrentItem(null);
    }

    /**
     * Uses the render state's current element as the context and, when no array is loaded, makes
     * the given object the only item.
     */
    protected void beginWith(GeneratorContext renderState, Object current) {
        this.renderState = renderState;
        setContext(renderState.getElement());
        setCurrentItem(current);
    }

    /**
     * Shares the parent's render state, takes that state's current element as context, and resets
     * the sequence to empty so a nested loop starts from nothing.
     */
    protected void beginNested(StockIterator parentIterator) {
        this.parentIterator = parentIterator;
        this.renderState = parentIterator.renderState;
        setContext((renderState.getElement()));
        items = null;
        currentItem = null;
        itemIndex = -1;
        numItems = 0;
    }

    protected void beginNestedWith(StockIterator parentIterator, Object current) {
        beginNested(parentIterator);
        setCurrentItem(current);
    }

    /**
     * Switching to a different element releases the old one and increments the new one's refCount.
     * Passing the element already held does nothing, so its count is not raised twice.
     */
    final void setContext(ElementContext context) {
        if (contextElement != context) {
            if (contextElement != null) {
                contextElement.release();
            }
            if (context != null) {
                context.refCount++;
            }
            this.contextElement = context;
        }
    }

    /**
     * Rewinds to before the first item but keeps items and numItems, so next starts again from
     * index 0.
     */
    final void resetPosition() {
        currentItem = null;
        itemIndex = -1;
    }

    abstract void advance();

    /**
     * Drops this iterator's hold on the context element and clears the references; numItems and
     * itemIndex keep their values.
     */
    void end() {
        if (contextElement != null) {
            this.contextElement.release();
            this.contextElement = null;
        }
        this.renderState = null;
        this.parentIterator = null;
        this.items = null;
        this.currentItem = null;
    }

    public final GeneratorContext getRenderState() {
        return this.renderState;
    }

    public final JavadocGenerator getDocument() {
        return renderState.getState();
    }

    /**
     * Copies the list into an array and rewinds. For a list of 3, next then returns the items at
     * 0, 1 and 2, and then null.
     */
    final void loadItems(ElementList list) {
        items = list.toArray();
        currentItem = null;
        itemIndex = -1;
        numItems = list.size();
    }

    // Without an item array the current item alone makes up the sequence.
    void setCurrentItem(Object obj) {
        currentItem = obj;
        if (items == null) {
            if (obj != null) {
                itemIndex = 0;
                numItems = 1;
            } else {
                itemIndex = -1;
                numItems = 0;
            }
        }
    }

    /**
     * Returns null once the next position would reach numItems; otherwise it advances and makes
     * that item current. With an array loaded, setCurrentItem leaves the index and count alone.
     */
    final Object next() {
        if (itemIndex + 1 >= numItems) {
            return null;
        }
        setCurrentItem(items[++itemIndex]);
        return currentItem;
    }

    ElementContext getCurrentContext() {
        return contextElement;
    }

    Attribute getChildRenderer() {
        return null;
    }

    @Override
    public final GOMElement getContextElement() {
        return contextElement;
    }

    @Override
    public final GOMIterator getParentIterator() {
        return parentIterator;
    }

    @Override
    public final int getNumItems() {
        return numItems;
    }

    @Override
    public final Object getCurrentItem() {
        return currentItem;
    }

    /**
     * One-based: 0 before the first next and 1 on the first item.
     */
    @Override
    public final int getItemNo() {
        return itemIndex + 1;
    }

    @Override
    public final boolean isFirstItem() {
        return (itemIndex == 0);
    }

    /**
     * With a single current item and no array, index 0 and count 1 make that item both first and
     * last.
     */
    @Override
    public final boolean isLastItem() {
        return (itemIndex == numItems - 1);
    }

    @Override
    public final Object getPreviousItem() {
        // The bounds check returns null on the first item or before it.
        return (itemIndex > 0) ? items[itemIndex - 1] : null;
    }

    @Override
    public final Object getNextItem() {
        return (itemIndex + 1 < numItems) ? items[itemIndex + 1] : null;
    }

    @Override
    public final Object getItemAt(int index) {
        // Without an array only index 0 is in range, and it yields the current item.
        return (index >= 0 && index < numItems) ? (items != null ? items[index] : currentItem) : null;
    }

    @Override
    public GOMElement getElement() {
        return contextElement;
    }

    @Override
    public GOMAttribute getAttr() {
        // By default there is no attribute; getValue, getGroupElements and getGroupSize likewise
        // give null or empty answers unless overridden.
        return null;
    }

    @Override
    public Object getValue() throws GeneratorException {
        return null;
    }

    @Override
    public Enumeration getGroupElements() {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    @Override
    public int getGroupSize() {
        return 0;
    }

    /**
     * Registers the GOMIterator properties under the generator definition set. Each getter casts
     * the target to StockIterator, so only instances of this class may reach it. Int results are
     * boxed through ArrayUtil.toInteger, and booleans become Boolean.TRUE or Boolean.FALSE.
     */
    static void describe(FunctionRegistry env) {
        env.register(DefinitionSet.GENERATOR, GOMIterator.CLASS,
                new PropertyDescriptor[]{
                        new PropertyDescriptor("contextElement", GOMElement.CLASS,
                                new PropertyGetter() {
                                    @Override
                                    public Object getValue(EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ((StockIterator) that).getContextElement();
                                    }
                                }),

                        new PropertyDescriptor("parentIterator", GOMIterator.CLASS,
                                new PropertyGetter() {
                                    @Override
                                    public Object getValue(EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ((StockIterator) that).getParentIterator();
                                    }
                                }),

                        new PropertyDescriptor("numItems", FlexQueryTypes.INTEGER_CLASS,
                                new PropertyGetter() {
                                    @Override
                                    public Object getValue(EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ArrayUtil.toInteger(
                                                ((StockIterator) that).getNumItems());
                                    }
                                }),

                        new PropertyDescriptor("curItem", FlexQueryTypes.OBJECT_CLASS,
                                new PropertyGetter() {
                                    @Override
                                    public Object getValue(EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ((StockIterator) that).getCurrentItem();
                                    }
                                }),

                        new PropertyDescriptor("itemNo", FlexQueryTypes.INTEGER_CLASS,
                                new PropertyGetter() {
                                    @Override
                                    public Object getValue(EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ArrayUtil.toInteger(
                                                ((StockIterator) that).getItemNo());
                                    }
                                }),

                        new PropertyDescriptor("isFirstItem", FlexQueryTypes.BOOLEAN_CLASS,
                                new PropertyGetter() {
                                    @Override
                                    public Object getValue(EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ((StockIterator) that).isFirstItem()
                                                ? Boolean.TRUE : Boolean.FALSE;
                                    }
                                }),

                        new PropertyDescriptor("isLastItem", FlexQueryTypes.BOOLEAN_CLASS,
                                new PropertyGetter() {
                                    @Override
                                    public Object getValue(EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ((StockIterator) that).isLastItem()
                                                ? Boolean.TRUE : Boolean.FALSE;
                                    }
                                }),

                        new PropertyDescriptor("prevItem", FlexQueryTypes.OBJECT_CLASS,
                                new PropertyGetter() {
                                    @Override
                                    public Object getValue(EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ((StockIterator) that).getPreviousItem();
                                    }
                                }),

                        new PropertyDescriptor("nextItem", FlexQueryTypes.OBJECT_CLASS,
                                new PropertyGetter() {
                                    @Override
                                    public Object getValue(EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ((StockIterator) that).getNextItem();
                                    }
                                }),

                        new PropertyDescriptor("element", GOMElement.CLASS,
                                new PropertyGetter() {
                                    @Override
                                    public Object getValue(EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ((StockIterator) that).getElement();
                                    }
                                }),

                        new PropertyDescriptor("attr", GOMAttribute.CLASS,
                                new PropertyGetter() {
                                    @Override
                                    public Object getValue(EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ((StockIterator) that).getAttr();
                                    }
                                }),

                        new PropertyDescriptor("attrValue", FlexQueryTypes.OBJECT_CLASS, 3,
                                new PropertyGetter() {
                                    @Override
                                    public Object getValue(EvalContext cx, Object that)
                                            throws SyreNixException {
                                        // attrValue and value both answer with getValue; they
                                        // differ only in how they are registered.
                                        return ((StockIterator) that).getValue();
                                    }
                                }),

                        new PropertyDescriptor("value", FlexQueryTypes.OBJECT_CLASS,
                                new PropertyGetter() {
                                    @Override
                                    public Object getValue(EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ((StockIterator) that).getValue();
                                    }
                                }),

                        new PropertyDescriptor("groupElements", FlexQueryTypes.ENUMERATION_CLASS,
                                new PropertyGetter() {
                                    @Override
                                    public Object getValue(EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ((StockIterator) that).getGroupElements();
                                    }
                                }),

                        new PropertyDescriptor("groupSize", FlexQueryTypes.INTEGER_CLASS,
                                new PropertyGetter() {
                                    @Override
                                    public Object getValue(EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ArrayUtil.toInteger(
                                                ((StockIterator) that).getGroupSize());
                                    }
                                }),
                });
    }

}
