/*
 * Exception for FlexQuery failures that carries, besides the message, the expression text as
 * elementName, an optional prefix, a source location, a numeric code and the failing query.
 * getMessage puts the prefix before the message, appendMessage puts it after, and appendDetails
 * adds a block with the trimmed expression text. Wrapping another FlexQueryException copies its
 * message list and code, so the outer exception reads as the inner messages followed by its own.
 */
package com.syrenix.api.flexquery;

import com.syrenix.api.ApiException;
import com.syrenix.api.util.SourceLocation;
import com.syrenix.util.Messages;

public class FlexQueryException extends ApiException
{
    public String elementName;
    public String prefix;

    public SourceLocation source;

    /**
     * One of the CODE_ constants, or 0 when none was given; only the constructor with an int sets
     * it directly, and the wrapping constructors copy it from a FlexQueryException cause.
     */
    public int code;

    public FlexQuery query;

//------------------------------ static fields -------------------------------------------------------------------

    public static final int CODE_PARSE = 1;
    public static final int CODE_TYPE = 2;
    public static final int CODE_ARGUMENT = 3;
    public static final int CODE_RUNTIME = 4;

//------------------------------ constructors ---------------------------------------------------------------------

    protected FlexQueryException()
    {
        this.elementName= null;
        this.prefix = null;

        this.source = null;
        this.code = 0;

        this.query = null;
    }


    public FlexQueryException(String msg)
    {
        super(msg);
        elementName= null;
        prefix = null;

        source = null;
        code = 0;
        query = null;
    }


    public FlexQueryException(String msg, SourceLocation source)
    {
        super(msg);
        elementName = null;
        prefix = null;

        this.source = source;
        code = 0;
        query = null;
    }


    public FlexQueryException(String msg, String elementName, SourceLocation source)
    {
        super(msg);
        prefix = null;

        this.elementName = elementName;
        this.source = source;
        code = 0;
        query = null;
    }


    public FlexQueryException(String msg, String elementName, SourceLocation source, int code)
    {
        super(msg);
        prefix = null;

        this.elementName = elementName;
        this.source = source;
        this.code = code;
        query = null;
    }


    public FlexQueryException(String msg, String elementName, SourceLocation source, Throwable cause)
    {
        super(msg, cause);
        prefix = null;

        this.elementName = elementName;
        this.source = source;
        code = 0;
        query = null;
    }


    public FlexQueryException(String msg, ApiException cause)
    {
        super(msg, cause);
        prefix = null;
        elementName = null;
        source = null;
        code = 0;
        query = null;

        // Example: a cause with messages ["bad token"] and code CODE_PARSE, wrapped with "in
        // header", leaves messages ["bad token", "in header"] and code 1.
        if(cause instanceof FlexQueryException)
        {
            FlexQueryException cause2 = (FlexQueryException) cause;
            messages.clear();
            messages.addAll(cause2.messages);
            messages.add(msg);
            code = cause2.code;
        }
    }


    public FlexQueryException(String msg, String elementName, SourceLocation source, ApiException cause)
    {
        // The chained call merges messages and code first; the two assignments below then replace
        // the nulls it set.
        this(msg, cause);
        this.elementName = elementName;
        this.source = source;
    }


    public FlexQueryException(ApiException cause, FlexQuery query, String elementName)
    {
        // Fields not assigned here keep Java defaults: prefix and source null, code 0.
        super(cause);
        this.query = query;
        this.elementName = elementName;
    }


    public FlexQueryException(ApiException cause, SourceLocation source)
    {
        super(cause);
        this.source = source;
    }

//----------------------------------------- public methods ----------------------------------------------------------

    @Override
    public String getTitle()
    {
        return "FlexQuery Exception:";
    }


    @Override
    public String getMessage()
    {
        // Example: prefix "Header" and message "bad" give "Header:", a newline, then "bad".
        return this.prefix != null ? this.prefix + ":\n" + super.getMessage() : super.getMessage();
    }


    @Override
    public void appendMessage(StringBuffer msgStr)
    {
        super.appendMessage(msgStr);

        if(prefix != null)
            msgStr.append('\n').append(prefix);
    }


    @Override
    public void appendDetails(StringBuffer msgStr, int level)
    {
        super.appendDetails(msgStr, level);

        // The block appears only when elementName has text; levelStr is level dashes, e.g. level 3
        // gives "---", and an empty buffer first gets a newline and that rule before the heading.
        if(Messages.hasText(elementName))
        {
            String levelStr = Messages.repeat('-', level);
            if(msgStr.length() == 0)
                msgStr.append('\n').append(levelStr);

            msgStr.append('\n').append(prefix != null ? prefix : "When processing expression").append(':');
            msgStr.append('\n').append(levelStr);
            msgStr.append('\n').append(elementName.trim());
        }
    }
}
