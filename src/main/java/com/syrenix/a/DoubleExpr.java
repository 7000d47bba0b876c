package com.syrenix.a;

import com.syrenix.api.util.SourceLocation;

/**
 * Base of the expression nodes that give Number values.
 */
abstract class DoubleExpr extends Expression {
    DoubleExpr(SourceLocation context) {
	super(context);
    }
    final Class getType() {
	return NUMBER_CLASS;
    }
}
