/*
 * Turns expression text into a tree of Expression nodes by recursive descent, with one method per
 * precedence level, each calling the next tighter level for its operands. The scanner next() keeps
 * a single token of lookahead in the token fields; the grammar methods read those fields and call
 * next() to consume a token. Every operator level records its operator in the inherited
 * EvalContext fields with takeOperator, parses the right operand, puts the fields back with
 * restore, and only then builds the node, so builder errors point at that operator. The parser
 * passes itself as the EvalContext to the Expression builders, and constant operands are folded
 * against the row given to the constructor. pos starts at 0 and is never reset, so a second
 * parse() on the same instance finds EOF and returns null.
 */
package com.syrenix.a;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.util.SourceLocation;
import com.syrenix.api.util.TextPosition;
import com.syrenix.util.Messages;

import java.util.Vector;

/**
 * Parses the text of a FlexQuery expression into a tree of Expression nodes (FlexQueryCompiler.compile).
 * From the lowest precedence up: c ? a : b, ||, &&, == !=, < <= > >=, + -, * / %, unary - and !,
 * then obj.property and obj.function(args) (the object is the first argument). Primaries are
 * numbers (int gives Integer, with '.' or an exponent Double), strings in double or single
 * quotes (backslash escapes), true, false, null, function(args), a property of the context
 * object and (expr). Constant operands are folded by the node builders.
 */
public final class QueryParser extends EvalContext implements FlexQueryTypes {
    /**
     * The kinds of token the scanner stores in tokenType.
     */
    private static final int EOF=0,IDENT=1,NUMBER=2,STRING=3,OPERATOR=4;

    private final FunctionRegistry registry;
    private final Class[] contextClasses;
    private final Class contextClass;

    /**
     * Lookahead state: pos is the next unread character, token is the raw text of the current
     * token, tokenValue holds the Integer, Double or unescaped String of a NUMBER or STRING token,
     * and tokenStart and tokenEnd are inclusive character indexes.
     */
    private int pos=0;
    private int tokenType;
    private String token;
    private Object tokenValue;
    private int tokenStart,tokenEnd;

    public QueryParser(com.syrenix.api.flexquery.EvalContext row,FunctionRegistry registry,
		       Class[] contextClasses,Class contextClass,String text) {
	super(row,text);
	this.registry=registry;
	this.contextClasses=contextClasses;
	this.contextClass=contextClass;
    }

    /**
     * The query of the whole text; null if the text is blank.
     */
    public FlexQuery parse() throws FlexQueryException {
	// Primes the lookahead, so text made only of whitespace gives EOF here and null is returned.
	next();
	if (tokenType==EOF)
	    return null;
	Expression expression=parseConditional();
	// Anything left after a complete expression is an error, e.g. "1 2" stops at the 2.
	if (tokenType!=EOF)
	    throw unexpected();
	return expression;
    }

    //--- Scanner -------------------------------------------------------

    private void next() throws FlexQueryException {
	int n=text.length();
	while (pos<n && Character.isWhitespace(text.charAt(pos)))
	    pos++;
	tokenStart=pos;
	tokenValue=null;
	if (pos>=n) {
	    // errors at the end point at the last character
	    tokenType=EOF;
	    token=Messages.EMPTY;
	    tokenStart=tokenEnd=Math.max(0,n-1);
	    return;
	}
	char c=text.charAt(pos);
	if (Character.isJavaIdentifierStart(c)) {
	    while (pos<n && Character.isJavaIdentifierPart(text.charAt(pos)))
		pos++;
	    tokenType=IDENT;
	} else if (c>='0' && c<='9') {
	    scanNumber(n);
	} else if (c=='"' || c=='\'') {
	    scanString(c,n);
	} else {
	    pos++;
	    // Two-character operators are tried before one-character ones, so "<=" is one token rather
	    // than "<" followed by "=".
	    String two=pos<n ? text.substring(pos-1,pos+1) : Messages.EMPTY;
	    if (two.equals("==") || two.equals("!=") || two.equals("<=") || two.equals(">=") ||
		two.equals("&&") || two.equals("||"))
		pos++;
	    else if ("+-*/%<>!?:(),.".indexOf(c)<0) {
		// A lone '=', '&' or '|' ends up here along with any other character not in the set; the
		// error span covers only that character.
		tokenEnd=tokenStart;
		throw syntaxError(Messages.format("Syntax error: unexpected character '%1%'",
						  String.valueOf(c)));
	    }
	    tokenType=OPERATOR;
	}
	token=text.substring(tokenStart,pos);
	// tokenEnd is inclusive: for "&&" starting at 3, pos ends at 5 and tokenEnd is 4.
	tokenEnd=pos-1;
    }

    private void scanNumber(int n) throws FlexQueryException {
	boolean real=false;
	while (pos<n && Character.isDigit(text.charAt(pos)))
	    pos++;
	// A '.' counts as part of the number only when a digit follows it, so "1.5" is one Double
	// while in "1.x" the dot is left as an operator token.
	if (pos+1<n && text.charAt(pos)=='.' && Character.isDigit(text.charAt(pos+1))) {
	    real=true;
	    pos++;
	    while (pos<n && Character.isDigit(text.charAt(pos)))
		pos++;
	}
	// An exponent is taken only when digits follow the 'e' and its optional sign; in "2e" the
	// number stops at 2 and "e" becomes the next token.
	if (pos<n && (text.charAt(pos)=='e' || text.charAt(pos)=='E')) {
	    int p=pos+1;
	    if (p<n && (text.charAt(p)=='+' || text.charAt(p)=='-'))
		p++;
	    if (p<n && Character.isDigit(text.charAt(p))) {
		real=true;
		pos=p;
		while (pos<n && Character.isDigit(text.charAt(pos)))
		    pos++;
	    }
	}
	String digits=text.substring(tokenStart,pos);
	tokenType=NUMBER;
	// Plain digits become an Integer when they fit, e.g. "42"; "3000000000" overflows an int, so
	// it falls through and becomes a Double.
	if (!real) {
	    try {
		tokenValue=Integer.valueOf(digits);
		return;
	    } catch (NumberFormatException e) {
		// too big for an int: taken as a double
	    }
	}
	tokenValue=Double.valueOf(digits);
    }

    private void scanString(char quote,int n) throws FlexQueryException {
	StringBuffer buffer=new StringBuffer();
	pos++;
	while (true) {
	    if (pos>=n) {
		// The span of an unclosed string runs from the opening quote to the last character of the
		// text.
		tokenEnd=n-1;
		throw syntaxError("Syntax error: unclosed string");
	    }
	    char c=text.charAt(pos++);
	    if (c==quote)
		break;
	    // Only \n, \t and \r are translated; any other escaped character is kept as is, so \" and
	    // \\ give the quote and the backslash. A backslash at the very end is kept, and the next
	    // loop pass then reports an unclosed string.
	    if (c=='\\' && pos<n) {
		c=text.charAt(pos++);
		switch (c) {
		case 'n': c='\n'; break;
		case 't': c='\t'; break;
		case 'r': c='\r'; break;
		}
	    }
	    buffer.append(c);
	}
	tokenType=STRING;
	tokenValue=buffer.toString();
    }

    private SourceLocation tokenSpan() {
	return new SourceLocation(new TextPosition(tokenStart),new TextPosition(tokenEnd));
    }

    private boolean isOperator(String op) {
	return tokenType==OPERATOR && token.equals(op);
    }

    private void expect(String op) throws FlexQueryException {
	if (!isOperator(op))
	    throw syntaxError(Messages.format("Syntax error: '%1%' expected",op));
	next();
    }

    private FlexQueryException syntaxError(String message) {
	return new FlexQueryException(message,text,tokenSpan(),FlexQueryException.ERROR_SYNTAX);
    }

    private FlexQueryException unexpected() {
	if (tokenType==EOF)
	    return syntaxError("Syntax error: unexpected end of expression");
	return syntaxError(Messages.format("Syntax error: unexpected '%1%'",token));
    }

    /**
     * Makes the current operator token the one the node builders report; returns its span.
     */
    private SourceLocation takeOperator(int code) throws FlexQueryException {
	SourceLocation span=tokenSpan();
	operator=code;
	operatorText=token;
	errorSpan=span;
	next();
	return span;
    }

    /**
     * Needed because parsing the right operand can call takeOperator for nested operators and
     * overwrite these fields; code -1 marks operators that are not comparisons.
     */
    private void restore(int code,String text,SourceLocation span) {
	operator=code;
	operatorText=text;
	errorSpan=span;
    }

    //--- Grammar -------------------------------------------------------

    private Expression parseConditional() throws FlexQueryException {
	Expression condition=parseOr();
	if (!isOperator("?"))
	    return condition;
	// Both branches recurse into parseConditional, so "a ? b : c ? d : e" groups as a ? b : (c ? d
	// : e).
	SourceLocation span=takeOperator(-1);
	Expression first=parseConditional();
	expect(":");
	Expression second=parseConditional();
	restore(-1,"?",span);
	return conditional(condition,first,second);
    }

    private Expression parseOr() throws FlexQueryException {
	Expression left=parseAnd();
	while (isOperator("||")) {
	    SourceLocation span=takeOperator(-1);
	    Expression right=parseAnd();
	    restore(-1,"||",span);
	    left=logical(left,right,true);
	}
	return left;
    }

    private Expression parseAnd() throws FlexQueryException {
	Expression left=parseEquality();
	while (isOperator("&&")) {
	    SourceLocation span=takeOperator(-1);
	    Expression right=parseEquality();
	    restore(-1,"&&",span);
	    left=logical(left,right,false);
	}
	return left;
    }

    private Expression parseEquality() throws FlexQueryException {
	Expression left=parseRelational();
	while (isOperator("==") || isOperator("!=")) {
	    // Comparison codes follow the EvalContext table: 0 for ==, 1 for !=, and 2 to 5 in
	    // parseRelational.
	    int code=isOperator("==") ? 0 : 1;
	    String op=token;
	    SourceLocation span=takeOperator(code);
	    Expression right=parseRelational();
	    restore(code,op,span);
	    left=Expression.buildComparison(this,left,right);
	}
	return left;
    }

    private Expression parseRelational() throws FlexQueryException {
	Expression left=parseAdditive();
	while (true) {
	    int code=isOperator("<") ? 2 : isOperator("<=") ? 3 : isOperator(">") ? 4
		: isOperator(">=") ? 5 : -1;
	    if (code<0)
		return left;
	    String op=token;
	    SourceLocation span=takeOperator(code);
	    Expression right=parseAdditive();
	    restore(code,op,span);
	    left=Expression.buildComparison(this,left,right);
	}
    }

    private Expression parseAdditive() throws FlexQueryException {
	Expression left=parseMultiplicative();
	while (isOperator("+") || isOperator("-")) {
	    String op=token;
	    SourceLocation span=takeOperator(-1);
	    Expression right=parseMultiplicative();
	    restore(-1,op,span);
	    // '-' always subtracts, while '+' concatenates whenever either side is a string. Because
	    // the loop works left to right, 1 + 2 + "s" first adds 1 and 2 and then concatenates,
	    // while "s" + 1 + 2 concatenates twice.
	    if (op.equals("-"))
		left=Expression.subtract(this,left,right);
	    else if (left.isString() || right.isString())
		left=Expression.concatenate(this,left,right);
	    else
		left=Expression.add(this,left,right);
	}
	return left;
    }

    private Expression parseMultiplicative() throws FlexQueryException {
	Expression left=parseUnary();
	while (isOperator("*") || isOperator("/") || isOperator("%")) {
	    String op=token;
	    SourceLocation span=takeOperator(-1);
	    Expression right=parseUnary();
	    restore(-1,op,span);
	    if (op.equals("*"))
		left=Expression.multiply(this,left,right);
	    else if (op.equals("/"))
		left=Expression.divide(this,left,right);
	    else
		left=Expression.modulo(this,left,right);
	}
	return left;
    }

    private Expression parseUnary() throws FlexQueryException {
	if (isOperator("-") || isOperator("!")) {
	    String op=token;
	    SourceLocation span=takeOperator(-1);
	    // The operand recurses into parseUnary, so "--x" and "!!b" nest; a postfix chain binds
	    // tighter, so "-a.b" negates a.b.
	    Expression operand=parseUnary();
	    restore(-1,op,span);
	    return op.equals("-") ? Expression.negate(this,operand) : not(operand);
	}
	return parsePostfix();
    }

    private Expression parsePostfix() throws FlexQueryException {
	Expression expression=parsePrimary();
	while (isOperator(".")) {
	    next();
	    if (tokenType!=IDENT)
		throw unexpected();
	    String name=token;
	    SourceLocation nameSpan=tokenSpan();
	    next();
	    // After a dot, a name followed by '(' is a method-style call with the object as its first
	    // argument; otherwise it is a property of that object.
	    if (isOperator("("))
		expression=parseCall(name,nameSpan,expression);
	    else
		expression=property(expression,name,nameSpan);
	}
	return expression;
    }

    private Expression parsePrimary() throws FlexQueryException {
	// The span is taken before next() moves the lookahead, so it covers the primary's own token.
	SourceLocation span=tokenSpan();
	switch (tokenType) {
	case NUMBER: {
	    Object value=tokenValue;
	    next();
	    return new ConstantExpr(span,value,value instanceof Integer ? INTEGER_CLASS : NUMBER_CLASS);
	}
	case STRING: {
	    Object value=tokenValue;
	    next();
	    return new ConstantExpr(span,value,STRING_CLASS);
	}
	case IDENT: {
	    String name=token;
	    next();
	    // A name followed by '(' is always a call, even "true(...)", because this check comes
	    // before the literal checks.
	    if (isOperator("("))
		return parseCall(name,span,null);
	    // The literals are matched before property lookup, so a registered property named true,
	    // false or null can't be reached without a dot.
	    if (name.equals("true"))
		return new ConstantExpr(span,Boolean.TRUE,BOOLEAN_CLASS);
	    if (name.equals("false"))
		return new ConstantExpr(span,Boolean.FALSE,BOOLEAN_CLASS);
	    if (name.equals("null"))
		return new ConstantExpr(span,null,OBJECT_CLASS);
	    return property(null,name,span);
	}
	default:
	    if (isOperator("(")) {
		next();
		Expression expression=parseConditional();
		expect(")");
		return expression;
	    }
	    throw unexpected();
	}
    }

    /**
     * name(args) or, after a dot, object.name(args) with the object as the first argument; the
     * current token is the '('.
     */
    private Expression parseCall(String name,SourceLocation nameSpan,Expression object)
	throws FlexQueryException {
	Vector args=new Vector();
	if (object!=null)
	    args.add(object);
	next();
	if (!isOperator(")")) {
	    args.add(parseConditional());
	    while (isOperator(",")) {
		next();
		args.add(parseConditional());
	    }
	}
	// The span runs from the object or the function name to the closing ')'; when the ')' is
	// missing, tokenStart is the offending token, and expect then reports it.
	SourceLocation span=new SourceLocation(object!=null ? object.context.start : nameSpan.start,
					       new TextPosition(tokenStart));
	expect(")");
	return call(name,(Expression[])args.toArray(new Expression[args.size()]),nameSpan,span);
    }

    //--- Nodes built here ----------------------------------------------------

    /**
     * A type fits a parameter if a value of it may be of the parameter's type.
     */
    private static boolean fits(Class type,Class paramType) {
	// Compile-time types are only checked for possible overlap: a null type on either side passes,
	// and an argument of Number type fits an Integer parameter because the value might be an
	// Integer at run time.
	return paramType==null || type==null || paramType.isAssignableFrom(type)
	    || type.isAssignableFrom(paramType);
    }

    private static boolean takesCount(FunctionRegistry.Function f,int count) {
	if (f.params==null || f.params.length==count)
	    return true;
	// flag 4 on the last parameter: any number of further arguments
	int n=f.params.length;
	// With the flag set on the last of n parameters, any count from n-1 upward is accepted; e.g.
	// two parameters accept 1, 2, 3 or more arguments.
	return n>0 && (f.params[n-1].flags&TYPE_FLAG_FOUR)!=0 && count>=n-1;
    }

    /**
     * Calls the first registered form of the function that takes the arguments (by count and
     * type) in this context; the function is cloned with its arguments and simplified once.
     */
    private Expression call(String name,Expression[] args,SourceLocation nameSpan,
			    SourceLocation span) throws FlexQueryException {
	FunctionRegistry.Function[] forms=registry.getFunctions(name);
	FunctionRegistry.Function found=null,counted=null;
	int badArg=-1;
	for (int i=0;i<forms.length && found==null;i++) {
	    FunctionRegistry.Function f=forms[i];
	    if (!takesCount(f,args.length) || !f.isAvailableIn(contextClasses))
		continue;
	    int bad=-1;
	    for (int k=0;f.params!=null && k<args.length && bad<0;k++) {
		// Arguments past the end of the parameter list are checked against the last parameter, as
		// variadic calls require.
		ParamInfo param=f.params[Math.min(k,f.params.length-1)];
		if (!fits(args[k].getType(),param.type))
		    bad=k;
	    }
	    if (bad<0)
		found=f;
	    else if (counted==null) {
		counted=f;
		badArg=bad;
	    }
	}
	// Errors are chosen in this order: a type error on the remembered argument, then an unknown
	// function when no forms are registered, and otherwise a wrong argument count.
	if (found==null) {
	    if (counted!=null) {
		ParamInfo param=counted.params[Math.min(badArg,counted.params.length-1)];
		throw new FlexQueryException(Messages.format(
			"Function '%1%': argument '%2%' must be of '%3%' type",name,param.name,
			com.syrenix.category.QueryChecker.getTypeName(param.type)),
		    text,args[badArg].context,FlexQueryException.ERROR_TYPE);
	    }
	    if (forms.length==0)
		throw new FlexQueryException(Messages.format("Unknown function '%1%'",name),
					     text,nameSpan,FlexQueryException.ERROR_SYNTAX);
	    throw new FlexQueryException(Messages.format(
		    "Wrong number of arguments in function '%1%'",name),
		text,span,FlexQueryException.ERROR_ARGUMENT);
	}
	FlexQuery query=found.query;
	// The Expression[] is copied into a FlexQuery[] so the registered query receives the parsed
	// argument nodes through withArguments.
	if (query instanceof FlexQueryBase) {
	    FlexQuery[] arguments=new FlexQuery[args.length];
	    System.arraycopy(args,0,arguments,0,args.length);
	    query=((FlexQueryBase)query).withArguments(arguments);
	}
	// simplify runs once, here, against the constructor's row; the returned node then delegates
	// every later call to the simplified query.
	final FlexQuery function=query.simplify(currentRow());
	return new Expression(span) {
	    Class getType() {
		return function.getResultClass();
	    }
	    public boolean isConstant(com.syrenix.api.flexquery.EvalContext row)
		throws FlexQueryException {
		return function.isConstant(row);
	    }
	    public Object evaluate(com.syrenix.api.flexquery.EvalContext row)
		throws FlexQueryException {
		try {
		    return function.evaluate(row);
		} catch (FlexQueryException e) {
		    throw e;
		} catch (SyreNixException e) {
		    throw new FlexQueryException(e,context);
		}
	    }
	};
    }

    /**
     * A registered property of the object (or, with no object, of the context object); a null
     * object gives null.
     */
    private Expression property(final Expression object,String name,SourceLocation nameSpan)
	throws FlexQueryException {
	// Without an object the lookup uses the context class; a null type leaves property null and is
	// reported as an unknown name.
	Class type=object!=null ? object.getType() : contextClass;
	final PropertyDescriptor property=type!=null ? registry.findProperty(name,type) : null;
	if (property==null)
	    throw new FlexQueryException(Messages.format(object!=null
		    ? "Unknown property '%1%'" : "Unknown identifier '%1%'",name),
		text,nameSpan,FlexQueryException.ERROR_SYNTAX);
	SourceLocation span=new SourceLocation(object!=null ? object.context.start : nameSpan.start,
					       nameSpan.end);
	return new Expression(span) {
	    Class getType() {
		return property.type;
	    }
	    public Object evaluate(com.syrenix.api.flexquery.EvalContext row)
		throws FlexQueryException {
		Object value=object!=null ? object.evaluate(row) : row.getContext();
		try {
		    // A null object value yields null without calling the getter, so in a.b.c a null a.b
		    // gives null rather than an error.
		    return value!=null ? property.getter.getValue(row,value) : null;
		} catch (FlexQueryException e) {
		    throw e;
		} catch (SyreNixException e) {
		    throw new FlexQueryException(e,context);
		}
	    }
	};
    }

    private Expression checkBoolean(Expression operand) throws FlexQueryException {
	// Because fits is used, an operand typed Object or with a null type passes, e.g. the null
	// literal; only types that can't hold a Boolean fail.
	if (!fits(operand.getType(),BOOLEAN_CLASS))
	    throw typeError(operand,BOOLEAN_CLASS);
	return operand;
    }

    private static boolean isTrue(Object value) {
	// Only Boolean.TRUE counts as true; null and non-Boolean values count as false, so !null
	// yields TRUE.
	return Boolean.TRUE.equals(value);
    }

    private Expression not(final Expression operand) throws FlexQueryException {
	checkBoolean(operand);
	// errorSpan still holds the '!' here because parseUnary restored it, so the span runs from the
	// operator to the end of the operand.
	SourceLocation span=new SourceLocation(errorSpan.start,operand.context.end);
	if (operand.isConstant(currentRow()))
	    return new ConstantExpr(span,Boolean.valueOf(!isTrue(operand.evaluate(currentRow()))),
				    BOOLEAN_CLASS);
	return new BooleanExpr(span) {
	    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
		throws FlexQueryException {
		return isTrue(operand.evaluate(row)) ? Boolean.FALSE : Boolean.TRUE;
	    }
	};
    }

    /**
     * left || right (isOr) or left && right; the right side is evaluated only if needed.
     */
    private Expression logical(final Expression left,final Expression right,final boolean isOr)
	throws FlexQueryException {
	checkBoolean(left);
	checkBoolean(right);
	SourceLocation span=new SourceLocation(left.context.start,right.context.end);
	com.syrenix.api.flexquery.EvalContext row=currentRow();
	// Folding happens only when both sides are constant; "false && x" with a non-constant x still
	// builds a node and relies on run-time short-circuiting.
	if (left.isConstant(row) && right.isConstant(row)) {
	    boolean value=isOr ? isTrue(left.evaluate(row)) || isTrue(right.evaluate(row))
		: isTrue(left.evaluate(row)) && isTrue(right.evaluate(row));
	    return new ConstantExpr(span,Boolean.valueOf(value),BOOLEAN_CLASS);
	}
	return new BooleanExpr(span) {
	    public final Object evaluate(com.syrenix.api.flexquery.EvalContext row)
		throws FlexQueryException {
		// When the left value already decides the result (true for ||, false for &&), that result
		// is returned and right is never evaluated.
		if (isTrue(left.evaluate(row))==isOr)
		    return Boolean.valueOf(isOr);
		return isTrue(right.evaluate(row)) ? Boolean.TRUE : Boolean.FALSE;
	    }
	};
    }

    /**
     * condition ? first : second; a constant condition leaves only the chosen branch.
     */
    private Expression conditional(final Expression condition,final Expression first,
				   final Expression second) throws FlexQueryException {
	checkBoolean(condition);
	if (condition.isConstant(currentRow()))
	    return isTrue(condition.evaluate(currentRow())) ? first : second;
	final Class type;
	// The result type is Object if either branch type is unknown. Two numeric branches keep their
	// type when it is the same and otherwise become Number (Integer with Double gives Number).
	// Failing that, the wider of two assignable types is used, and Object is the last resort.
	if (first.getType()==null || second.getType()==null)
	    type=OBJECT_CLASS;
	else if (first.isNumeric() && second.isNumeric())
	    type=first.getType()==second.getType() ? first.getType() : NUMBER_CLASS;
	else if (first.getType().isAssignableFrom(second.getType()))
	    type=first.getType();
	else if (second.getType().isAssignableFrom(first.getType()))
	    type=second.getType();
	else
	    type=OBJECT_CLASS;
	return new Expression(new SourceLocation(condition.context.start,second.context.end)) {
	    Class getType() {
		return type;
	    }
	    public Object evaluate(com.syrenix.api.flexquery.EvalContext row)
		throws FlexQueryException {
		// Only the chosen branch is evaluated.
		return isTrue(condition.evaluate(row)) ? first.evaluate(row) : second.evaluate(row);
	    }
	};
    }
}
