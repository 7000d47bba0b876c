/*
 * Picture element whose generated content comes from a WrappedExpression and whose conditions are
 * answered by a SectionEvaluator, both built once in the constructor. resolve prepares them in a
 * fixed order, and the three ConditionEvaluator methods pass straight through to the evaluator.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.PictureElement;

public final class ComposedElement
    extends PictureElement
    implements ContentProvider, ConditionEvaluator {

    private WrappedExpression primaryHandler;

    private SectionEvaluator conditionHandler;

    //-----------------------------------------------------------------------
    //-- Constructor -------------------------------------------------------
    //-----------------------------------------------------------------------

    public ComposedElement(XmlGeneratorBase context) {
        primaryHandler = new WrappedExpression(context, this);
        // getSectionHandler is read during construction, so the evaluator is bound to whatever
        // that call returns at this point.
        conditionHandler = new SectionEvaluator(getSectionHandler(), context);
    }

    //-----------------------------------------------------------------------
    //-- ContentProvider methods -------------------------------------------
    //-----------------------------------------------------------------------

    public AbstractElementExpression getContent() {
        return primaryHandler;
    }

    //-----------------------------------------------------------------------
    //-- Initialization ----------------------------------------------------
    //-----------------------------------------------------------------------

    public void resolve() throws SyreNixException {
        // Splittable elements and elements without a target skip all setup, which leaves the
        // expression uninitialized and the evaluator unattached.
        if (isSplittable()) {
            return;
        }
        if (!hasTarget()) {
            return;
        }
        super.resolve();
        // The expression is initialized before the evaluator is attached to it. When the evaluator
        // then has content, the expression is flagged as repeating.
        primaryHandler.initialize();
        conditionHandler.attachTo(primaryHandler);
        if (conditionHandler.hasContent()) {
            primaryHandler.repeating = true;
        }
    }

    public boolean evaluateSingle(GenContext context) throws GeneratorException {
        return conditionHandler.evaluateSingle(context);
    }

    public boolean evaluate(GenContext context, boolean forTable)
        throws GeneratorException {
        return conditionHandler.evaluate(context, forTable);
    }

    public int count(GenContext context) throws GeneratorException {
        return conditionHandler.count(context);
    }

} // end of public final class ComposedElement
