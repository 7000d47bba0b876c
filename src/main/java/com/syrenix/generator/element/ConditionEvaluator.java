package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;

/**
 * A template section that decides its own output: WrappedExpression runs it in place of a
 * regular section's evaluation.
 */
public interface ConditionEvaluator
{
	/**
	 * Whether the section gives output for the current element.
	 */
	boolean evaluateSingle(GenContext context) throws GeneratorException;

	/**
	 * Runs the section; returns true when it gave output.
	 */
	boolean evaluate(GenContext context, boolean wrapped) throws GeneratorException;

	int count(GenContext context) throws GeneratorException;
}
