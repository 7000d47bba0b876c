package com.syrenix.a;

import com.syrenix.api.util.SourceLocation;

/**
 * Base of the expression nodes that give String values.
 */
abstract class StringExpr extends Expression {
    StringExpr(SourceLocation context) {
	super(context);
    }
    final Class getType() {
	return STRING_CLASS;
    }
}
