/*
 * Pooled wrapper over a Vector of ElementNode items, reused through GeneratorEngine.scopeCache.
 * obtain takes a cached wrapper or makes a new one, then binds the vector and caches its first
 * element. recycle clears the vector itself and returns the wrapper to the cache only while it is
 * marked in use, so after release it does nothing.
 */
package com.syrenix.generator.element;

import java.util.Enumeration;
import java.util.Vector;

/**
  * Reusable wrapper around a Vector of element nodes, kept in a pool
  */

public class PooledVector
{
    private PooledVector()  {
    }

    private Vector items;
    private void assign( Vector vector )  {
	inUse = true;
	items = vector;
	// Vector.firstElement() throws NoSuchElementException on an empty vector, so obtain needs at
	// least one item.
	first = (ElementNode)vector.firstElement();
    }

    static PooledVector obtain( Vector items )  {
	PooledVector scope = (PooledVector)GeneratorEngine.
			    scopeCache.take();
	if (scope == null)
	    scope = new PooledVector();
	scope.assign(items);
	return scope;
    }

    void recycle( )  {
	if (!inUse)  return;
	items.clear();
	items = null;
	first = null;
	GeneratorEngine.scopeCache.put(this);
    }

    public void release( )  {
	inUse = false;
    }

    ElementNode first;
    private boolean inUse;

    public int size()  {
	return items.size();
    }

    public Enumeration elements( )  {
	return items.elements();
    }

    public ElementNode getFirst( )  {
	return first;
    }
}
