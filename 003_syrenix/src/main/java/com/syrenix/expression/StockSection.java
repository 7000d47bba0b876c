/*
 * A pooled runtime frame for one stock-section call, holding its parameters, a reference-counted
 * context element, its recursion depth and the iterator it stands in for. obtain takes a frame
 * from EngineServices.sectionPool and binds it to a section definition and that definition's
 * NotificationNode; release clears the frame and returns it. Each match, count and write method
 * enters a scope, pushes the frame, installs an iterator, raises the node's shared depth and
 * evaluates the resolved content. It then restores depth, iterator and scope in finally. While
 * current, most TemplateContext methods forward to the saved outer iterator.
 */
package com.syrenix.expression;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.data.ElementType;
import com.syrenix.model.ValueScope;
import com.syrenix.element.TemplateContext;

import java.net.URL;

public final class StockSection extends AbstractContext
        implements GOMStockSection, ValueScope, TemplateContext {

    /**
     * Entry is refused once the depth before incrementing exceeds this: recursionDepth values 0
     * through 1024 run, and 1025 throws.
     */
    static final int MAX_RECURSION_DEPTH = 1024;

    StockSection parentSection = null;
    private com.syrenix.section.StockSection context;
    /**
     * Taken from the section definition's node. Its depth field is a counter shared by every frame
     * bound to that node.
     */
    private NotificationNode stack;
    private Object[] params;
    private ElementContext contextNode = null;
    private int recursionDepth;
    /**
     * The iterator whose answers this frame forwards. enterIterator sets it to the given iterator
     * or, when none is given, to the one that was current before.
     */
    private TemplateContext delegate;
    /**
     * The definition's iterator from before this frame took over; it is made current again around
     * each forwarded call.
     */
    private TemplateContext savedIterator;
    private com.syrenix.section.DocTemplate outputTemplate;

    String label;
    URL location;

    private StockSection() {
    }

    /**
     * Reuses a pooled frame when one is available, otherwise creates one, then binds it; release
     * puts it back.
     */
    public static StockSection obtain(
            com.syrenix.section.StockSection context) {
        StockSection node = (StockSection)
                EngineServices.sectionPool.take();
        if (node == null) {
            node = new StockSection();
        }
        node.context = context;
        node.stack = (NotificationNode)
                ((ContextHolder) context).getNode();
        return node;
    }

    /**
     * Releases the held context element and clears the call state, but keeps the binding to the
     * definition and its node.
     */
    void reset() {
        parentSection = null;
        params = null;
        if (contextNode != null) {
            contextNode.release();
            contextNode = null;
        }
        delegate = null;
        savedIterator = null;
        outputTemplate = null;
        clearState();
    }

    /**
     * After this only obtain or bind gives the frame a definition again; getText copes with the
     * null context.
     */
    public void release() {
        context = null;
        stack = null;
        reset();
        EngineServices.sectionPool.put(this);
    }

    void bind(com.syrenix.section.StockSection context) {
        this.context = context;
        this.stack = (NotificationNode)
                ((ContextHolder) context).getNode();
    }

    @Override
    public String getName() {
        return this.context != null
                ? this.context.getName() : null;
    }

    @Override
    public Object[] getParams() {
        return params;
    }

    /**
     * Switching to a different element releases the old one and increments the new one's refCount;
     * the same element is left as is.
     */
    private void setContextElement(
            ElementContext elementContext) {
        if (contextNode != elementContext) {
            if (contextNode != null) {
                contextNode.release();
            }
            if (elementContext != null) {
                elementContext.refCount ++;
            }
            this.contextNode = elementContext;
        }
    }

    @Override
    public GOMElement getContextElement() {
        return contextNode;
    }

    public int getRecursionDepth() {
        return this.recursionDepth;
    }

    /**
     * Must run while the definition's current iterator is still the caller's, because that is what
     * gets saved. It then makes this frame current and records the definition's template for
     * getTemplate and getTemplateRef.
     */
    private void enterIterator(TemplateContext iterator) {
        savedIterator = context.getCurrentIterator();
        delegate = iterator != null
                ? iterator : savedIterator;
        outputTemplate = context.getDocTemplate();
        context.setCurrentIterator(this);
    }

    boolean matchWithIterator(GeneratorContext renderState,
                              TemplateContext iterator,
                              ElementContext element,
                              Object[] params) throws GeneratorException {
        // Unlike match and write, the given element is used as is, with no fallback to the render
        // state's element.
        setContextElement(element);
        this.params = params != null
                ? params : ArrayUtil.EMPTY_ARRAY;
        renderState.enterScope();
        renderState.setElement(element, true);
        renderState.pushStockSection(this);
        TemplateContext outer =
                context.getCurrentIterator();
        // Under a root iterator the given iterator is installed directly, this frame does not
        // become current, and delegate and savedIterator are not set.
        if (outer instanceof com.syrenix.section.RootIterator) {
            context.setCurrentIterator(iterator);
        } else {
            enterIterator(iterator);
        }
        // Records the depth before raising it. The check sits inside try, so finally lowers the
        // counter again even when the overflow exception is thrown.
        recursionDepth = stack.depth ++;
        boolean fit = false;
        try {
            if (recursionDepth > MAX_RECURSION_DEPTH) {
                throw new GeneratorException(
                        "Stock-section recursion depth overflow", context);
            }
            ElementContext content = stack.resolveElement(renderState);
            fit = (content != null &&
                    renderState.step.evaluateNode(stack, content));
        } finally {
            stack.depth --;
            // Restores the iterator that was current on entry, undoing either branch above.
            context.setCurrentIterator(outer);
            renderState.popScope();
        }
        return fit;
    }

    /**
     * Unlike the iterator variants, this always makes the frame current, so template lookups
     * during evaluation reach the outer iterator through the forwarding methods.
     */
    public boolean match(GeneratorContext renderState,
                         ElementContext element,
                         Object[] params) throws GeneratorException {
        boolean fit = false;
        renderState.enterScope();
        renderState.pushStockSection(this);
        // A null element keeps the render state's current element as the context instead of
        // changing it.
        if (element != null) {
            setContextElement(element);
            renderState.setElement(element, true);
        } else {
            setContextElement(renderState.getElement());
        }
        this.params = params != null
                ? params : ArrayUtil.EMPTY_ARRAY;
        TemplateContext outer =
                context.getCurrentIterator();
        enterIterator(null);
        recursionDepth = stack.depth ++;
        try {
            if (recursionDepth > MAX_RECURSION_DEPTH) {
                throw new GeneratorException(
                        "Stock-section recursion depth overflow", context);
            }
            ElementContext content = stack.resolveElement(renderState);
            if (content != null) {
                // A fresh key step with direct output and no styling evaluates the content.
                // filterMode is 0 for that call, and it is restored and the step recycled even if
                // the call throws.
                ChoiceRenderer step = renderState.obtainKeyStep((BlockWriter) null);
                step.directOutput = true;
                step.styled = false;
                int mode = renderState.filterMode;
                renderState.filterMode = 0;
                try {
                    fit = step.evaluateNode(stack, content);
                } finally {
                    renderState.filterMode = mode;
                    step.recycle();
                }
            }
        } finally {
            stack.depth --;
            context.setCurrentIterator(outer);
            renderState.popScope();
        }
        return fit;
    }

    /**
     * Same sequence as matchWithIterator, except that wrapped is passed to evaluateNodeWith.
     */
    boolean matchWithIteratorFlag(GeneratorContext renderState,
                                  TemplateContext iterator,
                                  ElementContext element,
                                  Object[] params, boolean wrapped)
            throws GeneratorException {
        setContextElement(element);
        this.params = params != null
                ? params : ArrayUtil.EMPTY_ARRAY;
        renderState.enterScope();
        renderState.setElement(element, true);
        renderState.pushStockSection(this);
        TemplateContext outer =
                context.getCurrentIterator();
        if (outer instanceof com.syrenix.section.RootIterator) {
            context.setCurrentIterator(iterator);
        } else {
            enterIterator(iterator);
        }
        recursionDepth = stack.depth ++;
        boolean result = false;
        try {
            if (recursionDepth > MAX_RECURSION_DEPTH) {
                throw new GeneratorException(
                        "Stock-section recursion depth overflow", context);
            }
            ElementContext content = stack.resolveElement(renderState);
            result = (content != null && renderState.step
                    .evaluateNodeWith(stack, content, wrapped));
        } finally {
            stack.depth --;
            context.setCurrentIterator(outer);
            renderState.popScope();
        }
        return result;
    }

    /**
     * Counting variant: it returns the bits from evaluateNodeBits and then calls onEnter on the
     * same step. With no content element the result stays 0.
     */
    int countWithIterator(GeneratorContext renderState,
                          TemplateContext iterator,
                          ElementContext element,
                          Object[] params) throws GeneratorException {
        int result = 0;
        setContextElement(element);
        this.params = params != null
                ? params : ArrayUtil.EMPTY_ARRAY;
        renderState.enterScope();
        renderState.setElement(element, true);
        renderState.pushStockSection(this);
        TemplateContext outer =
                context.getCurrentIterator();
        if (outer instanceof com.syrenix.section.RootIterator) {
            context.setCurrentIterator(iterator);
        } else {
            enterIterator(iterator);
        }
        recursionDepth = stack.depth ++;
        try {
            if (recursionDepth > MAX_RECURSION_DEPTH) {
                throw new GeneratorException(
                        "Stock-section recursion depth overflow", context);
            }
            ElementContext content = stack.resolveElement(renderState);
            if (content != null) {
                result = renderState.step
                        .evaluateNodeBits(stack, content);
                renderState.step.onEnter();
            }
        } finally {
            stack.depth --;
            context.setCurrentIterator(outer);
            renderState.popScope();
        }
        return result;
    }

    /**
     * Runs the section into the given buffer. The same buffer object is returned, and a null
     * element falls back to the render state's current element.
     */
    public StringBuffer write(GeneratorContext renderState, ElementContext element,
                              Object[] params, StringBuffer output)
            throws GeneratorException {
        renderState.enterScope();
        renderState.pushStockSection(this);
        renderState.setBuffer(output);
        if (element != null) {
            setContextElement(element);
            renderState.setElement(element, true);
        } else {
            setContextElement(renderState.getElement());
        }
        this.params = params != null
                ? params : ArrayUtil.EMPTY_ARRAY;
        TemplateContext outer =
                context.getCurrentIterator();
        enterIterator(null);
        recursionDepth = stack.depth ++;
        try {
            if (recursionDepth > MAX_RECURSION_DEPTH) {
                throw new GeneratorException(
                        "Stock-section recursion depth overflow", context);
            }
            ElementContext content = stack.resolveElement(renderState);
            if (content != null) {
                ChoiceRenderer step = renderState.obtainKeyStep((BlockWriter) null);
                step.directOutput = true;
                step.styled = false;
                EngineServices calc = renderState.getEngine();
                // Strict mode is off and filterMode is 2 for this evaluation; both earlier values
                // are put back in finally. The bits from evaluateNodeBits are discarded.
                boolean strict = calc.setStrict(false);
                int mode = renderState.filterMode;
                renderState.filterMode = 2;
                try {
                    step.evaluateNodeBits(stack, content);
                } finally {
                    renderState.filterMode = mode;
                    calc.setStrict(strict);
                    step.recycle();
                }
            }
        } finally {
            stack.depth --;
            context.setCurrentIterator(outer);
            renderState.popScope();
        }
        return output;
    }

    // The outer iterator is made current while it answers, then this section again.
    @Override
    public Object getItem(int index) {
        context.setCurrentIterator(savedIterator);
        Object value = delegate.getItem(index);
        context.setCurrentIterator(this);
        return value;
    }

    @Override
    public boolean isEnabled(int index) {
        context.setCurrentIterator(savedIterator);
        boolean result = delegate.isEnabled(index);
        context.setCurrentIterator(this);
        return result;
    }

    @Override
    public boolean isEnabledAnywhere(int index) {
        context.setCurrentIterator(savedIterator);
        boolean result = delegate.isEnabledAnywhere(index);
        context.setCurrentIterator(this);
        return result;
    }

    @Override
    public boolean hasDefault(int index) {
        context.setCurrentIterator(savedIterator);
        boolean result = delegate.hasDefault(index);
        context.setCurrentIterator(this);
        return result;
    }

    @Override
    public ValueScope getScope() {
        context.setCurrentIterator(savedIterator);
        ValueScope values = delegate.getScope();
        context.setCurrentIterator(this);
        return values;
    }

    @Override
    public void attachScope(ValueScope values) {
        context.setCurrentIterator(savedIterator);
        delegate.attachScope(values);
        context.setCurrentIterator(this);
    }

    @Override
    public com.syrenix.section.ItemIterator getOuter() {
        return null;
    }

    @Override
    public com.syrenix.section.DocTemplate getTemplateRef() {
        // Only enterIterator sets this and reset clears it, so after a root-iterator call it keeps
        // its earlier value.
        return outputTemplate;
    }

    @Override
    public ElementType getDocument() {
        context.setCurrentIterator(savedIterator);
        ElementType document = delegate.getDocument();
        context.setCurrentIterator(this);
        return document;
    }

    @Override
    public String getText() {
        // After release the context is null, and Messages.EMPTY is returned instead of forwarding.
        if (context == null) {
            return Messages.EMPTY;
        }
        context.setCurrentIterator(savedIterator);
        String text = delegate.getText();
        context.setCurrentIterator(this);
        return text;
    }

    @Override
    public Template getTemplate() {
        return outputTemplate;
    }

    @Override
    public int getCount() {
        context.setCurrentIterator(savedIterator);
        int count = delegate.getCount();
        context.setCurrentIterator(this);
        return count;
    }

    /**
     * Registers the GOMStockSection properties under the generator definition set. name goes
     * through the interface, while param, params, contextElement and recursionDepth read this
     * class's fields and so cast to StockSection.
     */
    static void describe(com.syrenix.api.flexquery.FunctionRegistry env) {
        env.register(DefinitionSet.GENERATOR, GOMStockSection.CLASS,
                new com.syrenix.api.flexquery.PropertyDescriptor[] {
                        new com.syrenix.api.flexquery.PropertyDescriptor(
                                "name", com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS,
                                new com.syrenix.api.flexquery.PropertyGetter() {
                                    @Override
                                    public Object getValue(com.syrenix.api.flexquery.EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ((GOMStockSection) that).getName();
                                    }
                                }),

                        new com.syrenix.api.flexquery.PropertyDescriptor(
                                "param", com.syrenix.api.flexquery.FlexQueryTypes.OBJECT_CLASS,
                                new com.syrenix.api.flexquery.PropertyGetter() {
                                    @Override
                                    public Object getValue(com.syrenix.api.flexquery.EvalContext cx, Object that)
                                            throws SyreNixException {
                                        // Gives the first argument, or null when the call passed
                                        // none; a null params argument was stored as an empty
                                        // array.
                                        Object[] params =
                                                ((StockSection) that).params;
                                        if (params.length > 0) {
                                            return params[0];
                                        } else {
                                            return null;
                                        }
                                    }
                                }),

                        new com.syrenix.api.flexquery.PropertyDescriptor(
                                "params", com.syrenix.api.flexquery.FlexQueryTypes.OBJECT_ARRAY_CLASS,
                                new com.syrenix.api.flexquery.PropertyGetter() {
                                    @Override
                                    public Object getValue(com.syrenix.api.flexquery.EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ((StockSection) that).params;
                                    }
                                }),

                        new com.syrenix.api.flexquery.PropertyDescriptor(
                                "contextElement", GOMElement.CLASS,
                                new com.syrenix.api.flexquery.PropertyGetter() {
                                    @Override
                                    public Object getValue(com.syrenix.api.flexquery.EvalContext cx, Object that)
                                            throws SyreNixException {
                                        return ((StockSection) that).contextNode;
                                    }
                                }),

                        new com.syrenix.api.flexquery.PropertyDescriptor(
                                "recursionDepth", com.syrenix.api.flexquery.FlexQueryTypes.INTEGER_CLASS,
                                new com.syrenix.api.flexquery.PropertyGetter() {
                                    @Override
                                    public Object getValue(com.syrenix.api.flexquery.EvalContext cx, Object that)
                                            throws SyreNixException {
                                        // The depth recorded on the latest entry, boxed through
                                        // ArrayUtil.toInteger.
                                        return ArrayUtil.toInteger(((StockSection) that).recursionDepth);
                                    }
                                }),
                });
    }

}
