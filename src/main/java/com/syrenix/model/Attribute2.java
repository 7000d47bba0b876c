package com.syrenix.model;

/**
 * getParent and setParent link a parent, so lookups can fall back along a chain.
 */
public interface Attribute2 extends PropertyProvider
{
	public boolean isVisibleId(int id);
	
	public boolean isVisibleInChain(int id);
	
	public boolean isVisibleWithParent(int id);

	public Attribute2 getEntryOwner(int id);

	public Attribute2 getParentContainer();
	
	public void setParentContainer(Attribute2 parentScope);
}
