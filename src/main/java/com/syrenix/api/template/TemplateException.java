/*
 * Exception for template errors. Its header "Template Exception:" replaces the inherited one, and
 * the two-argument constructor passes a headerless flag to the superclass.
 */
package com.syrenix.api.template;

import com.syrenix.api.SyreNixException;

/**
 * Source Template Exception.<br>
 *
 */

public class TemplateException extends SyreNixException
{
	public TemplateException (String p_message)
	{
		super (p_message);
	}

	public TemplateException (String p_message, boolean p_headerless)
	{
		super (p_message, p_headerless);
	}

	public String getHeader ()
	{
		return "Template Exception:";
	}
}
