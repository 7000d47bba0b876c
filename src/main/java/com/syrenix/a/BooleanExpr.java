package com.syrenix.a;

import com.syrenix.api.util.SourceLocation;

/**
 * Base of the expression nodes that give Boolean values.
 */
abstract class BooleanExpr extends Expression {
    BooleanExpr(SourceLocation context) {
	super(context);
    }
    final Class getType() {
	return BOOLEAN_CLASS;
    }
}
