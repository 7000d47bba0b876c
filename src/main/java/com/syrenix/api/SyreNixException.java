/*
 * Exception that keeps an ordered list of plain message strings and wrapped SyreNixExceptions, so
 * a chain of nested failures can be rendered as one text. Each constructor decides what goes into
 * that list and copies the cause and headerless flag from a wrapped exception. getFullMessage and
 * getFormattedMessage walk the list recursively, the formatted one adding a separator row under
 * each nested block. getOrigin searches the nesting for an exception that reports a source
 * template, and toString puts the header in front unless the exception is headerless.
 */
package com.syrenix.api;

import com.syrenix.api.template.TemplateLocation;
import com.syrenix.util.Messages;

import java.util.Vector;

public class SyreNixException extends Exception {		
	/**
	 * Holds plain strings and wrapped SyreNixExceptions in order; a wrapped exception precedes the
	 * higher-level text added with it.
	 */
	protected Vector messages = null;

	protected Throwable cause = null;
	protected boolean headerless = false;
	
	protected SyreNixException() {
	}

	public SyreNixException(String message) {
		super(message);
		messages = new Vector();
		messages.add(message);
	}

	// a headerless exception has no header line
	public SyreNixException(String message, boolean headerless) {
		super(message);
		messages = new Vector();
		messages.add(message);				
		this.headerless = headerless;
	}

	/**
	 * The cause must be non-null, since its toString becomes the message stored as the single
	 * plain entry.
	 */
	public SyreNixException(Throwable cause) {
		super(cause.toString());
		messages = new Vector();
		messages.add(getMessage());
		this.cause = cause;
	}

	/**
	 * Stores the whole exception as one nested entry, so rendering recurses into its own list
	 * instead of flattening its text.
	 */
	public SyreNixException(SyreNixException exc) {
		super(exc.getMessage());
		messages = new Vector();
		messages.add(exc);
		cause = exc.cause;
		headerless = exc.headerless;
	}

	// keeps the cause (if present)
	public SyreNixException(String message, Throwable exc) {
		// The cause is flattened into a plain string entry, for example "cannot
		// load\njava.io.IOException: x"; a null cause leaves only the message.
		super(exc != null ? message + '\n' + exc.toString() : message);
		messages = new Vector();
		messages.add(getMessage());
		cause = exc;
	}

	// preserves message of low-level exception while adding higher-level message
	public SyreNixException(String message, SyreNixException exc) {
		// The nested exception is added before the higher-level text, so with exc "file missing"
		// and message "cannot load" the formatted output is "file missing", a separator row, then
		// "cannot load".
		super(message + '\n' + exc.getMessage());
		messages = new Vector();
		messages.add(exc);
		messages.add(message);
		cause = exc.cause;
		headerless = exc.headerless;
	}
	
	public boolean isHeaderless() {
		return headerless;
	}
	
	public String getHeader() {
		return headerless ? null : "SyreNix Exception:";
	}
	
	public TemplateLocation getSourceTemplate() {
		return null;
	}
	
	/**
	 * Takes the first nested entry whose own origin reports a source template; if none does,
	 * including when the list has no nested entries, this exception is returned even though its
	 * own template may be null.
	 */
	public SyreNixException getOrigin() {
		for(int n = 0; n < messages.size(); n++) {
			Object obj = messages.get(n);
			if(obj instanceof SyreNixException) {
				SyreNixException exc = ((SyreNixException) obj).getOrigin();
				if(exc.getSourceTemplate() != null) return exc;
			} 
		}
		return this;
	}
	
	public String getDetail() {
		return null;
	}
	
	/**
	 * Plain entries get a newline only when the buffer already has text; a nested entry renders
	 * its own list first and then its detail text, if any, on a new line.
	 */
	public void appendMessages(StringBuffer sb) {
		for(int n = 0; n < messages.size(); n++) {
			Object obj = messages.get(n);
			if(obj instanceof SyreNixException) {
				SyreNixException exc = (SyreNixException) obj;
				exc.appendMessages(sb);
				String detail = exc.getDetail();
				if(detail != null)
					sb.append('\n').append(detail);
			}
			else { 
				if(sb.length() > 0) sb.append('\n');
				sb.append(obj.toString());
			}
		}				
	}

	public String getFullMessage() {
		StringBuffer sb = new StringBuffer();
		appendMessages(sb);
		return sb.toString();
	}
	
	/**
	 * Every entry is preceded by a newline once the buffer is non-empty, and details are not
	 * included in this variant.
	 */
	public void appendMessages(StringBuffer sb, int maxWidth) {
		SyreNixException prev = null;
		for(int n = 0; n < messages.size(); n++) {
			Object obj = messages.get(n);
			if(sb.length() > 0) sb.append('\n');
			if(obj instanceof SyreNixException) {
				SyreNixException exc = (SyreNixException) obj;
				prev = exc;
				exc.appendMessages(sb, maxWidth);
			}
			else { 
				// A separator row of maxWidth from Messages.appendRepeated is written only between
				// a nested entry and the next plain string; resetting prev keeps it to one row per
				// nested block.
				if(prev != null) {
					Messages.appendRepeated(sb, '-', maxWidth);
					sb.append('\n');
					prev = null;
				}
					
				sb.append(obj.toString());
			}
		}				
	}
	
	public String getFormattedMessage(int maxWidth) {
		StringBuffer sb = new StringBuffer();
		appendMessages(sb, maxWidth);
		return sb.toString();
	}

	public Throwable getNestedThrowable() {
		return cause;
	}

	// returns header and formatted message
	public String toString() {
		String header = getHeader();
		return header != null ? header + '\n' + getFormattedMessage(80) : getFormattedMessage(80);
	}
}
