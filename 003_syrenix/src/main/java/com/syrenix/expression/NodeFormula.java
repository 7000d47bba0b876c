/*
 * Adapts a Formula, which must also be a Section, into a NotificationNode. test, apply and
 * generate each run the formula's matching method, bracketed by this node's init and finish
 * expressions. When the current step's type differs from this node's step type but the step
 * accepts that type, a nested step is created and made current in a new scope for the call, then
 * released. Otherwise the formula runs on the current step.
 */
package com.syrenix.expression;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Section;

final class NodeFormula extends NotificationNode {

  private Formula inner;

  NodeFormula(JavadocGenerator elt, Formula formula) {
    super(elt, (Section) formula);

    this.inner = formula;
  }

  public boolean test(GeneratorContext context, ElementContext ec)
      throws GeneratorException {
    LayoutNode step = context.step;

    final int stepType = getStepType();

    // The direct path is taken when the types match or the step does not accept this type; this is
    // the reverse of the nested-step test in apply and generate.
    if (stepType == step.getType() ||
        !step.acceptsType(stepType)) {
      if (context.enterElement(ec)) {
        if (preCondition != null) {
          int status = checkPreCondition(context);
          // A decisive precondition returns early, popping the pushed scope first.
          if (status != 0) {
            context.popScope();
            return status > 0;
          }
        }

        if (initExpression != null)
          evaluateInit(context);

        boolean matched = inner.test(context);

        if (finishExpression != null)
          evaluateFinish(context);

        context.popScope();

        return matched;
      }
      else {
        if (preCondition != null) {
          int status = checkPreCondition(context);
          if (status != 0)
            return status > 0;
        }

        if (initExpression != null)
          evaluateInit(context);

        boolean matched = inner.test(context);

        if (finishExpression != null)
          evaluateFinish(context);

        return matched;
      }
    }
    else {

      LayoutNode step2 = createNestedStep(context, step);

      context.enterScope();

      context.setStep(step2);

      // The element is set after enterScope, inside the new scope, and the single popScope below
      // closes that scope.
      context.setElement(ec, true);
      if (preCondition != null) {
        int status = checkPreCondition(context);
        if (status != 0) {

          // An early return must release the nested step as well as pop the scope.
          context.popScope();
          step2.release();

          return status > 0;
        }
      }

      if (initExpression != null)
        evaluateInit(context);

      boolean matched = inner.test(context);

      if (finishExpression != null)
        evaluateFinish(context);

      context.popScope();
      step2.release();

      return matched;
    }
  }

  public boolean apply(GeneratorContext context, ElementContext ec,
                       boolean more) throws GeneratorException {
    if (isRecorded())
      more = true;

    boolean propagated = false;

    // The element scope is entered before the init expression and left after the finish
    // expression, so both of them see ec.
    boolean pushed = context.enterElement(ec);

    if (initExpression != null)
      evaluateInit(context);

    LayoutNode step = context.step;

    final int stepType = getStepType();

    if (stepType != step.getType() &&
        step.acceptsType(stepType)) {

      LayoutNode step2 = createNestedStep(context, step);

      context.enterScope();

      context.setStep(step2);

      step2.onExit();
      // Once the formula has applied, the nested step is closed with more set to false. propagated
      // is true if either the formula or the close succeeded.
      if (inner.apply(context, more)) {
        propagated = true;
        more = false;
      }

      if (step2.closeWith(more))
        propagated = true;

      context.popScope();
      step2.release();
    }
    else
      propagated = inner.apply(context, more);

    if (propagated) {
      if (isRecorded())
        record(context, false);
    }

    if (finishExpression != null)
      evaluateFinish(context);

    if (pushed)
      context.popScope();

    return propagated;
  }

  public int generate(GeneratorContext context)
      throws GeneratorException {

    if (initExpression != null)
      evaluateInit(context);

    int status;

    LayoutNode step = context.step;

    final int stepType = getStepType();

    if (stepType != step.getType() &&
        step.acceptsType(stepType)) {

      LayoutNode step2 = createNestedStep(context, step);

      context.enterScope();

      context.setStep(step2);

      // The count calls on the nested step bracket the formula's generation, in the same way
      // renderItem brackets its writer.
      step2.onStartCount();

      status = inner.generate(context);

      step2.onEndCount();

      context.popScope();
      step2.release();
    }
    else
      status = inner.generate(context);

    if (finishExpression != null)
      evaluateFinish(context);

    return status;
  }
}
