package com.syrenix.model;

/**
 * getScope and attachScope link a parent, so lookups can fall back along a chain.
 */
public interface ValueScope extends PropertyProvider
{
	public boolean isEnabled(int id);
	
	public boolean isEnabledAnywhere(int id);
	
	public boolean hasDefault(int id);

	public ValueScope getScope();
	
	public void attachScope(ValueScope parentScope);
}
