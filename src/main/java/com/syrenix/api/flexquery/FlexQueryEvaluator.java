package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.util.Messages;

/**
 * Evaluates FlexQueries: holds the context objects attached by its user and passes itself to
 * the queries as their EvalContext. The evaluators are made by FunctionRegistry.createCompiler
 * and pooled by their users (reset() before reuse).
 */
public abstract class FlexQueryEvaluator implements EvalContext {

	private static final FlexQueryContext[] NO_CONTEXTS = new FlexQueryContext[0];

	protected final FunctionRegistry registry;
	protected final Class[] contextClasses;
	protected final Class contextClass;

	private Object typeRegistry;
	private Object context;
	private Object paramContext;
	private Object variables;
	private FlexQueryContext[] contexts = NO_CONTEXTS;

	protected FlexQueryEvaluator(FunctionRegistry registry, Class[] contextClasses, Class contextClass) {
		this.registry = registry;
		this.contextClasses = contextClasses;
		this.contextClass = contextClass;
	}

	/**
	 * Compiles the expression text for the context classes of this evaluator.
	 */
	public abstract FlexQuery compile(String text) throws FlexQueryException;

	/**
	 * Compiles the expression and checks that its result fits the expected type.
	 */
	public FlexQuery compile(String text, Class type) throws FlexQueryException {
		return compile(text, type, "Expression must return '%1%' type!\nFound returned type:  %2%");
	}

	/**
	 * Same as compile(text, type) with the error message to use (%1% the expected type, %2% the
	 * result type). A result of a supertype of the expected type (e.g. Object) is accepted: it is
	 * known only at run time.
	 */
	public FlexQuery compile(String text, Class type, String message) throws FlexQueryException {
		FlexQuery query = compile(text);
		if (query != null && type != null) {
			Class result = query.getResultClass();
			if (!type.isAssignableFrom(result) && !result.isAssignableFrom(type))
				throw new FlexQueryException(Messages.format(message, type.getName(), result.getName()),
						text, query.getLocation(), FlexQueryException.ERROR_TYPE);
		}
		return query;
	}

	public FunctionRegistry getRegistry() {
		return registry;
	}

	public void setTypeRegistry(Object typeRegistry) {
		this.typeRegistry = typeRegistry;
	}

	public Object getTypeRegistry() {
		return typeRegistry;
	}

	public void attachContext(Object context) {
		this.context = context;
	}

	public void attachParamContext(Object paramContext) {
		this.paramContext = paramContext;
	}

	public void attachVariables(Object variables) {
		this.variables = variables;
	}

	public Object getVariables() {
		return variables;
	}

	/**
	 * The context objects of the data source (DSM.getContexts()).
	 */
	public void setContexts(FlexQueryContext[] contexts) {
		this.contexts = contexts != null ? contexts : NO_CONTEXTS;
	}

	public FlexQueryContext[] getContexts() {
		return contexts;
	}

	/**
	 * Readies the evaluator for its next query. The attached context objects stay: their users
	 * attach them once and keep the evaluator (the template's engine, the parameter table's
	 * generator, which the Designer resets before every check), and a pooled evaluator gets
	 * them attached anew by its next user.
	 */
	public void reset() {
	}

	public Object getContext() {
		return context != null ? context : paramContext;
	}

	public Object getGenContext() {
		return context;
	}

	public Object evaluate(FlexQuery query) throws FlexQueryException {
		try {
			return query.evaluate(this);
		} catch (FlexQueryException e) {
			throw e;
		} catch (SyreNixException e) {
			throw new FlexQueryException(e, query.getLocation());
		}
	}

	/**
	 * Evaluates a query that gives a Boolean; a null or non-Boolean result throws.
	 */
	public boolean evaluateBoolean(FlexQuery query) throws FlexQueryException {
		return ((Boolean) evaluate(query)).booleanValue();
	}
}
