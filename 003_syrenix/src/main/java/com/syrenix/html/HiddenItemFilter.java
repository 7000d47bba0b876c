/*
 * Wraps ElementSpec lookups so that, while hidden is set, one group of keys reads as disabled,
 * without a default and as false in context. HtmlDocument hands out instances through
 * createRefBuilder.
 */
package com.syrenix.html;

import com.syrenix.element.TemplateImpl;
import com.syrenix.output.base.ElementSpec;

public final class HiddenItemFilter extends ElementSpec
{
	boolean hidden = false;

	// while hidden, keys of the 0x02000000 kind are reported as not set
	@Override
	public final boolean isEnabled( int key )
	{
		// The mask keeps bits 24 to 30, so neither the sign bit nor the low 24 bits affect the
		// match.
		if ( hidden && (key & 0x7f000000) == 33554432 )
			return false;
		return super.isEnabled(key);
	}

	@Override
	public final boolean hasDefault( int key )
	{
		if ( hidden && (key & 0x7f000000) == 33554432 )
			return false;
		return super.hasDefault(key);
	}

	@Override
	public final boolean getWithContext( int key, TemplateImpl instance )
	{
		if ( hidden && (key & 0x7f000000) == 33554432 )
			return false;
		return super.getWithContext(key, instance);
	}
}
