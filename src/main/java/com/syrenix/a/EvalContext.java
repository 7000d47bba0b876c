package com.syrenix.a;

import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.util.SourceLocation;
import com.syrenix.category.QueryChecker;
import com.syrenix.util.Messages;

/**
 * What the node builders of Expression read while an expression is built: the code of the
 * operator being built (0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=), the span and text of its token, and
 * the evaluator constant operands are evaluated against.
 */
class EvalContext {
    int operator;
    String operatorText;
    SourceLocation errorSpan;
    final String text;
    private final com.syrenix.api.flexquery.EvalContext row;
    EvalContext(com.syrenix.api.flexquery.EvalContext row,String text) {
	this.row=row;
	this.text=text;
    }
    com.syrenix.api.flexquery.EvalContext currentRow() {
	return row;
    }
    /**
     * An operand whose type does not fit the operator; the error points at the operand.
     */
    FlexQueryException typeError(Expression operand,Class expected) {
	return new FlexQueryException(Messages.format(
		"Operator '%1%' needs '%2%' type, found '%3%' type",
		operatorText,QueryChecker.getTypeName(expected),
		QueryChecker.getTypeName(operand.getType())),
	    text,operand.context,FlexQueryException.ERROR_TYPE);
    }
    /**
     * An error at the operator; %1% in the message is the operator.
     */
    FlexQueryException error(String message) {
	return new FlexQueryException(Messages.format(message,operatorText),
				      text,errorSpan,FlexQueryException.ERROR_TYPE);
    }
}
