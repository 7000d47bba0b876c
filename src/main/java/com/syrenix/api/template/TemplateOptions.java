/*
 * Contract for a template option: its title, description, flags, default value and hidden state.
 * It also defines nine OPT codes from 0 to 8 and five single-bit FLAG masks.
 */
package com.syrenix.api.template;

/**
 * Source Template Options interface.
 *
 */

public interface TemplateOptions
{
	public final static int OPT_ZERO = 0;
	public final static int OPT_ONE = 1;
	public final static int OPT_TWO = 2;
	public final static int OPT_THREE = 3;
	public final static int OPT_FOUR = 4;
	public final static int OPT_FIVE = 5;
	public final static int OPT_SIX = 6;
	public final static int OPT_SEVEN = 7;
	public final static int OPT_EIGHT = 8;

	/**
	 * Each FLAG is a different single bit, from 0x1 to 0x10, so the flags can be OR-ed together
	 * and tested with a bitwise AND without overlapping.
	 */
	public final static int FLAG_ONE = 0x1;
	public final static int FLAG_TWO = 0x2;
	public final static int FLAG_FOUR = 0x4;
	public final static int FLAG_EIGHT = 0x8;
	public final static int FLAG_SIXTEEN = 0x10;

    public String getTitle ();
    public String getDescription ();
    public int getFlags ();
    public Object getDefaultValue ();
    public boolean isHidden ();
}
