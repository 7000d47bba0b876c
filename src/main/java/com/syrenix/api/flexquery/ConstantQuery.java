/*
 * Leaf query that returns the same stored value on every evaluation, ignores the context, and
 * always reports itself constant.
 */
package com.syrenix.api.flexquery;

/**
 * A leaf query used for constant (simple) queries
 */
public final class ConstantQuery extends FlexQueryBase {

    private Object value;
    private Class valueClass;
    
    public ConstantQuery(Object v) {
        value = v;
        // A null value has no class, so Object is used as the result class.
        valueClass = (v!=null) ? v.getClass() : FlexQueryTypes.OBJECT_CLASS;
    }

    public ConstantQuery(Object v, Class resultClass) {
        value = v;
        valueClass = resultClass;
    }
    
    public Class getResultClass() {
        return valueClass;
    }

	public boolean isConstant(EvalContext context) {
	    return true;
	}

	public Object evaluate(EvalContext context) {
        return value;
    }
}
