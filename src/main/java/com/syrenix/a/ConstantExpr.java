package com.syrenix.a;

import com.syrenix.api.util.SourceLocation;

/**
 * A node whose value is known when the expression is built: a literal or a folded operation.
 */
final class ConstantExpr extends Expression {
    private final Object value;
    private final Class type;
    ConstantExpr(SourceLocation context,Object value,Class type) {
	super(context);
	this.value=value;
	this.type=type;
    }
    Class getType() {
	return type;
    }
    public boolean isConstant(com.syrenix.api.flexquery.EvalContext row) {
	return true;
    }
    public Object evaluate(com.syrenix.api.flexquery.EvalContext row) {
	return value;
    }
}
