/*
 * Error raised while handling a query. It carries public fields for the expression text, source
 * location, position, the query and a context label. The context label prefixes getMessage, and
 * the trimmed expression is printed after the message chain. The chaining constructors merge the
 * messages of a nested FlexQueryException so that the cause's messages come first and this message
 * last.
 */
package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.util.Messages;

/**
 * Exception thrown when evaluating a FlexQuery objects.
 */
public class FlexQueryException extends SyreNixException {
    
	public static final int ERROR_SYNTAX = 1;
	public static final int ERROR_TYPE = 2;
	public static final int ERROR_ARGUMENT = 3;
	public static final int ERROR_EVALUATION = 4;
	
	public String expression = null;
	public String context = null;
	public com.syrenix.api.util.SourceLocation location = null;
	public int position = 0;
	public FlexQuery query = null;
	
    protected FlexQueryException() {
    }
	
	public FlexQueryException(String msg) {
		super(msg);
	}
	
	public FlexQueryException(String msg, com.syrenix.api.util.SourceLocation location) {
		super(msg);
		this.location = location;
	}
	
	public FlexQueryException(String msg, String expression, 
		com.syrenix.api.util.SourceLocation location) {
		super(msg);
		this.expression = expression;
		this.location = location;
	}

	public FlexQueryException(String msg, String expression, 
		com.syrenix.api.util.SourceLocation location, int position) {
		super(msg);
		this.expression = expression;
		this.location = location;
		this.position = position;
	}

	public FlexQueryException(String msg, String expression, 
		com.syrenix.api.util.SourceLocation location, Throwable e) {
		super(msg, e);
		this.expression = expression;
		this.location = location;
	}
	
	
	/**
	 * For a cause with messages ["bad token"] and msg "in filter", the list becomes ["bad token",
	 * "in filter"]; the cause's position is copied so the innermost offset is kept.
	 */
	public FlexQueryException(String msg, SyreNixException e) {
		super(msg, e);
		if(e instanceof FlexQueryException) {
			FlexQueryException fe = (FlexQueryException) e;
			messages.clear();
			messages.addAll(fe.messages);
			messages.add(msg);
			position = fe.position;
		}
	}

	/**
	 * Runs the merging constructor first, so the merged messages and position are in place before
	 * expression and location are set.
	 */
	public FlexQueryException(String msg, String expression, 
			com.syrenix.api.util.SourceLocation location, SyreNixException e) {
		this(msg, e);
		this.expression = expression;
		this.location = location;
	}
	
	/**
	 * Constructor for FlexQueryException 
	 * @param e original exception
	 * @param query query causing the exception 
	 * @param expression expression
	 */
	public FlexQueryException(SyreNixException e, FlexQuery query, String expression) {
		super(e);
		this.query = query;
		this.expression = expression;
	}

	public FlexQueryException(SyreNixException e, com.syrenix.api.util.SourceLocation location) {
		super(e);
		this.location = location;
	}

	public String getHeader() {
		return "FlexQuery Exception:";
	}
    
	/**
	 * With context "Sort key" and message "x", this returns "Sort key:\nx".
	 */
	public String getMessage() {
		return context!=null 
				? context + ":\n" + super.getMessage()  
				: super.getMessage();
	}

	public void appendMessages(StringBuffer buf) {
		super.appendMessages(buf);
		if(context!=null)
			buf.append('\n').append(context);
	}
	
	/**
	 * Adds nothing when Messages.isNotEmpty rejects the expression; otherwise it appends a heading
	 * (the context or "When processing expression") ending in a colon, a dashed line of length
	 * level, and the trimmed expression, with an opening dashed line only when the buffer is
	 * empty.
	 */
	public void appendMessages(StringBuffer buf, int level) {
		super.appendMessages(buf, level);
		if(!Messages.isNotEmpty(expression))
			return;
		String line = Messages.repeat('-', level);
		if(buf.length()==0)
			buf.append('\n').append(line);
		buf.append('\n').append(context!=null ? context
				: "When processing expression").append(':');
		buf.append('\n').append(line);
		buf.append('\n').append(expression.trim());
	}
}
