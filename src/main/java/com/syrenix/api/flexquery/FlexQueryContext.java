package com.syrenix.api.flexquery;

/**
 * Marks an object a data source offers to FlexQuery functions (see DSM.getContexts());
 * the evaluator receives them through FlexQueryEvaluator.setContexts.
 */
public interface FlexQueryContext {
}
