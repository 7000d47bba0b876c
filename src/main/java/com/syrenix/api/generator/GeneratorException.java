/*
 * Exception for generator failures that can carry a TemplateLocation and a free-text detail, which
 * appendMessages prints after the inherited messages. When a constructor wraps another exception,
 * it either shares that exception's messages and cause or rebuilds the messages from the child,
 * its header and the new message, so a nested chain prints as one report. It writes the messages,
 * cause and headerless fields inherited from SyreNixException.
 */
package com.syrenix.api.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.template.TemplateLocation;
import com.syrenix.util.Messages;

/**
 * Exception that occurs when performing Generator tasks.<br>
 *
 */

public class GeneratorException extends SyreNixException
{
    private TemplateLocation templateLocation = null;
    private String detail = null;

	public GeneratorException (String p_message)
	{
		super (p_message);
	}

	public GeneratorException (String p_message, TemplateLocation p_templateLocation)
	{
		super (p_message);

        templateLocation = p_templateLocation;
	}

    public GeneratorException (String p_message, TemplateLocation p_templateLocation, String p_detail)
    {
        super (p_message);

        templateLocation = p_templateLocation;
        detail = p_detail;
    }

	public GeneratorException (String p_message, Throwable p_cause)
	{
		super (p_message, p_cause);
	}

	public GeneratorException (String p_message, Throwable p_cause, TemplateLocation p_templateLocation)
	{
		super (p_message, p_cause);

        templateLocation = p_templateLocation;
	}

    public GeneratorException (String p_message, GeneratorException p_cause, TemplateLocation p_templateLocation)
    {
        // Rebuilds messages as [child, p_message] and takes the child's own cause rather than the
        // child, so the cause chain skips the wrapping level. headerless is copied from the child,
        // and a null p_cause throws NullPointerException.
        super (p_message + '\n' + p_cause.getMessage ());

        messages.clear ();
        messages.add (p_cause);  // child exception
        messages.add (p_message);
        cause = p_cause.cause;  // get cause from child

        headerless = p_cause.headerless;

        templateLocation = p_templateLocation;
    }

	public GeneratorException (String p_message, SyreNixException p_cause, TemplateLocation p_templateLocation)
	{
		super (p_message + '\n' + p_cause.getHeader () + '\n' + p_cause.getMessage ());

        messages.clear ();

        // A headerless child adds no header line; otherwise its header comes first, giving
        // [header, child, message].
        if (p_cause.isHeaderless ()) headerless = true;
        else messages.add (p_cause.getHeader());

        messages.add (p_cause);  // child exception
        messages.add (p_message);
        cause = p_cause.getNestedThrowable ();  // get cause from child

        templateLocation = p_templateLocation;
	}

	public GeneratorException (GeneratorException p_cause, TemplateLocation p_templateLocation, String p_detail)
	{
	    super (p_cause.getMessage ());

        // This assigns a reference to the child's messages list rather than a copy, so both
        // exceptions share one list from here on.
        messages = p_cause.messages;
		cause = p_cause.cause;

		headerless = p_cause.headerless;

        templateLocation = p_templateLocation;
		detail = p_detail;
	}

	// for a FlexQueryException, the detail is stored in the wrapped exception itself
	public GeneratorException (SyreNixException p_cause, TemplateLocation p_templateLocation, String p_detail)
	{
		super (p_cause);

        templateLocation = p_templateLocation;

		// For a FlexQueryException the detail goes into that exception's context field and this
		// exception's own detail stays null; a null p_detail leaves the existing context
		// unchanged.
		if (p_cause instanceof FlexQueryException)
		{
            if (p_detail != null) ((FlexQueryException) p_cause).context = p_detail;
		}
		else detail = p_detail;
	}

	public GeneratorException (SyreNixException p_cause, TemplateLocation p_templateLocation)
	{
		super (p_cause);

        templateLocation = p_templateLocation;
	}

    public GeneratorException (SyreNixException p_cause, String p_detail)
    {
        super (p_cause);

        // Same detail rule as the constructor above, but no template location is set.
        if (p_cause instanceof FlexQueryException)
        {
            if (p_detail != null) ((FlexQueryException) p_cause).context = p_detail;
        }
        else detail = p_detail;
    }

	public GeneratorException (SyreNixException p_cause)
	{
		super (p_cause);
	}

    public GeneratorException (Throwable p_cause, TemplateLocation p_templateLocation, String p_detail)
    {
        super (p_cause);

        templateLocation = p_templateLocation;
        detail = p_detail;
    }

    public TemplateLocation getSourceTemplate ()
    {
        return templateLocation;
    }

    public String getDetail ()
    {
        return detail;
    }

    /**
     * This fixed header is what the SyreNixException-wrapping constructor reads through getHeader
     * when a GeneratorException is nested inside another.
     */
    public String getHeader ()
	{
		return "Generator Exception:";
	}

    /**
     * After the inherited text, a set location adds an indent line made by Messages.repeat('-',
     * p_level), the title "Template Location Trace:", another indent line, the detail if set, and
     * the location description. Without a location only the detail is appended, and only if set.
     */
    public void appendMessages (StringBuffer p_buff, int p_level)
    {
        super.appendMessages (p_buff, p_level);

        String indent;

        if (templateLocation != null)
        {
            indent = Messages.repeat ('-', p_level);

            p_buff.append ('\n').append (indent);
            p_buff.append ('\n').append ("Template Location Trace:");
            p_buff.append ('\n').append (indent);

            if (detail != null) p_buff.append ('\n').append (detail);

            p_buff.append ('\n').append (templateLocation.describeLocation ());
        }
        else if (detail != null) p_buff.append ('\n').append (detail);

    }    
}
