package com.syrenix.a;

import com.syrenix.api.util.SourceLocation;

/**
 * Base of the expression nodes that give Integer values.
 */
abstract class IntegerExpr extends Expression {
    IntegerExpr(SourceLocation context) {
	super(context);
    }
    final Class getType() {
	return INTEGER_CLASS;
    }
}
