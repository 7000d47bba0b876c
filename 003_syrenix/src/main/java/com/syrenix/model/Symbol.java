/*
 * Defines a named entry with an optional numeric id, alias, label, digit count, visibility flag
 * and small integer state. Equality and hashing use the id when it is nonzero and the name
 * otherwise, which lets PropertySet find entries in hash maps either by a reusable id probe or by
 * name.
 */
package com.syrenix.model;

import com.syrenix.util.Messages;

public class Symbol 
{
	// Shared probe for lookups by id; callers synchronize on it while it is in use
	static Symbol lookupKey = new Symbol();
	
	protected int id = 0;
	protected String name;
	
	public static final int KIND_NONE = 0;
	public static final int KIND_PLAIN = 1;
	public static final int KIND_LINKED = 2;
	public static final int KIND_FIXED = 4;

	private String alias = null; 
	protected String label = null;
	
	private int digits = 4;
	
	public static final int MODE_STRICT = 0;
	public static final int MODE_LENIENT = 1;

	private boolean visible = false;
	private int state = 0;	

	public Symbol(String name)
	{
		this.name = name;
		this.visible = true;
	}
	
	public Symbol(String name, String label)
	{
		this.name = name;
		this.label = label;
		this.visible = true;		
	}
	
	public Symbol(int id, String name)
	{
		this.id = id;		
		this.name = name;
		this.visible = true;
	}
	
	public Symbol(int id, String name, String alias)
	{
		this.id = id;
		this.name = name;
		this.alias = alias;
		this.visible = true;		
	}
	
	/**
	 * Leaves visible false and id 0; used for the shared lookup probe.
	 */
	protected Symbol()
	{
		this.name = Messages.DEFAULT_TEXT;
	}
	
	protected Symbol(Symbol s)
	{
		this.id = s.id;
		this.name = s.name;
		this.alias = s.alias;
		this.label = s.label;
		this.digits = s.digits;
		this.visible = s.visible;
		this.state = s.state;		
	}
	
	public Object clone()
	{
		return new Symbol(this);
	}
	
	/**
	 * Matches equals: a nonzero id alone decides equality, and only id-0 symbols compare by name.
	 */
	public int hashCode()
	{
		return id != 0 ? id : name.hashCode();
	}
	
	public boolean equals(Object o)
	{
		if(!(o instanceof Symbol))
			return false;
		if(id != ((Symbol)o).id)
			return false;
		if(id == 0 && !name.equals(((Symbol)o).name))
			return false;
		return true;
	}

	public final int getId() 
	{
		return id;
	}

	public final String getName() 
	{
		return name;
	}

	public final void setAlias(String alias) 
	{
		this.alias = alias;
	}

	public final String getDisplayName() 
	{
		return alias != null ? alias : name; 
	}	

	public final void setLabel(String label) 
	{
		this.label = label;
	}

	public final String getLabel() 
	{
		return label;
	}	

	public final void setDigits(int digits) 
	{
		this.digits = digits;
	}

	public final int getDigits() 
	{
		return digits;
	}

	public final void setVisible(boolean visible) 
	{
		this.visible = visible;
	}

	public final boolean isVisible() 
	{
		return visible;
	}
	
	public final void setState(int state)
	{
		this.state = state;
	}
	
	public final int getState()
	{
		return this.state;
	}			
	
	/**
	 * Flips only the lowest bit: 0 becomes 1, 1 becomes 0, 2 becomes 3.
	 */
	public final int toggleState()
	{
		this.state ^= 1;
		return this.state;
	}
	
	public final boolean isDefaultState()
	{
		return this.state == 0;
	}

	public final boolean isActiveState()
	{
		return this.state == 1;
	}	
}
