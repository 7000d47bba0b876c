/*
 * Defines the abstract query expression node and the static builders that combine already-built
 * operand nodes into comparison, negation, arithmetic and concatenation nodes. Each builder first
 * reads the operands' static types through getType and the is* tests to pick an implementation,
 * and it throws what context.typeError or context.error returns, while building, when the types or
 * the operator do not fit. Most builders then ask each operand whether it is constant against the
 * row from context.currentRow(). A constant operand is evaluated once and is either folded into a
 * ConstantExpr or captured as a final local in an anonymous BooleanExpr, IntegerExpr, DoubleExpr
 * or StringExpr subclass, whose evaluate reads the other operands on every row it is given. Each
 * combined node gets a SourceLocation running from its left operand's start to its right operand's
 * end, except negate, which starts at context.errorSpan.
 */
package com.syrenix.a;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.util.TextPosition;
import com.syrenix.api.util.SourceLocation;
import com.syrenix.util.ArrayUtil;
import com.syrenix.category.QueryChecker;

/**
 * Base of the query expression nodes. isConstant defaults to false, so a subclass must override it
 * before the builders below will fold it at build time. simplify returns the node itself unless
 * overridden.
 */
abstract class Expression implements FlexQuery, FlexQueryTypes {
    int flags=0;
    String text;
    /**
     * Returns the span stored by the constructor. The builders read the start and end of their
     * operands' spans to form each combined node's span, so a compound node's location covers both
     * of its operands.
     */
    public SourceLocation getLocation() {
	return context;
    }
    /**
     * Set by every constructor before any builder can read it, even though it is declared after
     * the getter that returns it.
     */
    SourceLocation context;
    /**
     * Builders call this with the row current at build time. A true result makes them evaluate the
     * node once on that row and keep the value, so an override must return true only when evaluate
     * gives the same value for every row.
     */
    public boolean isConstant(com.syrenix.api.flexquery.EvalContext row)
	throws FlexQueryException {
	return false;
    }
    /**
     * The row argument is not read here. Returning this means a caller that simplifies a tree gets
     * the same node back unless a subclass replaces this method.
     */
    public FlexQuery simplify(com.syrenix.api.flexquery.EvalContext row)
	throws FlexQueryException {
	return this;
    }
    /**
     * Implemented by the anonymous nodes the builders create. Each one calls its operands'
     * evaluate with the same row it received, so one row flows down the whole tree.
     */
    public abstract Object evaluate(com.syrenix.api.flexquery.EvalContext row)
	throws FlexQueryException;
    /**
     * Compared by identity against the class constants in the tests below, so the exact class
     * object returned decides which branch a builder takes, before any row is evaluated.
     */
    abstract Class getType();
    /**
     * Exposes the same static type through the FlexQuery interface, so outside callers see the
     * class the builders used to choose an implementation.
     */
    public Class getResultClass() {
	return getType();
    }
    /**
     * Gives the node an empty SourceLocation rather than null, so builders that read context.start
     * and context.end of this operand still have an object to read.
     */
    Expression() {
	context=new SourceLocation();
    }
    /**
     * Wraps the two positions in a new span. Builders call this form indirectly through the
     * subclasses they construct with a span.
     */
    Expression(TextPosition start,TextPosition end) {
	context=new SourceLocation(start,end);
    }
    /**
     * Stores the given SourceLocation object itself rather than building a new one. Builders later
     * read context.start and context.end, so they need a non-null value here.
     */
    Expression(SourceLocation context) {
	this.context=context;
    }
    /**
     * Identity test against BOOLEAN_CLASS. buildComparison uses it to route a pair of booleans to
     * booleanComparison, which accepts only == and !=.
     */
    final boolean isBoolean() {
	return getType()==BOOLEAN_CLASS;
    }
    /**
     * True only for INTEGER_CLASS. add, subtract, multiply and negate stay in int arithmetic only
     * when this holds, so two INTEGER_CLASS operands of add give an int sum.
     */
    final boolean isInteger() {
	return getType()==INTEGER_CLASS;
    }
    final boolean isNumeric() {
	// isAssignableFrom makes Integer and every other Number subclass numeric, while isInteger
	// matches INTEGER_CLASS only.
	return NUMBER_CLASS.isAssignableFrom(getType());
    }
    /**
     * One string side is enough to send buildComparison to stringComparison, whatever the type of
     * the other side.
     */
    final boolean isString() {
	return getType()==STRING_CLASS;
    }
    /**
     * Tests only for the exact OBJECT_CLASS, so a node typed with a narrower class returns false
     * here even though every class is assignable to Object.
     */
    final boolean isObject() {
	return getType()==OBJECT_CLASS;
    }
    // Operator codes in context.operator: 0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=
    static Expression buildComparison(EvalContext context,
				      Expression e1,Expression e2)
	throws FlexQueryException {
	// Order matters. Integer is also a Number, so the integer test must come first. An integer
	// paired with a double falls to the double comparison, so 3 == 3.0 is true. If either side is
	// a string, the whole comparison is done on strings. Two non-string types that are neither
	// both numeric nor both boolean go to objectComparison.
	if (e1.isInteger() && e2.isInteger())
	    return integerComparison(context,e1,e2);
	else if (e1.isNumeric() && e2.isNumeric())
	    return doubleComparison(context,e1,e2);
	else if (e1.isBoolean() && e2.isBoolean())
	    return booleanComparison(context,e1,e2);
	else if (!e1.isString() && !e2.isString())
	    return objectComparison(context,e1,e2);
	else
	    return stringComparison(context,e1,e2);
    }
    // A constant operand is evaluated once here instead of on every row
    private static Expression integerComparison(EvalContext context,
						final Expression left,
						final Expression right)
	throws FlexQueryException {
	// Stays null if context.operator is outside 0 to 5, because none of the switches below has a
	// default case, and that null is what the method returns.
	BooleanExpr expression=null;
	// The result spans from the start of the left operand to the end of the right.
	final SourceLocation span=new SourceLocation(left.context.start,right.context.end);
	// Constant operands are tested and evaluated against the row current while the expression is
	// built.
	com.syrenix.api.flexquery.EvalContext row=context.currentRow();
	// The right side is checked first. When both sides are constant, only the right value is
	// captured and the left is still evaluated on every row. The cast relies on an INTEGER_CLASS
	// operand evaluating to an Integer, and any other value fails it.
	if (right.isConstant(row)) {
	    // Evaluated once against the build-time row. Every node made in this branch compares each
	    // row's left value with this fixed int, so x < 10 gives TRUE for a row where x is 9.
	    final int rightValue=((Integer)right.evaluate(row)).intValue();
	    // Each case builds its own anonymous BooleanExpr, so the operator is fixed in code and no
	    // switch runs per row.
	    switch (context.operator) {
	    case 0: // ==
                // The evaluate parameter named row shadows the build-time row local, so each call
                // compares the row passed in at evaluation time, not the row the builder used.
                expression=new BooleanExpr(span) {
                    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
                        throws FlexQueryException {
                        // Returns the shared Boolean.TRUE or Boolean.FALSE instances instead of
                        // allocating new ones. Every comparison node here follows the same rule.
                        return ((Integer)left.evaluate(row)).intValue()==
			    rightValue?Boolean.TRUE:Boolean.FALSE;
                    }
                };
		// Without these breaks the cases would fall through, and the node for >= would overwrite
		// the one just built.
		break;
	    case 1: // !=
                expression=new BooleanExpr(span) {
                    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
                        throws FlexQueryException {
                        return ((Integer)left.evaluate(row)).intValue()!=
			    rightValue?Boolean.TRUE:Boolean.FALSE;
                    }
                };
		break;
	    // Operand order is kept as written. With rightValue 5, a left value of 5 gives FALSE here
	    // but TRUE for <= in the next case.
	    case 2: // <
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Integer)left.evaluate(row)).intValue()<
			    rightValue?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 3: // <=
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Integer)left.evaluate(row)).intValue()<=
			    rightValue?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 4: // >
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Integer)left.evaluate(row)).intValue()>
			    rightValue?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 5: // >=
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Integer)left.evaluate(row)).intValue()>=
			    rightValue?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    }
	} else if (left.isConstant(row)) {
	    // Reached only when the right side is not constant. The left value is captured and the
	    // right is evaluated per row, so 10 > y is kept as leftValue > y and the operands are not
	    // swapped.
	    final int leftValue=((Integer)left.evaluate(row)).intValue();
	    // Same six operator codes as the right-constant branch, with the fixed value now on the
	    // left of each test.
	    switch (context.operator) {
	    case 0: // ==
                expression=new BooleanExpr(span) {
                    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
                        throws FlexQueryException {
                        return leftValue==((Integer)right.evaluate(row)).intValue()?
			    Boolean.TRUE:Boolean.FALSE;
                    }
                };
		break;
	    case 1: // !=
                expression=new BooleanExpr(span) {
                    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
                        throws FlexQueryException {
                        return leftValue!=((Integer)right.evaluate(row)).intValue()?
			    Boolean.TRUE:Boolean.FALSE;
                    }
                };
		break;
	    case 2: // <
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return leftValue<((Integer)right.evaluate(row)).intValue()?
			    Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 3: // <=
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return leftValue<=((Integer)right.evaluate(row)).intValue()?
			    Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 4: // >
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return leftValue>((Integer)right.evaluate(row)).intValue()?
			    Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 5: // >=
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return leftValue>=((Integer)right.evaluate(row)).intValue()?
			    Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    }
	} else {
	    // Neither side is constant. Both are evaluated on every row, left first, and both Integer
	    // casts apply per row.
	    switch (context.operator) {
	    case 0: // ==
                expression=new BooleanExpr(span) {
                    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
                        throws FlexQueryException {
                        return ((Integer)left.evaluate(row)).intValue()==
			    ((Integer)right.evaluate(row)).intValue()?Boolean.TRUE:Boolean.FALSE;
                    }
                };
		break;
	    case 1: // !=
                expression=new BooleanExpr(span) {
                    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
                        throws FlexQueryException {
                        return ((Integer)left.evaluate(row)).intValue()!=
			    ((Integer)right.evaluate(row)).intValue()?Boolean.TRUE:Boolean.FALSE;
                    }
                };
		break;
	    case 2: // <
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Integer)left.evaluate(row)).intValue()<
			    ((Integer)right.evaluate(row)).intValue()?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 3: // <=
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Integer)left.evaluate(row)).intValue()<=
			    ((Integer)right.evaluate(row)).intValue()?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 4: // >
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Integer)left.evaluate(row)).intValue()>
			    ((Integer)right.evaluate(row)).intValue()?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 5: // >=
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Integer)left.evaluate(row)).intValue()>=
			    ((Integer)right.evaluate(row)).intValue()?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    }
	}
	// The node is returned as built. No branch produces a ConstantExpr, so even a comparison of
	// two integer literals is evaluated on each row.
	return expression;
    }
    /**
     * Operands of any numeric type are widened with doubleValue, so an Integer 3 and a Double 3.0
     * compare equal.
     */
    private static Expression doubleComparison(EvalContext context,
					      final Expression left,
					      final Expression right)
	throws FlexQueryException {
	// Declared as BooleanExpr, so each case must build a BooleanExpr subclass. An operator code
	// that matches no case leaves it null.
	BooleanExpr expression=null;
	// Built from the left operand's start and the right operand's end, the same rule as
	// integerComparison, so the node's location covers both operands.
	final SourceLocation span=new SourceLocation(left.context.start,right.context.end);
	// The row current while building. isConstant and the one-time evaluate below use it, while the
	// per-row evaluate methods use their own row parameter.
	com.syrenix.api.flexquery.EvalContext row=context.currentRow();
	// A NaN on either side makes ==, <, <=, > and >= false and != true, as in Java double
	// arithmetic.
	if (right.isConstant(row)) {
	    // Cast to Number rather than Integer, so an Integer or a Double constant both work. A
	    // constant 2 becomes 2.0, and a left value of 2.0 then tests equal.
	    final double rightValue=((Number)right.evaluate(row)).doubleValue();
	    switch (context.operator) {
	    case 0: // ==
                expression=new BooleanExpr(span) {
                    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
                        throws FlexQueryException {
                        // Exact double equality. A left value holding 0.1+0.2 against a constant
                        // 0.3 gives FALSE because the two doubles differ in the last bit.
                        return ((Number)left.evaluate(row)).doubleValue()==
			    rightValue?Boolean.TRUE:Boolean.FALSE;
                    }
                };
		break;
	    case 1: // !=
                expression=new BooleanExpr(span) {
                    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
                        throws FlexQueryException {
                        // Java treats -0.0 and 0.0 as equal under ==, so != gives FALSE for that
                        // pair.
                        return ((Number)left.evaluate(row)).doubleValue()!=
			    rightValue?Boolean.TRUE:Boolean.FALSE;
                    }
                };
		break;
	    case 2: // <
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Number)left.evaluate(row)).doubleValue()<
			    rightValue?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 3: // <=
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Number)left.evaluate(row)).doubleValue()<=
			    rightValue?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 4: // >
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Number)left.evaluate(row)).doubleValue()>
			    rightValue?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 5: // >=
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Number)left.evaluate(row)).doubleValue()>=
			    rightValue?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    }
	} else if (left.isConstant(row)) {
	    // Only reached when the right side is not constant. The left constant's doubleValue is
	    // kept, and the right side is converted on every row.
	    final double leftValue=((Number)left.evaluate(row)).doubleValue();
	    switch (context.operator) {
	    case 0: // ==
                expression=new BooleanExpr(span) {
                    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
                        throws FlexQueryException {
                        return leftValue==((Number)right.evaluate(row)).doubleValue()?
			    Boolean.TRUE:Boolean.FALSE;
                    }
                };
		break;
	    case 1: // !=
                expression=new BooleanExpr(span) {
                    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
                        throws FlexQueryException {
                        return leftValue!=((Number)right.evaluate(row)).doubleValue()?
			    Boolean.TRUE:Boolean.FALSE;
                    }
                };
		break;
	    case 2: // <
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return leftValue<((Number)right.evaluate(row)).doubleValue()?
			    Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 3: // <=
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return leftValue<=((Number)right.evaluate(row)).doubleValue()?
			    Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 4: // >
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return leftValue>((Number)right.evaluate(row)).doubleValue()?
			    Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 5: // >=
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return leftValue>=((Number)right.evaluate(row)).doubleValue()?
			    Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    }
	} else {
	    // Both sides are converted with doubleValue on every row, left first. An Integer 7 and a
	    // Double 7.0 give TRUE for ==.
	    switch (context.operator) {
	    case 0: // ==
                expression=new BooleanExpr(span) {
                    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
                        throws FlexQueryException {
                        return ((Number)left.evaluate(row)).doubleValue()==
			    ((Number)right.evaluate(row)).doubleValue()?Boolean.TRUE:Boolean.FALSE;
                    }
                };
		break;
	    case 1: // !=
                expression=new BooleanExpr(span) {
                    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
                        throws FlexQueryException {
                        return ((Number)left.evaluate(row)).doubleValue()!=
			    ((Number)right.evaluate(row)).doubleValue()?Boolean.TRUE:Boolean.FALSE;
                    }
                };
		break;
	    case 2: // <
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Number)left.evaluate(row)).doubleValue()<
			    ((Number)right.evaluate(row)).doubleValue()?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 3: // <=
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Number)left.evaluate(row)).doubleValue()<=
			    ((Number)right.evaluate(row)).doubleValue()?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 4: // >
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Number)left.evaluate(row)).doubleValue()>
			    ((Number)right.evaluate(row)).doubleValue()?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    case 5: // >=
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ((Number)left.evaluate(row)).doubleValue()>=
			    ((Number)right.evaluate(row)).doubleValue()?Boolean.TRUE:Boolean.FALSE;
		    }
		};
		break;
	    }
	}
	// No branch folds two constants into one value, so a comparison of two numeric literals is
	// still evaluated per row.
	return expression;
    }
    /**
     * Used whenever either operand is a string. Only == and != capture a constant operand. The
     * ordered operators convert both sides on every row.
     */
    private static Expression stringComparison(EvalContext context,
					       final Expression left,
					       final Expression right)
	throws FlexQueryException {
	BooleanExpr expression=null;
	final SourceLocation span=new SourceLocation(left.context.start,right.context.end);
	// Used only by the == and != cases to test and capture constants. The ordered cases never read
	// it.
	com.syrenix.api.flexquery.EvalContext row=context.currentRow();
	switch (context.operator) {
	case 0: // ==
	    if (right.isConstant(row)) {
		// Converted once with QueryChecker.asString. The length test that follows needs a String
		// here, since length() is called on the result.
		final String rightValue=QueryChecker.asString(right.evaluate(row));
		// A constant empty string matches any left value that ClassUtil.isNullOrEmpty accepts, so
		// the left value is tested directly rather than converted with asString first.
		if (rightValue.length()==0)
		    expression=new BooleanExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    return QueryChecker.isIgnored(left.evaluate(row))?
				Boolean.TRUE:Boolean.FALSE;
			}
		    };
		else 
		    expression=new BooleanExpr(span) {
			// A non-empty constant calls equals on itself, so the left's converted value may be
			// null without throwing. A constant "abc" against a left that converts to "abc" gives
			// TRUE.
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    return rightValue.equals(QueryChecker.asString(left.evaluate(row)))?
				Boolean.TRUE:Boolean.FALSE;
			}
		    };
	    } else if (left.isConstant(row)) {
		// Mirror of the right-constant branch, used only when the right side is not constant.
		final String leftValue=QueryChecker.asString(left.evaluate(row));
		// A constant "" on the left also switches to isIgnored on the right value, so "" == x and
		// x == "" build the same test.
		if (leftValue.length()==0)
		    expression=new BooleanExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    return QueryChecker.isIgnored(right.evaluate(row))?
				Boolean.TRUE:Boolean.FALSE;
			}
		    };
		else
		    expression=new BooleanExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    // The constant's own equals decides, so only the right side is converted on each
			    // row.
			    return leftValue.equals(QueryChecker.asString(right.evaluate(row)))?
				Boolean.TRUE:Boolean.FALSE;
			}
		    };
	    } else 
		expression=new BooleanExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			// The left operand is evaluated before the right on every row, and both are evaluated
			// before either is converted.
			Object leftValue=left.evaluate(row);
			Object rightValue=right.evaluate(row);
			// Both sides are converted with asString on every row, so a non-string operand is
			// compared by that string form.
			return QueryChecker.asString(leftValue).equals(QueryChecker.asString(rightValue))?
			    Boolean.TRUE:Boolean.FALSE;
		    }
		};
	    // Ends the == case. Without it control would fall into the != case and replace the node
	    // just built.
	    break;
	case 1: // !=
	    if (right.isConstant(row)) {
		// Captured once, like the == case. Only the order of TRUE and FALSE in each result is
		// swapped.
		final String rightValue=QueryChecker.asString(right.evaluate(row));
		// Same empty-string rule as for ==, with the result inverted.
		if (rightValue.length()==0)
		    expression=new BooleanExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    // With a constant "", any left value that isIgnored accepts gives FALSE for != and
			    // every other value gives TRUE.
			    return QueryChecker.isIgnored(left.evaluate(row))?
				Boolean.FALSE:Boolean.TRUE;
			}
		    };
		else
		    expression=new BooleanExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    return rightValue.equals(QueryChecker.asString(left.evaluate(row)))?
				Boolean.FALSE:Boolean.TRUE;
			}
		    };
	    } else if (left.isConstant(row)) {
		// Same left-constant capture as for ==. A non-empty constant keeps equals on itself, so a
		// null right value gives TRUE for !=.
		final String leftValue=QueryChecker.asString(left.evaluate(row));
		if (leftValue.length()==0)
		    expression=new BooleanExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    return QueryChecker.isIgnored(right.evaluate(row))?
				Boolean.FALSE:Boolean.TRUE;
			}
		    };
		else
		    expression=new BooleanExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    return leftValue.equals(QueryChecker.asString(right.evaluate(row)))?
				Boolean.FALSE:Boolean.TRUE;
			}
		    };
	    } else 
		expression=new BooleanExpr(span) {
                    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
                        throws FlexQueryException {
                        // Both operands are evaluated every row, left first, and each is converted
                        // before equals is called on the left's string.
                        Object leftValue=left.evaluate(row);
                        Object rightValue=right.evaluate(row);
                        return QueryChecker.asString(leftValue).equals(QueryChecker.asString(rightValue))?
			    Boolean.FALSE:Boolean.TRUE;
                    }
		};
		// Closes the != case even though it is indented with the else branch. Removing it would
		// let != fall into < and overwrite the node.
		break;
	// Ordered comparisons use String.compareTo, which is lexicographic by UTF-16 code unit and
	// case-sensitive. So "B" < "a" and "10" < "9".
	case 2: // <
	    // The ordered operators build one node per case with no constant capture, whatever
	    // isConstant would report for either side.
	    expression=new BooleanExpr(span) {
		public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
		    throws FlexQueryException {
		    Object leftValue=left.evaluate(row);
		    Object rightValue=right.evaluate(row);
		    // Only the sign of compareTo is used. "abc" against "abd" gives a negative number, so
		    // < is TRUE, and "" < "a" is also TRUE because the empty string sorts first.
		    return QueryChecker.asString(leftValue).compareTo(QueryChecker.asString(rightValue))<0?
			Boolean.TRUE:Boolean.FALSE;
		}
	    };
	    break;
	case 3: // <=
	    expression=new BooleanExpr(span) {
		public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
		    throws FlexQueryException {
		    Object leftValue=left.evaluate(row);
		    Object rightValue=right.evaluate(row);
		    // Also accepts a compareTo result of 0, so two equal strings such as "x" <= "x" give
		    // TRUE.
		    return QueryChecker.asString(leftValue).compareTo(QueryChecker.asString(rightValue))<=0?
			Boolean.TRUE:Boolean.FALSE;
		}
	    };
	    break;
	case 4: // >
	    expression=new BooleanExpr(span) {
		public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
		    throws FlexQueryException {
		    Object leftValue=left.evaluate(row);
		    Object rightValue=right.evaluate(row);
		    // A positive compareTo means the left string sorts after the right, so "b" > "a" is
		    // TRUE and "a" > "a" is FALSE.
		    return QueryChecker.asString(leftValue).compareTo(QueryChecker.asString(rightValue))>0?
			Boolean.TRUE:Boolean.FALSE;
		}
	    };
	    break;
	case 5: // >=
	    expression=new BooleanExpr(span) {
		public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
		    throws FlexQueryException {
		    Object leftValue=left.evaluate(row);
		    Object rightValue=right.evaluate(row);
		    // Accepts zero or positive, the reverse of <=, so "x" >= "x" gives TRUE.
		    return QueryChecker.asString(leftValue).compareTo(QueryChecker.asString(rightValue))>=0?
			Boolean.TRUE:Boolean.FALSE;
		}
	    };
	    break;
	}
	// Null only when the operator code matches none of the six cases.
	return expression;
    }
    /**
     * Only == and != are allowed on booleans. Any other operator raises an error naming
     * incompatible operand types. Equality is decided by equals on the left value.
     */
    private static Expression booleanComparison(EvalContext context,
						final Expression left,
						final Expression right)
	throws FlexQueryException {
	// Same span rule as the other comparison builders. The node covers from the left operand's
	// start to the right's end.
	final SourceLocation span=new SourceLocation(left.context.start,right.context.end);
	Expression expression=null;
	// No isConstant test is made here, so even two boolean literals are compared on every row.
	switch (context.operator) {
	case 0: // ==
	    expression=new BooleanExpr(span) {
                public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
                    throws FlexQueryException {
                    // Both sides are evaluated every row, left first. Boolean.equals is true only
                    // for another Boolean of the same value, so TRUE == TRUE gives TRUE.
                    return left.evaluate(row).equals(right.evaluate(row))?
			Boolean.TRUE:Boolean.FALSE;
                }
            };
	    break;
	case 1: // !=
	    expression=new BooleanExpr(span) {
                public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
                    throws FlexQueryException {
                    // Same equals test as ==, with the result inverted, so TRUE != FALSE gives
                    // TRUE.
                    return left.evaluate(row).equals(right.evaluate(row))?
			Boolean.FALSE:Boolean.TRUE;
                }
            };
	    break;
	// Ordered operators on two booleans fail while the node is being built, before any row is
	// read, so true < false never produces a node.
	default:
	    throw context.error("Incompatible operand types in operator '%1%'"); 
	}
	return expression;
    }
    /**
     * Reached only when neither side is a string and the types match no other group. Only == and
     * != are supported here.
     */
    private static Expression objectComparison(EvalContext context,
					       final Expression left,
					       final Expression right)
	throws FlexQueryException {
	BooleanExpr expression=null;
	final SourceLocation span=new SourceLocation(left.context.start,right.context.end);
	// The build-time row, used only by the == and != cases to test and capture constants.
	com.syrenix.api.flexquery.EvalContext row=context.currentRow();
	switch (context.operator) {
	case 0: // ==
	    if (right.isConstant(row)) {
		// Evaluated once while building. If this is null, the branch below switches to an identity
		// test against null.
		final Object rightValue=right.evaluate(row);
		// A constant null switches to an identity test against null, so equals is never called on
		// it.
		if (rightValue==null)
		    expression=new BooleanExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    return left.evaluate(row)==null?Boolean.TRUE:Boolean.FALSE;
			}
		    };
		else 
		    expression=new BooleanExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    // equals is called on the constant, so a null left value gives FALSE without
			    // throwing. An Integer 3 constant against a Double 3.0 gives FALSE here, unlike
			    // the numeric path.
			    return rightValue.equals(left.evaluate(row))?Boolean.TRUE:Boolean.FALSE;
			}
		    };
	    } else if (left.isConstant(row)) {
		// Mirror case, used only when the right side is not constant. The left value is captured,
		// including a null.
		final Object leftValue=left.evaluate(row);
		if (leftValue==null)
		    expression=new BooleanExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    return right.evaluate(row)==null?Boolean.TRUE:Boolean.FALSE;
			}
		    };
		else
		    expression=new BooleanExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    // The constant's own equals decides. A constant Boolean TRUE against an Integer 1
			    // gives FALSE.
			    return leftValue.equals(right.evaluate(row))?Boolean.TRUE:Boolean.FALSE;
			}
		    };
	    } else 
		expression=new BooleanExpr(span) {
		    // Two nulls compare equal, and a null against a non-null compares unequal. Otherwise
		    // equals on the left value decides.
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			Object left_=left.evaluate(row);
			Object right_=right.evaluate(row);
			if (left_!=null && right_!=null)
			    return left_.equals(right_)?Boolean.TRUE:Boolean.FALSE;
			else
			    return left_==right_?Boolean.TRUE:Boolean.FALSE;
		    }
		};
	    // Ends the == case. Without it the != nodes below would overwrite the one just built.
	    break;
	case 1: // !=
	    if (right.isConstant(row)) {
		// A null constant switches to a non-null test, so x != null gives TRUE for any non-null
		// row value.
		final Object rightValue=right.evaluate(row);
		if (rightValue==null)
		    expression=new BooleanExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    return left.evaluate(row)!=null?Boolean.TRUE:Boolean.FALSE;
			}
		    };
		else 
		    expression=new BooleanExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    // Inverse of the == test. A null left value gives TRUE, because equals with a null
			    // argument returns false.
			    return rightValue.equals(left.evaluate(row))?Boolean.FALSE:Boolean.TRUE;
			}
		    };
	    } else if (left.isConstant(row)) {
		final Object leftValue=left.evaluate(row);
		if (leftValue==null)
		    expression=new BooleanExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    return right.evaluate(row)!=null?Boolean.TRUE:Boolean.FALSE;
			}
		    };
		else 
		    expression=new BooleanExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    // The left constant's equals is inverted, so a right value equal by equals gives
			    // FALSE.
			    return leftValue.equals(right.evaluate(row))?Boolean.FALSE:Boolean.TRUE;
			}
		    };
	    } else 
		expression=new BooleanExpr(span) {
		    // Same null rules as for ==, with every result inverted.
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			Object left_=left.evaluate(row);
			Object right_=right.evaluate(row);
			if (left_!=null && right_!=null)
			    return left_.equals(right_)?Boolean.FALSE:Boolean.TRUE;
			else
			    return left_==right_?Boolean.FALSE:Boolean.TRUE;
		    }
		};
	    break;
	// Only == and != are handled for these types. The ordered operators fail while building.
	default:
	    throw context.error("Incompatible operand types in operator '%1%'"); 
	}
	return expression;
    }
    /**
     * Integer operands stay Integer and other numbers become Double. A non-numeric operand is a
     * type error. The span starts at context.errorSpan's start rather than at the operand.
     */
    static Expression negate(EvalContext context,final Expression operand)
	throws FlexQueryException {
	// Declared final and assigned exactly once on each path. Every branch below either assigns it
	// or throws.
	final Expression negate;
	SourceLocation span=new SourceLocation(context.errorSpan.start,operand.context.end);
	// The build-time row, used to test and fold a constant operand.
	com.syrenix.api.flexquery.EvalContext row=context.currentRow();
	// Checked before isNumeric, because an INTEGER_CLASS operand also passes isNumeric and must
	// stay an Integer.
	if (operand.isInteger()) {
	    if (operand.isConstant(row)) {
		// Negating Integer.MIN_VALUE wraps to itself in int arithmetic: -(-2147483648) is
		// -2147483648.
		int value=-((Number)operand.evaluate(row)).intValue();
		// Folded into a constant node tagged INTEGER_CLASS, so negating a constant 5 gives a
		// ConstantExpr holding -5.
		negate=new ConstantExpr(span,
					ArrayUtil.toInteger(value),
					INTEGER_CLASS);
	    } else {
		// Non-constant integer operand. It is negated on each row with int arithmetic and passed
		// through ArrayUtil.toInteger.
		negate=new IntegerExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return ArrayUtil.toInteger(-((Number)operand.evaluate(row)).intValue());
		    }
		};
	    }
	} else if (operand.isNumeric()) {
	    if (operand.isConstant(row)) {
		// Double negation keeps the sign of zero, so negating a constant 0.0 gives -0.0.
		double value=-((Number)operand.evaluate(row)).doubleValue();
		// A folded double is tagged NUMBER_CLASS, so the result counts as numeric but not as
		// integer in later checks.
		negate=new ConstantExpr(span,
					new Double(value),
					NUMBER_CLASS);
	    } else {
		// Non-constant numeric operand that is not INTEGER_CLASS. It is negated as a double on
		// every row and returned as a new Double.
		negate=new DoubleExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			return new Double(-((Number)operand.evaluate(row)).doubleValue());
		    }
		};
	    }
	} else {
	    // Strings, booleans and objects reach this line. The error names the operand and the
	    // expected NUMBER_CLASS.
	    throw context.typeError(operand,NUMBER_CLASS);
	}
	return negate;
    }
    /**
     * Two integers give an int sum with an INTEGER_CLASS result. Any other pair of numbers is
     * added as doubles. A non-numeric side raises a type error naming that side, and the left side
     * is checked before the right.
     */
    static Expression add(EvalContext context,
			  final Expression left,
			  final Expression right)
	throws FlexQueryException {
	Expression add;
	SourceLocation span=new SourceLocation(left.context.start,right.context.end);
	com.syrenix.api.flexquery.EvalContext row=context.currentRow();
	// Both sides must be INTEGER_CLASS. An Integer paired with a Double goes to the double branch,
	// so 1 + 2.5 gives the Double 3.5.
	if (left.isInteger() && right.isInteger()) {
	    // Unlike the comparisons, the left side is tested first here, so when both sides are
	    // constant the whole sum folds into one ConstantExpr.
	    if (left.isConstant(row)) {
		// Evaluated at build time only when the left side is constant. If the right is not
		// constant, this value is captured by the anonymous node below.
		int leftValue=((Number)left.evaluate(row)).intValue();
		if (right.isConstant(row)) {
		    // int addition wraps on overflow, so 2147483647 + 1 folds to -2147483648.
		    int value=leftValue+
			((Number)right.evaluate(row)).intValue();
		    // Folded result tagged INTEGER_CLASS, so 2 + 3 becomes a ConstantExpr holding 5.
		    add=new ConstantExpr(span,
					 ArrayUtil.toInteger(value),
					 INTEGER_CLASS);
		} else {
		    add=new IntegerExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    // Captured left plus the per-row right value, which wraps on overflow the same way
			    // the folded case does.
			    int value=leftValue+((Number)right.evaluate(row)).intValue();
			    return ArrayUtil.toInteger(value);
			}
		    };
		}
	    } else if (right.isConstant(row)) {
		// Only the right side is constant here. The left is evaluated on every row.
		final int rightValue=((Number)right.evaluate(row)).intValue();
		add=new IntegerExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			int value=((Number)left.evaluate(row)).intValue()+rightValue;
			return ArrayUtil.toInteger(value);
		    }
		};
	    } else {
		add=new IntegerExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			// Left is evaluated before right on each row, and the int sum is then passed to
			// ArrayUtil.toInteger.
			int left_=((Number)left.evaluate(row)).intValue();
			int right_=((Number)right.evaluate(row)).intValue();
			return ArrayUtil.toInteger(left_+right_);
		    }
		};
	    }
	} else if (left.isNumeric()) {
	    // Left is numeric but the pair is not two integers. If the right side is numeric too,
	    // double arithmetic is used. Otherwise the right side is the one reported.
	    if (right.isNumeric()) {
		if (left.isConstant(row)) {
		    // doubleValue turns an Integer constant into a double, so the 1 in 1 + 2.5 becomes
		    // 1.0.
		    double leftValue=((Number)left.evaluate(row)).doubleValue();
		    if (right.isConstant(row)) {
			double value=leftValue+
			    ((Number)right.evaluate(row)).doubleValue();
			// Tagged NUMBER_CLASS, so 1.5 + 2.5 folds to a constant 4.0.
			add=new ConstantExpr(span,
					     new Double(value),
					     NUMBER_CLASS);
		    } else {
			add=new DoubleExpr(span) {
			    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
				throws FlexQueryException {
				double value=leftValue+((Number)right.evaluate(row)).doubleValue();
				return new Double(value);
			    }
			};
		    }
		} else if (right.isConstant(row)) {
		    // Only the right side is constant. Its double value is captured, and the left is
		    // converted per row.
		    final double rightValue=((Number)right.evaluate(row)).doubleValue();
		    add=new DoubleExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    double value=((Number)left.evaluate(row)).doubleValue()+rightValue;
			    return new Double(value);
			}
		    };
		} else {
		    // Neither side is constant. Both are converted with doubleValue per row, left first,
		    // and the sum is returned as a new Double.
		    add=new DoubleExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    double left_=((Number)left.evaluate(row)).doubleValue();
			    double right_=((Number)right.evaluate(row)).doubleValue();
			    return new Double(left_+right_);
			}
		    };
		}
	    } else {
		// Reached for a numeric left and a non-numeric right, such as a number plus a string, so
		// the error names the right operand.
		throw context.typeError(right,NUMBER_CLASS);
	    }
	} else {
	    // A non-numeric left is reported even when the right is also wrong, so a string on both
	    // sides names only the left.
	    throw context.typeError(left,NUMBER_CLASS);
	}
	return add;
    }
    /**
     * Same type rules and folding as add, computing left - right, so swapping the operands changes
     * the result.
     */
    static Expression subtract(EvalContext context,
			       final Expression left,
			       final Expression right)
	throws FlexQueryException {
	Expression subtract;
	final SourceLocation span=new SourceLocation(left.context.start,right.context.end);
	com.syrenix.api.flexquery.EvalContext row=context.currentRow();
	// Integer path. 10 - 3 folds to 7 tagged INTEGER_CLASS, and int subtraction wraps, so
	// -2147483648 - 1 gives 2147483647.
	if (left.isInteger() && right.isInteger()) {
	    if (left.isConstant(row)) {
		int leftValue=((Number)left.evaluate(row)).intValue();
		if (right.isConstant(row)) {
		    int value=leftValue-
			((Number)right.evaluate(row)).intValue();
		    subtract=new ConstantExpr(span,
					      ArrayUtil.toInteger(value),
					      INTEGER_CLASS);
		} else {
		    subtract=new IntegerExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    // Captured left minus the per-row right. With constant 10 and a row value of 4 it
			    // returns 6.
			    int value=leftValue-((Number)right.evaluate(row)).intValue();
			    return ArrayUtil.toInteger(value);
			}
		    };
		}
	    } else if (right.isConstant(row)) {
		final int rightValue=((Number)right.evaluate(row)).intValue();
		subtract=new IntegerExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			// Per-row left minus the captured right. Operand order is kept even though only the
			// right side is constant.
			int value=((Number)left.evaluate(row)).intValue()-rightValue;
			return ArrayUtil.toInteger(value);
		    }
		};
	    } else {
		subtract=new IntegerExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			// Both sides are evaluated per row, left first, before the difference is taken.
			int left_=((Number)left.evaluate(row)).intValue();
			int right_=((Number)right.evaluate(row)).intValue();
			return ArrayUtil.toInteger(left_-right_);
		    }
		};
	    }
	} else if (left.isNumeric()) {
	    if (right.isNumeric()) {
		if (left.isConstant(row)) {
		    double leftValue=((Number)left.evaluate(row)).doubleValue();
		    if (right.isConstant(row)) {
			// Double fold. 5 - 0.5 gives a constant 4.5 tagged NUMBER_CLASS.
			double value=leftValue-
			    ((Number)right.evaluate(row)).doubleValue();
			subtract=new ConstantExpr(span,
						  new Double(value),
						  NUMBER_CLASS);
		    } else {
			subtract=new DoubleExpr(span) {
			    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
				throws FlexQueryException {
				double value=leftValue-((Number)right.evaluate(row)).doubleValue();
				return new Double(value);
			    }
			};
		    }
		} else if (right.isConstant(row)) {
		    final double rightValue=((Number)right.evaluate(row)).doubleValue();
		    subtract=new DoubleExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    // The left value is converted per row and the captured right constant is
			    // subtracted from it.
			    double value=((Number)left.evaluate(row)).doubleValue()-rightValue;
			    return new Double(value);
			}
		    };
		} else {
		    subtract=new DoubleExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    double left_=((Number)left.evaluate(row)).doubleValue();
			    double right_=((Number)right.evaluate(row)).doubleValue();
			    return new Double(left_-right_);
			}
		    };
		}
	    } else {
		// A numeric left with a non-numeric right reports the right operand.
		throw context.typeError(right,NUMBER_CLASS);
	    }
	} else {
	    // A non-numeric left is reported first, whatever the right side's type.
	    throw context.typeError(left,NUMBER_CLASS);
	}
	return subtract;
    }
    /**
     * Integer products wrap on int overflow, e.g. 65536 * 65536 gives 0. Nothing is folded, so the
     * product is recomputed on every row even for two constants.
     */
    static Expression multiply(EvalContext context,
			       final Expression left,
			       final Expression right)
	throws FlexQueryException {
	Expression multiply=null;
	SourceLocation span=new SourceLocation(left.context.start,right.context.end);
	// No currentRow call is made in this builder, because isConstant is never consulted.
	if (left.isInteger() && right.isInteger()) {
	    multiply=new IntegerExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			// Left is evaluated first, then right, on each row. 3 * 4 gives 12 as an int before
			// ArrayUtil.toInteger.
			return ArrayUtil.toInteger(((Number)left.evaluate(row)).intValue()*
                                                   ((Number)right.evaluate(row)).intValue());
		    }
                };
	} else if (left.isNumeric()) {
	    if (right.isNumeric()) {
		multiply=new DoubleExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    // A mixed pair such as 3 * 2.5 is computed as 3.0 * 2.5, giving 7.5.
			    return new Double(((Number)left.evaluate(row)).doubleValue()*
                                              ((Number)right.evaluate(row)).doubleValue());
			}
		    };
	    } else {
		// A numeric left with a non-numeric right reports the right operand, the same order as
		// add.
		throw context.typeError(right,NUMBER_CLASS);
	    }
	} else {
	    throw context.typeError(left,NUMBER_CLASS);
	}
	return multiply;
    }
    /**
     * Always yields a Double, even for two integer operands: 7 / 2 gives 3.5, not 3. Nothing is
     * folded, so constant operands are divided again on every row.
     */
    static Expression divide(EvalContext context,
			     final Expression left,
			     final Expression right)
	throws FlexQueryException {
	Expression divide=null;
	SourceLocation span=new SourceLocation(left.context.start,right.context.end);
	// There is no integer-specific branch. isNumeric also admits Integer, so the division is
	// always done in doubles.
	if (left.isNumeric()) {
	    if (right.isNumeric()) {
		// Copied into a final local so the anonymous class can use it. The exception raised later
		// reports the span held when this node was built.
		final SourceLocation errorSpan=context.errorSpan;
		divide=new DoubleExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    // Right is evaluated before left, so when the divisor is zero the left operand is
			    // never evaluated for that row.
			    double r=((Number)right.evaluate(row)).doubleValue();
			    // Checked per row because the divisor is known only at evaluation. A divisor of
			    // -0.0 also equals 0 here and is rejected.
			    if (r==0)
				throw new FlexQueryException("Divizion by zero",null,errorSpan);
			    // The left side is converted after the divisor check, so 7 / 2 evaluates 7.0 /
			    // 2.0. A NaN divisor passes the zero test and yields NaN.
			    return new Double(((Number)left.evaluate(row)).doubleValue()/r);
			}
		    };
	    } else {
		throw context.typeError(right,NUMBER_CLASS);
	    }
	} else {
	    throw context.typeError(left,NUMBER_CLASS);
	}
	return divide;
    }
    /**
     * Both operands are truncated with intValue before %, so 7.9 % 2.5 is computed as 7 % 2 = 1,
     * and the result is always an Integer. The sign follows the dividend, so -7 % 3 gives -1.
     */
    static Expression modulo(EvalContext context,
			     final Expression left,
			     final Expression right)
	throws FlexQueryException {
	Expression modulo=null;
	SourceLocation span=new SourceLocation(left.context.start,right.context.end);
	if (left.isNumeric()) {
	    if (right.isNumeric()) {
		final SourceLocation errorSpan=context.errorSpan;
		// An IntegerExpr even when both operands are doubles, because the remainder is computed on
		// ints.
		modulo=new IntegerExpr(span) {
			public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			    throws FlexQueryException {
			    // The zero check runs on the truncated divisor, so a divisor of 0.5 becomes 0 and
			    // raises the division error.
			    int r=((Number)right.evaluate(row)).intValue();
			    // A NaN divisor truncates to 0 under intValue, so it raises the same error as a
			    // literal 0.
			    if (r==0)
				throw new FlexQueryException("Divizion by zero",null,errorSpan);
			    // The left side is truncated with intValue after the divisor check.
			    // Integer.MIN_VALUE % -1 gives 0 in Java int arithmetic without throwing.
			    return ArrayUtil.toInteger(((Number)left.evaluate(row)).intValue()%r);
			}
		    };
	    } else {
		throw context.typeError(right,NUMBER_CLASS);
	    }
	} else {
	    throw context.typeError(left,NUMBER_CLASS);
	}
	return modulo;
    }
    /**
     * Accepts operands of any type. Each side is converted with ClassUtil.asString, and two
     * constants fold into one STRING_CLASS constant.
     */
    static Expression concatenate(EvalContext context,
				  final Expression left,
				  final Expression right)
	throws FlexQueryException {
	Expression concatenate;
	SourceLocation span=new SourceLocation(left.context.start,right.context.end);
	com.syrenix.api.flexquery.EvalContext row=context.currentRow();
	// Left is tested first. Constants "ab" and "cd" fold to a ConstantExpr holding "abcd" tagged
	// STRING_CLASS.
	if (left.isConstant(row)) {
	    // Converted once at build time. The node built in the else branch captures this String.
	    String leftValue=QueryChecker.asString(left.evaluate(row));
	    if (right.isConstant(row)) {
		// A default-sized buffer is used here, since this code runs once per build and not per
		// row.
		StringBuffer buffer=new StringBuffer();
		buffer.append(leftValue);
		buffer.append(QueryChecker.asString(right.evaluate(row)));
		concatenate=new ConstantExpr(span,buffer.toString(),
                                             STRING_CLASS);
	    } else {
		// The length is saved once, so each row only has to add the right side's length when
		// sizing the buffer.
		final int leftValueLen=leftValue.length();
		concatenate=new StringExpr(span) {
		    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
			throws FlexQueryException {
			// The right value is evaluated on every row and tested for null before any conversion.
			Object value=right.evaluate(row);
			// A null right value returns the constant left string unchanged, without passing null
			// to asString.
			if (value!=null) {
			    String rightValue=QueryChecker.asString(value);
			    // Sized to the exact result length so the buffer never has to grow.
			    StringBuffer buffer=new StringBuffer(leftValueLen+rightValue.length());
			    buffer.append(leftValue);
			    buffer.append(rightValue);
			    return buffer.toString();
			} else
			    return leftValue;
		    }
		};
	    }
	} else if (right.isConstant(row)) {
	    // The right side is constant and the left is not, the mirror case. The right is converted
	    // once and its length is saved.
	    final String rightValue=QueryChecker.asString(right.evaluate(row));
	    final int rightValueLen=rightValue.length();
	    concatenate=new StringExpr(span) {
		public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
		    throws FlexQueryException {
		    Object value=left.evaluate(row);
		    // Same null rule as above, mirrored for the left side.
		    if (value!=null) {
			String leftValue=QueryChecker.asString(value);
			// Sized to the two lengths added together. A left of "ab" with a constant "cd"
			// allocates exactly 4 chars.
			StringBuffer buffer=new StringBuffer(leftValue.length()+rightValueLen);
			buffer.append(leftValue);
			buffer.append(rightValue);
			return buffer.toString();
		    } else
			return rightValue;
		}
	    };
	} else {
	    // Neither side is constant. Both are evaluated and converted on every row, left first, and
	    // then appended in that order.
	    concatenate=new StringExpr(span) {
		public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
		    throws FlexQueryException {
		    // Here both values go to asString as they are, nulls included, unlike the one-constant
		    // branches above.
		    StringBuffer buffer=new StringBuffer();
		    buffer.append(QueryChecker.asString(left.evaluate(row)));
		    buffer.append(QueryChecker.asString(right.evaluate(row)));
		    return buffer.toString();
		}
	    };
	}
	// Either a folded ConstantExpr or an anonymous StringExpr. No operand type is rejected, so
	// this builder throws only when evaluating or converting a constant operand fails.
	return concatenate;
    }
}
