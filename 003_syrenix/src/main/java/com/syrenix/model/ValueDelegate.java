/*
 * Forwards value queries to a ValueScope held in the scope field and builds typed getters on top
 * of getValue. Subclasses such as PropertySet override the lookups, and the typed getters then use
 * those overrides through this.getValue.
 */
package com.syrenix.model;

import java.awt.Color;
import java.util.Date;

public class ValueDelegate implements PropertyReader
{
	protected ValueScope scope = null; 
	
	public ValueDelegate()
	{
	}

	public ValueDelegate(ValueScope scope)
	{
		this.scope = scope;
	}	

	public void setScope(ValueScope scope)
	{
		this.scope = scope;
	}
	
	public ValueScope getOwnScope()
	{
		return scope;
	}
	
	/**
	 * The forwarding methods need scope to be set first, through the constructor or setScope.
	 */
	public Object getValue(int id)
	{
		return scope.getValue(id);
	}

	public boolean isEnabled(int id)
	{
		return scope.isEnabled(id);
	}

	public boolean isEnabledAnywhere(int id)
	{
		return scope.isEnabledAnywhere(id);
	}
	
	public boolean hasDefault(int id)
	{
		return scope.hasDefault(id);
	}	
	
	/**
	 * Returns the delegate's parent, not the delegate itself; getOwnScope returns the delegate.
	 */
	public ValueScope getScope()
	{
		return scope.getScope();
	}
	
	public void attachScope(ValueScope parentScope)
	{
		scope.attachScope(parentScope);
	}	
	
	public final String getStringAt(int extId)
	{
		return (String)this.getValue(extId);
	}

	/**
	 * Non-numbers and null give 0; other Number types are narrowed, so 3.9 gives 3.
	 */
	public final int getIntAt(int extId)
	{
		Object o = this.getValue(extId);
		return o instanceof Number ? ((Number)o).intValue() : 0;
	}
	
	public final float getFloatAt(int extId)
	{
		Object o = this.getValue(extId);
		return o instanceof Number ? ((Number)o).floatValue() : 0.0f;
	}
	
	/**
	 * Negatives, NaN and non-numbers all give 0.0.
	 */
	public final float getPositiveFloatAt(int extId) 
	{
		Object o = this.getValue(extId);
		float value = o instanceof Number ? ((Number)o).floatValue() : 0.0f;
		return value >= 0 ? value : 0.0f;
	}	
	
	public final boolean getBooleanAt(int extId)
	{
		Object o = this.getValue(extId);
		return o instanceof Boolean ? ((Boolean)o).booleanValue() : false;
	}
	
	public final Color getColorAt(int extId)
	{
		Object o = this.getValue(extId);
		return o instanceof Color ? (Color)o : null;
	}	

	public final Date getDateAt(int extId)
	{
		Object o = this.getValue(extId);
		return o instanceof Date ? (Date)o : null;
	}	
}
