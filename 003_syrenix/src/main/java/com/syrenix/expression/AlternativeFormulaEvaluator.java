/*
 * Wraps an Evaluation with a fallback FlexQuery compiled from the element's alternative formula.
 * Whenever the wrapped evaluator does not succeed, a non-empty query result counts as a match or
 * is written out as text. test, apply and generate each call the evaluator first and the query
 * only after it. test and apply run inside the element context whenever enterElement pushes one,
 * and pop it on every exit.
 */
package com.syrenix.expression;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.AltFormulaElement;

final class AlternativeFormulaEvaluator
    extends BaseFormula {

  /**
   * Label passed to query compilation and to error conversion, so that failures name this
   * expression.
   */
  private static final String ALTERNATIVE_LABEL =
      "at Alternative Formula Expression";

  private Evaluation evaluator;

  private FlexQuery query;

  AlternativeFormulaEvaluator(
      JavadocGenerator generator,
      AltFormulaElement element,
      Evaluation evaluator) {
    super(generator, element);

    this.evaluator = evaluator;
  }

  /**
   * Binds the evaluator to this node and turns applyEnabled on if the evaluator has it enabled.
   * The query is compiled once here, so initialize must run before any evaluation.
   */
  protected void initialize()
      throws GeneratorException {
    super.initialize();

    evaluator.bind(this);
    if (evaluator.isApplyEnabled())
      applyEnabled = true;

    query = compileQuery(
        ((AltFormulaElement) element).getAltFormula(),
        ALTERNATIVE_LABEL);
  }

  /**
   * Query errors are rethrown as a GeneratorException tagged with this element and the label.
   */
  private String evaluateQuery(GeneratorContext context)
      throws GeneratorException {
    try {
      return context.evaluateString(query);
    }
    catch (FlexQueryException e) {
      throw ErrorUtil.toGeneratorException(e, element, ALTERNATIVE_LABEL);
    }
  }

  public boolean test(GeneratorContext context, ElementContext ec)
      throws GeneratorException {
    boolean matched;
    if (context.enterElement(ec)) {
      // A non-zero precondition status decides the result on its own (positive means true) and
      // skips the evaluator.
      if (preCondition != null) {
        int status = checkPreCondition(context);
        if (status != 0) {
          context.popScope();
          return status > 0;
        }
      }

      matched = evaluator.test(context);

      if (!matched)
        matched = evaluateQuery(context).length() > 0;

      context.popScope();
    }
    else {
      if (preCondition != null) {
        int status = checkPreCondition(context);
        if (status != 0)
          return status > 0;
      }

      matched = evaluator.test(context);

      if (!matched)
        matched = evaluateQuery(context).length() > 0;
    }

    return matched;
  }

  public boolean apply(GeneratorContext context, ElementContext ec,
                       boolean more) throws GeneratorException {
    // A recorded node always evaluates the fallback, so that a match can be recorded; for any
    // other node the query runs only when more is true.
    if (isRecorded())
      more = true;

    boolean matched;
    if (context.enterElement(ec)) {
      matched = evaluator.apply(context, more);

      if (!matched && more)
        matched = evaluateQuery(context).length() > 0;

      if (matched) {
        if (isRecorded())
          record(context, false);
      }

      context.popScope();
    }
    else {
      matched = evaluator.apply(context, more);

      if (!matched && more)
        matched = evaluateQuery(context).length() > 0;

      if (matched) {
        if (isRecorded())
          record(context, false);
      }
    }

    return matched;
  }

  public int generate(GeneratorContext context)
      throws GeneratorException {
    // With attribute rules and a finished step, the step is cast to ChoiceRenderer. The evaluated
    // attributes are pushed around generation, and the result is ORed with the renderer's previous
    // status.
    if (attributeRules != null && context.step.finished) {
      ValueBase[] values = evaluateAttributes(context);
      if (values != null) {
        ChoiceRenderer choice =
            (ChoiceRenderer) context.step;

        int lastStatus = choice.getStatus();

        choice.pushAttributes(values, false);

        int status = evaluator.generate(context);

        choice.setTemplateElement(element);

        // Example: with lastStatus 1 and an evaluator status of 0, the query text is written, so
        // the result is 1 ORed with the writeText status.
        if (status == 0)
          status = lastStatus |
                   choice.writeText(evaluateQuery(context));
        else status = lastStatus | status;

        choice.popAttributes(values);

        return status;
      }
    }

    int status = evaluator.generate(context);
    if (status == 0) {
      String contents = evaluateQuery(context);
      if (contents.length() > 0) {

        // When steps are enabled, the text goes straight to the context with status 1. Otherwise
        // the outcome depends on the step type, and step types other than 2 and 8 leave the status
        // at 0.
        if (context.isStepEnabled()) {
          context.writeString(contents);
          status = 1;
        }
        else {

          LayoutNode step = context.step;
          switch (step.getType()) {
          // A block step gets a nested section holding a temporary choice renderer for the text.
          case 2: {
                BlockWriter block =
                    (BlockWriter) step;

                block.openNested();

                ChoiceRenderer choice =
                    context.createChoice(block);

                choice.setTemplateElement(element);

                choice.onStartCount();

                status = choice.writeText(contents);

                choice.onEndCount();
                choice.release();

                block.closeNested();
              }
              break;

          case 8:
            {
              ChoiceRenderer choice =
                  (ChoiceRenderer) step;

              choice.setTemplateElement(element);

              status = choice.writeText(contents);

              // Output is counted only when something was actually written.
              if (status != 0) {
                PageStyle ph = generator.outputHandler;
                if (ph.countOutput)
                  ph.outputCounter.increment();
              }
            }
            break;
          }
        }
      }
    }

    return status;
  }

}
