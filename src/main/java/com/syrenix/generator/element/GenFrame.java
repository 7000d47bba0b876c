package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.CallTemplateSection;

/**
 * The generator side of a section that calls another template: the called template generates
 * the section's output (see OutputGenerationTask).
 */
public final class GenFrame
    extends CallTemplateSection
    implements ContentProvider, ConditionEvaluator {

    private WrappedExpression primaryHandler;

    private OutputGenerationTask task;

    public GenFrame(XmlGeneratorBase context) {
        primaryHandler = new WrappedExpression(context, this);
        task = new OutputGenerationTask(getCallHolder(), context);
    }

    public AbstractElementExpression getContent() {
        return primaryHandler;
    }

    public void resolve() throws SyreNixException {
        if (isSplittable()) {
            return;
        }
        super.resolve();
        primaryHandler.initialize();
        task.attachTo(primaryHandler);
        // A call whose output is kept marks the section as repeating.
        if (task.hasContent()) {
            primaryHandler.repeating = true;
        }
    }

    public boolean evaluateSingle(GenContext context) throws GeneratorException {
        return task.evaluateSingle(context);
    }

    public boolean evaluate(GenContext context, boolean wrapped)
        throws GeneratorException {
        return task.evaluate(context, wrapped);
    }

    public int count(GenContext context) throws GeneratorException {
        return task.count(context);
    }
}
