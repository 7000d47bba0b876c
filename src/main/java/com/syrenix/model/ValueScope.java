package com.syrenix.model;

/**
 * getParent and setParent link a parent, so lookups can fall back along a chain.
 */
public interface ValueScope extends PropertyProvider
{
	public boolean isVisibleId(int id);
	
	public boolean isVisibleInChain(int id);
	
	public boolean isVisibleWithParent(int id);

	public ValueScope getEntryOwner(int id);

	public ValueScope getParentContainer();
	
	public void setParentContainer(ValueScope parentScope);
}
