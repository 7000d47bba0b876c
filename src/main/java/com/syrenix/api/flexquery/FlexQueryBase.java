/*
 * Base for query nodes that hold a result class and an array of child queries. Arguments are
 * installed by withArguments on a shallow clone, which leaves the original node unchanged. The
 * evaluate helpers evaluate one child in the given context and cast the result. A child of the
 * wrong type raises ClassCastException, and a null result in evaluateInt or evaluateBoolean raises
 * NullPointerException.
 */
package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;

public abstract class FlexQueryBase implements Cloneable, FlexQuery, FlexQueryTypes {
	
	private Class resultClass;
	
	protected FlexQuery[] arguments;
	/**
	 * Set together with arguments in withArguments to newArgs.length; the evaluation helpers loop
	 * up to it.
	 */
	protected int argumentCount;
	
	public FlexQueryBase() {
		resultClass = OBJECT_CLASS;
	}
	
	public FlexQueryBase(Class resultClass) {
		this.resultClass = resultClass;
	}
	
	/**
	 * Clones the query and installs new arguments into the clone.
	 */
	final public FlexQuery withArguments(FlexQuery[] newArgs) throws FlexQueryException {
		try {
			// Object.clone copies fields shallowly, so the clone shares resultClass and differs
			// only in its arguments; CloneNotSupportedException is rethrown as FlexQueryException.
			FlexQueryBase clone = (FlexQueryBase) clone();
			clone.arguments = newArgs;
			clone.argumentCount = newArgs.length;
			return clone;
		} catch(CloneNotSupportedException e) {
			throw new FlexQueryException(e.toString());
		}
	}
	
	public com.syrenix.api.util.SourceLocation getLocation() {
        return null;
    }
	
	public Class getResultClass() {
		return resultClass;
	}

	public boolean isConstant(EvalContext context) throws FlexQueryException {
		return false;
	}
	
	public FlexQuery simplify(EvalContext context) throws FlexQueryException {
		return this;
	}

	//----- Utitities to evaluate the arguments at different types ---
	final public Object[] evaluateArguments(EvalContext context) 
	throws SyreNixException  {
		Object[] data = new Object[argumentCount]; 
		for (int i = 0; i < argumentCount; i++) {
			data[i] = this.arguments[i].evaluate(context);
		}
		return data;
    }
	
	final public Object evaluateArgument(EvalContext context, int argumentIndex)
	throws SyreNixException  {
		return arguments[argumentIndex].evaluate(context);
	}

	final public String evaluateString(EvalContext context, int argumentIndex)
	throws SyreNixException  {
		return (String) arguments[argumentIndex].evaluate(context);
	}

	final public int evaluateInt(EvalContext context, int argumentIndex)
	throws SyreNixException  {
		// intValue truncates, so a child result of 2.9 gives 2.
		return ((Number) arguments[argumentIndex].evaluate(context)).intValue();
	}
	
	final public boolean evaluateBoolean(EvalContext context, int argumentIndex)
	throws SyreNixException  {
		return ((Boolean) arguments[argumentIndex].evaluate(context)).booleanValue();
	}
}
